package com.app.copticreader.tags;

import java.util.HashMap;

/**
 * Of its children only the first visible one is shown, unless the document ignores groups.
 */
public class Group extends Tag {

    public static final String NAME = "Group";

    public Group(HashMap<String, String> a_oAttributes) {
        super(a_oAttributes);
    }

    @Override
    protected boolean isStopAddingHtmlWhenFirstChildVisible() {
        // When groups are ignored, every visible child is shown, not just the first.
        return !getSeasonEvaluator().isIgnoreGroups();
    }
}
