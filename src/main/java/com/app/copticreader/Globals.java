/*
 * Holds the process-wide services and the stack of open documents. create must run first, because
 * Instance returns null until then; initCore must precede initXml, which reads m_bNewVersion. The
 * last element of the active list is the current document. Going back is split into onPrepareBack
 * and onFinalizeBack, which communicate through a tri-state flag. When the only open document is
 * closed normally, it is cached so that reopening the same path in onOpenDocument reuses it
 * instead of evicting it.
 */
package com.app.copticreader;

import com.app.copticreader.tags.Language;

import java.util.ArrayList;

/// \cond HIDDEN_SYMBOLS
public class Globals {

    public static final String ABOUT_THE_SEASON = "About the Season";

    private static Globals s_oInstance;

    private SeasonEvaluator m_oSeasonEvaluator;
    /**
     * Used as a stack: the last element is the active document.
     */
    private ArrayList<CrDocument> m_oActiveDocuments;
    private CrDateTime m_oUpdateSeasonGregorianTime;  // we often need this date/time so we cache it

    /**
     * One-shot flag consumed by isScrollToSavedDocumentPosition.
     */
    private boolean m_bScrollToSavedDocumentPosition;
    private boolean m_bNavigatingToRelatedLink;
    private boolean m_bNewVersion;
    /**
     * Null means there is nothing for onFinalizeBack to do; onPrepareBack sets it and
     * onFinalizeBack resets it to null.
     */
    private Boolean m_bKeepLastClosedDocumentInMemory;
    /**
     * The document kept after backing out of the only open document; onOpenDocument keeps it only
     * if the same path is reopened.
     */
    private CrDocument m_oCachedDocument;

    private BibleBooks m_oBibleBooks;
    private ContentUnlocker m_oContentUnlocker;
    private DeviceId m_oDeviceId;
    private DocumentDatabase m_oDocumentDatabase;
    private Languages m_oLanguages;
    private Menus m_oMenus;
    private Roles m_oRoles;
    private Saints m_oSaints;
    private Seasons m_oSeasons;
    private SqlDatabase m_oSqlDatabase;
    private StringTable m_oStringTable;
    private TextScaler m_oTextScaler;
    private UserOptions m_oUserOptions;
    private ThemeManager m_oThemeManager;
    private Version m_oVersion;

    public static Globals Instance() {
        return s_oInstance;
    }

    public static void create() {
        s_oInstance = new Globals();
    }

    public void initCore() {
        m_bScrollToSavedDocumentPosition = false;
        m_oDocumentDatabase = new DocumentDatabase();
        m_oActiveDocuments = new ArrayList<CrDocument>();
        m_oUserOptions = new UserOptions();
        m_oDeviceId = new DeviceId();
        m_oContentUnlocker = new ContentUnlocker();
        m_oThemeManager = new ThemeManager();
        m_oTextScaler = new TextScaler();
        m_oVersion = new Version();
        // Captured once here; checkNewVersion hands it out a single time.
        m_bNewVersion = m_oUserOptions.isNewVersion();
    }

    /**
     * The Languages constructor calls Globals.Instance(), so create must already have run.
     */
    public void initXml() {
        m_oLanguages = new Languages();
        m_oSeasons = new Seasons();
        m_oSaints = new Saints();
        m_oRoles = new Roles();
        m_oMenus = new Menus();
        m_oBibleBooks = new BibleBooks();
        m_oStringTable = new StringTable();
        m_oSqlDatabase = new SqlDatabase(m_bNewVersion);
        m_oSeasonEvaluator = new SeasonEvaluator();
    }

    /**
     * Evicts every cached document except the active ones and, if sPath matches, the cached one.
     * For example, with "A.cr" cached, opening "A.cr" keeps it and returns true; opening "B.cr"
     * lets it be closed unless it is active and returns false.
     */
    public boolean onOpenDocument(String sPath) {
        // Keep the cached document in memory if the same document is being opened again
        ArrayList<CrDocument> oDocumentsToExcept = new ArrayList<CrDocument>(m_oActiveDocuments);
        boolean bReused = m_oCachedDocument != null && sPath.equals(m_oCachedDocument.getPath());
        if (bReused)
            oDocumentsToExcept.add(m_oCachedDocument);
        // The cache slot is cleared either way; a reused document stays reachable through
        // DocumentDatabase.
        m_oCachedDocument = null;

        m_bScrollToSavedDocumentPosition = false;

        m_oDocumentDatabase.removeAllExcept(oDocumentsToExcept);

        return bReused;
    }

