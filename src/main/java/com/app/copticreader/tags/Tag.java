/*
 * Models the nodes of a parsed document tree: each node holds attributes, text per language and
 * child nodes, and renders itself and its children as HTML rows into a shared StringBuilder.
 * addHtml walks the tree depth first, skips invisible nodes, calls onEnter, writes one row of
 * language columns when emitsHtml returns true, recurses into children between onEnterLevel and
 * onExitLevel calls on the active document's StateManager, then calls onExit. Each node's long id
 * packs a raw id in its low 32 bits and a render count in bits 32 to 47, so a node reached more
 * than once gets a different id string each time. findSwitchedLiturgyTag repeats the same visible
 * traversal to find the occurrence that such an id names, and subclasses change behaviour by
 * overriding the protected hooks that return defaults here.
 */
package com.app.copticreader.tags;

import com.app.copticreader.CrException;
import com.app.copticreader.Globals;
import com.app.copticreader.Languages;
import com.app.copticreader.Roles;
import com.app.copticreader.Saints;
import com.app.copticreader.SeasonEvaluator;
import com.app.copticreader.Seasons;
import com.app.copticreader.StateManager;
import com.app.copticreader.StringFormatter;
import com.app.copticreader.TextScaler;
import com.app.copticreader.Theme;
import com.app.copticreader.UserOptions;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Abstract node type whose protected hooks (emitsHtml, isVisible, padding, forced language, first
 * column class, onSwitchLiturgy and others) default to doing nothing or to neutral values, so a
 * subclass overrides only what it needs.
 */
public abstract class Tag {
    /**
     * Packed id: the low 32 bits hold the raw id and bits 32 to 47 hold the render count kept by
     * incrementRefCount; it is 0 for tags built with the no-argument constructor.
     */
    protected long m_lId;
    protected HashMap<String, String> m_oAttributes;
    /**
     * Text per language, null until setText or appendText first stores an entry; its key set
     * decides which columns a row can have.
     */
    protected HashMap<Language.Type, String> m_oText;
    /**
     * Null until the first child is added, so each traversal checks for null before it iterates.
     */
    protected ArrayList<Tag> m_oChildren;

    /**
     * Search state for findSwitchedLiturgyTag, held in a one-element array so that every level of
     * the recursion reads and updates the same value.
     */
    protected enum ESwitchLiturgyState {
        FINDING_TAG, TAG_FOUND, SEASON_FOUND, SIBLING_SEASON_FOUND
    }

    public Tag() {
    }

    /**
     * The caller's map is kept as the attribute store, not copied, and the id is taken from the
     * active document's StateManager, so a document must be active when a tag is built this way.
     */
    public Tag(HashMap<String, String> a_oAttributes) {
        m_oAttributes = a_oAttributes;
        m_lId = getStateManager().getNextId();
    }

    // ---------------------------------------------------
    // <editor-fold defaultstate="collapsed" desc="Common getters">
    // ---------------------------------------------------

    protected Languages getLanguages() {
        return Globals.Instance().getLanguages();
    }

    protected Roles getRoles() {
        return Globals.Instance().getRoles();
    }

    protected Seasons getSeasons() {
        return Globals.Instance().getSeasons();
    }

    protected Saints getSaints() {
        return Globals.Instance().getSaints();
    }

    protected SeasonEvaluator getSeasonEvaluator() {
        return Globals.Instance().getSeasonEvaluator();
    }

    public StateManager getStateManager() {
        // Resolved through whichever document is active at call time, so level, silent and id
        // state always belong to that document.
        return Globals.Instance().getActiveDocument().getStateManager();
    }

    // </editor-fold>

    // ---------------------------------------------------
    // <editor-fold defaultstate="collapsed" desc="Id methods">
    // ---------------------------------------------------

    public String getIdAsString() {
        // The string includes the render count, so for example raw id 0x2A rendered once before
        // becomes "R10000002a".
        return toStringId(m_lId);
    }

    // The raw id occupies the low 32 bits; the reference count the
    // following 16 bits.
    public int getRawId() {
        // The int cast keeps only the low 32 bits, so raw ids above 0x7FFFFFFF come back negative.
        return (int)(m_lId & 0xFFFFFFFF);
    }

