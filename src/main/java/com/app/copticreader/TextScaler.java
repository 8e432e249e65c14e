/*
 * Converts between screen pixels and density-independent units, and scales text sizes against an
 * 800-pixel reference for the screen's longer side. The constructor reads the default display
 * once, so the scale factor and density stay fixed for the object's life. The padding helpers
 * combine fixed pixel values with the user's text scaling option, then convert the result to dp
 * through the global scaler.
 */
package com.app.copticreader;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

import com.app.copticreader.tags.Language;

public class TextScaler
{
	public static final int MAX_TEXT_SCALE = 15;
	
	/**
	 * Longer screen side in pixels divided by 800; a 1280x800 display gives 1.6.
	 */
	private float m_fScaleFactor;
	private float m_fDensity;
	
	public TextScaler()
	{
		Display display = ((WindowManager)CopticReader.Instance().getSystemService(CopticReader.WINDOW_SERVICE)).getDefaultDisplay();
		m_fScaleFactor = Math.max(display.getWidth(), display.getHeight()) / 800f;
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		m_fDensity = metrics.density;
	}

	public String getCssArabicTextJustification() { return "justify"; }
	public float getArabicTextScaleFactor() { return 1.2f; }
	public float getEnglishTextScaleFactor() { return 0.95f ; }
	public float getDensity() { return m_fDensity; }

	public void scale(TextView text)
	{
		// Multiplies the view's current pixel size, so repeated calls compound: 10px text with
		// factor 1.6 becomes 16px, then 25.6px on a second call.
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.getTextSize() * m_fScaleFactor);
	}
	
    public float pxToDpTag(float px) 
    {
    	return pxToDp(px);
    }
    public float dpToPxTag(float dp) { return dpToPx(dp); }
    
    public float scalePxToDp(int iPx)
    {
    	// Scales the pixel count first, then converts; with factor 1.6 and density 2, 20px becomes
    	// 32px and then 16dp.
    	return pxToDp(m_fScaleFactor * iPx);
    }
	
	private float pxToDp(float px) 
	{
	    return px / getDensity();
	}

	public float dpToPx(float dp) 
	{
	    return dp * getDensity();
	}	

	public float getScaleFactor() { return m_fScaleFactor; }
	public String getJsDevicePixelRatio() { return "window.devicePixelRatio"; }
	public int getDefaultPadding() { return 10; }
	public int getTitlePadding() { return 10; }
	public int getCommentPadding() { return 10; }
	
	public double getMaxDimension()
	{ 
		WindowManager wm = ((WindowManager)CopticReader.Instance().getSystemService(CopticReader.WINDOW_SERVICE));
		DisplayMetrics metrics = new DisplayMetrics();
  		wm.getDefaultDisplay().getMetrics(metrics);
          
		// Longer physical side in inches, taken as pixel count over dots per inch on each axis.
		return Math.max(metrics.widthPixels / metrics.xdpi, metrics.heightPixels / metrics.ydpi);  
	}
	
	public float getTopLanguagePadding(Language.Type lang)
	{
		double dPadding;
		double textScaling = Globals.Instance().getUserOptions().getTextScalingPct();
		
		if(Globals.Instance().getVersion().isArabicTypefaceSupported()) 
		{			
			// Padding grows linearly with the text scaling option: at 1.0 Coptic gets 8px, and at
			// 2.0 it gets 17.09px.
			if(lang == Language.Type.COPTIC) dPadding = (9.09 * (textScaling - 1)) + 8;
			else if(lang == Language.Type.ARABIC) dPadding = 0;
			else dPadding = (11.36 * (textScaling - 1)) + 6;
		}
		else
		{
			if(lang == Language.Type.COPTIC) dPadding = 9;
			else if(lang == Language.Type.ARABIC) dPadding = 3;
			else dPadding = 7;			
		}		
		
		return Globals.Instance().getTextScaler().pxToDpTag((float) dPadding);
	}
	
	public float getHeaderLanguagePadding(Language.Type lang)
	{
		int iPadding = 13;
		
		if(Globals.Instance().getVersion().isArabicTypefaceSupported()) 
		{			
			if(lang == Language.Type.COPTIC) iPadding = 15;
			else if(lang == Language.Type.ARABIC) iPadding = 0;
		}
		else
		{
			if(lang == Language.Type.ARABIC) iPadding = 0;
			else iPadding = 11;			
		}		
		
		// Scaling is applied after the language choice, so Arabic stays 0, and a scaling of 1.5
		// turns 15px into 22.5px before the dp conversion.
		return Globals.Instance().getTextScaler().pxToDpTag((float) (iPadding * Globals.Instance().getUserOptions().getTextScalingPct()));
	}
	
	public int getTextTopPadding(boolean getSelectable)
	{
		return getDefaultPadding();
	}
}
