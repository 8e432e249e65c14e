/*
 * CrDocument turns one document file into a page shown in a DocumentView and keeps the reader's
 * place in it. The flow is parse, then open: parse reads the tag tree through XmlTagParser, and
 * open renders that tree into HTML, which createHtmlHeader, the tree's addHtml and onPostAddHtml
 * build in that order, then loads it into the view. The generated script reports back through
 * JsInterface.call using names that match public methods here, such as addPresentationSlide,
 * onPresentationSlidesCreated and onSectionToggled. In slideshow mode the page measures itself and
 * reports its slides, and paging then walks that slide list. The slide-building flag and the
 * loaded flag are read and written under a lock on CrDocument.class.
 */
package com.app.copticreader;

import com.app.copticreader.tags.Tag;
import com.app.copticreader.tags.Title;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every synchronized block locks CrDocument.class rather than the instance, so one lock is shared
 * by all documents.
 */
public class CrDocument
{
   /**
    * Each prefix is added to a liturgy title by both getTitle overloads; the instance overload
    * adds none when no liturgy matches.
    */
   private static final String k_sStGregoryPrefix = "St. Gregory - ";
   private static final String k_sStCyrilPrefix = "St. Cyril - ";
   private static final String k_sStBasilPrefix = "St. Basil - ";
   private String m_sPath;
   /**
    * Set once open has rendered m_sHtml. While it is true, open reloads the cached HTML instead of
    * rendering again. invalidate clears it.
    */
   private boolean m_bValid = false;
   /**
    * Guards parse so the file is read only once until unparse clears it.
    */
   private boolean m_bParsed = false;
   /**
    * Replaced on every render. onPreAddHtml creates one that collects sections and tag ids while
    * the tree renders, and onPostAddHtml swaps in a fresh one after reading its section code.
    */
   private StateManager m_oStateManager = new StateManager();
   /**
    * Values here take priority over the root tag's attributes in isAttribute.
    */
   private HashMap<String,Boolean> m_oAttributeOverride = new HashMap<String,Boolean>();
   /**
    * Tag ids in render order. getTagIdJsCode pushes them in the same order, so index i here is
    * index i of the page's g_oTagIds, and slide top indexes refer to both.
    */
   private ArrayList<String> m_oTagIds;
   /**
    * Slides in page order. It is replaced each time slides are rebuilt and filled by
    * addPresentationSlide.
    */
   private ArrayList<PresentationSlide> m_oPresentationSlides = new ArrayList<PresentationSlide>();
   private boolean m_bHtmlLoaded = false;
   /**
    * True from onPreCreatePresentationSlides until onPresentationSlidesCreated. While it is set,
    * paging and hit tests do nothing because the slide list is being refilled.
    */
   private boolean m_bCreatingSlides = false;
   private DocumentView m_oWebView;
   /**
    * Index into m_oPresentationSlides. It is kept across a rebuild, so scrollToCurrentSlide
    * returns to the same slide number.
    */
   private int m_iCurrentSlideIndex = 0;
   /**
    * Rectangles reported for the slide under construction. addPresentationSlide hands the list to
    * the new slide and starts an empty one.
    */
   private ArrayList<PresentationSlide.ClickableTag> m_oClickableTags = new ArrayList<PresentationSlide.ClickableTag>();
   /**
    * Passed to the StateManager constructor at every render.
    */
   private ArrayList<Integer> m_oSwitchLiturgyTree = new ArrayList<Integer>();
   private String m_sHtml;
   private Tag m_oRootTag;
   private ArrayList<Title> m_oVisibleTitleTags;
   /**
    * One-shot request set by restoreLocation and cleared by doRestoreLocation once it acts on it.
    */
   private boolean m_bScrollToSavedLocation;
   /**
    * Non-null while a section toggled in slideshow mode waits for the slides to be rebuilt.
    * onPresentationSlidesCreated consumes it.
    */
   private String m_sToggledSectionTagId;
   private boolean m_bSectionExpanded;
   /**
    * m_bClosed and m_bSaved let saveState and close run in either order: whichever runs second
    * drops the view reference. This way saveState can still post to the page after close.
    */
   private boolean m_bClosed = false;
   private boolean m_bSaved = false;
   
   public CrDocument(String sPath)
   {
      m_sPath = sPath;
   }

   /**
    * Called from the page script once the tags of a slide are known. iScrollPos and
    * iInvisibleRegionHeight arrive already multiplied by the device pixel ratio. The script
    * reports each tag's clickable rectangle before the slide that holds it is closed, so the
    * pending list belongs to this slide.
    */
   public void addPresentationSlide(int iTopTagIndex, int iScrollPos, boolean bTitleBreak, int iInvisibleRegionHeight)
   {
      SdCard.log("CrDocument.addPresentationSlide() - iTopTagIndex = " + iTopTagIndex + " iTopTagPosition = " + iScrollPos + " bTitleBreak = " + bTitleBreak + " iInvisibleRegionHeight = " + iInvisibleRegionHeight);
      m_oPresentationSlides.add(new PresentationSlide(iTopTagIndex, iScrollPos, bTitleBreak, iInvisibleRegionHeight, m_oClickableTags));
      m_oClickableTags = new ArrayList<PresentationSlide.ClickableTag>();
   }

   /**
    * Needs at least one slide and an index inside the list; ArrayList.get throws otherwise.
    */
   private PresentationSlide getCurrentSlide()
   {
      return m_oPresentationSlides.get(m_iCurrentSlideIndex);
   }

   public void addClickableTagToSlide(int iLeft, int iTop, int iRight, int iBottom)
   {
      m_oClickableTags.add(new PresentationSlide.ClickableTag(iLeft, iTop, iRight, iBottom));
   }
   
   /**
    * x and y are compared with rectangles stored relative to the slide top, in device pixels.
    */
   public boolean isOnClickableTag(float x, float y)
   {
      synchronized(CrDocument.class)
      {
         if (m_bCreatingSlides) return false;
         return getCurrentSlide().isOnClickableTag(x,y);
      }
   }

   /**
    * Records the index before scrolling so that pageUp and pageDown continue from here. Callers
    * must pass an index inside the slide list.
    */
   private void scrollToSlide(int iPageNum)
   {
      m_iCurrentSlideIndex = iPageNum;
      m_oWebView.scrollToSlide(m_oPresentationSlides.get(iPageNum));
   }
   
   private void scrollToCurrentSlide()
   {
      scrollToSlide(m_iCurrentSlideIndex);
   }

   public void pageUp()
   {
      synchronized(CrDocument.class)
      {
         if (m_bCreatingSlides) return;
         // The first slide is the lower bound; nothing wraps around.
         if (m_iCurrentSlideIndex == 0) return;
         --m_iCurrentSlideIndex;
         scrollToSlide(m_iCurrentSlideIndex);
      }
   }
   
   public void pageDown()
   {
      synchronized(CrDocument.class)
      {
         if (m_bCreatingSlides) return;
         // An empty slide list, before the page reports its slides, leaves nothing to move to.
         if (m_iCurrentSlideIndex >= m_oPresentationSlides.size()-1) return;
         // Reached only when a next slide exists, so the incremented index stays inside the list.
         ++m_iCurrentSlideIndex;
         scrollToSlide(m_iCurrentSlideIndex);
      }
   }
	
   /**
    * Dropping the tree and the cached HTML makes the next parse reread the file and the next open
    * render again.
    */
   public void unparse()
   {
      invalidate();
      m_oRootTag = null;
      m_bParsed = false;
   }
   