    public void setRawId(int a_iRawId) {
        // The high 32 bits, which hold the render count, are kept; masking the int with
        // 0xFFFFFFFFL stops a negative raw id from sign-extending into them.
        m_lId = (m_lId & 0xFFFFFFFF00000000L) | (a_iRawId & 0xFFFFFFFFL);
    }

    protected String toStringId(long a_lId) {
        return "R" + Long.toHexString(a_lId);
    }

    // BigInteger is used because the hex value may exceed Long.MAX_VALUE
    public static long fromStringId(String a_sId) {
        // substring(1) drops the leading "R" that toStringId adds, and longValue keeps the low 64
        // bits, so any string made by toStringId maps back to the same long.
        return new BigInteger(a_sId.substring(1), 16).longValue();

    }

    public long getId() {
        return m_lId;
    }

    /**
     * Resets the render count of this tag and of every descendant, so that a later render pass
     * numbers each occurrence from zero again.
     */
    public void clearRefCountAndDuplicates() {
        m_lId = clearRefCountAndDuplicates(m_lId);
        if (m_oChildren == null) {
            return;
        }
        for (Tag oChild : m_oChildren) {
            oChild.clearRefCountAndDuplicates();
        }
    }

    private long clearRefCountAndDuplicates(long a_lId) {
        // Keep only the raw id
        return a_lId & 0xFFFFFFFFL;
    }

    private int getRefCount() {
        return getRefCount(m_lId);
    }

    /**
     * Example: 0x30000002A shifted right by 32 gives 3, and the 0xFFFF mask drops anything above
     * bit 47.
     */
    private int getRefCount(long a_lId) {
        // Right shift 32 bits to eliminate the raw id.
        // Zero contaminating high bits.
        return (int)((a_lId >>> 32) & 0x0000FFFF);
    }

    // Called from onExit, after the tag and all its children have
    // been processed.
    private void incrementRefCount() {
        // Counts are capped at 0xFFFF because only 16 bits hold them; one more increment would
        // spill into the bits above.
        int iRefCount = getRefCount();
        if (iRefCount == 0xFFFF) {
            throw new CrException("Too many references to same tag: "
                + getIdAsString());
        }

        // Clear the old reference count before storing the new one.
        long lIdWithMaskedOffId = m_lId & 0xFFFF0000FFFFFFFFL;
        // Example: 0x10000002A (count 1) masks to 0x2A and then becomes 0x20000002A, so the next
        // id string shows a count of 2.
        m_lId = lIdWithMaskedOffId | ((long) (iRefCount + 1) << 32);
    }

    // </editor-fold>

    // ---------------------------------------------------
    // <editor-fold defaultstate="collapsed" desc="Common parse methods">
    // ---------------------------------------------------

    public void addChildren(ArrayList<Tag> a_oChildren) {
        if (m_oChildren == null) {
            m_oChildren = new ArrayList<Tag>();
        }
        m_oChildren.addAll(a_oChildren);
    }

    public void addChild(Tag a_oTag) {
        if (m_oChildren == null) {
            m_oChildren = new ArrayList<Tag>();
        }
        m_oChildren.add(a_oTag);
    }

    public ArrayList<Tag> getChildren() {
        return m_oChildren;
    }

    public boolean hasChildren() {
        // Returns false both when no child list was ever created and when it is empty.
        return (m_oChildren == null) ? false : !m_oChildren.isEmpty();
    }

    protected Tag getPreviousSibling(Tag a_oChild) {
        // indexOf matches by equals; a first child or a tag not in the list (index 0 or -1) gives
        // null.
        int iIndex = m_oChildren.indexOf(a_oChild);
        return (iIndex >= 1) ? m_oChildren.get(iIndex - 1) : null;
    }

    public String getAttribute(String a_sAttr) {
        return (m_oAttributes == null)
                ? null
                : m_oAttributes.get(a_sAttr);
    }

    public boolean getBool(String a_sAttr) {
        String sValue = getAttribute(a_sAttr);
        // Only the text "true", in any letter case, counts as true; a missing attribute or any
        // other value is false.
        return (sValue == null) ? false : sValue.equalsIgnoreCase("true");
    }

