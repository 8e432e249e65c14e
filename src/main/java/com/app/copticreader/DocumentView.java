/*
 * Renders HTML documents in a WebView and positions them for slideshow mode. init must be called
 * before the other methods, because loadHtml, scrollTo, scrollToSlide and setVisible all post work
 * through the stored activity onto the UI thread. The latest JavaScript console message is kept as
 * an error string that getErrorMessage reads and clears. scrollToSlide hides the view, scrolls to
 * a slide's top, and can show a rectangle at the bottom sized to the slide's invisible region
 * before showing the view again.
 */
package com.app.copticreader;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

public class DocumentView extends WebView {

    /**
     * Used as the base URL for loadDataWithBaseURL, so relative references in the loaded HTML
     * resolve against it.
     */
    public static final String BASE_URL = "http://localhost";
    public static final String ASSET_BASE_PATH = "file:///android_asset/";

    /**
     * The last console message; empty means none since the last read.
     */
    private String m_sError;
    private Activity m_oActivity;
    private View m_oSlideshowRectangleView;

    /**
     * Each constructor starts the error as empty, so getErrorMessage never returns null.
     */
    public DocumentView(Context oContext, AttributeSet oAttributeSet, int iDefStyle) {
        super(oContext, oAttributeSet, iDefStyle);
        m_sError = "";
    }

    public DocumentView(Context oContext, AttributeSet oAttributeSet) {
        super(oContext, oAttributeSet);
        m_sError = "";
    }

    public DocumentView(Context oContext) {
        super(oContext);
        m_sError = "";
    }

    public void updateSlideshowParams() {
        // The scrollbar is hidden in slideshow mode; call this again when that option changes.
        setVerticalScrollBarEnabled(!Globals.Instance().getUserOptions().isSlideShowMode());
    }

    public void init(Activity oActivity, View oSlideshowRectangleView) {
        m_oActivity = oActivity;
        m_oSlideshowRectangleView = oSlideshowRectangleView;

        updateSlideshowParams();
        setScrollbarFadingEnabled(true);
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        setHorizontalScrollBarEnabled(false);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Returning true consumes long clicks, so the WebView's default long-press handling does
        // not run.
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View oView) {
                return true;
            }
        });

        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage oConsoleMessage) {
                // Only the most recent message is kept; earlier ones are overwritten. Returning
                // true marks it handled.
                m_sError = oConsoleMessage.message();
                Log.e("WebView", m_sError);
                return true;
            }
        });
    }

    /**
     * Read-and-clear: a second call returns an empty string unless a new message arrived.
     */
    public String getErrorMessage() {
        String sError = m_sError;
        m_sError = "";
        return sError;
    }

    /**
     * Posting to the UI thread lets this be called from a worker thread.
     */
    public void loadHtml(final String sHtml) {
        m_oActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadDataWithBaseURL(BASE_URL, sHtml, "text/html", "utf-8", null);
            }
        });
    }

    /**
     * This one-argument overload posts to the UI thread; the inner call uses the two-argument View
     * method, so it does not recurse.
     */
    public void scrollTo(final int iYPosition) {
        m_oActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DocumentView.this.scrollTo(0, iYPosition);
            }
        });
    }

    public void scrollToSlide(final PresentationSlide oSlide) {
        m_oActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This runnable already runs on the UI thread, so the nested runOnUiThread calls
                // in setVisible and scrollTo run immediately and in order: hide, scroll, optional
                // overlay, show.
                setVisible(false);
                m_oSlideshowRectangleView.setVisibility(GONE);

                SdCard.log("DocumentView.scrollToSlide() - oSlide.m_iTopTagPosition = " + oSlide.m_iTopTagPosition);
                scrollTo(oSlide.m_iTopTagPosition);

                // The overlay is shown only for a positive height. It is bottom-aligned, with a
                // left margin of 0 on a title break and otherwise 5dp converted to pixels.
                if (oSlide.m_iInvisibleRegionHeight > 0) {
                    RelativeLayout.LayoutParams oLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, oSlide.m_iInvisibleRegionHeight);
                    oLayoutParams.leftMargin = oSlide.m_bTitleBreak ? 0 : (int) Globals.Instance().getTextScaler().dpToPx(5);
                    oLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    m_oSlideshowRectangleView.setLayoutParams(oLayoutParams);
                    m_oSlideshowRectangleView.setVisibility(VISIBLE);
                }

                setVisible(true);
            }
        });
    }

    public void setVisible(final boolean bVisible) {
        m_oActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // INVISIBLE keeps the view's layout space, unlike GONE.
                setVisibility(bVisible ? VISIBLE : INVISIBLE);
            }
        });
    }
}
