/*
 * Builds an informational block whose content is chosen by the tag's id attribute: the application
 * name with the device ID, a numbered list of commemorations, or a line naming the Coptic date
 * whose daily readings apply to the current Coptic date. The constructor passes the attribute map
 * to Tag. addTagHtml reads the id, builds an HTML snippet, stores it as English text and then
 * hands off to Tag's addTagHtml. The style overrides always align the text left, take the text
 * style from the theme's title style, and report that the tag emits HTML. Visibility needs both
 * the base check and the current-role check to pass.
 */
package com.app.copticreader.tags;

import com.app.copticreader.Globals;
import com.app.copticreader.StringTable;

import java.util.HashMap;

public class AppInfo extends Tag
{
  public static final String NAME = "AppInfo";

  /**
   * The attributes, including the id that addTagHtml reads, go straight to Tag.
   */
  public AppInfo(HashMap<String, String> attributes)
  {
    super(attributes);
  }

  @Override
  public boolean isVisible()
  {
    // The role check runs only after the base check passes, so a tag that Tag hides stays hidden
    // for every role.
    if (!super.isVisible()) {
      return false;
    }
    return isCurrentRoleVisible();
  }

  /**
   * The text is rebuilt on every call from global state (version, device ID, saints, Coptic date),
   * so the output matches the moment of rendering, not the moment of construction.
   */
  @Override
  public void addTagHtml(Tag currentTag, StringBuilder appendTo)
  {
    // The id decides the content. equals is called on the returned value, so a null id throws
    // NullPointerException. An id that matches none of the three names leaves value empty.
    String type = getAttribute("id");
    // Fetched up front, although only the Commemorations branch uses it, for its localized
    // heading.
    StringTable stringTable = Globals.Instance().getStringTable();
    // Starts empty so that the += in the Commemorations branch has a base and an unmatched id
    // gives empty text.
    String value = "";

    // This check is a separate if, outside the else-if chain below. One id can equal only one
    // name, so at most one branch adds content.
    if (type.equals("General")) {
      // Produces the underlined application name, then the device ID and two line breaks, for
      // example <u>name</u><br>Device ID: id<br><br>. Unlike the Commemorations output, no
      // horizontal rule follows.
      value = "<u>" + Globals.Instance().getVersion().getApplicationName() + "</u>" +
              "<br>Device ID: " + Globals.Instance().getDeviceId().getUniqueDeviceId() + "<br><br>";
    }

    // value is still "" here, because General and Commemorations cannot both match.
    if (type.equals("Commemorations")) {
      // Collects one li element per commemoration by string concatenation.
      String commRows = "";
      // Entries keep the order in which getCommemorations(false) returns them, and each is
      // inserted into the HTML as is.
      for (String commemoration : getSaints().getCommemorations(false)) {
        commRows += "<li>" + commemoration + "</li>";
      }
      // The heading and ordered list are added only when at least one commemoration exists. With
      // none, commRows stays empty.
      if (commRows.length() > 0) {
        // The label comes from the string table under IDS_COMMEMORATIONS, followed by a colon.
        // margin-top:0 removes the list's top margin. Example: entries A and B give label:<ol
        // style='margin-top:0;'><li>A</li><li>B</li></ol>.
        commRows = stringTable.getStringId("IDS_COMMEMORATIONS") + ":<ol style='margin-top:0;'>" + commRows + "</ol>";
      }
      // The rule is added even when there are no commemorations, so this branch never produces
      // empty text; with none the result is just <hr>.
      value += commRows + "<hr>";
    }
    else
    if (type.equals("DailyReadingsReferences")) {

      //This is a mapping from Season/CopticMonthName to the actual daily readings.

      HashMap<String, String> seasonToDailyMap = new HashMap<>();

      //Thoout

      seasonToDailyMap.put("Thoout.1", "Thoout 1");
      // The map is rebuilt on every call with this id. Keys join a Coptic month name and a day
      // with a dot: thirty days for each month from Thoout to Mesore, plus Nesi.1 to Nesi.6, 366
      // entries in all. Each value uses "Month day" with a space. A value equal to its own key, as
      // for Thoout.2, means the date uses its own readings. Any other value, such as Epep 3 for
      // Thoout.3, points to another date's readings.
      seasonToDailyMap.put("Thoout.2", "Thoout 2");
      seasonToDailyMap.put("Thoout.3", "Epep 3");
      seasonToDailyMap.put("Thoout.4", "Thoout 8");
      seasonToDailyMap.put("Thoout.5", "Tobe 30");
      seasonToDailyMap.put("Thoout.6", "Thoout 8");
      seasonToDailyMap.put("Thoout.7", "Epep 3");
      seasonToDailyMap.put("Thoout.8", "Thoout 8");
      seasonToDailyMap.put("Thoout.9", "Hathor 28");
      seasonToDailyMap.put("Thoout.10", "Tobe 30");
      seasonToDailyMap.put("Thoout.11", "Parmoute 27");
      seasonToDailyMap.put("Thoout.12", "Hathor 9");
      seasonToDailyMap.put("Thoout.13", "Hathor 17");
      seasonToDailyMap.put("Thoout.14", "Mesore 3");
      seasonToDailyMap.put("Thoout.15", "Tobe 1");
      seasonToDailyMap.put("Thoout.16", "Thoout 16");
      seasonToDailyMap.put("Thoout.17", "Thoout 17");
      seasonToDailyMap.put("Thoout.18", "Thoout 18");
      seasonToDailyMap.put("Thoout.19", "Thoout 19");
      seasonToDailyMap.put("Thoout.20", "Tobe 30");
      seasonToDailyMap.put("Thoout.21", "Thoout 21");
      seasonToDailyMap.put("Thoout.22", "Parmoute 27");
      seasonToDailyMap.put("Thoout.23", "Thoout 21");
      seasonToDailyMap.put("Thoout.24", "Tobe 1");
      seasonToDailyMap.put("Thoout.25", "Thoout 8");
      seasonToDailyMap.put("Thoout.26", "Thoout 26");
      seasonToDailyMap.put("Thoout.27", "Hathor 22");
      seasonToDailyMap.put("Thoout.28", "Hathor 22");
      seasonToDailyMap.put("Thoout.29", "Tobe 30");
      seasonToDailyMap.put("Thoout.30", "Hathor 27");

      //Paope

      seasonToDailyMap.put("Paope.1", "Tobe 30");
      seasonToDailyMap.put("Paope.2", "Epep 3");
      seasonToDailyMap.put("Paope.3", "Hathor 17");
      seasonToDailyMap.put("Paope.4", "Paremhotep 13");
      seasonToDailyMap.put("Paope.5", "Hathor 17");
      seasonToDailyMap.put("Paope.6", "Tobe 30");
      seasonToDailyMap.put("Paope.7", "Pashons 20");
      seasonToDailyMap.put("Paope.8", "Hathor 25");
      seasonToDailyMap.put("Paope.9", "Hathor 17");
      seasonToDailyMap.put("Paope.10", "Paremhotep 13");
      seasonToDailyMap.put("Paope.11", "Epep 3");
      seasonToDailyMap.put("Paope.12", "Paope 12");
      seasonToDailyMap.put("Paope.13", "Pashons 20");
      seasonToDailyMap.put("Paope.14", "Paope 14");
      seasonToDailyMap.put("Paope.15", "Epep 20");
      seasonToDailyMap.put("Paope.16", "Hathor 29");
      seasonToDailyMap.put("Paope.17", "Epep 3");
      seasonToDailyMap.put("Paope.18", "Hathor 29");
      seasonToDailyMap.put("Paope.19", "Epep 20");
      seasonToDailyMap.put("Paope.20", "Meshir 2");
      seasonToDailyMap.put("Paope.21", "Thoout 8");
      seasonToDailyMap.put("Paope.22", "Paope 22");
      seasonToDailyMap.put("Paope.23", "Hathor 28");
      seasonToDailyMap.put("Paope.24", "Tobe 22");
      seasonToDailyMap.put("Paope.25", "Pashons 20");
      seasonToDailyMap.put("Paope.26", "Tobe 1");
      seasonToDailyMap.put("Paope.27", "Paope 27");
      seasonToDailyMap.put("Paope.28", "Hathor 25");
      seasonToDailyMap.put("Paope.29", "Hathor 27");
      seasonToDailyMap.put("Paope.30", "Parmoute 30");

      //Hathor

      seasonToDailyMap.put("Hathor.1", "Epep 3");
      seasonToDailyMap.put("Hathor.2", "Hathor 29");
      seasonToDailyMap.put("Hathor.3", "Hathor 9");
      seasonToDailyMap.put("Hathor.4", "Hathor 28");
      seasonToDailyMap.put("Hathor.5", "Hathor 27");
      seasonToDailyMap.put("Hathor.6", "Hathor 17");
      seasonToDailyMap.put("Hathor.7", "Parmoute 23");
      seasonToDailyMap.put("Hathor.8", "Hathor 8");
      seasonToDailyMap.put("Hathor.9", "Hathor 9");
      seasonToDailyMap.put("Hathor.10", "Tobe 30");
      seasonToDailyMap.put("Hathor.11", "Thoout 26");
      seasonToDailyMap.put("Hathor.12", "Hathor 12");
      seasonToDailyMap.put("Hathor.13", "Epep 3");
      seasonToDailyMap.put("Hathor.14", "Hathor 28");
      seasonToDailyMap.put("Hathor.15", "Hathor 15");
      seasonToDailyMap.put("Hathor.16", "Paone 16");
      seasonToDailyMap.put("Hathor.17", "Hathor 17");
      seasonToDailyMap.put("Hathor.18", "Epep 5");
      seasonToDailyMap.put("Hathor.19", "Paremhotep 13");
      seasonToDailyMap.put("Hathor.20", "Parmoute 30");
      seasonToDailyMap.put("Hathor.21", "Hathor 17");
      seasonToDailyMap.put("Hathor.22", "Hathor 22");
      seasonToDailyMap.put("Hathor.23", "Hathor 28");
      seasonToDailyMap.put("Hathor.24", "Hathor 24");
      seasonToDailyMap.put("Hathor.25", "Hathor 25");
      seasonToDailyMap.put("Hathor.26", "Hathor 22");
      seasonToDailyMap.put("Hathor.27", "Hathor 27");
      seasonToDailyMap.put("Hathor.28", "Hathor 28");
      seasonToDailyMap.put("Hathor.29", "Hathor 29");
      seasonToDailyMap.put("Hathor.30", "Epep 3");

      //Koiahk

      seasonToDailyMap.put("Koiahk.1", "Hathor 17");
      seasonToDailyMap.put("Koiahk.2", "Paone 16");
      seasonToDailyMap.put("Koiahk.3", "Pashons 1");
      seasonToDailyMap.put("Koiahk.4", "Epep 5");
      seasonToDailyMap.put("Koiahk.5", "Thoout 8");
      seasonToDailyMap.put("Koiahk.6", "Epep 3");
      seasonToDailyMap.put("Koiahk.7", "Meshir 2");
      seasonToDailyMap.put("Koiahk.8", "Paremhotep 13");
      seasonToDailyMap.put("Koiahk.9", "Tobe 22");
      seasonToDailyMap.put("Koiahk.10", "Hathor 28");
      seasonToDailyMap.put("Koiahk.11", "Paone 16");
      seasonToDailyMap.put("Koiahk.12", "Pashons 20");
      seasonToDailyMap.put("Koiahk.13", "Paone 16");
      seasonToDailyMap.put("Koiahk.14", "Parmoute 27");
      seasonToDailyMap.put("Koiahk.15", "Hathor 17");
      seasonToDailyMap.put("Koiahk.16", "Hathor 27");
      seasonToDailyMap.put("Koiahk.17", "Mesore 3");
      seasonToDailyMap.put("Koiahk.18", "Paope 22");
      seasonToDailyMap.put("Koiahk.19", "Hathor 28");
      seasonToDailyMap.put("Koiahk.20", "Thoout 8");
      seasonToDailyMap.put("Koiahk.21", "Epep 5");
      // Koiahk.22 keeps its own readings and is also the target of Paremhotep.30 and Paone.26.
      seasonToDailyMap.put("Koiahk.22", "Koiahk 22");
      seasonToDailyMap.put("Koiahk.23", "Thoout 8");
      seasonToDailyMap.put("Koiahk.24", "Tobe 4");
      seasonToDailyMap.put("Koiahk.25", "Meshir 2");
      seasonToDailyMap.put("Koiahk.26", "Tobe 30");
      seasonToDailyMap.put("Koiahk.27", "Hathor 28");
      seasonToDailyMap.put("Koiahk.28", "Koiahk 28");
      seasonToDailyMap.put("Koiahk.29", "Koiahk 29");
      seasonToDailyMap.put("Koiahk.30", "Koiahk 30");

      //Tobe

      seasonToDailyMap.put("Tobe.1", "Tobe 1");
      seasonToDailyMap.put("Tobe.2", "Epep 3");
      seasonToDailyMap.put("Tobe.3", "Tobe 3 ");
      seasonToDailyMap.put("Tobe.4", "Tobe 4");
      seasonToDailyMap.put("Tobe.5", "Hathor 25");
      seasonToDailyMap.put("Tobe.6", "Tobe 6");
      seasonToDailyMap.put("Tobe.7", "Hathor 17");
      seasonToDailyMap.put("Tobe.8", "Epep 3");
      seasonToDailyMap.put("Tobe.9", "Paope 27");
      seasonToDailyMap.put("Tobe.10", "Tobe 10");
      seasonToDailyMap.put("Tobe.11", "Tobe 11");
      seasonToDailyMap.put("Tobe.12", "Tobe 12");
      seasonToDailyMap.put("Tobe.13", "Tobe 13");
      seasonToDailyMap.put("Tobe.14", "Pashons 20");
      seasonToDailyMap.put("Tobe.15", "Thoout 8");
      seasonToDailyMap.put("Tobe.16", "Parmoute 27");
      seasonToDailyMap.put("Tobe.17", "Paone 16");
      seasonToDailyMap.put("Tobe.18", "Hathor 28");
      seasonToDailyMap.put("Tobe.19", "Hathor 22");
      seasonToDailyMap.put("Tobe.20", "Tobe 1");
      seasonToDailyMap.put("Tobe.21", "Pashons 1");
      seasonToDailyMap.put("Tobe.22", "Tobe 22");
      seasonToDailyMap.put("Tobe.23", "Hathor 28");
      seasonToDailyMap.put("Tobe.24", "Tobe 30");
      seasonToDailyMap.put("Tobe.25", "Pashons 20");
      seasonToDailyMap.put("Tobe.26", "Tobe 26");
      seasonToDailyMap.put("Tobe.27", "Parmoute 27");
      seasonToDailyMap.put("Tobe.28", "Hathor 15");
      seasonToDailyMap.put("Tobe.29", "Tobe 30");
      seasonToDailyMap.put("Tobe.30", "Tobe 30");

      //Meshir

      seasonToDailyMap.put("Meshir.1", "Hathor 9");
      seasonToDailyMap.put("Meshir.2", "Meshir 2");
      seasonToDailyMap.put("Meshir.3", "Pashons 20");
      seasonToDailyMap.put("Meshir.4", "Paope 22");
      seasonToDailyMap.put("Meshir.5", "Paope 27");
      seasonToDailyMap.put("Meshir.6", "Hathor 15");
      seasonToDailyMap.put("Meshir.7", "Epep 3");
      seasonToDailyMap.put("Meshir.8", "Tobe 6");
      seasonToDailyMap.put("Meshir.9", "Mesore 3");
      seasonToDailyMap.put("Meshir.10", "Epep 5");
      seasonToDailyMap.put("Meshir.11", "Hathor 29");
      seasonToDailyMap.put("Meshir.12", "Pashons 20");
      seasonToDailyMap.put("Meshir.13", "Parmoute 27");
      seasonToDailyMap.put("Meshir.14", "Hathor 17");
      seasonToDailyMap.put("Meshir.15", "Paone 16");
      seasonToDailyMap.put("Meshir.16", "Thoout 26");
      seasonToDailyMap.put("Meshir.17", "Parmoute 27");
      seasonToDailyMap.put("Meshir.18", "Hathor 17");
      seasonToDailyMap.put("Meshir.19", "Pashons 20");
      seasonToDailyMap.put("Meshir.20", "Hathor 29");
      seasonToDailyMap.put("Meshir.21", "Epep 5");
      seasonToDailyMap.put("Meshir.22", "Hathor 28");
      seasonToDailyMap.put("Meshir.23", "Parmoute 27");
      seasonToDailyMap.put("Meshir.24", "Hathor 28");
      seasonToDailyMap.put("Meshir.25", "Epep 20");
      seasonToDailyMap.put("Meshir.26", "Thoout 8");
      seasonToDailyMap.put("Meshir.27", "Hathor 17");
      seasonToDailyMap.put("Meshir.28", "Epep 20");
      seasonToDailyMap.put("Meshir.29", "Tobe 4");
      seasonToDailyMap.put("Meshir.30", "Paone 2");

      //Paremhotep

      seasonToDailyMap.put("Paremhotep.1", "Hathor 22");
      seasonToDailyMap.put("Paremhotep.2", "Hathor 28");
      seasonToDailyMap.put("Paremhotep.3", "Hathor 29");
      seasonToDailyMap.put("Paremhotep.4", "Hathor 9");
      seasonToDailyMap.put("Paremhotep.5", "Hathor 28");
      seasonToDailyMap.put("Paremhotep.6", "Hathor 27");
      seasonToDailyMap.put("Paremhotep.7", "Hathor 22");
      seasonToDailyMap.put("Paremhotep.8", "Epep 5");
      seasonToDailyMap.put("Paremhotep.9", "Pashons 20");
      seasonToDailyMap.put("Paremhotep.10", "Thoout 17");
      seasonToDailyMap.put("Paremhotep.11", "Thoout 21");
      seasonToDailyMap.put("Paremhotep.12", "Hathor 29");
      seasonToDailyMap.put("Paremhotep.13", "Paremhotep 13");

      seasonToDailyMap.put("Paremhotep.14", "Thoout 21");
      seasonToDailyMap.put("Paremhotep.15", "Tobe 30");
      seasonToDailyMap.put("Paremhotep.16", "Hathor 29");
      seasonToDailyMap.put("Paremhotep.17", "Hathor 28");
      seasonToDailyMap.put("Paremhotep.18", "Epep 20");
      seasonToDailyMap.put("Paremhotep.19", "Tobe 1 ");
      seasonToDailyMap.put("Paremhotep.20", "Hathor 29");
      seasonToDailyMap.put("Paremhotep.21", "Mesore 13");
      seasonToDailyMap.put("Paremhotep.22", "Epep 3");
      seasonToDailyMap.put("Paremhotep.23", "Thoout 8");
      seasonToDailyMap.put("Paremhotep.24", "Hathor 29");
      seasonToDailyMap.put("Paremhotep.25", "Paope 14");
      seasonToDailyMap.put("Paremhotep.26", "Tobe 30");
      seasonToDailyMap.put("Paremhotep.27", "Paope 27");
      seasonToDailyMap.put("Paremhotep.28", "Thoout 16");
      seasonToDailyMap.put("Paremhotep.29", "Paremhotep 29");
      seasonToDailyMap.put("Paremhotep.30", "Koiahk 22");

      //Parmoute

      seasonToDailyMap.put("Parmoute.1", "Pashons 20");
      seasonToDailyMap.put("Parmoute.2", "Epep 20");
      seasonToDailyMap.put("Parmoute.3", "Epep 3");
      seasonToDailyMap.put("Parmoute.4", "Hathor 22");
      seasonToDailyMap.put("Parmoute.5", "Thoout 8");
      seasonToDailyMap.put("Parmoute.6", "Tobe 30");
      seasonToDailyMap.put("Parmoute.7", "Thoout 8");
      seasonToDailyMap.put("Parmoute.8", "Tobe 30");
      seasonToDailyMap.put("Parmoute.9", "Tobe 22");
      seasonToDailyMap.put("Parmoute.10", "Pashons 20");
      seasonToDailyMap.put("Parmoute.11", "Tobe 30");
      seasonToDailyMap.put("Parmoute.12", "Epep 3");
      seasonToDailyMap.put("Parmoute.13", "Hathor 22");
      seasonToDailyMap.put("Parmoute.14", "Hathor 29");
      seasonToDailyMap.put("Parmoute.15", "Tobe 1");
      seasonToDailyMap.put("Parmoute.16", "Tobe 4");
      seasonToDailyMap.put("Parmoute.17", "Epep 5");
      seasonToDailyMap.put("Parmoute.18", "Parmoute 27");
      seasonToDailyMap.put("Parmoute.19", "Hathor 28");
      seasonToDailyMap.put("Parmoute.20", "Epep 20");
      seasonToDailyMap.put("Parmoute.21", "Thoout 21");
      seasonToDailyMap.put("Parmoute.22", "Hathor 29");
      seasonToDailyMap.put("Parmoute.23", "Parmoute 23");
      seasonToDailyMap.put("Parmoute.24", "Epep 20");
      seasonToDailyMap.put("Parmoute.25", "Tobe 30");
      seasonToDailyMap.put("Parmoute.26", "Epep 20");
      seasonToDailyMap.put("Parmoute.27", "Parmoute 27");
      seasonToDailyMap.put("Parmoute.28", "Hathor 25");
      seasonToDailyMap.put("Parmoute.29", "Tobe 1");
      seasonToDailyMap.put("Parmoute.30", "Parmoute 30");

      //Pashons

      seasonToDailyMap.put("Pashons.1", "Pashons 1");
      seasonToDailyMap.put("Pashons.2", "Mesore 3");
      seasonToDailyMap.put("Pashons.3", "Tobe 1");
      seasonToDailyMap.put("Pashons.4", "Hathor 29");
      seasonToDailyMap.put("Pashons.5", "Thoout 8");
      seasonToDailyMap.put("Pashons.6", "Parmoute 23");
      seasonToDailyMap.put("Pashons.7", "Epep 3");
      seasonToDailyMap.put("Pashons.8", "Parmoute 23");
      seasonToDailyMap.put("Pashons.9", "Thoout 16");
      seasonToDailyMap.put("Pashons.10", "Pashons 10");
      seasonToDailyMap.put("Pashons.11", "Hathor 28");
      seasonToDailyMap.put("Pashons.12", "Hathor 27");
      seasonToDailyMap.put("Pashons.13", "Tobe 22");
      seasonToDailyMap.put("Pashons.14", "Mesore 3");
      seasonToDailyMap.put("Pashons.15", "Paope 12");
      seasonToDailyMap.put("Pashons.16", "Tobe 4");
      seasonToDailyMap.put("Pashons.17", "Hathor 28");
      seasonToDailyMap.put("Pashons.18", "Paope 27");
      seasonToDailyMap.put("Pashons.19", "Tobe 22");
      seasonToDailyMap.put("Pashons.20", "Pashons 20");
      seasonToDailyMap.put("Pashons.21", "Mesore 3");
      seasonToDailyMap.put("Pashons.22", "Tobe 1");
      seasonToDailyMap.put("Pashons.23", "Parmoute 30");
      seasonToDailyMap.put("Pashons.24", "Pashons 24");
      seasonToDailyMap.put("Pashons.25", "Hathor 25");
      seasonToDailyMap.put("Pashons.26", "Pashons 26");
      seasonToDailyMap.put("Pashons.27", "Hathor 28");
      seasonToDailyMap.put("Pashons.28", "Hathor 17");
      seasonToDailyMap.put("Pashons.29", "Mesore 3");
      seasonToDailyMap.put("Pashons.30", "Epep 3");

      //Paone

      seasonToDailyMap.put("Paone.1", "Tobe 1");
      seasonToDailyMap.put("Paone.2", "Paone 2");
      seasonToDailyMap.put("Paone.3", "Hathor 28");
      seasonToDailyMap.put("Paone.4", "Hathor 15");
      seasonToDailyMap.put("Paone.5", "Tobe 22");
      seasonToDailyMap.put("Paone.6", "Epep 20");
      seasonToDailyMap.put("Paone.7", "Parmoute 23");
      seasonToDailyMap.put("Paone.8", "Pashons 24");
      seasonToDailyMap.put("Paone.9", "Thoout 8");
      seasonToDailyMap.put("Paone.10", "Hathor 22");
      seasonToDailyMap.put("Paone.11", "Parmoute 27");
      seasonToDailyMap.put("Paone.12", "Hathor 12");
      // A value can point into Nesi, as here, where Paone.13 takes the readings of Nesi 3.
      seasonToDailyMap.put("Paone.13", "Nesi 3");
      seasonToDailyMap.put("Paone.14", "Hathor 28");
      seasonToDailyMap.put("Paone.15", "Hathor 15");
      seasonToDailyMap.put("Paone.16", "Paone 16");
      seasonToDailyMap.put("Paone.17", "Tobe 22");
      seasonToDailyMap.put("Paone.18", "Hathor 29");
      seasonToDailyMap.put("Paone.19", "Parmoute 23");
      seasonToDailyMap.put("Paone.20", "Thoout 8");
      seasonToDailyMap.put("Paone.21", "Pashons 1");
      seasonToDailyMap.put("Paone.22", "Hathor 22");
      seasonToDailyMap.put("Paone.23", "Tobe 22");
      seasonToDailyMap.put("Paone.24", "Mesore 3");
      seasonToDailyMap.put("Paone.25", "Tobe 1");
      seasonToDailyMap.put("Paone.26", "Koiahk 22");
      seasonToDailyMap.put("Paone.27", "Parmoute 30");
      seasonToDailyMap.put("Paone.28", "Epep 3");
      seasonToDailyMap.put("Paone.29", "Pashons 20");
      seasonToDailyMap.put("Paone.30", "Paone 30");

      //Epep

      seasonToDailyMap.put("Epep.1", "Tobe 30");
      seasonToDailyMap.put("Epep.2", "Parmoute 30");
      seasonToDailyMap.put("Epep.3", "Epep 3");
      seasonToDailyMap.put("Epep.4", "Hathor 15");
      seasonToDailyMap.put("Epep.5", "Epep 5");
      seasonToDailyMap.put("Epep.6", "Tobe 1");
      seasonToDailyMap.put("Epep.7", "Meshir 2");
      seasonToDailyMap.put("Epep.8", "Paope 27");
      seasonToDailyMap.put("Epep.9", "Parmoute 30");
      seasonToDailyMap.put("Epep.10", "Hathor 28");

      seasonToDailyMap.put("Epep.11", "Parmoute 27");
      seasonToDailyMap.put("Epep.12", "Hathor 15");
      seasonToDailyMap.put("Epep.13", "Hathor 28");
      seasonToDailyMap.put("Epep.14", "Paope 27");
      seasonToDailyMap.put("Epep.15", "Mesore 3");
      seasonToDailyMap.put("Epep.16", "Tobe 4");
      seasonToDailyMap.put("Epep.17", "Tobe 30");
      seasonToDailyMap.put("Epep.18", "Epep 5");
      seasonToDailyMap.put("Epep.19", "Hathor 22");
      seasonToDailyMap.put("Epep.20", "Epep 20");
      seasonToDailyMap.put("Epep.21", "Paremhotep 13");
      seasonToDailyMap.put("Epep.22", "Parmoute 27");
      seasonToDailyMap.put("Epep.23", "Hathor 27");
      seasonToDailyMap.put("Epep.24", "Hathor 15");
      seasonToDailyMap.put("Epep.25", "Hathor 25");
      seasonToDailyMap.put("Epep.26", "Thoout 8");
      seasonToDailyMap.put("Epep.27", "Parmoute 23");
      seasonToDailyMap.put("Epep.28", "Tobe 30");
      seasonToDailyMap.put("Epep.29", "Epep 5");
      seasonToDailyMap.put("Epep.30", "Hathor 22");

      //Mesore

      seasonToDailyMap.put("Mesore.1", "Hathor 15");
      // From Mesore.25 to Mesore.30 each day keeps its own readings, except Mesore.27, which
      // points to Parmoute 23.
      seasonToDailyMap.put("Mesore.2", "Tobe 30");
      seasonToDailyMap.put("Mesore.3", "Mesore 3");
      seasonToDailyMap.put("Mesore.4", "Thoout 8");
      seasonToDailyMap.put("Mesore.5", "Tobe 26");
      seasonToDailyMap.put("Mesore.6", "Tobe 30");
      seasonToDailyMap.put("Mesore.7", "Thoout 26");
      seasonToDailyMap.put("Mesore.8", "Pashons 10");
      seasonToDailyMap.put("Mesore.9", "Hathor 15");
      seasonToDailyMap.put("Mesore.10", "Hathor 27");
      seasonToDailyMap.put("Mesore.11", "Hathor 28");
      seasonToDailyMap.put("Mesore.12", "Thoout 17");
      seasonToDailyMap.put("Mesore.13", "Mesore 13");
      seasonToDailyMap.put("Mesore.14", "Hathor 17");
      seasonToDailyMap.put("Mesore.15", "Tobe 30");
      seasonToDailyMap.put("Mesore.16", "Pashons 1");
      seasonToDailyMap.put("Mesore.17", "Mesore 17");
      seasonToDailyMap.put("Mesore.18", "Epep 3");
      seasonToDailyMap.put("Mesore.19", "Paope 27");
      seasonToDailyMap.put("Mesore.20", "Hathor 22");
      seasonToDailyMap.put("Mesore.21", "Tobe 30");
      seasonToDailyMap.put("Mesore.22", "Thoout 8");
      seasonToDailyMap.put("Mesore.23", "Parmoute 23");
      seasonToDailyMap.put("Mesore.24", "Hathor 28");
      seasonToDailyMap.put("Mesore.25", "Mesore 25");
      seasonToDailyMap.put("Mesore.26", "Mesore 26");
      seasonToDailyMap.put("Mesore.27", "Parmoute 23");
      seasonToDailyMap.put("Mesore.28", "Mesore 28");
      seasonToDailyMap.put("Mesore.29", "Mesore 29");
      seasonToDailyMap.put("Mesore.30", "Mesore 30");

      //Nesi

      seasonToDailyMap.put("Nesi.1", "Nesi 1");
      // Nesi has six keys. Days 1 to 4 and 6 map to themselves, and Nesi.5 points to Hathor 28.
      // Any day past Nesi.6 has no key, so get returns null for it.
      seasonToDailyMap.put("Nesi.2", "Nesi 2");
      seasonToDailyMap.put("Nesi.3", "Nesi 3");
      seasonToDailyMap.put("Nesi.4", "Nesi 4");
      seasonToDailyMap.put("Nesi.5", "Hathor 28");
      seasonToDailyMap.put("Nesi.6", "Nesi 6");

      //retrieve daily readings connected to the current season we are in

      String current = seasonToDailyMap.get(Globals.Instance().getSeasonEvaluator().getCopticDateAsSeason());

      // The lookup is an exact, case-sensitive HashMap match, so the season string must be in the
      // Month.day form with the same spelling. On a miss, get returns null and value stays "".
      // Example: "Koiahk.3" gives "Use Daily Readings From: Pashons 1". The prefix is a fixed
      // English literal, not a string-table entry.
      if (current != null) {
        value = "Use Daily Readings From: " + current;
      }


    }

    // The result of whichever branch ran, including an empty string, is stored as English text
    // only.
    setText(Language.Type.ENGLISH, value);

    // Runs after setText so this call's value is already in place when Tag's addTagHtml receives
    // the same currentTag and appendTo.
    super.addTagHtml(currentTag, appendTo);
  }

  @Override
  protected void addAlignmentStyles(StringBuilder appendTo, Language.Type type)
  {
    // The language type is ignored, so every language gets text-align:left;.
    appendTo.append("text-align:" + "left" + ";");
  }

  @Override
  protected void doAddTextStyle(StringBuilder appendTo)
  {
    // Appends the style string returned by the theme's getTitle(false), so the text uses the
    // theme's title style.
    appendTo.append(getTheme().getTitle(false));
  }


  /**
   * Always returns true, whatever the id or content.
   */
  @Override
  protected boolean emitsHtml() {return true;}

}