    protected boolean isPriestsOnly() {
        return getSeasonEvaluator().isPriestsOnly();
    }

    protected boolean isSilent() {
        // When the season evaluator reports priests-only, silence is ignored; otherwise the
        // StateManager's current silent state decides.
        return isPriestsOnly() ? false : getStateManager().isSilent();
    }

    protected void onSilent() {
        // Passes this tag's "silent" attribute to the StateManager on entry; onSilentExit passes
        // the same flag on exit so the two calls stay paired.
        getStateManager().onSilent(getBool("silent"));
    }

    protected void onSilentExit() {
        getStateManager().onSilentExit(getBool("silent"));
    }

    public void checkErrors() {
    }

    protected String getRole() {
        return getStateManager().getRole();
    }

    protected Section getSection() {
        return getStateManager().getSection();
    }

    // </editor-fold>

    // ---------------------------------------------------
    // <editor-fold defaultstate="collapsed" desc="addHtml methods">
    // ---------------------------------------------------

    protected boolean emitsHtml() {
        // By default a tag writes no row of its own, but addHtml still renders its visible
        // children.
        return false;
    }

    public void onEnter(StringBuilder a_sHtml) {
        if (!emitsHtml()) {
            return;
        }
        // Checking for null here ensures that we do this only
        // for real parsing.  We don't do it during body building.
        if (a_sHtml != null) {
            // The id is recorded with its current render count, before onExit increments it, so
            // the first rendering of a tag records count 0.
            getStateManager().addTagId(getIdAsString());
            if (getStateManager().isSwitchLiturgyMatch()
                    || getStateManager().isSetNextVisibleTagAsClosest()) {
                // This tag becomes the document's closest tag when it is a switch-liturgy match,
                // or when an earlier hidden tag that was the closest one passed the role on; the
                // flag is then cleared so only one tag takes it.
                Globals.Instance().getActiveDocument().
                        setClosestTagId(getIdAsString());
                getStateManager().setSetNextVisibleTagAsClosest(false);
            }
        }
    }

    public boolean addHtml(Tag a_oParent, StringBuilder a_sHtml) {
        if (!isVisible()) {
            // A hidden tag that was the saved closest tag cannot be scrolled to, so the flag asks
            // the next visible tag in onEnter to take its place.
            if (!getStateManager().isSetNextVisibleTagAsClosest()) {
                String sClosestTagId =
                        Globals.Instance().getActiveDocument().getClosestTagId();
                if (sClosestTagId != null && sClosestTagId.equals(getIdAsString())) {
                    getStateManager().setSetNextVisibleTagAsClosest(true);
                }
            }
            return false;
        }
        onEnter(a_sHtml);
        if (emitsHtml()) {
            addTagHtml(a_oParent, a_sHtml);
        }
        onPreParseChildren(a_sHtml);
        if (m_oChildren != null) {
            getStateManager().onEnterLevel();
            for (Tag oChild : m_oChildren) {
                getStateManager().onIterate();
                // The return value is true only for a visible child, which lets the check below
                // stop after the first visible child when the hook asks for that.
                boolean bAddedHtml = oChild.addHtml(this, a_sHtml);
                if (isStopAddingHtmlWhenFirstChildVisible() && bAddedHtml) {
                    break;
                }
            }
            getStateManager().onExitLevel();
        }
        // onExit runs after all children, so a tag's render count changes only once its whole
        // subtree has been written.
        onExit(a_sHtml);
        return true;
    }

    protected boolean isStopAddingHtmlWhenFirstChildVisible() {
        return false;
    }

    public void onExit(StringBuilder a_sHtml) {
        if (a_sHtml != null) {
            // Counted only when output is real; a null builder leaves ids unchanged.
            incrementRefCount();
        }
    }

    protected void onHtmlRowComplete(StringBuilder a_sHtml) {
    }

    protected void onPreParseChildren(StringBuilder a_sHtml) {
    }

