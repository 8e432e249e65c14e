package com.app.copticreader;

public class MemoryManager {

    /**
     * Asks the runtime to reclaim the documents that were just closed.
     */
    public static void clear() {
        // System.gc is only a hint, and the runtime may reclaim nothing.
        System.gc();
    }
}
