package com.app.copticreader.tags;

import java.util.HashMap;

/**
 * A title that links to the document of its "path" attribute. The link reads "path@useHistory";
 * with useHistory="false" the linked document replaces this one in the history.
 */
public class LinkDocument extends Title {

    public static final String NAME = "LinkDocument";

    public LinkDocument(HashMap<String, String> a_oAttributes) {
        super(a_oAttributes);
    }

    @Override
    protected String toStringId(long a_lId) {
        // The "L" prefix keeps link ids apart from section ids, which start with "S".
        return "L" + Long.toHexString(a_lId);
    }

    @Override
    protected boolean supportsSections() {
        return false;
    }

    private boolean isUseHistory() {
        // Without the attribute, history is kept.
        return getAttribute("useHistory") == null || getBool("useHistory");
    }

    @Override
    protected String getHtml(Language.Type a_eType) {
        // Spaces become %20 for the href. For example, path "a b.xml" with no useHistory gives
        // "a%20b.xml@true".
        return "<a class='linkDocument' href='" + getAttribute("path").replace(" ", "%20") + "@"
            + isUseHistory() + "'>" + super.getHtml(a_eType) + "</a>";
    }
}