    protected void addTagHtml(Tag a_oParent, StringBuilder a_sHtml) {
        int iColumnIndex = 0;
        // Visible languages in user order, limited to those the tag has text for, plus any forced
        // language.
        ArrayList<Language.Type> oLanguages = getTagLanguagesVisible();
        boolean bLanguagesIsEmpty = oLanguages.isEmpty();
        boolean bAnyTextPrinted = false;

        // Total used for export padding and widths, which can differ from the number of columns
        // this tag prints.
        int iNbLanguages =
                getUserOptions().getVisibleLanguages(true).size();
        int iNbColumnsPrinted = 0;
        // One column is written when the tag has text in exactly one language or none of its
        // languages is visible; it is then both the first and the last column.
        if (isSingleColumn() || bLanguagesIsEmpty) {
            if (addColumnHtml(a_oParent, a_sHtml, getPreferredLanguage(),
                iColumnIndex, 1, iNbLanguages)) {
                iNbColumnsPrinted++;
                bAnyTextPrinted = true;
            }
        }
        else {
            for (Language.Type eLanguage : oLanguages) {
                if (addColumnHtml(a_oParent, a_sHtml, eLanguage,
                    iColumnIndex, oLanguages.size(), iNbLanguages)) {
                    iNbColumnsPrinted++;
                    bAnyTextPrinted = true;
                }
                iColumnIndex++;
            }
        }

        // In export mode, pad the row with empty columns up to the
        // number of visible languages.
        if (getStateManager().isExportMode()) {
            // Example: with 3 visible languages and 2 columns printed, one empty cell is added
            // with a width of 100.0 / 3 percent, so every exported row has the same number of
            // cells.
            for (int iNbColumnsEmpty = iNbColumnsPrinted;
                    iNbColumnsEmpty < iNbLanguages; iNbColumnsEmpty++) {
                a_sHtml.append(
                    "<td " +
                        getStateManager().getStyleClass(a_sHtml,
                        "width:" + StringFormatter.formatDouble30(100.0 / iNbLanguages) + "%") +
                    ">" +
                    "</td>"
                );
            }
        }
        // In normal mode this closes the outer span that addColumnHtml opens for the first column;
        // in export mode it closes the row begun with "<tr>" there.
        a_sHtml.append("\n" +
            (getStateManager().isExportMode() ? "</tr>" : "</span>"));
        // In export mode, no line break is added.
        if (bAnyTextPrinted && !getStateManager().isExportMode()) {
            a_sHtml.append("<br style='clear:both;'>");
        }
        onHtmlRowComplete(a_sHtml);
    }

    protected boolean isSingleColumn() {
        // True only when exactly one language has text; no text map gives false.
        return (m_oText == null) ? false : m_oText.keySet().size() == 1;
    }

    protected void addAlignmentStyles(StringBuilder a_sHtml,
            Language.Type a_eType) {
        a_sHtml.append("vertical-align:top;");
        // Arabic takes its justification from the TextScaler; every other language is fully
        // justified.
        a_sHtml.append("text-align:" +
            ((a_eType == Language.Type.ARABIC)
                ? getTextScaler().getCssArabicTextJustification()
                : "justify") +
            ";");
    }

    protected void addTextStyle(StringBuilder a_sHtml) {
        doAddTextStyle(a_sHtml);
    }

    protected void doAddTextStyle(StringBuilder a_sHtml) {
        // The theme text style depends on whether the tag is currently silent.
        a_sHtml.append(getTheme().getText(isSilent()));
    }

    protected UserOptions getUserOptions() {
        return Globals.Instance().getUserOptions();
    }

    private ArrayList<Language.Type> getTagLanguagesVisible() {
        if (m_oText == null) return new ArrayList<Language.Type>();
        Collection<Language.Type> oTagLanguages = m_oText.keySet();
        ArrayList<Language.Type> oVisibleUserLanguages = new ArrayList<Language.Type>();
        // Iterating the user's list, not the tag's key set, keeps columns in the user's language
        // order.
        for (Language.Type eLanguage : getUserOptions().getVisibleLanguages(false)) {
            if (oTagLanguages.contains(eLanguage)) {
                oVisibleUserLanguages.add(eLanguage);
            }
        }

        // A forced language that is not visible via the user options
        // is appended after the normal visible languages
        Language.Type eForceLanguageVisible = getForceLanguageVisible();
        if (eForceLanguageVisible != null && !oVisibleUserLanguages.
                contains(eForceLanguageVisible)) {
            // The forced language is added even when the tag has no text for it or the user
            // options hide it.
            oVisibleUserLanguages.add(eForceLanguageVisible);
        }

        return oVisibleUserLanguages;
    }