   public void parse()
   {
      if (m_bParsed) return;
      XmlTagParser oTagParser = new XmlTagParser();
      // The file is read from the encrypted documents folder plus "/" plus the relative path, for
      // example folder + "/" + "a/b.xml".
      m_oRootTag = oTagParser.parseTags(Globals.Instance().getEncryptedDocumentsPath() + "/" + m_sPath);
      // A new tree starts with a fresh state manager, so nothing from a previous tree's render is
      // kept.
      m_oStateManager = new StateManager();
      m_bParsed = true;
   }
   
   public boolean isAboutTheSeason()
   {
      return Globals.Instance().isAboutTheSeason(m_sPath);
   }

   public String getPathNoExtension()
   {
      // Cuts at the last dot anywhere in the path, for example "a/b.xml" becomes "a/b". A path
      // without a dot makes lastIndexOf return -1, and substring then throws.
      return m_sPath.substring(0, m_sPath.lastIndexOf('.'));
   }
   
   public MenuItem getMenuItem()
   {
      return Globals.Instance().getMenus().getMenuOfDocumentPath(getPathNoExtension());
   }
   
   public void setAttributeOverride(String sName, boolean bValue)
   {
      m_oAttributeOverride.put(sName, bValue);
   }
   
   public boolean isAttribute(String sName)
   {
      // Before parse, or after unparse, every attribute reads as false, even an overridden one.
      if (m_oRootTag == null) return false;
      if (m_oAttributeOverride.containsKey(sName)) return m_oAttributeOverride.get(sName);
      return m_oRootTag.getBool(sName);
   }
   
   /**
    * Only the last segment is examined, for example "x/y/Offertory.xml" gives "Offertory" and
    * "notes/readme" gives "readme". A dot in a folder name does not count.
    */
   public static String getTitleFromPath(String sPath)
   {
      String[] sPathParts = sPath.split("/");
      String sTitle = sPathParts[sPathParts.length-1];
      int iExtension = sTitle.lastIndexOf('.');
      if (iExtension == -1) return sTitle;
      return sTitle.substring(0,iExtension);
   }
      
   private SeasonEvaluator getSeasonEvaluator()
   {
      return Globals.Instance().getSeasonEvaluator();
   }
   
   private static boolean isLiturgy(String sPath)
   {
      // A plain substring test, so any path containing "liturgies" anywhere counts.
      return sPath.contains("liturgies");
   }

   /**
    * Chooses the prefix from the path text, testing basil, then gregory, then cyril; the first
    * match wins. For example "liturgies/basil/Fraction.xml" gives "St. Basil - Fraction". A
    * liturgy path that names none of them gets no prefix.
    */
   public static String getTitle(String sPath)
   {
      String sTitle = getTitleFromPath(sPath);
      if (!isLiturgy(sPath)) return sTitle;
      String sLiturgyPrefix =
         sPath.contains("basil") ? k_sStBasilPrefix :
         sPath.contains("gregory") ? k_sStGregoryPrefix :
         sPath.contains("cyril") ? k_sStCyrilPrefix :
         "";
      return sLiturgyPrefix + sTitle;
   }
   
   /**
    * Unlike the static overload, the prefix comes from the season evaluator's current liturgy, not
    * from the path. The same liturgy document can therefore be titled differently depending on
    * which liturgy the evaluator reports.
    */
   public String getTitle()
   {
      String sTitle = getTitleFromPath(m_sPath);
      if (!isLiturgy(m_sPath)) return sTitle;
      String sLiturgyPrefix =
         getSeasonEvaluator().isStBasilLiturgy() ? k_sStBasilPrefix :
                 getSeasonEvaluator().isStGregoryLiturgy() ? k_sStGregoryPrefix :
                 getSeasonEvaluator().isStCyrilLiturgy() ? k_sStCyrilPrefix :
                 "";
      return sLiturgyPrefix + sTitle;
   }
   
