package com.app.copticreader;

import android.app.Activity;
import android.os.AsyncTask;

/**
 * Shows the splash screen while the background work runs, then runs the after work on the UI
 * thread and fades the splash out.
 */
public class SplashScreenTask extends AsyncTask<Void, Void, Void> {

    private Activity m_oActivity;
    private Runnable m_oBackground;
    private Runnable m_oAfter;
    private SplashScreenDialog m_oDialog;

    public SplashScreenTask(Activity oActivity, Runnable oBackground, Runnable oAfter) {
        m_oActivity = oActivity;
        m_oBackground = oBackground;
        m_oAfter = oAfter;
    }

    @Override
    protected void onPreExecute() {
        m_oDialog = new SplashScreenDialog(m_oActivity, null);
        m_oDialog.show();
    }

    @Override
    protected Void doInBackground(Void... aoParams) {
        // This runs off the UI thread, so the background work must not touch views.
        m_oBackground.run();
        return null;
    }

    @Override
    protected void onPostExecute(Void oResult) {
        // The after work runs before the fade begins, while the splash still covers the screen.
        m_oAfter.run();
        m_oDialog.fadeOut();
    }
}