    protected Language.Type getForceLanguageVisible() {
        return null;
    }

    protected String languageToCss(Language.Type a_eType) {
        // Arabic gets the Arabic font and right-to-left direction, both Coptic types share the
        // Coptic font, and any other language falls back to the English font.
        return (a_eType == Language.Type.ARABIC)
                ? "font-family:Arabic;direction:rtl;"
                : (a_eType == Language.Type.COPTIC ||
                a_eType == Language.Type.COPTIC_READING)
                ? "font-family:Coptic;direction:ltr;"
                : "font-family:English;direction:ltr;";
    }

    protected TextScaler getTextScaler() {
        return Globals.Instance().getTextScaler();
    }

    protected String getTextSizeCss(Language.Type a_eLanguage,
            boolean a_bForceSmallText) {
        // Example: base 100 forced small gives 80, and an English scale factor of 1.2 then gives
        // 96, written as "font-size:96%;" after the int cast drops any fraction.
        double dblTextSize = getTextSize();
        if (a_bForceSmallText) {
            dblTextSize *= .8;
        }
        if (a_eLanguage == Language.Type.ENGLISH) {
            double dbl = getTextScaler().getEnglishTextScaleFactor();
            dblTextSize *= dbl;
        } else if (a_eLanguage == Language.Type.ARABIC) {
            // Arabic text is scaled only when the running version supports the Arabic typeface;
            // otherwise it keeps the base size.
            if (Globals.Instance().getVersion().isArabicTypefaceSupported()) {
                double dbl = getTextScaler().getArabicTextScaleFactor();
                dblTextSize *= dbl;
            }
        }
        return "font-size:" + (int) dblTextSize + "%;";
    }

    /**
     * Returns false only when a single column would be empty; in a multi-column row an empty
     * column is still written so the columns line up.
     */
    private boolean addColumnHtml(Tag a_oParent, StringBuilder a_sHtml,
            Language.Type a_eType, int a_iColumnIndex, int a_iNbColumnsPrinted,
            int a_iNbLanguagesDisplayed) {
        String sHtml = getHtml(a_eType);
        // We do not print anything for a single column without text
        if (sHtml.length() == 0 && a_iNbColumnsPrinted == 1) {
            return false;
        }
        boolean bIsFirstColumn = a_iColumnIndex == 0;
        boolean bIsLastColumn = a_iColumnIndex == a_iNbColumnsPrinted - 1;
        boolean bIsExportMode = getStateManager().isExportMode();
        // Export mode uses no edge margin and a 1% inner margin.
        double dblColMarginHorizEdge = bIsExportMode
            ? 0.0
            : getTheme().getColumnHorizEdgeMargin();
        double dblColMarginHorizInner = bIsExportMode
            ? 1
            : getTheme().getColumnHorizInterColumnMargin();

        // In export mode, the width is divided by the number of
        // visible languages.
        double dblRemainingColumnWidth = 100.0 -
            (dblColMarginHorizEdge * 2 +
            dblColMarginHorizInner * (a_iNbColumnsPrinted - 1));
        double dblColumnWidth = dblRemainingColumnWidth /
            (bIsExportMode ? a_iNbLanguagesDisplayed : a_iNbColumnsPrinted);
        StringBuilder sStyle = new StringBuilder();
        sStyle.append(
            "width:" + dblColumnWidth + "%;");

       // Only the first column gets edge padding on the left; the last column gets edge padding on
       // the right and every other column gets the inner margin there, so a single column has edge
       // padding on both sides.
       if (bIsFirstColumn) {
            sStyle.append("padding-left:" + dblColMarginHorizEdge + "%;");
        }
        sStyle.append("padding-right:" +
            ((bIsLastColumn) ? dblColMarginHorizEdge : dblColMarginHorizInner) +
                "%;");

        // Top padding is the tag's own padding, which may depend on the parent, converted by the
        // TextScaler plus an extra amount for each language.
        sStyle.append("padding-top:" +
            StringFormatter.formatDouble30(
            getTextScaler().pxToDpTag(
                getTopPadding(a_oParent)) +
            getTextScaler().getTopLanguagePadding(a_eType)) + "px;");
        sStyle.append("padding-bottom:" +
            StringFormatter.formatDouble30(
            getTextScaler().pxToDpTag(
                getBottomPadding())) + "px;");
        addAlignmentStyles(sStyle, a_eType);
        addTextStyle(sStyle);
        sStyle.append(languageToCss(a_eType));
        sStyle.append(getTextSizeCss(a_eType, false));

        String sClass = "";
        // In export mode the first column opens the table row that addTagHtml later closes.
        if (bIsExportMode) {
            if (bIsFirstColumn) {
                a_sHtml.append("<tr>");
            }
            sClass = getStateManager().getStyleClass(a_sHtml, sStyle.toString());
        }
        else {
            // Floating spans with hidden horizontal overflow keep the columns side by side without
            // spilling into each other.
            sStyle.append(
                "overflow-x:hidden;" +
                "float:left;" +
                "word-wrap:break-word;");
            sClass = getStateManager().getStyleClass(a_sHtml, sStyle.toString());
        }

        a_sHtml.append((bIsExportMode ? "<td " : "<span "));
        // The first column is wrapped in an outer span that carries the tag's id and any subclass
        // class; that span is left open here and closed by addTagHtml.
        if (!bIsExportMode && bIsFirstColumn) {
            // The first column's outer span carries the tag id
            addFirstColumnId(a_sHtml);
            addFirstColumnClass(a_sHtml);
            a_sHtml.append(">\n");
            a_sHtml.append("<span ");
        }
        a_sHtml.append(sClass);
        a_sHtml.append(">\n");
        addPreTextHtml(a_oParent, a_sHtml, a_eType);
        a_sHtml.append(sHtml);
        a_sHtml.append("\n" +
            (bIsExportMode ? "</td>" : "</span>"));
        return true;
    }