   /**
    * Builds everything up to and including the opening body tag. The caller appends the rendered
    * tree, and onPostAddHtml closes the page. It reads getStateManager().isExportMode(), so
    * onPreAddHtml must install the state manager first.
    */
   private StringBuilder createHtmlHeader()
   {
      Theme oTheme = Globals.Instance().getThemeManager().getTheme();
      
      StringBuilder sb = new StringBuilder();
      sb.append("<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "<meta http-equiv='Content-Type' content='text/html;charset=utf-8'>\n" +
                "<meta name='viewport' content='width=device-width, height=device-height, initial-scale=1.0, user-scalable=no'/>\n");
      sb.append("<title>" + m_sPath + "</title>\n");
      
      sb.append("<style type='text/css'>\n" +
                "@font-face  {font-family: English; src: url('file:///android_asset/fonts/Georgia.ttf'); }\n" +
                "@font-face  {font-family: Coptic;  src: url('file:///android_asset/fonts/Coptic.ttf') format('truetype'), url('file:///android_asset/fonts/Coptic.otf') format('opentype'); }\n" +
                "@font-face  {font-family: Arabic;  src: url('file:///android_asset/fonts/Arabic.ttf'); }\n" +
                ".Roman      {list-style-type:lower-roman; }\n" +
                ".Coptic     {font-family:Coptic; }\n" +
                ".English    {font-family:English; }\n" +
                ".Arabic     {font-family:Arabic; }\n" +
                ".LowerAlpha {list-style-type:lower-alpha; }\n" +
                ".UpperAlpha {list-style-type:upper-alpha; }\n");
      // Theme strings are inserted directly into the CSS. The section border text sits right
      // before "margin-left", so it must end its own declaration.
      sb.append(".SectionBorder { border-left-width: 1px; border-left-style: solid; " + oTheme.getSectionBorder() + " margin-left: 2px; }\n");
      sb.append("a.linkDocument:link      {" + oTheme.getLinkDocument() + "}\n");
      sb.append("body { " + oTheme.getBackgroundImage() + " }\n");
      /* Disable text selection dialog. */
      if (!getStateManager().isExportMode()) sb.append("* { -webkit-touch-callout: none; -webkit-user-select: none; }\n");
      // The search script walks child nodes from last to first. It splits each text node around
      // every case-insensitive match into a highlighted span and pushes each node's spans in
      // reverse. g_oFindTextSpans therefore ends up in reverse document order. Hidden elements and
      // select elements are skipped.
      sb.append("</style>\n" +
                "<script type='text/javascript'>\n" +
                "   var MyApp_SearchResultCount = 0;\n" +
                "   var g_oFindTextSpans = new Array();\n" + 
                "   var g_iCurrentTextSpan = 0;\n" +
                "   var g_sHighlightedColor = '#FF9632';\n" +
                "   var g_sSelectedColor = '#00FF00';\n" +
                "   var g_bSlideShowMode = 0;\n" +
                "   function MyApp_HighlightAllOccurencesOfStringForElement(element,keyword)\n" +
                "   {\n" +
                "      if (element)\n" +
                "      {\n" + 
                "         if (element.nodeType == 3) // Text node\n" +
                "         {\n" + 
                "            var oFindElementTextSpans = new Array();\n" +
                "            while (true)\n" + 
                "            {\n" +
                "               var value = element.nodeValue;\n" +
                "               var idx = value.toLowerCase().indexOf(keyword);\n" +
                "               if (idx < 0) break;\n" +
                "               var span = document.createElement('span');\n" +
                "               oFindElementTextSpans.push(span);\n" +
                "               var text = document.createTextNode(value.substr(idx,keyword.length));\n" +
                "               span.appendChild(text);\n" +
                "               span.setAttribute('class','MyAppHighlight');\n" +
                "               span.style.backgroundColor = g_sHighlightedColor;\n" +
                "               span.style.color='black';\n" +
                "               text = document.createTextNode(value.substr(idx+keyword.length));\n" +
                "               element.deleteData(idx, value.length - idx);\n" +
                "               var next = element.nextSibling;\n" +
                "               element.parentNode.insertBefore(span, next);\n" +
                "               element.parentNode.insertBefore(text, next);\n" +
                "               element = text;\n" +
                "               MyApp_SearchResultCount++;\n" +
                "            }\n" +
                "            for (var iIndex = oFindElementTextSpans.length - 1; iIndex >= 0; --iIndex)\n" +
                "            {\n" +
                "               g_oFindTextSpans.push(oFindElementTextSpans[iIndex]);\n" +
                "            }\n" +
                "         }\n" +
                "         else if (element.nodeType == 1) // Element node\n" +
                "         {\n" +
                "            if (element.style.display != 'none' && element.nodeName.toLowerCase() != 'select')\n" +
                "            {\n" +
                "               for (var i=element.childNodes.length-1; i>=0; i--)\n" +
                "               {\n" +
                "                  MyApp_HighlightAllOccurencesOfStringForElement(element.childNodes[i],keyword);\n" +
                "               }\n" +
                "            }\n" +
                "         }\n" +
                "      }\n" +
                "   }\n" +
                "   function MyApp_HighlightAllOccurencesOfString(keyword)\n" +
                "   {\n" +
                "      MyApp_RemoveAllHighlights();\n" +
                "      MyApp_HighlightAllOccurencesOfStringForElement(document.body, keyword.toLowerCase());\n");
      // The match count is reported first, and only a search with matches selects the span nearest
      // the current scroll position.
      sb.append(JsInterface.call("onTextFound", "MyApp_SearchResultCount"));
      sb.append("      if (MyApp_SearchResultCount > 0)\n" +
                "      {\n" +
                "         g_iCurrentTextSpan = findElementIndexClosestToCurrentLocation(g_oFindTextSpans);\n" +
                "         selectText();\n" +
                "      }\n" +
                "   }\n" +
                "   function MyApp_RemoveAllHighlightsForElement(element)\n" +
                "   {\n" +
                "      if (element)\n" +
                "      {\n" +
                "         if (element.nodeType == 1)\n" +
                "         {\n" +
                "            if (element.getAttribute('class') == 'MyAppHighlight')\n" +
                "            {\n" +
                "               var text = element.removeChild(element.firstChild);\n" +
                "               element.parentNode.insertBefore(text,element);\n" +
                "               element.parentNode.removeChild(element);\n" +
                "               return true;\n" +
                "            }\n" +
                "            else\n" +
                "            {\n" +
                "               var normalize = false;\n" +
                "               for (var i=element.childNodes.length-1; i>=0; i--)\n" +
                "               {\n" +
                "                  if (MyApp_RemoveAllHighlightsForElement(element.childNodes[i]))\n" +
                "                  {\n" +
                "                     normalize = true;\n" +
                "                  }\n" +
                "               }\n" +
                "               if (normalize)\n" +
                "               {\n" +
                "                  element.normalize();\n" +
                "               }\n" +
                "            }\n" +
                "         }\n" +
                "      }\n" +
                "      return false;\n" +
                "   }\n" +
                "   function MyApp_RemoveAllHighlights()\n" +
                "   {\n" +
                "      MyApp_SearchResultCount = 0;\n" +
                "      MyApp_RemoveAllHighlightsForElement(document.body);\n" +
                "      g_oFindTextSpans = new Array();\n" +
                "      g_iCurrentTextSpan = 0;\n" +
                "   }\n" +
                "   function unSelectText()\n" +
                "   {\n" +
                "      var oSpan = g_oFindTextSpans[g_iCurrentTextSpan];\n" +
                "      oSpan.style.backgroundColor = g_sHighlightedColor;\n" +
                "   }\n" +
                "   function selectText()\n" +
                "   {\n" +
                "      var oSpan = g_oFindTextSpans[g_iCurrentTextSpan];\n" +
                "      oSpan.style.backgroundColor = g_sSelectedColor;\n" +
                "      var oElement = oSpan;\n" +
                "      do\n" +
                "      {\n" +
                "         if (g_oTagIds.indexOf(oElement.id) >= 0) break;\n" +
                "         oElement = oElement.parentElement;\n" +
                "      }\n" +
                "      while (oElement != null);\n" +
                "      var iTextPosition = getElementPosition(oSpan, false);\n");
      // selectText climbs from the span to the nearest ancestor whose id is in g_oTagIds. It
      // reports that id, the span's page position, a count derived from the current index, and the
      // page's scroll offset and viewport height.
      sb.append(JsInterface.call("scrollToFoundText", "oElement.id", "iTextPosition", "MyApp_SearchResultCount - g_iCurrentTextSpan", "window.pageYOffset", "window.innerHeight"));
      // Because the span array is in reverse document order, goToPrevious increments the index and
      // goToNext decrements it. Both wrap around at the ends.
      sb.append("   }\n" +
                "   function goToPrevious()\n" +
                "   {\n" +
                "      unSelectText();\n" +
                "      ++g_iCurrentTextSpan;\n" +
                "      if (g_iCurrentTextSpan >= g_oFindTextSpans.length) g_iCurrentTextSpan = 0;\n" +
                "      selectText();\n" +
                "   }\n" +
                "   function goToNext()\n" +
                "   {\n" +
                "      unSelectText();\n" +
                "      --g_iCurrentTextSpan;\n" +
                "      if (g_iCurrentTextSpan < 0) g_iCurrentTextSpan = g_oFindTextSpans.length - 1;\n" +
                "      selectText();\n" +
                "   }\n" +
                "   var g_oTagIds = new Array();\n" +
                "   var g_oSections = new Array();\n");
      // Seeds the page with this document's stored cookie, a run of "name=true;" or "name=false;"
      // entries. The value is placed inside single quotes as stored.
      sb.append("   var g_sSectionCookie = '" + getCookie() + "';\n");
      sb.append("   var g_iTagTextOffset = 0;\n" +
                "   function Section (sName, sImageName, bExpandedByDefault) {\n" +
                "      this.sName = sName;\n" +
                "      this.sImageName = sImageName;\n" +
                "      this.bExpanded = bExpandedByDefault;\n" +
                "   }\n" +
                "   function Rect(left, top, right, bottom) {\n" +
                "      this.left = left;\n" +
                "      this.top = top;\n" +
                "      this.right = right;\n" +
                "      this.bottom = bottom;\n" +
                "   }\n");
      sb.append(JsInterface.injectJsCode());
      // Tag ids encode their kind in the first letter: 'T' for title, 'L' for link and 'S' for
      // section. A title owns a section only when the node two siblings after it has an 'S' id
      // registered in g_oSections. A tag counts as visible when its parent has a nonzero
      // clientWidth, so tags inside collapsed sections are invisible.
      sb.append("   function getElementByTagIndex(iTagIndex)\n" +
                "   {\n" +
                "      return document.getElementById(g_oTagIds[iTagIndex]);\n" +
                "   }\n" +
                "   function isTitleTag(oTag)\n" +
                "   {\n" +
                "      return oTag.id[0] == 'T';\n" +
                "   }\n" +
                "   function isLinkDocumentTag(oTag)\n" +
                "   {\n" +
                "      return oTag.id[0] == 'L';\n" +
                "   }\n" +
                "   function isSection(oTag)\n" +
                "   {\n" +
                "      return getSectionOfTitle(oTag) != null\n" +
                "   }\n" +
                "   function isClickableTag(oTag)\n" +
                "   {\n" +
                "      return isLinkDocumentTag(oTag) || isSection(oTag);\n" +
                "   }\n" +
                "   function getSectionOfTitle(oTag)\n" +
                "   {\n" +
                "      if (!isTitleTag(oTag)) return null;\n" +
                "      var oNextTag = oTag.nextSibling;\n" +
                "      if (oNextTag == null) return null;\n" +
                "      oNextTag = oNextTag.nextSibling;\n" +
                "      if (oNextTag == null) return null;\n" +
                "      if (oNextTag.id[0] != 'S') return null;\n" +
                "      var oSection = findSection(oNextTag.id);\n" +
                "      return oSection;\n" +
                "   }\n" +
                "   function isHiddenSection(oTag)\n" +
                "   {\n" +
                "      var oSection = getSectionOfTitle(oTag);\n" +
                "      return (oSection == null) ? false : !oSection.bExpanded;\n" +
                "   }\n" +
                "   function isVisibleTitleTag(oTag)\n" +
                "   {\n" +
                "      return isTitleTag(oTag) && !isHiddenSection(oTag);\n" +
                "   }\n" +
                "   function isVisibleTag(oTag)\n" +
                "   {\n" +
                "      return oTag.parentElement.clientWidth != 0;\n" +
                "   }\n" +
                "   function scrollToSlideAfterTagIndex(iTagIndex)\n" +
                "   {\n" +
                "      if (iTagIndex < g_oTagIds.length - 1)\n" +
                "      {\n" +
                "         ++iTagIndex;\n" +
                "      }\n" +
                "      while (iTagIndex < g_oTagIds.length - 1 && !isVisibleTag(getElementByTagIndex(iTagIndex)))\n" +
                "      {\n" +
                "         ++iTagIndex;\n" +
                "      }\n");
      // scrollToSlideAfterTagIndex moves at least one tag forward unless it is already on the last
      // tag, then skips invisible tags. After a section collapses, the view therefore lands on the
      // first visible content after its title.
      sb.append(JsInterface.call("scrollToSlideWithTagIndex", "iTagIndex"));
      sb.append("   }\n");
      sb.append("   function getDevicePixelRatio()\n" +
                "   {\n");
      // The ratio is fixed into the page when it is built, so a scaler change needs a new render.
      sb.append("      return " + Globals.Instance().getTextScaler().getJsDevicePixelRatio() + ";\n");
      // getMaxTextHeight keeps 15 pixels of the viewport free. checkAddClickableTagToSlide
      // converts the rectangle to slide-relative device pixels; for example top 1250 on a slide
      // starting at 1000 with ratio 2 gives 500.
      sb.append("   }\n" +
                "   function getMaxTextHeight()\n" +
                "   {\n" +
                "      return getSlideHeight() - 15;\n" +
                "   }\n" +
                "   function checkAddClickableTagToSlide(oTag, iSlideTop)\n" +
                "   {\n" +
                "      if (!isClickableTag(oTag)) return;\n" +
                "      var oRect = getClickableTagRect(oTag);\n");
      sb.append(JsInterface.call("addClickableTagToSlide", 
                                 "oRect.left * getDevicePixelRatio()",
                                 "(oRect.top - iSlideTop) * getDevicePixelRatio()",
                                 "oRect.right * getDevicePixelRatio()",
                                 "(oRect.bottom - iSlideTop) * getDevicePixelRatio()"));
      // A tall tag is split across slides through g_iTagTextOffset. With a viewport of 800, the
      // limit is 785. A first tag from 1000 to 3000 gets offset 785 and is not included, so a
      // slide is emitted at top 1000. The next slide starts at 1785, and the offset becomes 1570.
      // A slide at 2570 then has 430 left, which fits. The offset resets, and the tag is included
      // as the first tag of that third slide.
      sb.append("   }\n" +
                "   function getSlideHeight()\n" +
                "   {\n" +
                "      return window.innerHeight;\n" +
                "   }\n" +
                "   function isInSlideRange(oTag, iSlideTop, bFirstTag)\n" +
                "   {\n" +
                "      if (!isVisibleTag(oTag)) return true;\n" +
                "      var iTagTop = getTagPosition(oTag, false);\n" +
                "      var iTagBottom = getTagPosition(oTag, true);\n" +
                "      var bInRange = iTagTop >= iSlideTop && iTagBottom < (iSlideTop + getMaxTextHeight());\n" +
                "      if (bFirstTag || bInRange || g_iTagTextOffset > 0)\n" +
                "      {\n" +
                "         if ((iTagBottom - (iTagTop + g_iTagTextOffset) >= getMaxTextHeight()))\n" +
                "         {\n" +
                "            g_iTagTextOffset += g_iTagTextOffset == 0 ? (getMaxTextHeight() - (iTagTop - iSlideTop)) : getMaxTextHeight();\n" +
                "            return false;\n" +
                "         }\n" +
                "      }\n" +
                "      g_iTagTextOffset = 0;\n" +
                "      return bInRange;\n" +
                "   }\n" +
                "   function createPresentationSlides()\n" +
                "   {\n" +
                "      g_bSlideShowMode = 1;\n" +
                "      var iFirstTagOnSlide = 0;\n" +
                "      var oFirstTagOnSlide = getElementByTagIndex(iFirstTagOnSlide);\n" +
                "      var iSlideTop = getTagPosition(oFirstTagOnSlide, false);\n" +
                "      var iSlideBottom = iSlideTop + getSlideHeight();\n" +
                "      var iTagIndex = 0;\n" +
                "      var oPreviousTagOnSlide = null;\n" +
                "      g_iTagTextOffset = 0;\n" +
                "      while (iTagIndex < g_oTagIds.length)\n" +
                "      {\n" +
                "         var oTag = getElementByTagIndex(iTagIndex);\n" +
                "         var bFirstTag = iTagIndex == iFirstTagOnSlide;\n" +
                "         var bInSlideRange = isInSlideRange(oTag, iSlideTop, bFirstTag);\n" +
                "         var bVisibleTitleTag = isVisibleTitleTag(oTag);\n" +
                "         var bIncludeOnSlide = bFirstTag || (bVisibleTitleTag && isTitleTag(oPreviousTagOnSlide)) || (bInSlideRange && !bVisibleTitleTag);\n" +
                "         if (bIncludeOnSlide && g_iTagTextOffset == 0)\n" +
                "         {\n" +
                "            checkAddClickableTagToSlide(oTag, iSlideTop);\n" +
                "            oPreviousTagOnSlide = oTag;\n" +
                "            ++iTagIndex;\n" +
                "            continue;\n" +
                "         }\n" +
                "         var iInvisibleRegionHeight = g_iTagTextOffset == 0 ? (iSlideBottom - getTagPosition(oTag, false)) : -1;\n");
      // A tag joins the current slide when it is the first tag, when it is a visible title
      // directly after another title, or when it fits and is not a visible title. A visible title
      // therefore normally opens a new slide. The invisible height is the part of the slide below
      // the tag that did not fit; it is -1 while a tall tag is being split.
      sb.append(JsInterface.call("addPresentationSlide", "iFirstTagOnSlide", "iSlideTop * getDevicePixelRatio()", "bVisibleTitleTag", "iInvisibleRegionHeight * getDevicePixelRatio()"));
      sb.append("         iFirstTagOnSlide = iTagIndex;\n" +
                "         oFirstTagOnSlide = getElementByTagIndex(iFirstTagOnSlide);\n" +
                "         iSlideTop = getTagPosition(oFirstTagOnSlide, false) + g_iTagTextOffset;\n" +
                "         iSlideBottom = iSlideTop + getSlideHeight();\n" +
                "         oPreviousTagOnSlide = null;\n" +
                "      }\n");
      // The loop never emits the slide it is filling, so that last slide is added here before
      // reporting completion.
      sb.append(JsInterface.call("addPresentationSlide", "iFirstTagOnSlide", "iSlideTop * getDevicePixelRatio()", "true", "-1"));
      sb.append(JsInterface.call("onPresentationSlidesCreated"));
      // With an empty list the search returns index 0. The starting minimum of 0xFFFFFFFF exceeds
      // any real offset, so the first tag always replaces it.
      sb.append("   }\n" +
                "   function findTagIndexClosestToCurrentLocation(oTags)\n" +
                "   {\n" +
                "      var iScrollPosition = window.pageYOffset;\n" +
                "      var iMinOffset = 0xFFFFFFFF;\n" +
                "      var iIndex = 0;\n" +
                "      for (var i = 0; i < oTags.length; ++i)\n" +
                "      {\n" +
                "         var iOffset = Math.abs(getTagPosition(oTags[i], false) - iScrollPosition);\n" +
                "         if (iOffset < iMinOffset)\n" +
                "         {\n" +
                "            iMinOffset = iOffset;\n" +
                "            iIndex = i;\n" +
                "         }\n" +
                "      }\n" +
                "      return iIndex;\n" +
                "   }\n" +
                "   function findElementIndexClosestToCurrentLocation(oElements)\n" +
                "   {\n" +
                "      var iScrollPosition = window.pageYOffset;\n" +
                "      var iMinOffset = 0xFFFFFFFF;\n" +
                "      var iIndex = 0;\n" +
                "      for (var i = 0; i < oElements.length; ++i)\n" +
                "      {\n" +
                "         var iOffset = Math.abs(getElementPosition(oElements[i], false) - iScrollPosition);\n" +
                "         if (iOffset < iMinOffset)\n" +
                "         {\n" +
                "            iMinOffset = iOffset;\n" +
                "            iIndex = i;\n" +
                "         }\n" +
                "      }\n" +
                "      return iIndex;\n" +
                "   }\n" +
                "   function getTagsWithIds(oIds)\n" +
                "   {\n" +
                "      var oTags = new Array();\n" +
                "      for (var i = 0; i < oIds.length; ++i)\n" +
                "      {\n" +
                "         oTags.push(document.getElementById(oIds[i]));\n" +
                "      }\n" +
                "      return oTags;\n" +
                "   }\n" +
                "   function onTableOfContents()\n" +
                "   {\n" +
                "      var oTags = document.getElementsByClassName('TOC');\n" +
                "      var iIndex = findTagIndexClosestToCurrentLocation(oTags);\n");
      sb.append(JsInterface.call("onTableOfContents", "iIndex"));
      // saveState rebuilds the cookie from every registered section's current state, then reports
      // it together with the id of the tag nearest the scroll position.
      sb.append("   }\n" +
                "   function getClosestTagToCurrentLocation()\n" +
                "   {\n" +
                "      var oTags = getTagsWithIds(g_oTagIds);\n" +
                "      var iIndex = findTagIndexClosestToCurrentLocation(oTags);\n" +
                "      return g_oTagIds[iIndex];\n" +
                "   }\n" +
                "   function saveState()\n" +
                "   {\n" +
                "      g_sSectionCookie = '';\n" +
                "      for (var i = 0; i < g_oSections.length; ++i)\n" +
                "      {\n" +
                "         setCookie(g_oSections[i]);\n" +
                "      }\n");
      sb.append(JsInterface.call("onStateSaved", "getClosestTagToCurrentLocation()", "g_sSectionCookie"));
      sb.append("   }\n" +
                "   function switchLiturgy()\n" +
                "   {\n");
      sb.append(JsInterface.call("onSwitchLiturgy", "getClosestTagToCurrentLocation()"));
      // Positions sum offsetTop up the offsetParent chain until BODY. A bottom position adds the
      // larger of the element's height and its direct children's heights. A tag's top comes from
      // its first child, and its bottom is the maximum over all its children. The clickable
      // rectangle uses the first child that is not a STYLE element, padded by 20 on each side,
      // with left and top clamped at 0.
      sb.append("   }\n" +
                "   function getOffsetHeight(oElement)\n" +
                "   {\n" +
                "      var iOffsetHeight = oElement.offsetHeight;\n" +
                "      var oChildren = oElement.children;\n" +
                "      for (iChild = 0; iChild < oChildren.length; ++iChild)\n" +
                "      {\n" +
                "        iOffsetHeight = Math.max(iOffsetHeight, oChildren[iChild].offsetHeight);\n" +
                "      }\n" +
                "      return iOffsetHeight;\n" +
                "   }\n" +
                "   function getClickableTagRect(oTag)\n" +
                "   {\n" +
                "      var oFirstChild = oTag.children[0];\n" +
                "      var oChildren = oFirstChild.children;\n" +
                "      for (iChild = 0; iChild < oChildren.length; ++iChild)\n" +
                "      {\n" +
                "         if (oChildren[iChild].tagName != 'STYLE')\n" +
                "         {\n" +
                "            oFirstChild = oChildren[iChild];\n" +
                "            break;\n" +
                "         }\n" +
                "      }\n" +
                "      var iLeft = Math.max(0, oFirstChild.offsetLeft - 20);\n" +
                "      var iRight = oFirstChild.offsetLeft + oFirstChild.offsetWidth + 20;\n" +
                "      var iTop = Math.max(0, oFirstChild.offsetTop - 20);\n" +
                "      var iBottom = oFirstChild.offsetTop + oFirstChild.offsetHeight + 20;\n" +
                "      return new Rect(iLeft, iTop, iRight, iBottom);\n" +
                "   }\n" +
                "   function getElementPosition(oActualElement, bBottom)\n" +
                "   {\n" +
                "      var oElement = oActualElement;\n" +
                "      var iYPosition = bBottom ? getOffsetHeight(oElement) : 0;\n" +
                "      while (oElement != null && oElement.tagName != 'BODY')\n" +
                "      {\n" +
                "         iYPosition += oElement.offsetTop;\n" +
                "         oElement = oElement.offsetParent;\n" +
                "      }\n" +
                "      return iYPosition;\n" +
                "   }\n" +
                "   function getTagPosition(oTag, bBottom)\n" +
                "   {\n" +
                "      var oChild = oTag.firstElementChild;\n" +
                "      if (!bBottom) return getElementPosition(oChild, bBottom);\n" +
                "      var iMaxPosition = 0;\n" +
                "      while (oChild)\n" +
                "      {\n" +
                "         iMaxPosition = Math.max(iMaxPosition, getElementPosition(oChild, bBottom));\n" +
                "         oChild = oChild.nextElementSibling;\n" +
                "      }\n" +
                "      return iMaxPosition;\n" +
                "   }\n" +
                "   function scrollToTag(oTag)\n" +
                "   {\n" +
                "      window.scrollTo(0, getTagPosition(oTag, false));\n" +
                "   }\n" +
                "   function scrollToTagById(sId)\n" +
                "   {\n" +
                "      if (sId == '')\n" +
                "      {\n" +
                "         window.scrollTo(0, 0);\n" +
                "      }\n" +
                "      else\n" +
                "      {\n" +
                "         scrollToTag(document.getElementById(sId));\n" +
                "      }\n");
      // An empty id scrolls to the top. This matches the empty id that doRestoreLocation saves
      // when no location is restored.
      sb.append(JsInterface.call("onScrolledToTag"));
      sb.append("   }\n" +
               "   function getTagWithTocIndex(iTocIndex)\n" +
               "   {\n" +
               "      var oTags = document.getElementsByClassName('TOC');\n" +
               "      return oTags[iTocIndex];\n" +
               "   }\n" +
               "   function scrollToTocIndex(iTocIndex)\n" +
               "   {\n" +
               "      scrollToTag(getTagWithTocIndex(iTocIndex));\n" +
               "   }\n" +
               "   function scrollToSlideWithTocIndex(iTocIndex)\n" +
               "   {\n" +
               "      var oTag = getTagWithTocIndex(iTocIndex);\n");
      // TOC entries are found by class 'TOC' in document order, so the index Java sends must count
      // them the same way.
      sb.append(JsInterface.call("scrollToSlideWithTagId", "oTag.id"));
      // initTags is defined in the trailing script that onPostAddHtml appends. It fills
      // g_oSections and g_oTagIds and is first called through window.onload, once the whole page
      // is present. A stored 'true' or 'false' overrides each section's default.
      sb.append("   }\n" +
                "   function loadCookie()\n" +
                "   {\n" +
                "      initTags();" +
                "      for (var i = 0; i < g_oSections.length; ++i)\n" +
                "      {\n" +
                "         var oSection = g_oSections[i];\n" +
                "         var sExpand = getCookie(oSection);\n" +
                "         var bExpand = sExpand != null ? sExpand == 'true' : oSection.bExpanded;\n" +
                "         expandSection(oSection, bExpand);\n" +
                "      }\n" +
                "   }\n" +
                "   function onHtmlLoaded()\n" +
                "   {\n" +
                "      loadCookie();\n");
      sb.append(JsInterface.call("onHtmlLoaded"));
      sb.append("   }\n" +
                "   function sectionExists(oSection)\n" +
                "   {\n" +
                "      return document.getElementById(oSection.sName) != null;\n" +
                "   }\n" +
                "   function expandSection(oSection, bExpand)\n" +
                "   {\n" +
                "      oSection.bExpanded = bExpand;\n" +
                "      if (!sectionExists(oSection)) return;\n" +
                "      document.getElementById(oSection.sName).style.display = bExpand ? 'block' : 'none';\n");
      // The section's state is recorded even when its element is missing. An expanded section
      // shows the theme's close image, and a collapsed one shows the open image.
      sb.append("      document.getElementById(oSection.sImageName).src = bExpand ? '" + oTheme.getCloseSectionImagePath() + "' : '" + oTheme.getOpenSectionImagePath() + "';\n");
      // Expanding or collapsing changes the layout, so the earlier scroll offset is put back in
      // scroll mode. In slideshow mode the slides are rebuilt instead.
      sb.append("   }\n" +
                "   function findSection(sSectionName)\n" +
                "   {\n" +
                "      for (var i = 0; i < g_oSections.length; ++i)\n" +
                "      {\n" +
                "         if (sSectionName == g_oSections[i].sName) return g_oSections[i];\n" +
                "      }\n" +
                "      return null;\n" +
                "   }\n" +
                "   function setScrollPositionInScrollMode(iScrollPos)\n" +
                "   {\n" +
                "      if (g_bSlideShowMode) return;\n" +
                "      document.documentElement.scrollTop = document.body.scrollTop = iScrollPos;\n" +
                "   }\n" +
                "   function toggleSection(sSectionName, sTagId)\n" +
                "   {\n" +
                "      var oSection = findSection(sSectionName);\n" +
                "      var iScrollPos = window.pageYOffset || document.documentElement.scrollTop;\n" +
                "      expandSection(oSection, !oSection.bExpanded);\n" +
                "      setScrollPositionInScrollMode(iScrollPos);\n");
      sb.append(JsInterface.call("onSectionToggled", "sTagId", "oSection.bExpanded"));
      // The lookup is case-insensitive and takes the first match. For example, with cookie
      // "S3=false;" section S3 reads 'false', and a section not listed reads null.
      sb.append("   }\n" +
                "   function getCookie(oSection)\n" +
                "   {\n" +
                "      var oRegExp = new RegExp(oSection.sName + '=[^;]*', 'i');\n" +
               "      if (oRegExp.test(g_sSectionCookie))\n" +
                "      {\n" +
                "         return oRegExp.exec(g_sSectionCookie)[0].split('=')[1];\n" +
                "      }\n" +
                "      return null;\n" +
                "   }\n" +
                "   function setCookie(oSection)\n" +
                "   {\n" +
                "      g_sSectionCookie += oSection.sName + '=' + (oSection.bExpanded ? 'true' : 'false') + ';';\n" +
                "   }\n" +
                "   window.onload = onHtmlLoaded;\n" +
                "</script>\n" +
                "</head>\n");

      // Export mode wraps the body content in a table, which onPostAddHtml closes.
      sb.append("<body style='" + oTheme.getBackground() + "margin: 0; font-size: " + getBodyFontSize() + ";'>\n");
               
      if (getStateManager().isExportMode())
      {
         sb.append("<table>\n");
      }
      return sb;
   }
   
