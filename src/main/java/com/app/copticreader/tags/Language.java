package com.app.copticreader.tags;

import com.app.copticreader.CrException;

/**
 * The languages of texts. A language has an id, used by the Language elements of documents and
 * data, and a display name, stored in settings and shown in options.
 */
public class Language {

    /**
     * Ids and names differ for COPTIC_READING, so fromLanguage and fromLanguageName cannot stand
     * in for each other.
     */
    public enum Type {
        ENGLISH("English", "English"),
        ARABIC("Arabic", "Arabic"),
        COPTIC("Coptic", "Coptic"),
        COPTIC_READING("CopticReading", "Coptic Reading");

        // "Arabic" written in Arabic, for choosing the application language.
        public static final String ARABIC_IN_ARABIC = "\u0627\u0644\u0639\u0631\u0628\u064A\u0629";

        private final String m_sId;
        private final String m_sName;

        Type(String a_sId, String a_sName) {
            m_sId = a_sId;
            m_sName = a_sName;
        }

        /**
         * An unknown or null id throws CrException; it never returns null.
         */
        public static Type fromLanguage(String a_sId) {
            for (Type eType : values()) {
                if (eType.m_sId.equals(a_sId)) {
                    return eType;
                }
            }
            throw new CrException("Unknown language id '" + a_sId + "'");
        }

        public static Type fromLanguageName(String a_sName) {
            for (Type eType : values()) {
                if (eType.m_sName.equals(a_sName)) {
                    return eType;
                }
            }
            throw new CrException("Unknown language name '" + a_sName + "'");
        }

        /**
         * This gives the display name, which fromLanguageName reads back.
         */
        @Override
        public String toString() {
            return m_sName;
        }
    }
}
