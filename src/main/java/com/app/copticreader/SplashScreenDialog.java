/*
 * Shows a non-cancellable dialog, either as the app splash screen when the document name is null
 * or as a loading screen naming a document. The constructor picks the layout, scales the progress
 * bar and texts by the global text scale factor, and applies the user's orientation lock to the
 * owning activity. onCreate shows the progress bar, sets the logo and fills in the loading text.
 * fadeOut fades the root layout to transparent over half a second, then dismisses the dialog.
 */
package com.app.copticreader;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SplashScreenDialog extends Dialog 
{
    /**
     * This decides both the layout and which text view ids resizeViews and onCreate look up.
     */
    final String m_sDocumentName;
    
    public SplashScreenDialog(Activity i_oActivity, String i_sDocumentName)
    {
        super(i_oActivity, R.style.SplashScreen);
        m_sDocumentName = i_sDocumentName;
        // The content view must be set before resizeViews, because it looks up views by id.
        setContentView(i_sDocumentName == null ? R.layout.splashscreen : R.layout.loadingscreen);
        resizeViews();
        
        setCancelable(false);
        ScreenManager.manage(i_oActivity);
    }
    
    private void updateTextView(int i_iId, boolean i_bForceEnglish)
    {
        TextView oTextView = (TextView)findViewById(i_iId);
        // The force-English flag is passed through to pick the menu typeface before the text is
        // scaled.
        oTextView.setTypeface(CopticReader.Instance().getMenuTypeface(i_bForceEnglish));
        Globals.Instance().getTextScaler().scale(oTextView);
    }
    
    private void resizeViews()
    {
        float flScaleFactor = Globals.Instance().getTextScaler().getScaleFactor();
        ProgressBar oProgressBar = (ProgressBar)findViewById(R.id.progressbar);
        // MULTIPLY tints the indeterminate spinner with the opaque colour 0xFF2F4360.
        oProgressBar.getIndeterminateDrawable().setColorFilter(0xFF2F4360, PorterDuff.Mode.MULTIPLY);
        LinearLayout.LayoutParams oProgressBarLayout = (LinearLayout.LayoutParams)oProgressBar.getLayoutParams();
        // Width, height and top margin are multiplied by the factor and truncated, so 40 px at 1.5
        // becomes 60. Other margins in the original params are not copied to the new ones.
        LinearLayout.LayoutParams oScaledLayout = new LinearLayout.LayoutParams(
                                (int)(oProgressBarLayout.width * flScaleFactor),
                                (int)(oProgressBarLayout.height * flScaleFactor));
        oScaledLayout.topMargin = (int) (oProgressBarLayout.topMargin * flScaleFactor);
        oProgressBar.setLayoutParams(oScaledLayout);
        
        // The splash layout has three texts, all forced to English. The loading layout has one
        // text that is not forced.
        if(m_sDocumentName == null)
        {
            updateTextView(R.id.appTitle, true);            
            updateTextView(R.id.dioceseName, true);
            updateTextView(R.id.dioceseWebsite, true);
        }
        else
        {
            updateTextView(R.id.loadingTextView, false);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
        CopticReader.Instance().setEncryptedBitmap((ImageView)findViewById(R.id.splash_logo), "splash_logo");
        
        // The loading text is the IDS_LOADING lookup, a space, then the translated document name.
        if(m_sDocumentName != null)
        {
            ((TextView)findViewById(R.id.loadingTextView)).setText(Globals.Instance().getStringTable().getStringId("IDS_LOADING") + " " + Globals.Instance().getStringTable().getString(m_sDocumentName));
        }
    }
    
    public void fadeOut()
    {
        AlphaAnimation oFadeAnimation = new AlphaAnimation(1, 0);        
        oFadeAnimation.setDuration(500);
        oFadeAnimation.setAnimationListener(new Animation.AnimationListener(){
            @Override public void onAnimationEnd(Animation animation)
            {
                // Dismissing only when the animation ends keeps the dialog visible until the fade
                // finishes.
                dismiss();        
            }
            @Override public void onAnimationRepeat(Animation animation) { }
            @Override public void onAnimationStart(Animation animation) { }
        });
        
        // The loaded layout must contain a view with id splashscreen_layout.
        findViewById(R.id.splashscreen_layout).startAnimation(oFadeAnimation);
    }
}