   /**
    * Emits one push per id in list order, which keeps the page and Java indexes aligned. It needs
    * load to have filled m_oTagIds; the ids are written inside quotes as they are.
    */
   public String getTagIdJsCode()
   {
      StringBuilder sb = new StringBuilder();
      for (String sTagId : m_oTagIds)
      {
          sb.append("g_oTagIds.push('");
          sb.append(sTagId);
          sb.append("');\n");
      }
      return sb.toString();
   }
   
   /**
    * Must run after the tree is rendered, because the section code comes from the state manager
    * that rendering filled. The export check also reads that manager, so the manager is replaced
    * only at the end. For export it pushes the tag ids captured by the last load.
    */
   private void onPostAddHtml(StringBuilder sb)
   {
      sb.append("<script type='text/javascript'>\n");
      sb.append("   function initTags()" + " {\n");
      sb.append(m_oStateManager.getSectionJsCode());
      sb.append(getTagIdJsCode());
      sb.append("   }\n");
      sb.append("</script>\n");
      if (getStateManager().isExportMode())
      {
         sb.append("</table>\n");
      }
      sb.append("</body>\n" +
                "</html>");
      m_oStateManager = new StateManager();
      StateManager.resetIds();
   }
   
   private void setHtml(StringBuilder sb)
   {
      SdCard.log("CrDocument.setHtml()");

      /* In slideshow mode, pad the end of the document with empty lines. */
      if (Globals.Instance().getUserOptions().isSlideShowMode())
      {
         for (int idx = 0; idx < 100; ++idx)
         {
            sb.append("<div>&nbsp;</div>\n");
         }
      }

      onPostAddHtml(sb);
      // The finished page is cached so that a later open with a valid document can reload it
      // without rendering again.
      m_sHtml = sb.toString();
      sb.setLength(0);
      loadHtml();
   }

