/*
 * Loads language ids and display names from Languages.cr in the system folder into an
 * insertion-ordered map, so getAll returns the languages in file order. It also supplies Refrain
 * and Conclusion subtitle labels by script. The constructor needs Globals.create to have run.
 */
package com.app.copticreader;

import com.app.copticreader.tags.Language;
import com.app.copticreader.tags.Text;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

public class Languages {

    public static final String ARABIC_FONT_PATH = "fonts/Arabic.ttf";
    public static final String ARIAL_FONT_PATH = "fonts/Arial.ttf";
    public static final String COPTIC_FONT_PATH = "fonts/Coptic.ttf";
    public static final String COPTIC_FONT_PATH_OTF = "fonts/Coptic.otf";
    public static final String ENGLISH_FONT_PATH = "fonts/Georgia.ttf";

    private LinkedHashMap<Language.Type, String> m_oLanguages;

    public Languages() {
        m_oLanguages = new LinkedHashMap<Language.Type, String>();
        XmlNode oResourcesNode = XmlNodeParser.parse(Globals.Instance().getSystemAbsPath() + "/" + "Languages.cr");
        ArrayList<XmlNode> oLanguageNodes = oResourcesNode.getChildren();

        Language.Type eType;
        for (int i = 0; i < oLanguageNodes.size(); i++) {
            XmlNode oLanguageNode = oLanguageNodes.get(i);
            eType = Language.Type.fromLanguage(oLanguageNode.getAttribute("id"));
            // A repeated id overwrites the name but keeps the position of its first occurrence, as
            // LinkedHashMap does.
            m_oLanguages.put(eType, oLanguageNode.getAttribute("name"));
        }
    }

    public final Collection<Language.Type> getAll() {
        return m_oLanguages.keySet();
    }

    /**
     * Coptic always gets an empty string. Arabic labels are HTML numeric character references, so
     * the result is meant for HTML output.
     */
    public final String getSubtitleText(Language.Type eScript, Text.Type eText) {
        if (eScript == Language.Type.COPTIC)
            return  "";  // empty for coptic
        if (eText == Text.Type.REFRAIN)
            return eScript == Language.Type.ARABIC ? "&#1602;&#1585;&#1575;&#1585;" : "Refrain";
        if (eText == Text.Type.CONCLUSION)
            return eScript == Language.Type.ARABIC ? "&#1582;&#1578;&#1575;&#1605;" : "Conclusion";
        return "";  // empty for other text types
    }
}
