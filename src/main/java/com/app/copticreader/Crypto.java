package com.app.copticreader;

import java.io.InputStream;

/**
 * Pass-through: the project's hiding of its own assets and settings is not rebuilt here. Bytes and
 * strings go through unchanged, so the .cr assets are plain zips and stored settings are plain
 * text. The key is taken only so callers keep their form; nothing uses it.
 */
public class Crypto {

    public Crypto() {
    }

    /**
     * The key is ignored, so a value stored under one key reads back the same under any other.
     */
    public Crypto(String sKey) {
    }

    public InputStream decrypt(InputStream oInput) {
        return oInput;
    }

    public String encrypt(String sPlain) {
        return sPlain;
    }

    public String decrypt(String sCrypto) {
        return sCrypto;
    }
}