   private String getBodyFontSize()
   {
      /* User text scaling converted to a percentage of the device density. */
      final float k_fScalingFactor = 100.0F;
      // The user's percentage goes through pxToDpTag, then is multiplied by the density and by 100
      // before formatting.
      float fTextScale = Globals.Instance().getTextScaler().pxToDpTag((float)Globals.Instance().getUserOptions().getTextScalingPct());
      return StringFormatter.formatDouble30(fTextScale * Globals.Instance().getTextScaler().getDensity() * k_fScalingFactor) + "%";
   }
  
   /**
    * Renders a separate copy in export mode without loading it or adding slideshow padding. It
    * needs a parsed tree and leaves the cached page and tag ids unchanged.
    */
   public String getExportableHtml()
   {     
      StringBuilder sb = onPreAddHtml(true);
      m_oRootTag.addHtml(null, sb);
      onPostAddHtml(sb);
      return sb.toString();
   }
   
   public void onHtmlLoaded()
   {
      synchronized(CrDocument.class)
      {
         SdCard.log("CrDocument.onHtmlLoaded()");
         // This flag only becomes true through this callback; loadHtml clears it before each load.
         m_bHtmlLoaded = true;
      }
   }
 
   public boolean isHtmlLoaded()
   {
      synchronized(CrDocument.class)
      {
         return m_bHtmlLoaded;
      }
   }

