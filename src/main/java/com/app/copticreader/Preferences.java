/*
 * Wraps one private SharedPreferences file named "CopticReader" with typed getters and setters.
 * Each call fetches the preferences again from the application instance. Writes go through apply,
 * so a value is readable at once and reaches disk asynchronously. getUniqueDeviceId keeps a
 * per-installation id in the same store.
 */
package com.app.copticreader;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The app's stored settings, kept in the application's shared preferences.
 */
public class Preferences {

    private static final String k_sName = "CopticReader";
    private static final String k_sUniqueDeviceId = "UniqueDeviceId";

    private SharedPreferences getPrefs() {
        return CopticReader.Instance().getSharedPreferences(k_sName, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String sKey, boolean bDefault) {
        return getPrefs().getBoolean(sKey, bDefault);
    }

    public void putBoolean(String sKey, boolean bValue) {
        // apply keeps the write off the calling thread. Every put method works the same way.
        getPrefs().edit().putBoolean(sKey, bValue).apply();
    }

    public String getString(String sKey, String sDefault) {
        return getPrefs().getString(sKey, sDefault);
    }

    public void putString(String sKey, String sValue) {
        getPrefs().edit().putString(sKey, sValue).apply();
    }

    public int getInt(String sKey, int iDefault) {
        return getPrefs().getInt(sKey, iDefault);
    }

    public void putInt(String sKey, int iValue) {
        getPrefs().edit().putInt(sKey, iValue).apply();
    }

    public float getFloat(String sKey, float fDefault) {
        return getPrefs().getFloat(sKey, fDefault);
    }

    public void putFloat(String sKey, float fValue) {
        getPrefs().edit().putFloat(sKey, fValue).apply();
    }

    public long getLong(String sKey, long lDefault) {
        return getPrefs().getLong(sKey, lDefault);
    }

    public void putLong(String sKey, long lValue) {
        getPrefs().edit().putLong(sKey, lValue).apply();
    }

    /**
     * An id made once for this installation and kept, stored through Crypto under the given key.
     */
    public String getUniqueDeviceId(String sEncryptionKey) {
        Crypto oCrypto = new Crypto(sEncryptionKey);
        String sStored = getString(k_sUniqueDeviceId, "");
        // An empty stored value means no id has been made yet. The first call creates a random
        // UUID and stores it through Crypto. Later calls return the stored one, so the id stays
        // fixed until the preferences are cleared.
        if (sStored.length() == 0) {
            sStored = oCrypto.encrypt(UUID.randomUUID().toString());
            putString(k_sUniqueDeviceId, sStored);
        }
        // Even on the first call, the returned value is decoded from the stored form, so every
        // call yields the same id.
        return oCrypto.decrypt(sStored);
    }
}