    protected void addPreTextHtml(Tag a_oParent, StringBuilder a_sHtml,
            Language.Type a_eType) {
    }

    protected boolean isCurrentRoleVisible() {
        return getUserOptions().isRoleVisible(getRole());
    }

    protected boolean isHideSilent() {
        return isSilent()
            ? !getUserOptions().isDisplaySilentPrayers()
            : false;
    }

    protected Theme getTheme() {
        return Globals.Instance().getThemeManager().getTheme();
    }

    // </editor-fold>

    // ---------------------------------------------------
    // <editor-fold defaultstate="collapsed" desc="Switch liturgy methods">
    // ---------------------------------------------------

    // Strips the id prefix letters and parses the rest as hex
    private long tagIdToNumeric(String a_sTagId) {
        return Long.decode("0x" + a_sTagId.replaceAll("[TLR]", ""));
    }

    public String findSwitchedLiturgyTag(String a_sFromTagId) {
        // The id string carries both the raw id and the render count; these are split so the
        // search can match the raw id and then skip that many earlier occurrences.
        int iFromTagId = (int) clearRefCountAndDuplicates(tagIdToNumeric(a_sFromTagId));
        int iRefCount = getRefCount(tagIdToNumeric(a_sFromTagId));
        int[] aiRefCount = {0};
        ESwitchLiturgyState[] aiStates = {ESwitchLiturgyState.FINDING_TAG};
        doFindSwitchedLiturgyTag(iFromTagId, iRefCount, aiRefCount, aiStates);
        // A sibling season match means the tag id no longer applies
        return (aiStates[0] == ESwitchLiturgyState.SIBLING_SEASON_FOUND)
            ? null
            : a_sFromTagId;
    }

