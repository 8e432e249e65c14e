package com.app.copticreader;

/**
 * Strips the Arabic diacritics (tashkeel) so that text reads and searches without them.
 */
public class TashkeelRemoval {

    public static String processText(String sText) {
        // A null text passes through as null.
        if (sText == null)
            return null;

        StringBuilder sb = new StringBuilder(sText.length());
        // Each char is tested alone; every range tested lies in the Basic Multilingual Plane, so
        // no surrogate pair is split.
        for (char c : sText.toCharArray()) {
            // Harakat, tanween, shadda and sukun (U+064B-U+065F), the superscript alef (U+0670)
            // and the Quranic marks (U+06D6-U+06ED); the tatweel (U+0640) goes with them.
            boolean bTashkeel = (c >= '\u064B' && c <= '\u065F') || c == '\u0670' || c == '\u0640'
                    || (c >= '\u06D6' && c <= '\u06ED');
            if (!bTashkeel)
                sb.append(c);
        }
        return sb.toString();
    }
}
