package com.app.copticreader.tags;

import com.app.copticreader.Globals;

import java.util.HashMap;

/**
 * Tag for commentary text, shown only when the role allows and comments are enabled by the user or
 * forced by the season.
 */
public class Comment extends Tag {
	
	public static final String NAME = "Comment";

    public Comment(HashMap<String, String> attributes) {
        super(attributes);
    }

    @Override
    protected void doAddTextStyle(StringBuilder _oDisplay) {
        _oDisplay.append(getTheme().getComment(isSilent()));
    }

    @Override
    public boolean isVisible() {
        // If the tag itself is hidden, stop here
        if (!super.isVisible()) return false;

        // If the comment is set to forceVisible, then just show it. Don't check anything else
        if (this.getBool("forceVisible")) return true;

        // If this is for priests only skip it
        if (isPriestsOnly()) return false;

        boolean isVisible = this.isCurrentRoleVisible();
        // The season can force comments to show even when the user has turned them off, but not
        // past a role or priests-only check.
        isVisible = isVisible && (Globals.Instance().getUserOptions().isDisplayComments() || getSeasonEvaluator().isForceCommentsVisible());
        return isVisible;
    }

    @Override
    public int getTopPadding(Tag _oPrevious)
    {
        return getTextScaler().getCommentPadding();
    }

    @Override
    public int getBottomPadding()
    {
        return getTextScaler().getCommentPadding();
    }
    
    @Override
    protected boolean emitsHtml()
    {
        return true;
    }
}
