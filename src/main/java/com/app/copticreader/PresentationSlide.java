package com.app.copticreader;

import java.util.ArrayList;

/**
 * One slide of the slide show: where its top tag sits on the page and which rectangles on it are
 * left to the page to handle (links and section titles).
 */
public class PresentationSlide {

    public int m_iTopTagIndex;
    public int m_iTopTagPosition;
    public boolean m_bTitleBreak;
    public int m_iInvisibleRegionHeight;
    private ArrayList<ClickableTag> m_oClickableTags;

    public PresentationSlide(int iTopTagIndex, int iTopTagPosition, boolean bTitleBreak, int iInvisibleRegionHeight, ArrayList<ClickableTag> oClickableTags) {
        m_iTopTagIndex = iTopTagIndex;
        m_iTopTagPosition = iTopTagPosition;
        m_bTitleBreak = bTitleBreak;
        m_iInvisibleRegionHeight = iInvisibleRegionHeight;
        m_oClickableTags = oClickableTags;
    }

    /**
     * Edges count as inside, and x and y must be in the same coordinates as the rectangles. An
     * empty list means no point is on a tag.
     */
    public boolean isOnClickableTag(float x, float y) {
        for (ClickableTag oTag : m_oClickableTags)
            if (x >= oTag.m_iLeft && x <= oTag.m_iRight && y >= oTag.m_iTop && y <= oTag.m_iBottom)
                return true;

        return false;
    }

    public static class ClickableTag {

        private int m_iLeft;
        private int m_iTop;
        private int m_iRight;
        private int m_iBottom;

        /**
         * No point can match when left is greater than right or top greater than bottom.
         */
        public ClickableTag(int iLeft, int iTop, int iRight, int iBottom) {
            m_iLeft = iLeft;
            m_iTop = iTop;
            m_iRight = iRight;
            m_iBottom = iBottom;
        }
    }
}