   private void loadHtml()
   {
      synchronized(CrDocument.class)
      {
         SdCard.log("CrDocument.loadHtml()");
         // Cleared before the view receives the page, so isHtmlLoaded stays false until the page
         // reports that it has loaded.
         m_bHtmlLoaded = false;
         m_oWebView.loadHtml(m_sHtml);
      }
   }
   
   private String getCookie()
   {
      // Each document keeps its own cookie in user options, keyed by path.
      return Globals.Instance().getUserOptions().getDocumentCookie(m_sPath);
   }
   
   public void setCookie(String sCookie)
   {
      SdCard.log("CrDocument.setCookie() - sCookie = " + sCookie);
      Globals.Instance().getUserOptions().setDocumentCookie(m_sPath, sCookie);
   }
   
   /**
    * Only the slide list is replaced. The pending clickable tags and the current index are kept,
    * so the view can return to the same slide number after the rebuild.
    */
   public void onPreCreatePresentationSlides()
   {
      SdCard.log("CrDocument.onPreCreatePresentationSlides()");
      m_bCreatingSlides = true;
      m_oPresentationSlides = new ArrayList<PresentationSlide>();
   }

   /**
    * Outside slideshow mode this does nothing. Otherwise it marks slides as being built and asks
    * the page to measure itself. The page then reports each slide and ends with
    * onPresentationSlidesCreated.
    */
   public void createPresentationSlides()
   {
      synchronized(CrDocument.class)
      {
         if (!Globals.Instance().getUserOptions().isSlideShowMode()) return;
         SdCard.log("CrDocument.createPresentationSlides() - IN SLIDESHOW MODE");
         onPreCreatePresentationSlides();
         m_oWebView.loadUrl("javascript:createPresentationSlides();");
      }
   }

