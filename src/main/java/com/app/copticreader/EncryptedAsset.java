/*
 * Normalizes an asset path to its encrypted form and opens it as a decrypted zip stream positioned
 * at its first entry. The constructor turns "system/Menu%20A" into "system/Menu A.cr" and leaves
 * "x.cr" unchanged.
 */
package com.app.copticreader;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/// \cond HIDDEN_SYMBOLS
public class EncryptedAsset {

    private static final String k_sEncryptedDocumentExtension = "cr";

    private String m_sFullPath = "";

    public EncryptedAsset(String sPath) {

        m_sFullPath = sPath.replace("%20", " ");

        if (!isEncryptedFile(m_sFullPath))
            m_sFullPath += "." + k_sEncryptedDocumentExtension;
    }

    private static boolean isEncryptedFile(String sPath) {
        return sPath.endsWith("." + k_sEncryptedDocumentExtension);
    }

    /**
     * The caller reads the first entry's bytes from the returned stream and must close it.
     */
    public InputStream open() throws Exception {

        InputStream oInput = CopticReader.Instance().getAssets().open(m_sFullPath);
        Crypto oCrypto = new Crypto();
        ZipInputStream oInputZip = new ZipInputStream(oCrypto.decrypt(new BufferedInputStream(oInput, 8192)));

        ZipEntry oZipEntry = oInputZip.getNextEntry();
        // An archive with no entries is closed and reported as corrupted.
        if (oZipEntry == null) {
            oInputZip.close();
            throw new CrException("Could not open corrupted file: '" + m_sFullPath + "'");
        }

        return oInputZip;
    }

    public String getFullPath() {
        return m_sFullPath;
    }
}
/// \endcond
