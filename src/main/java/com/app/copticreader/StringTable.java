package com.app.copticreader;

import com.app.copticreader.tags.Language;

import java.util.HashMap;

/**
 * The app's texts in each application language, loaded from the system string table. An entry's
 * id is either an "IDS_" key, whose English text is given, or an English name that is its own
 * English text.
 */
public class StringTable {

    private HashMap<String, HashMap<Language.Type, String>> m_oStrings = new HashMap<String, HashMap<Language.Type, String>>();

    public StringTable() {
        XmlNode oDoc = XmlNodeParser.parse(Globals.Instance().getSystemAbsPath() + "/StringTable.cr");
        for (XmlNode oString : oDoc.getChildren()) {
            HashMap<Language.Type, String> oTexts = new HashMap<Language.Type, String>();
            for (XmlNode oLanguage : oString.getChildren())
                oTexts.put(Language.Type.fromLanguage(oLanguage.getAttribute("id")), oLanguage.getText());
            // A repeated id replaces the earlier entry.
            m_oStrings.put(oString.getAttribute("id"), oTexts);
        }
    }

    private String getText(String sId, Language.Type eLanguage) {
        HashMap<Language.Type, String> oTexts = m_oStrings.get(sId);
        String sText = oTexts == null ? null : oTexts.get(eLanguage);
        // A missing text falls back to English and then to the id itself. The recursion is at most
        // one level, since English never recurses.
        if (sText == null && eLanguage != Language.Type.ENGLISH)
            return getText(sId, Language.Type.ENGLISH);
        return sText == null ? sId : sText;
    }

    /**
     * An "IDS_" key's text in the application language, English where it has no translation.
     */
    public String getStringId(String sId) {
        // With Arabic chosen and only English given, the English text is returned.
        return getText(sId, Globals.Instance().getUserOptions().getApplicationLanguage());
    }

    public String getEnglishStringId(String sId) {
        return getText(sId, Language.Type.ENGLISH);
    }

    /**
     * An English name in the application language; the name itself when it has no entry.
     */
    public String getString(String sName) {
        return getText(sName, Globals.Instance().getUserOptions().getApplicationLanguage());
    }
}