   public void scrollToFoundText(String sId, int iTextPosition, int iScrollTop, int iInnerHeight)
   {
      if (Globals.Instance().getUserOptions().isSlideShowMode())
      {
         scrollToSlideWithTagId(sId);
         return;
      }
      // In scroll mode the view moves only when the text is above the viewport or below 85 percent
      // of its height. The text is then placed 20 percent from the top: with top 1000 and height
      // 800, text at 2000 targets 1840 before conversion, clamped at 0.
      if (iTextPosition < iScrollTop || iTextPosition > iScrollTop + 0.85 * iInnerHeight)
      {
         m_oWebView.scrollTo(Math.max(0, (int)Globals.Instance().getTextScaler().dpToPxTag((float)(iTextPosition - 0.2 * iInnerHeight))));
      }
   }
   
   /**
    * The id is inserted inside a quoted JavaScript literal; scrollTo only calls this with an id
    * found in m_oTagIds.
    */
   private void scrollToTag(String sId)
   {
      SdCard.log("CrDocument.scrollToTag() - sId = " + sId);
      m_oWebView.loadUrl("javascript:scrollToTagById('" + sId + "');");
   }
   
   private boolean isValidTag(String sId)
   {
      return m_oTagIds.contains(sId);
   }

   private boolean scrollTo(String sId)
   {
      SdCard.log("CrDocument.scrollTo() - sId = " + sId);
      // Ids not captured by the last load, including an empty one, return false without scrolling.
      if (!isValidTag(sId)) return false;
      if (Globals.Instance().getUserOptions().isSlideShowMode())
      {
         scrollToSlideWithTagId(sId);
      }
      else
      {
         scrollToTag(sId);
      }
      return true;
   }

   /**
    * A pending section toggle returns false because onPresentationSlidesCreated handles it. With
    * no request, the saved tag is cleared and the first slide selected. Otherwise the one-shot
    * request is consumed and the view scrolls to the saved tag. The global flag is only read here,
    * not cleared.
    */
   private boolean doRestoreLocation()
   {
      SdCard.log("CrDocument.doRestoreLocation()");
      boolean bScrollToSavedDocumentPosition = Globals.Instance().isScrollToSavedDocumentPosition();

      if (isToggledSectionArmed())
      {
         return false;
      }
      else if (!bScrollToSavedDocumentPosition && !m_bScrollToSavedLocation)
      {
         SdCard.log("CrDocument.doRestoreLocation() - NOT SCROLLING TO SAVED LOCATION - return false");
         setClosestTagId("");
         m_iCurrentSlideIndex = 0;
         return false;
      }
      SdCard.log("CrDocument.doRestoreLocation() - SCROLLING TO SAVED LOCATION - return true");
      m_bScrollToSavedLocation = false;
      return scrollTo(getClosestTagId());
   }

   public void findText(String sText)
   {
      /* Escape the text so it stays inside the JavaScript string literal. */
      String sEscapedText = sText == null ? null : sText.replace("\\", "\\\\").replace("'", "\\'");
      // For example, it's becomes it\'s, so the quote does not end the literal.
      m_oWebView.loadUrl("javascript:MyApp_HighlightAllOccurencesOfString('" + sEscapedText + "');");
   }
   
   public void exitSearchMode()
   {
      m_oWebView.loadUrl("javascript:MyApp_RemoveAllHighlights();");
   }

   public void goToNext()
   {
      // The page's goToNext walks backwards through a reverse-ordered array, so it moves forward
      // through the text.
      m_oWebView.loadUrl("javascript:goToNext();");
   }

   public void goToPrevious()
   {
      m_oWebView.loadUrl("javascript:goToPrevious();");
   }

   private void scrollToSlideAfterTagId(String sTagId)
   {
      // A missing id gives -1. The page increments it to 0 before skipping invisible tags.
      int iTagIndex = m_oTagIds.indexOf(sTagId);
      m_oWebView.loadUrl("javascript:scrollToSlideAfterTagIndex('" + iTagIndex + "');");
   }

   public void onPresentationSlidesCreated()
   {
      SdCard.log("onPresentationSlidesCreated()");
      // The flag is cleared before anything else so that paging and hit tests work again once
      // restoration runs.
      m_bCreatingSlides = false;
      // A restore that scrolled has placed the view itself, and the toggle branch is then skipped.
      if (doRestoreLocation()) return;
      synchronized(CrDocument.class)
      {
         if (!isToggledSectionArmed())
         {
            scrollToCurrentSlide();
         }
         else synchronized(CrDocument.class)
         {
            // After expanding, the slide holding the toggled title is shown. After collapsing, the
            // page finds the first visible tag after it. The toggle is then cleared so later
            // rebuilds ignore it.
            if (m_bSectionExpanded)
            {
                scrollToSlideWithTagId(m_sToggledSectionTagId);
            }
            else
            {
                scrollToSlideAfterTagId(m_sToggledSectionTagId);
            }
            m_sToggledSectionTagId = null;
         }
      }
   }
   
   public boolean restoreLocation(boolean bScrollToSavedLocation)
   {
      SdCard.log("CrDocument.restoreLocation() - bScrollToSavedLocation = " + bScrollToSavedLocation);
      m_bScrollToSavedLocation = bScrollToSavedLocation;
      // In slideshow mode, restoring has to wait until the slides exist, so the request is stored
      // and onPresentationSlidesCreated calls doRestoreLocation.
      if (!Globals.Instance().getUserOptions().isSlideShowMode()) return doRestoreLocation();
      return true;
   }
   
   /**
    * Slide i covers tags from its top index up to the next slide's top index minus one, and the
    * last slide is open-ended. With tops [0, 4, 4, 9], tag 4 and tag 6 both map to slide 2, the
    * last part of a split tag. A tag before every slide, such as -1, maps to 0.
    */
   private int findSlideWithTagIndex(int iTagIndex)
   {
      int iPageNum = 0;
      for (PresentationSlide oSlide : m_oPresentationSlides)
      {
         PresentationSlide oNextSlide = iPageNum < m_oPresentationSlides.size() - 1 ? m_oPresentationSlides.get(iPageNum + 1) : null;
         if (iTagIndex >= oSlide.m_iTopTagIndex && (oNextSlide == null || iTagIndex < oNextSlide.m_iTopTagIndex)) return iPageNum;
         ++iPageNum;
      }
      return 0;
   }

