package com.app.copticreader;

import com.app.copticreader.tags.Language;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The roles of the readers (Priest, Deacon, People ...) with their header text in each language,
 * loaded from the system roles file.
 */
public class Roles {

    private HashMap<String, HashMap<Language.Type, String>> m_oTexts = new HashMap<String, HashMap<Language.Type, String>>();
    private ArrayList<String> m_oHideableIds = new ArrayList<String>();

    public Roles() {
        XmlNode oDoc = XmlNodeParser.parse(Globals.Instance().getSystemAbsPath() + "/Roles.cr");
        for (XmlNode oRole : oDoc.getChildren()) {
            String sId = oRole.getAttribute("id");
            HashMap<Language.Type, String> oTexts = new HashMap<Language.Type, String>();
            for (XmlNode oLanguage : oRole.getChildren())
                oTexts.put(Language.Type.fromLanguage(oLanguage.getAttribute("id")), oLanguage.getText());
            m_oTexts.put(sId, oTexts);
            // A role listed twice keeps the later texts but is added to the hideable ids twice.
            if (oRole.getBool("hideable"))
                m_oHideableIds.add(sId);
        }
    }

    /**
     * The role's header in the language; Coptic reading columns use the Coptic header, and the id
     * stands in where there is none.
     */
    public String getText(String sRoleId, Language.Type eLanguage) {
        HashMap<Language.Type, String> oTexts = m_oTexts.get(sRoleId);
        if (oTexts == null)
            return sRoleId;
        // For example, COPTIC_READING looks up COPTIC; an unknown role or a missing text gives
        // back the id itself.
        String sText = oTexts.get(eLanguage == Language.Type.COPTIC_READING ? Language.Type.COPTIC : eLanguage);
        return sText == null ? sRoleId : sText;
    }

    public ArrayList<String> getHideableIds() {
        // The list itself is returned, so a caller's changes show here.
        return m_oHideableIds;
    }
}
