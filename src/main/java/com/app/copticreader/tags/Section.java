package com.app.copticreader.tags;

import java.util.HashMap;

/**
 * A collapsible block. Its first Title shows the toggle and opens the body span, which the section
 * closes on exit.
 */
public class Section extends Tag {

    public static final String NAME = "Section";

    // Duplicates are counted above the raw id (low 32 bits) and the reference count (16 bits).
    private static final long k_lDuplicateUnit = 1L << 48;

    public Section(HashMap<String, String> a_oAttributes) {
        super(a_oAttributes);
    }

    @Override
    protected String toStringId(long a_lId) {
        return "S" + Long.toHexString(a_lId);
    }

    public String getImageId() {
        // This uses the same hex form as the section id with a different prefix, so it includes
        // the duplicate count.
        return "I" + Long.toHexString(m_lId);
    }

    public void incrementDuplicate() {
        // Each duplicate of a section gets a different id, while the low bits stay the same.
        m_lId += k_lDuplicateUnit;
    }

    public boolean isExpandedByDefault() {
        return getBool("expanded") || getSeasonEvaluator().isExpandSections();
    }

    public boolean isAntiphoneStart() {
        return getBool("antiphoneStart");
    }

    @Override
    public void onEnter(StringBuilder a_sHtml) {
        super.onEnter(a_sHtml);
        // Also while parsing, so that the titles inside take their section's id.
        getStateManager().onSection(this);
    }

    @Override
    public void onExit(StringBuilder a_sHtml) {
        // The body span exists only when a title of this section was shown.
        if (a_sHtml != null && getStateManager().getSectionInfo() != null
                && getStateManager().getSectionInfo().getId().equals(getIdAsString())) {
            a_sHtml.append("</span>\n");
        }
        getStateManager().onSectionExit();
        super.onExit(a_sHtml);
    }
}