    private void doFindSwitchedLiturgyTag(int a_iFromTagId,
            int a_iRefCount, int[] a_aiRefCount,
            ESwitchLiturgyState[] a_oeState) {
        // Hidden tags and their subtrees are skipped, just as addHtml skips them, so occurrences
        // are counted in the same order they were rendered.
        if (!isVisible()) {
            return;
        }
        if (getRawId() == a_iFromTagId && emitsHtml()
                && a_oeState[0] == ESwitchLiturgyState.FINDING_TAG) {
            // Example: a render count of 2 in the id means the third visible occurrence is wanted,
            // so the first two matches only increase the shared counter.
            if (a_iRefCount == a_aiRefCount[0]) {
                a_oeState[0] = ESwitchLiturgyState.TAG_FOUND;
                return;
            }
            a_aiRefCount[0]++;
        }
        if (m_oChildren != null) {
            // Enter and exit calls on the StateManager are paired per level; on the found path the
            // exit is made inside onSwitchLiturgy, so overrides must keep calling the base
            // version.
            getStateManager().onEnterSwitchLiturgyLevel();
            for (Tag oChild : m_oChildren) {
                getStateManager().onSwitchLiturgyIterate();
                oChild.doFindSwitchedLiturgyTag(a_iFromTagId, a_iRefCount,
                    a_aiRefCount, a_oeState);
                if (a_oeState[0] == ESwitchLiturgyState.TAG_FOUND
                        || a_oeState[0] == ESwitchLiturgyState.SEASON_FOUND) {
                    // onExitSwitchLiturgyLevel is left to onSwitchLiturgy
                    onSwitchLiturgy(a_oeState);
                    return;
                }
                else if (a_oeState[0] == ESwitchLiturgyState.SIBLING_SEASON_FOUND) {
                    return;
                }
            }
            getStateManager().onExitSwitchLiturgyLevel();
        }
    }

    protected void onSwitchLiturgy(ESwitchLiturgyState[] a_oeState) {
        // Default reaction to a found tag or season is only closing the current search level;
        // overrides may also change the shared state.
        getStateManager().onExitSwitchLiturgyLevel();
    }

    // </editor-fold>

    // ---------------------------------------------------
    // <editor-fold defaultstate="collapsed" desc="Common HTML methods">
    // ---------------------------------------------------

    private void addFirstColumnId(StringBuilder a_sHtml) {
        // Because the id includes the render count, each rendering of the same tag gets its own
        // element id.
        a_sHtml.append("id='" + getIdAsString() + "' ");
    }

    protected void addFirstColumnClass(StringBuilder a_sHtml) {
    }

    protected void tocAddFirstColumnClass(StringBuilder a_sHtml) {
        // Helper for subclasses to call from addFirstColumnClass to mark the first column with the
        // TOC class.
        a_sHtml.append("class='TOC' ");
    }

    /**
     * This method is intended to be used in derived classes to retrieve
     * the html string.
     **/
    protected String getHtml(Language.Type a_eType) {
        // Null both when the tag has no text at all and when it has none in the requested
        // language.
        return (m_oText == null)
                ? null
                : m_oText.get(a_eType);
    }

    // </editor-fold>

    // ---------------------------------------------------
    // <editor-fold defaultstate="collapsed" desc="Common text methods">
    // ---------------------------------------------------

    public Language.Type getPreferredLanguage() {
        if (m_oText == null) {
            return null;
        }

        // Starts from an arbitrary stored language, since HashMap order is not defined, then
        // prefers the user's dominant language, then Coptic, then Coptic reading. Example: with
        // Arabic and Coptic text and English as the dominant language, Coptic is chosen.
        Language.Type eSavedPreferredLanguage = m_oText.keySet().iterator().next();
        Language.Type eUserPreferredLanguage = getUserOptions().getDominantLanguage();
        if (m_oText.containsKey(eUserPreferredLanguage)) {
            eSavedPreferredLanguage = eUserPreferredLanguage;
        }
        else if (m_oText.containsKey(Language.Type.COPTIC)) {
            eSavedPreferredLanguage = Language.Type.COPTIC;
        }
        else if (m_oText.containsKey(Language.Type.COPTIC_READING)) {
            eSavedPreferredLanguage = Language.Type.COPTIC_READING;
        }
        return eSavedPreferredLanguage;
    }

    public boolean hasSecondLanguage() {
        Language.Type ePreferredLanguage = getPreferredLanguage();
        Language.Type eSecondLanguage = getSecondLanguage();
        // Example: a tag with only visible Coptic text and no text in the dominant language has
        // Coptic as both its preferred and its second language, so this returns false.
        return (eSecondLanguage != null) && (eSecondLanguage != ePreferredLanguage);
    }

