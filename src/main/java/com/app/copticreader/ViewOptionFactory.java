/*
 * Builds the lists of settings entries shown on the options screens. Each entry's current value is
 * read from the global user options, theme manager, language list and role list, and its title and
 * description are looked up in the global string table. Each public method returns a new list for
 * one screen. The private addOption overloads differ in which arguments they pass to ViewOption:
 * an item list with a selected index, an item list alone, a single checked item, an id repeated as
 * an external activity id, or a value with a maximum. The lists hold the values read at build
 * time.
 */
package com.app.copticreader;

import android.content.pm.ActivityInfo;

import com.app.copticreader.ViewOption.Item;
import com.app.copticreader.tags.Language;
import com.app.copticreader.tags.Language.Type;

import java.util.ArrayList;

public class ViewOptionFactory
{
  /**
   * Looks the id up in the global string table. Callers pass ViewOption constants and also whole
   * English sentences as ids, so the shown text is whatever the table maps each one to.
   */
  private static String getString(String sId)
  {
    return Globals.Instance().getStringTable().getString(sId);
  }

  /**
   * The title is the translated title with the translated current value appended in brackets. For
   * example, if the title id maps to "Theme" and the value id maps to "Dark", the title becomes
   * "Theme [Dark]". The index is the position of the current value within oItems.
   */
  private static void addOption(ArrayList<ViewOption> oOptions, String sId, String sTitle, String sValue, String sDescription, ArrayList<Item> oItems, int index)
  {
    oOptions.add(new ViewOption(sId, getString(sTitle) + getValueString(sValue), getString(sDescription), oItems, index));
  }

  /**
   * The title id doubles as the option id. The item list carries its own checked states, so no
   * index is passed.
   */
  private static void addOption(ArrayList<ViewOption> oOptions, String sTitle, String sDescription, ArrayList<Item> oItems)
  {
    oOptions.add(new ViewOption(sTitle, getString(sTitle), getString(sDescription), oItems));
  }

  /**
   * Unlike the other overloads, the title and description go into the Item as given, without a
   * string-table lookup.
   */
  private static void addOption(ArrayList<ViewOption> oOptions, String sTitle, String sDescription, boolean bChecked)
  {
    oOptions.add(new ViewOption(new Item(sTitle, sDescription, bChecked)));
  }

  /**
   * The id is passed again as the last argument. The adapter later turns that value into the
   * activity to start.
   */
  private static void addOption(ArrayList<ViewOption> oOptions, String sId, String sDescription)
  {
    oOptions.add(new ViewOption(sId, getString(sId), getString(sDescription), sId));
  }

  /**
   * For a value with an upper bound: index is the current value and maxIndex is the largest
   * allowed value.
   */
  private static void addOption(ArrayList<ViewOption> oOptions, String sId, String sDescription, int index, int maxIndex)
  {
    oOptions.add(new ViewOption(sId, getString(sId), getString(sDescription), index, maxIndex));
  }

  /**
   * The leading space lets the result be appended directly to a title, as in "Presentation
   * [Scroll]".
   */
  private static String getValueString(String sId)
  {
    return " [" + getString(sId) + "]";
  }

  private static void addLanguageOptions(ArrayList<ViewOption> oOptions)
  {
    ArrayList<Item> oItems = new ArrayList<Item>();
    // Adds one item per known language, titled with the enum name and checked when that language
    // is currently visible.
    for (Language.Type eLanguage : Globals.Instance().getLanguages().getAll())
    {
      oItems.add(new Item(eLanguage.toString(), "", 
          Globals.Instance().getUserOptions().isLanguageVisible(eLanguage)));
    }
    addOption(oOptions, ViewOption.DISPLAY_LANGUAGES,
        "Controls which languages to display inside documents.", oItems);
  }

  private static void addRoleOptions(ArrayList<ViewOption> oOptions)
  {
    ArrayList<Item> oItems = new ArrayList<Item>();
    // Only roles reported as hideable get an entry, each checked when currently visible.
    for (String sRole : Globals.Instance().getRoles().getHideableIds())
    {
      oItems.add(new Item(sRole, "", 
          Globals.Instance().getUserOptions().isRoleVisible(sRole)));
    }
    addOption(oOptions, ViewOption.DISPLAY_ROLES, "Controls which roles to display.", oItems);
  }

  private static void addThemeOptions(ArrayList<ViewOption> oOptions)
  {
    ArrayList<Item> oItems = new ArrayList<Item>();
    for (String sName : Globals.Instance().getThemeManager().getNames())
    {
      oItems.add(new Item(sName));
    }
    // The selected index comes from the theme manager and must match the order of getNames(),
    // because the same list and index drive the dialog's preselection.
    addOption(oOptions, ViewOption.THEME, ViewOption.THEME, 
        Globals.Instance().getThemeManager().getTheme().getName(),
        "Allows you to change the document color theme.", oItems, 
        Globals.Instance().getThemeManager().getThemeIndex());
  }
  
  private static void addScreenOrientationOptions(ArrayList<ViewOption> oOptions)
  {
    ArrayList<Item> oItems = new ArrayList<Item>();
    oItems.add(new Item("Portrait"));
    oItems.add(new Item("Landscape"));
    oItems.add(new Item("Reverse Landscape"));

    String sName = null;
    int index = 0;
    // Maps the stored orientation to a value label and to index 0, 1 or 2, which follows the item
    // order above. Any other stored value leaves sName null and index 0, so Portrait is
    // preselected.
    switch (Globals.Instance().getUserOptions().getScreenLockOrientation())
    {
    case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
      sName = "Portrait";
      index = 0;
      break;
    case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
      sName = "Landscape";
      index = 1;
      break;
    case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
      // The bracketed value uses the id "R. Landscape", not the item title "Reverse Landscape".
      sName = "R. Landscape";
      index = 2;
      break;
    }
    
    addOption(oOptions, ViewOption.SCREEN_ORIENTATION, ViewOption.SCREEN_ORIENTATION, sName,
        "The screen orientation used to view documents.", oItems, index);
  }

