package com.app.copticreader;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * What the app knows of the device: its SIM country, the key its settings are stored under, and
 * the id it reports for authorization.
 */
public class DeviceId {

    public String getSimCountry() {
        TelephonyManager oManager = (TelephonyManager) CopticReader.Instance().getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service the country is "" rather than null.
        return oManager == null ? "" : oManager.getSimCountryIso();
    }

    public String getPurchaseKey() {
        String sAndroidId = Settings.Secure.getString(CopticReader.Instance().getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID becomes "", which is then the key the stored id is read with.
        return sAndroidId == null ? "" : sAndroidId;
    }

    public String getUniqueDeviceId() {
        // The id is made once and stored, so it stays the same across launches of this
        // installation.
        return Globals.Instance().getUserOptions().getUniqueDeviceId(getPurchaseKey());
    }
}