   public void scrollToSlideWithTagIndex(int iTagIndex)
   {
      SdCard.log("CrDocument.scrollToSlideWithTagIndex() - iTagIndex = " + iTagIndex);
      scrollToSlide(findSlideWithTagIndex(iTagIndex));
   }
   
   public void scrollToSlideWithTagId(String sTagId)
   {
      SdCard.log("CrDocument.scrollToSlideWithTagId() - sTagId = " + sTagId);
      // An empty id means no saved location, so the first slide is shown. An unknown id becomes -1
      // and also lands on slide 0.
      if (sTagId.length() == 0)
      {
         scrollToSlide(0);
         return;
      }
      int iTagIndex = m_oTagIds.indexOf(sTagId);
      scrollToSlideWithTagIndex(iTagIndex);
   }
   
   public void scrollToTocIndex(int iIndex)
   {
      SdCard.log("CrDocument.scrollToTocIndex() - iIndex = " + iIndex);
      if (Globals.Instance().getUserOptions().isSlideShowMode())
      {
         // The page resolves the TOC index to a tag. In slideshow mode it reports that tag's id
         // back so the matching slide is chosen.
         m_oWebView.loadUrl("javascript:scrollToSlideWithTocIndex('" + iIndex + "');");
      }
      else
      {
         m_oWebView.loadUrl("javascript:scrollToTocIndex('" + iIndex + "');");
      }
   }

   public void onSectionToggled(String sTagId, boolean bExpanded)
   {
      synchronized(CrDocument.class)
      {
         SdCard.log("CrDocument.onSectionToggled() - sTagId = " + sTagId + " - bExpanded = " + bExpanded);
         // Only slideshow mode has to rebuild, and a toggle during a rebuild is ignored.
         // createPresentationSlides takes the same lock again, which Java allows because monitors
         // are reentrant.
         if (!Globals.Instance().getUserOptions().isSlideShowMode()) return;
         if (m_bCreatingSlides) return;
         m_sToggledSectionTagId = sTagId;
         m_bSectionExpanded = bExpanded;
         createPresentationSlides();
      }
   }

   public void setClosestTagId(String sClosestTagId)
   {
      // The saved tag id is stored per document path in user options; an empty id means the top.
      Globals.Instance().getUserOptions().setDocumentScrollTagPosition(m_sPath, sClosestTagId);
   }

   public String getClosestTagId()
   {
      return Globals.Instance().getUserOptions().getDocumentScrollTagPosition(m_sPath);
   }
   
   public void invalidate()
   {
      m_bValid = false;
      // The next open renders again instead of reusing the cached page.
      m_sHtml = "";
   }
   
   public void onSaveLocation(String sClosestTagId)
   {
      SdCard.log("CrDocument.onSaveLocation()- sClosestTagId = " + sClosestTagId);
      setClosestTagId(sClosestTagId);
   }
   
   public void switchLiturgy()
   {
      SdCard.log("CrDocument.switchLiturgy()");
      m_oWebView.loadUrl("javascript:switchLiturgy();");
   }

   public void onSwitchLiturgy(String sClosestTagId)
   {
      SdCard.log("CrDocument.onSwitchLiturgy() - sClosestTagId = " + sClosestTagId);
      m_oStateManager = new StateManager();
      // Needs a parsed tree. When no counterpart is found, the saved location stays as it was. The
      // global flag makes the next restore scroll to the saved tag.
      String sSwitchedTagId = m_oRootTag.findSwitchedLiturgyTag(sClosestTagId);
      if (sSwitchedTagId != null) setClosestTagId(sSwitchedTagId);
      m_oStateManager = new StateManager();
      Globals.Instance().setScrollToSavedDocumentPosition();
   }
   
   public void saveState()
   {
      SdCard.log("CrDocument.saveState()");
      // The page answers asynchronously with its closest tag and cookie. Without a view, only the
      // saved flag changes.
      if (m_oWebView != null) m_oWebView.loadUrl("javascript:saveState();");
      if (m_bClosed) m_oWebView = null;
      m_bSaved = true;
   }
   
   private StringBuilder onPreAddHtml(boolean bExport)
   {
      // The state manager has to exist, and be in export mode when exporting, before
      // createHtmlHeader reads it.
      m_oStateManager = new StateManager(m_oSwitchLiturgyTree);
      if (bExport) m_oStateManager.setExportMode();
      // Called on the root before each render, so every render starts from the same tree state.
      m_oRootTag.clearRefCountAndDuplicates();
      return createHtmlHeader();
   }
   
   /**
    * Parses and renders without a view, reporting any exception as false. It leaves m_bValid
    * unchanged.
    */
   public boolean test()
   {
      try
      {
         parse();
         load();
      }
      catch (Exception e)
      {
         return false;
      }
      return true;
   }

   private StringBuilder load()
   {
      StringBuilder sb = onPreAddHtml(false);
      m_oRootTag.addHtml(null, sb);
      // Visible titles and tag ids are read here, before onPostAddHtml replaces the state manager
      // that collected them.
      m_oVisibleTitleTags = m_oStateManager.getVisibleTitleTags();
      m_oTagIds = m_oStateManager.captureTagIds();
      return sb;
   }

   /**
    * parse must have run first, because rendering reads the root tag. The view is stored before
    * anything else because loadHtml and all later scrolling go through it.
    */
   public void open(DocumentView oWebView)
   {
      m_bClosed = false;
      m_bSaved = false;
      SdCard.log("CrDocument.open() - m_sPath = " + m_sPath);
      m_oWebView = oWebView;
      
      Globals.Instance().removeUnnecessaryDocuments();
      
      // A valid document reloads its cached page into the hidden view and skips rendering.
      if (m_bValid)
      {
        m_oWebView.setVisible(false);
        loadHtml();
        return;
      }

      m_sHtml = "";

      SdCard.log("Calling CrDocument.load()");
      StringBuilder sb = load();
      setHtml(sb);
      // Marked valid only after the page has been built and handed to the view.
      m_bValid = true;
   }
   
   public void close()
   {
      // Also clears the cached page, so reopening needs parse again before open.
      unparse();
      // When saveState has already run, the view is dropped now; otherwise saveState drops it
      // later.
      if (m_bSaved) m_oWebView = null;
      m_oPresentationSlides = null;
      m_oClickableTags = null;
      m_oSwitchLiturgyTree = null;
      if (m_oTagIds != null)
      {
         m_oTagIds.clear();
         m_oTagIds = null;
      }
      if (m_oVisibleTitleTags != null)
      {
          m_oVisibleTitleTags.clear();
          m_oVisibleTitleTags = null;
      }
      if (m_oAttributeOverride != null)
      {
          m_oAttributeOverride.clear();
          m_oAttributeOverride = null;
      }
      m_oStateManager = null;
      m_bClosed = true;
   }

   private boolean isToggledSectionArmed()
   {
      // The only flag telling whether a slideshow toggle is waiting for the slides to be rebuilt.
      return m_sToggledSectionTagId != null;
   }

   public String getPath()
   {
      return m_sPath;
   }
   
   public Tag getRootTag()
   {
      return m_oRootTag;
   }
   
   public StateManager getStateManager()
   {
      return m_oStateManager;
   }
   
   public ArrayList<Title> getTocSections()
   {
      // Titles captured at the last load, or null before the first load and after close.
      return m_oVisibleTitleTags;
   }
   
   public boolean isValid()
   {
      return m_bValid;
   }
   
   public void setSwitchLiturgyTree(ArrayList<Integer> oSwitchLiturgyTree)
   {
      // Stored as given and used by the next render's state manager, so a change shows only after
      // rendering again.
      m_oSwitchLiturgyTree = oSwitchLiturgyTree;
   }
}
