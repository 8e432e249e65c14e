package com.app.copticreader;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Writes an uncaught exception to the debug log, then hands it to the system's handler.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler m_oDefaultHandler;

    public ExceptionHandler() {
        Thread.UncaughtExceptionHandler oCurrent = Thread.getDefaultUncaughtExceptionHandler();
        // Each activity installs a new handler; chaining to an earlier one of ours would log twice.
        m_oDefaultHandler = oCurrent instanceof ExceptionHandler ? ((ExceptionHandler) oCurrent).m_oDefaultHandler : oCurrent;
    }

    @Override
    public void uncaughtException(Thread oThread, Throwable oThrowable) {
        StringWriter oTrace = new StringWriter();
        // The whole trace, causes included, goes into one log entry.
        oThrowable.printStackTrace(new PrintWriter(oTrace));
        try {
            SdCard.log("Uncaught exception: " + oTrace);
        }
        catch (Exception e) {
            // The log is not available before the application has created its globals.
        }
        // Passing the exception on lets the system handle the crash as it would without this
        // handler; when there was no earlier handler, nothing more is done.
        if (m_oDefaultHandler != null)
            m_oDefaultHandler.uncaughtException(oThread, oThrowable);
    }
}