  public static ArrayList<ViewOption> getApplicationLanguageOptions()
  {
    ArrayList<ViewOption> oOptions = new ArrayList<ViewOption>();

    ArrayList<Item> oItems = new ArrayList<Item>();
    // Item 0 is English by enum name, and item 1 is ARABIC_IN_ARABIC. The adapter shows item 0
    // untranslated and maps index 1 back to Arabic.
    oItems.add(new Item(Type.ENGLISH.toString()));
    oItems.add(new Item(Type.ARABIC_IN_ARABIC));

    // Any application language other than English selects index 1.
    addOption(oOptions, ViewOption.APPLICATION_LANGUAGE, ViewOption.APPLICATION_LANGUAGE, 
        Globals.Instance().getUserOptions().getApplicationLanguage().toString(),
        "Controls the language of all menus and user messages.", oItems, 
        Globals.Instance().getUserOptions().getApplicationLanguage() == Type.ENGLISH ? 0 : 1);

    return oOptions;
  }

  public static ArrayList<ViewOption> getPresentationOptions()
  {
    ArrayList<ViewOption> oOptions = new ArrayList<ViewOption>();

    ArrayList<Item> oItems = new ArrayList<Item>();
    oItems.add(new Item("Scroll"));
    oItems.add(new Item("Slide Show"));

    // Index 1 means Slide Show and 0 means Scroll, matching the item order. The adapter sets
    // slide-show mode exactly when index 1 is picked.
    addOption(oOptions, ViewOption.PRESENTATION_MODE, ViewOption.PRESENTATION_MODE, 
        Globals.Instance().getUserOptions().isSlideShowMode() ? "Slide Show" : "Scroll",
        "Allows you to navigate documents either by scrolling or as slides suitable for projection." + 
        "  In 'Slide Show' mode, single tap on the left and right side of the screen to change slides.", 
        oItems, Globals.Instance().getUserOptions().isSlideShowMode() ? 1 : 0);

    return oOptions;
  }

  public static ArrayList<ViewOption> getViewOptions()
  {
    ArrayList<ViewOption> oOptions = new ArrayList<ViewOption>();

    // The theme entry is left out while in slide-show mode, so entry positions differ between the
    // two modes.
    if (!Globals.Instance().getUserOptions().isSlideShowMode())
    {
      addThemeOptions(oOptions);
    }
    addScreenOrientationOptions(oOptions);

    // The current text scaling is the value and TextScaler.MAX_TEXT_SCALE is its upper bound.
    addOption(oOptions, ViewOption.TEXT_SIZE, "Controls the text size of all documents.", 
        Globals.Instance().getUserOptions().getTextScaling(), TextScaler.MAX_TEXT_SCALE);

    // A plain on/off entry. The adapter writes its state back by matching this id.
    addOption(oOptions, ViewOption.DISPLAY_COMMENTS, "Controls whether or not comments are displayed.", 
        Globals.Instance().getUserOptions().isDisplayComments());

    addOption(oOptions, ViewOption.DISPLAY_SILENT_PRAYERS, 
        "Controls whether or not silent priest and deacon prayers are displayed.", 
        Globals.Instance().getUserOptions().isDisplaySilentPrayers());

    addLanguageOptions(oOptions);
    addRoleOptions(oOptions);

    return oOptions;
  }

  public static ArrayList<ViewOption> getGeneralOptions()
  {
    ArrayList<ViewOption> oOptions = new ArrayList<ViewOption>();

    addOption(oOptions, ViewOption.ANNUAL_COMMEMORATIONS,
        "Controls which angel/saint commemorations will be shown in all documents." + 
        "  This allows you to always display doxologies, responses," + 
        " and other prayers for your church's intercessors.");

    // Built with the ViewOption constructor directly. Its description is not run through the
    // string table. The adapter matches this id and opens a time picker instead of any other
    // control.
    oOptions.add(
        new ViewOption(ViewOption.DAY_TRANSITION_TIME, 
            getString(ViewOption.DAY_TRANSITION_TIME), 
            "Sets the time of day that marks the beginning of the next Coptic day." + 
            "  Since evening services are considered part of the following day," + 
            " the day transition time allows you to specify when the prayers/readings of the following day will begin to be used." + 
            "  Set this to the time immediately before Vesper Praises is typically prayed in your church.  Keep in mind that during the late weekday liturgies of the Holy Great Fast," + 
            " this time might need to be adjusted to later in the day." 
            ));
    
    addOption(oOptions, ViewOption.DISPLAY_NON_CUSTOMARY_PRAYERS, 
        "Controls the visibility of nontraditional or non-customary prayers, verses, and hymns.", 
        Globals.Instance().getUserOptions().isDisplayNonCustomaryPrayers());

    // On/off entry. The adapter writes its checkbox state to the debug-logging user option.
    addOption(oOptions, ViewOption.ENABLE_DEBUG_LOGGING, 
        "Enables logging for debug purposes." + 
        "  Only enable this feature if asked to do so by the developer to provide debug information.",
        Globals.Instance().getUserOptions().isDebugLoggingEnabled());
    
    return oOptions;
  }
}
