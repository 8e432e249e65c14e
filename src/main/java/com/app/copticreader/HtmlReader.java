/*
 * Fetches the body of a web page as UTF-8 text and returns "" on any failure, including a bad URL,
 * a timeout or an error status.
 */
package com.app.copticreader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HtmlReader {

    /**
     * The timeout applies both to connecting and to each read, so a stalled server yields "" after
     * about five seconds.
     */
    private static final int k_iTimeoutMs = 5000;

    /**
     * The body of the page, or "" when it can't be read.
     */
    public String getHtml(String sUrl) {
        try {
            HttpURLConnection oConnection = (HttpURLConnection) new URL(sUrl).openConnection();
            oConnection.setConnectTimeout(k_iTimeoutMs);
            oConnection.setReadTimeout(k_iTimeoutMs);
            try {
                BufferedReader oReader = new BufferedReader(new InputStreamReader(oConnection.getInputStream(), "utf-8"));
                StringBuilder sb = new StringBuilder();
                String sLine;
                while ((sLine = oReader.readLine()) != null)
                    sb.append(sLine).append("\n");
                oReader.close();
                return sb.toString();
            }
            finally {
                // The connection is disconnected on success and when reading throws.
                oConnection.disconnect();
            }
        }
        catch (Exception e) {
            return "";
        }
    }
}
