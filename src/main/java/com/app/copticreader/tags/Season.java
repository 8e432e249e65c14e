package com.app.copticreader.tags;

import com.app.copticreader.CrException;
import com.app.copticreader.Globals;

import java.util.HashMap;

/**
 * Shows its children only in the season its "id" expression names, e.g. "GreatFast^!Sundays".
 */
public class Season extends Tag {

    public static final String NAME = "Season";

    public Season(HashMap<String, String> a_oAttributes) {
        super(a_oAttributes);
    }

    private String getExpression() {
        return getAttribute("id");
    }

    @Override
    public void checkErrors() {
        StringBuilder sUnsupported = new StringBuilder();
        // This needs an active document. The names it does not support are gathered in
        // sUnsupported for the message.
        if (!getSeasons().isSupported(getExpression(), sUnsupported, Globals.Instance().getActiveDocument())) {
            throw new CrException("Unsupported season '" + sUnsupported + "' in '" + getExpression() + "'.");
        }
    }

    @Override
    protected boolean isVisible() {
        if (!super.isVisible()) {
            return false;
        }
        // A block the base rules hide stays hidden even when seasons are ignored.
        return getSeasonEvaluator().isIgnoreSeasons() || getSeasons().isSeason(getExpression());
    }

    /**
     * When the reader's place lies in a block of one liturgy only, that place is gone once the
     * other liturgy shows. The block's own position is kept instead, so the first tag shown at or
     * after it becomes the place.
     */
    @Override
    protected void onSwitchLiturgy(ESwitchLiturgyState[] a_oeState) {
        super.onSwitchLiturgy(a_oeState);
        // Once the state becomes SIBLING_SEASON_FOUND, later calls no longer see TAG_FOUND, so the
        // commit happens once per search.
        if (a_oeState[0] == ESwitchLiturgyState.TAG_FOUND
                && getSeasonEvaluator().containsSwitchableLiturgy(getExpression())) {
            getStateManager().commitSwitchLiturgyTree();
            a_oeState[0] = ESwitchLiturgyState.SIBLING_SEASON_FOUND;
        }
    }
}
