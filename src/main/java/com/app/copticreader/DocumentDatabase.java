/*
 * Keeps one cached document per normalized asset path, creating it on first request and closing
 * and evicting documents on demand. It also runs a test over every document reachable from a menu,
 * one document per call. A caller starts with prepareTest and calls nextTest while isTestFinished
 * is false. Each step makes the document active, runs its test, records a failure if the test
 * fails or errors were reported through addTestingError, then closes and evicts it. getTestResults
 * builds the summary and ends the run.
 */
package com.app.copticreader;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/// \cond HIDDEN_SYMBOLS
public class DocumentDatabase {

    /**
     * Set by prepareTest and cleared by getTestResults; read through isRunningTest.
     */
    private boolean m_bRunningTest = false;
    private ArrayList<String> m_oDocumentsToTest;
    /**
     * Collects messages passed to addTestingError while the current document is tested; it is
     * replaced with an empty list after a failing document so errors do not carry over.
     */
    private ArrayList<String> m_oTestingErrors;
    private ArrayList<String> m_oFailedDocuments;
    /**
     * Index of the next path to test; isTestFinished compares it with the list size.
     */
    private int m_iDocumentIndex;

    /**
     * Keys are the full paths from EncryptedAsset, so "Menu%20A" and "Menu A.cr" both normalize to
     * "Menu A.cr" and share one entry.
     */
    private HashMap<String, CrDocument> m_oDocuments;

    public DocumentDatabase() {
        m_oDocuments = new HashMap<String, CrDocument>();
    }

    public CrDocument getDocumentByPath(String sPath) {
        // Normalize first so the lookup matches the keys stored below.
        sPath = new EncryptedAsset(sPath).getFullPath();
        CrDocument oDocument = m_oDocuments.get(sPath);
        // Created lazily, so later calls with the same path return this instance until it is
        // evicted.
        if (oDocument == null) {
            oDocument = new CrDocument(sPath);
            m_oDocuments.put(sPath, oDocument);
        }
        return oDocument;
    }

    public void invalidateAllDocuments() {
        for (CrDocument oDoc : m_oDocuments.values())
            if (oDoc != null)
                oDoc.invalidate();
    }

    /**
     * Closes and drops every cached document that oExcept does not contain, then clears
     * MemoryManager even if nothing was removed.
     */
    public void removeAllExcept(ArrayList<CrDocument> oExcept) {
        synchronized (DocumentDatabase.class) {
            Iterator<Map.Entry<String, CrDocument>> it = m_oDocuments.entrySet().iterator();
            while (it.hasNext()) {
                CrDocument oDoc = it.next().getValue();
                if (oDoc != null && !oExcept.contains(oDoc)) {
                    oDoc.close();
                    // Removing through the iterator avoids the ConcurrentModificationException
                    // that removing through the map during iteration would cause.
                    it.remove();
                }
            }

            MemoryManager.clear();
        }
    }

    public void removeAllDocuments() {
        // An empty exception list means every non-null cached document is closed.
        removeAllExcept(new ArrayList<CrDocument>());
    }

    // Functions for testing all documents of a menu

    public int prepareTest(MenuItem oMenuItem) {
        // Resets all test state and returns the number of documents found.
        m_bRunningTest = true;
        m_oTestingErrors = new ArrayList<String>();

        // Recursively fill all document paths into m_oDocumentsToTest
        m_oDocumentsToTest = new ArrayList<String>();
        m_oFailedDocuments = new ArrayList<String>();
        // Paths are added depth-first in menu order.
        getAllDocumentsInMenu(oMenuItem, m_oDocumentsToTest);

        m_iDocumentIndex = 0;
        return m_oDocumentsToTest.size();
    }

    public boolean isTestFinished() {
        return m_iDocumentIndex >= m_oDocumentsToTest.size();
    }

    /**
     * Only valid while isTestFinished is false; otherwise get throws IndexOutOfBoundsException.
     */
    public String nextTestDocumentPath() {
        return m_oDocumentsToTest.get(m_iDocumentIndex);
    }

    public void addTestingError(String sMessage) {
        m_oTestingErrors.add(sMessage);
    }

    public void nextTest() {
        String sPath = nextTestDocumentPath();
        // The index advances before the document is opened, so an exception during the test does
        // not make the next call retry the same path.
        m_iDocumentIndex++;
        CrDocument oDocument = getDocumentByPath(sPath);
        Globals.Instance().setActiveDocument(oDocument);

        // A document fails if test returns false or any error was added while it ran.
        if (!oDocument.test() || m_oTestingErrors.size() > 0) {
            m_oFailedDocuments.add(oDocument.getTitle());
            for (String sMessage : m_oTestingErrors)
                Log.e("TESTING ERROR", sMessage);

            m_oTestingErrors = new ArrayList<String>();
        }

        oDocument.close();
        Globals.Instance().removeActiveDocument();
        // Evicting everything means each document is tested from a fresh instance.
        removeAllDocuments();
    }

    public String getTestResults() {
        // With 10 tested and 2 failed, this reads Tested 10, Passed 8, Failed 2, followed by each
        // failed title on its own line.
        String sMessage =
                "Documents Tested: " + m_oDocumentsToTest.size() + "\n" +
                        "Documents Passed: " + (m_oDocumentsToTest.size() - m_oFailedDocuments.size()) + "\n" +
                        "Documents Failed: " + m_oFailedDocuments.size();
        for (String sDocument : m_oFailedDocuments)
            sMessage += "\n" + sDocument;

        // After this, prepareTest must be called again before the other test methods are used.
        m_oDocumentsToTest = null;
        m_oFailedDocuments = null;

        m_bRunningTest = false;
        return sMessage;
    }

    /**
     * A document leaf adds its normalized path. Any other item recurses into its children in
     * order.
     */
    private void getAllDocumentsInMenu(MenuItem oMenuItem, ArrayList<String> oPaths) {
        if (oMenuItem.isDocument()) {
            String sPath = new EncryptedAsset(oMenuItem.getPath()).getFullPath();
            oPaths.add(sPath);
            return;
        }

        ArrayList<MenuItem> oMenuItems = oMenuItem.getItems();
        for (MenuItem oItem : oMenuItems)
            getAllDocumentsInMenu(oItem, oPaths);
    }

    public boolean isRunningTest() {
        return m_bRunningTest;
    }
}
/// \endcond
