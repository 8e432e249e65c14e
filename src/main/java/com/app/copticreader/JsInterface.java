/*
 * Builds JavaScript statements that call methods on window.Controller; injectJsCode supplies no
 * extra code.
 */
package com.app.copticreader;

public class JsInterface {

    public static String injectJsCode() {
        return "";
    }

    /**
     * call("f", "1", "'a'") gives "window.Controller.f(1, 'a');\n"; parameters are inserted raw,
     * so the caller must quote strings.
     */
    public static String call(String sName, String... sParameters) {
        String sParams = "";
        int iParam = 0;
        for (String sParam : sParameters) {
            if (iParam++ > 0)
                sParams += ", ";
            sParams += sParam;
        }
        return "window.Controller." + sName + "(" + sParams + ");\n" ;
    }
}