    public Language.Type getSecondLanguage() {
        if (m_oText == null) {
            return null;
        }

        Language.Type eSavedSecondPreferredLanguage = null;
        UserOptions options = Globals.Instance().getUserOptions();
        // A visible Coptic text comes first and a visible Coptic reading second; otherwise the
        // second language is Arabic when English is dominant and English in every other case, if
        // the tag has text for it.
        if (m_oText.containsKey(Language.Type.COPTIC) &&
                options.isLanguageVisible(Language.Type.COPTIC)) {
            eSavedSecondPreferredLanguage = Language.Type.COPTIC;
        }
        else if (m_oText.containsKey(Language.Type.COPTIC_READING) &&
                options.isLanguageVisible(Language.Type.COPTIC_READING)) {
            eSavedSecondPreferredLanguage = Language.Type.COPTIC_READING;
        }
        else {
            Language.Type eSecondUserPreferredLanguage =
                (getUserOptions().getDominantLanguage() == Language.Type.ENGLISH)
                    ? Language.Type.ARABIC
                    : Language.Type.ENGLISH;
            if (m_oText.containsKey(eSecondUserPreferredLanguage)) {
                eSavedSecondPreferredLanguage = eSecondUserPreferredLanguage;
            }
        }
        return eSavedSecondPreferredLanguage;
    }

    public String getText(Language.Type a_eType) {
        if (m_oText == null) {
            return null;
        }
        else {
            return m_oText.get(a_eType);
        }
    }

    public void appendText(Language.Type a_eType, String a_sText) {
        if (m_oText == null) {
            m_oText = new HashMap<Language.Type, String>();
        }
        if (!m_oText.containsKey(a_eType)) {
            m_oText.put(a_eType, a_sText);
        }
        else {
            // Repeated calls concatenate in call order without trimming, unlike setText, which
            // trims and replaces.
            m_oText.put(a_eType, getText(a_eType) + a_sText);
        }
    }

    public void setText(Language.Type a_eType, String a_sText) {
        if (m_oText == null) {
            m_oText = new HashMap<Language.Type, String>();
        }
        m_oText.put(a_eType, a_sText.trim());
    }

    public int getAntiphonePitch() {
        String sPitch = getAttribute("antiphonePitch");
        if (sPitch != null && sPitch.length() != 0) {
            // A value that is not a number makes Integer.valueOf throw NumberFormatException; a
            // missing or empty attribute gives 0.
            return Integer.valueOf(sPitch);
        }
        return 0;
    }

    public boolean isStandardText() {
        return false;
    }

    public double getTextSize() {
        // Base percentage that getTextSizeCss scales.
        return 100;
    }

    protected String getAbbreviatedText(String a_sText, int a_iNbWords) {
// Text containing markup is returned unchanged so that XML tags are not broken.
        if (a_sText.contains("<")) {
            return a_sText;
        }

        // The limit of n+1 leaves the rest of the text in the last element. Example: "a b c d"
        // with 2 splits into "a", "b", "c d" and gives "a b...", while "a b" with 2 gives "a b"
        // with no ellipsis.
        String[] asText = a_sText.trim().split(" ", a_iNbWords + 1);
        int iNbWords = (asText.length < a_iNbWords)
                ? asText.length
                : a_iNbWords;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < iNbWords; i++) {
// Skip empty words produced by consecutive spaces.
            if (0 == asText[i].length()) {
                // Empty pieces still count toward the word limit, so double spaces shorten the
                // abbreviation.
                continue;
            }
            sb.append(asText[i]);
            if (i < iNbWords - 1) {
                sb.append(" ");
            }
        }

        if (asText.length > a_iNbWords) {
            sb.append("...");
        }
        return sb.toString();
    }

    // </editor-fold>

    // ---------------------------------------------------
    // <editor-fold defaultstate="collapsed" desc="Common styling methods">
    // ---------------------------------------------------
    public int getBottomPadding() {
        return getTextScaler().getDefaultPadding();
    }

    public int getTopPadding(Tag a_oParent) {
        // The parent is passed so that overrides can base the top padding on it; the default
        // ignores it.
        return getTextScaler().getDefaultPadding();
    }


    protected boolean isVisible() {
        // By default a tag is hidden only when it is silent and the user chose not to display
        // silent prayers.
        return !isHideSilent();
    }

    // </editor-fold>

}