    public void onBack() {
        onPrepareBack();
        onFinalizeBack();
    }

    /**
     * With an empty stack the flag stays null and onFinalizeBack does nothing. On a normal back
     * with one open document, it evicts everything else, caches that document and pops it. On a
     * related-link back, or with several documents open, it only pops, and eviction waits for
     * onFinalizeBack.
     */
    public void onPrepareBack() {
        m_bKeepLastClosedDocumentInMemory = null;
        if (m_oActiveDocuments.isEmpty())
            return;

        m_bScrollToSavedDocumentPosition = !m_bNavigatingToRelatedLink;
        // For example, with two documents open and no related link armed, this is false.
        m_bKeepLastClosedDocumentInMemory = !m_bNavigatingToRelatedLink && m_oActiveDocuments.size() == 1;

        if (m_bKeepLastClosedDocumentInMemory) {
            // Eviction runs before the pop, so the document about to be cached is still on the
            // stack and is not closed.
            removeUnnecessaryDocuments();
            m_oCachedDocument = getActiveDocument();
        }
        removeActiveDocument();

        // The related-link flag is one-shot and is consumed here.
        m_bNavigatingToRelatedLink = false;
    }

    public void onFinalizeBack() {
        if (m_bKeepLastClosedDocumentInMemory == null)
            return;

        // When nothing is kept, this closes the documents no longer on the stack, including the
        // one just popped.
        if (!m_bKeepLastClosedDocumentInMemory) {
            m_oCachedDocument = null;
            removeUnnecessaryDocuments();
        }

        m_bKeepLastClosedDocumentInMemory = null;
    }

    public boolean isScrollToSavedDocumentPosition() {
        SdCard.log("Globals.isScrollToSavedDocumentPosition() = " + m_bScrollToSavedDocumentPosition);
        boolean bReturn = m_bScrollToSavedDocumentPosition;
        // Read-and-clear, so the saved position is applied at most once.
        m_bScrollToSavedDocumentPosition = false;
        return bReturn;
    }

    public void clearAllDocuments() {
        // Only empties the stack; the cached documents in DocumentDatabase stay open.
        m_oActiveDocuments.clear();
    }

    public CrDocument getActiveDocument() {
        return m_oActiveDocuments.isEmpty() ? null : m_oActiveDocuments.get(m_oActiveDocuments.size() - 1);
    }

    public CrDocument getDocumentBefore(CrDocument oDocument) {
        int iIndex = m_oActiveDocuments.indexOf(oDocument);
        // An index of 0, or -1 when the document is not on the stack, yields null.
        return iIndex <= 0 ? null : m_oActiveDocuments.get(iIndex - 1);
    }

    public boolean isDocumentAttribute(String sAttributeName) {
        for (CrDocument oDocument : m_oActiveDocuments)
            if (oDocument.isAttribute(sAttributeName))
                return true;

        return false;
    }

    public void setActiveDocument(CrDocument oDocument) {
        // Duplicates are skipped, so re-adding an open document does not move it to the top.
        if (!m_oActiveDocuments.contains(oDocument))
            m_oActiveDocuments.add(oDocument);
    }

    public void removeActiveDocument() {
        if (m_oActiveDocuments.isEmpty())
            return;

        m_oActiveDocuments.remove(m_oActiveDocuments.size() - 1);
    }

    public void removeUnnecessaryDocuments() {
        // Closes every cached document that is not on the active stack.
        m_oDocumentDatabase.removeAllExcept(m_oActiveDocuments);
    }

    public boolean isAboutTheSeason(String sTitle) {
        return sTitle.contains(ABOUT_THE_SEASON);
    }

    public String getSystemAbsPath() {
        return getEncryptedDocumentsPath() + "/" + "system";
    }

