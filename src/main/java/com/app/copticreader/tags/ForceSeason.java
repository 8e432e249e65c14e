package com.app.copticreader.tags;

import java.util.HashMap;

/**
 * Forces the seasons of its "id" attribute, joined by "^", to hold for its children.
 */
public class ForceSeason extends Tag {

    public static final String NAME = "ForceSeason";

    /**
     * The count onForceSeason returns, handed back on exit so the same seasons are released.
     */
    private int m_iForcedCount;

    public ForceSeason(HashMap<String, String> a_oAttributes) {
        super(a_oAttributes);
    }

    @Override
    public void onEnter(StringBuilder a_sHtml) {
        super.onEnter(a_sHtml);
        // Entry runs after super.onEnter and exit before super.onExit, so the two calls mirror
        // each other.
        m_iForcedCount = getStateManager().onForceSeason(getAttribute("id"));
    }

    @Override
    public void onExit(StringBuilder a_sHtml) {
        getStateManager().onForceSeasonExit(m_iForcedCount);
        super.onExit(a_sHtml);
    }
}
