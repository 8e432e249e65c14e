/*
 * Reads the activity's current orientation and combines it with the display rotation to yield an
 * ActivityInfo screen-orientation constant. manage applies the user's stored lock orientation to
 * an activity.
 */
package com.app.copticreader;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;

public class ScreenManager
{
    /**
     * These are kept as local constants and returned by the two helpers below.
     */
    private static final int SCREEN_ORIENTATION_REVERSE_LANDSCAPE = 8;
    private static final int SCREEN_ORIENTATION_REVERSE_PORTRAIT  = 9;

    public static int getConfiguration(Activity i_oActivity)
    {
        return i_oActivity.getResources().getConfiguration().orientation;
    }
    
    public static boolean isLandscape(Activity i_oActivity)
    {
        return getConfiguration(i_oActivity) == Configuration.ORIENTATION_LANDSCAPE;
    }
   
    public static int getOrientation(Activity i_oActivity)
    {
        int iConfiguration = getConfiguration(i_oActivity);
        // This is the default display's rotation, compared against the Surface ROTATION constants
        // below.
        int iRotation = i_oActivity.getWindowManager().getDefaultDisplay().getOrientation();
    
        switch (iConfiguration) 
        { 
        case Configuration.ORIENTATION_LANDSCAPE:
            // Landscape at rotation 0 or 90 is normal landscape, while 180 or 270 is reverse, so
            // rotation 270 yields 8.
            return (iRotation == Surface.ROTATION_0 || iRotation == Surface.ROTATION_90) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE 
                                                                                         : getReverseLandscape();

        case Configuration.ORIENTATION_PORTRAIT: 
            // Portrait at rotation 90 or 180 is reverse portrait (9), and 0 or 270 is normal
            // portrait.
            return (iRotation == Surface.ROTATION_90 || iRotation == Surface.ROTATION_180) ? getReversePortrait() 
                                                                                           : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        
        // Any configuration other than landscape or portrait falls through to unspecified.
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    public static final void manage(Activity i_oActivity)
    {
        // The stored user option is reapplied on each call, and SplashScreenDialog also calls this
        // for its owning activity.
        i_oActivity.setRequestedOrientation(Globals.Instance().getUserOptions().getScreenLockOrientation());
    }
    
    private static int getReverseLandscape()
    {
        // Same value as ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE.
        return SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
    }

    private static int getReversePortrait()
    {
        // Same value as ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT.
        return SCREEN_ORIENTATION_REVERSE_PORTRAIT;
    }
}