    public boolean shouldUpdateSeason() {
        boolean bShouldUpdateSeason;
        CrDateTime oCachedGregorianTime = Instance().getSeasonGregorianTime();
        // No season time has been cached yet, so an update is needed.
        if (oCachedGregorianTime == null)
            bShouldUpdateSeason = true;

        else {
            SeasonEvaluator oSeasonEvaluator = getSeasonEvaluator();

            CrDateTime oGregorianTime = getSeasonEvaluator().getGregorianTime();
            CrDateTime oGregorianDate = oGregorianTime.withTimeAtStartOfDay();

            // The Gregorian day is compared first, so the Coptic conversion runs only when both
            // times fall on the same day.
            if (!oCachedGregorianTime.withTimeAtStartOfDay().isEqual(oGregorianDate))
                // avoid recalculating copticEqual each time we open a season
                bShouldUpdateSeason = true;

            else {
                CrDateTime oCopticDate = oSeasonEvaluator.gregorianToCopticDate(oGregorianTime).withTimeAtStartOfDay();
                // On the same Gregorian day, an update is needed only if the two times map to
                // different Coptic dates.
                bShouldUpdateSeason = !oSeasonEvaluator.gregorianToCopticDate(oCachedGregorianTime).withTimeAtStartOfDay().isEqual(oCopticDate);
            }
        }

        return bShouldUpdateSeason;
    }

    public String getAppendedMenuText() {
        // English gives " Menu", with a leading space for appending; other languages give an empty
        // string.
        return getUserOptions().getApplicationLanguage() == Language.Type.ENGLISH ? " Menu" : "";
    }

    public void armNavigatingToRelatedLink(boolean bValue) {
        // Armed before navigating; onPrepareBack reads it and then resets it.
        m_bNavigatingToRelatedLink = bValue;
    }

    public boolean checkNewVersion() {
        // One-shot: only the first call after initCore can return true.
        boolean bReturn = m_bNewVersion;
        m_bNewVersion = false;
        return bReturn;
    }

    public String getAndroidAppUrl() {
        return "https://play.google.com/store/apps/details?id=com.app.copticreader";
    }

    public BibleBooks getBibleBooks() {
        return m_oBibleBooks;
    }

    public ContentUnlocker getContentUnlocker() {
        return m_oContentUnlocker;
    }

    public DeviceId getDeviceId() {
        return m_oDeviceId;
    }

    public DocumentDatabase getDocumentDatabase() {
        return m_oDocumentDatabase;
    }

    public String getEncryptedDatabasesPath() {
        return "encrypted_databases";
    }

    public String getEncryptedDocumentsPath() {
        return "encrypted_documents";
    }

    public String getEncryptedImagesPath() {
        return "encrypted_images";
    }

    public Languages getLanguages() {
        return m_oLanguages;
    }

    public Menus getMenus() {
        return m_oMenus;
    }

    public String getOnlineHelpUrl() {
        return "http://reader-help.example/wiki/Coptic_Reader?useformat=mobile";
    }

    public Roles getRoles() {
        return m_oRoles;
    }

    public Saints getSaints() {
        return m_oSaints;
    }

    public SeasonEvaluator getSeasonEvaluator() {
        return m_oSeasonEvaluator;
    }

    public CrDateTime getSeasonGregorianTime() {
        return m_oUpdateSeasonGregorianTime;
    }

    public Seasons getSeasons() {
        return m_oSeasons;
    }

    public SqlDatabase getSqlDatabase() {
        return m_oSqlDatabase;
    }

    public StringTable getStringTable() {
        return m_oStringTable;
    }

    public TextScaler getTextScaler() {
        return m_oTextScaler;
    }

    public ThemeManager getThemeManager() {
        return m_oThemeManager;
    }

    public UserOptions getUserOptions() {
        return m_oUserOptions;
    }

    public Version getVersion() {
        return m_oVersion;
    }

    public void setScrollToSavedDocumentPosition() {
        m_bScrollToSavedDocumentPosition = true;
    }

    public void setSeasonGregorianTime(CrDateTime oGregorianTime) {
        m_oUpdateSeasonGregorianTime = oGregorianTime;
    }
}
/// \endcond
