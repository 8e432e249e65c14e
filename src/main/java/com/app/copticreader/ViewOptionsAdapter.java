/*
 * Binds settings entries to list rows and applies the user's changes to global state. setListItem
 * gives each row an expander, a progress control or a checkbox, with this adapter listening to the
 * checkbox. onItemClick routes a tap: the day-transition entry opens a time picker, multi-item
 * entries open a choice dialog, external entries start an activity, and other non-progress entries
 * toggle their checkbox. Changes from dialogs are written to user options, the theme manager or
 * the document database. refresh() then asks the hosting ViewOptionsActivity to update and
 * redraws, so this adapter needs that activity as its host.
 */
package com.app.copticreader;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.app.copticreader.ViewOption.Item;
import com.app.copticreader.tags.Language.Type;

import java.util.ArrayList;
import java.util.List;

public class ViewOptionsAdapter extends ListAdapter<ViewOption> implements CompoundButton.OnCheckedChangeListener
{
  public ViewOptionsAdapter(ListActivity oActivity, ListView oListView,
      List<ViewOption> oObjects)
  {
    super(oActivity, oListView, oObjects);
  }

  /**
   * The order of checks decides the control. An entry that is both multi-item and progress-based
   * gets only the expander, and external-activity entries get text with no control at all.
   */
  @Override
  protected void setListItem(ListItem<ViewOption> oListItem, int position)
  {
    ViewOption oOption = oListItem.getObject();
    oListItem.setText(oOption.getTitle(), oOption.getDescription());

    if (oOption.isCustomPopUp() 
        || oOption.hasMultipleOptions())
    {
      oListItem.showExpander();
    }
    else if (oOption.usesSeekBar())
    {
      oListItem.setProgress(oOption.getTitle(), oOption.getProgress(), oOption.getMaxProgress());
    }
    else if (!oOption.usesExternalActivity())
    {
      oListItem.setCheckbox(oOption.isChecked(), this);
    }
  }

  /**
   * Relies on the button's tag holding its ViewOption. The checked state is copied into the option
   * first, and then saved to user options only for the four ids listed. Other ids update the
   * option object alone.
   */
  public void onCheckedChanged(CompoundButton oSender, boolean bIsChecked)
  {
    ViewOption oOption = (ViewOption)oSender.getTag();
    oOption.setChecked(oSender.isChecked());

    String sId = oOption.getId(); 
    if (sId.equals(ViewOption.DISPLAY_COMMENTS))
    {
      Globals.Instance().getUserOptions().setDisplayComments(oOption.isChecked());
    }
    else if (sId.equals(ViewOption.DISPLAY_SILENT_PRAYERS))
    {
      Globals.Instance().getUserOptions().setDisplaySilentPrayers(oOption.isChecked());
    }
    else if (sId.equals(ViewOption.ENABLE_DEBUG_LOGGING))
    {
      Globals.Instance().getUserOptions().setDebugLoggingEnabled(oOption.isChecked());
    }
    else if (sId.equals(ViewOption.DISPLAY_NON_CUSTOMARY_PRAYERS))
    {
      Globals.Instance().getUserOptions().setDisplayNonCustomaryPrayers(oOption.isChecked());
    }
  }

  /**
   * Only the annual commemorations id maps to an activity class. Every other id yields null.
   */
  private Class<?> getExternalActivityClass(String sId)
  {
    if (sId.equals(ViewOption.ANNUAL_COMMEMORATIONS))
    {
      return CommemorationActivity.class;
    }
    else
    {
      return null;
    }
  }

  @Override
  public void onItemClick(AdapterView<?> oParent, View oView, int position, long id)
  {
    // The row view's tag is expected to hold its ListItem.
    ListItem<ViewOption> oListItem = (ListItem<ViewOption>)oView.getTag();
    ViewOption oOption = oListItem.getObject();

    // The day-transition entry is matched by id before any kind checks, so it never reaches the
    // checkbox toggle.
    if (oOption.getId().equals(ViewOption.DAY_TRANSITION_TIME))
    {
      showDayTransitionTimePopUp();
    }
    else if (oOption.hasMultipleOptions())
    {
      popUpOption(oOption);
    }
    else if (oOption.usesExternalActivity())
    {
      getActivity().startActivity(new Intent(getActivity(), getExternalActivityClass(oOption.getExternalActivityId())));
    }
    else if (!oOption.usesSeekBar())
    {
      oListItem.toggleChecked();
    }
  }

  /**
   * Opens a time picker preset to the saved day-transition time. It uses 24-hour view only when
   * the application language is Arabic. The positive "Done" button uses the dialog itself as its
   * click handler.
   */
  private void showDayTransitionTimePopUp()
  {
    final StringTable oStringTable = Globals.Instance().getStringTable();
    final TimePickerDialog oDialog = new TimePickerDialog(getActivity(),
        new TimePickerDialog.OnTimeSetListener()
        {          
          public void onTimeSet(TimePicker view, int hourOfDay, int minute)
          {
            // Only the hour is checked, from 13 to 19 inclusive, so 19:59 is saved while 12:45 or
            // 20:00 shows an error toast and keeps the old time.
            if (hourOfDay >= 13 && hourOfDay <= 19)
            {
              Globals.Instance().getUserOptions().setDayTransitionHour(hourOfDay);
              Globals.Instance().getUserOptions().setDayTransitionMinute(minute);                
            }
            else
            {
              Toast.makeText(
                  getActivity(),
                  oStringTable.getStringId("IDS_DAY_TRANSITION_TIME_ERROR"),
                  Toast.LENGTH_LONG).show();
            }
          }         
        }, 
        Globals.Instance().getUserOptions().getDayTransitionHour(),
        Globals.Instance().getUserOptions().getDayTransitionMinute(),
        Globals.Instance().getUserOptions().getApplicationLanguage() == Type.ARABIC);
    oDialog.setTitle(oStringTable.getStringId("IDS_SET_TIME"));
    oDialog.setButton(DialogInterface.BUTTON_POSITIVE, 
        oStringTable.getStringId("IDS_DONE"),
        oDialog);
    oDialog.show();
  }

  /**
   * The cast fails with a ClassCastException if the host activity is not a ViewOptionsActivity.
   */
  private void refresh()
  {
    ((ViewOptionsActivity)getActivity()).updateOptions();
    notifyDataSetChanged();
  }

  private void popUpOption(final ViewOption oViewOption)
  {
    // sNames and bNames are parallel to the option's items, holding the display name and checked
    // state of each.
    final ArrayList<Item> oOptions = oViewOption.getItems();
    int size = oOptions.size();
    String[] sNames = new String[size];
    boolean[] bNames = new boolean[size];
    StringTable oStringTable = Globals.Instance().getStringTable();
    for (int i = 0; i < size; i++)
    {
      // The first application language option is shown untranslated.
      if (oViewOption.getId().equals(ViewOption.APPLICATION_LANGUAGE)
          && i == 0)
      {
        sNames[i] = oOptions.get(i).getTitle();
      }
      else
      {
        sNames[i] = oStringTable.getString(oOptions.get(i).getTitle());
      }
      bNames[i] = oOptions.get(i).isChecked();
    }

    AlertDialog.Builder oDialog = new AlertDialog.Builder(getActivity());
    // Single-choice entries preselect the stored index and apply each pick at once. Other entries
    // show checkboxes and apply each toggle at once.
    oDialog.setTitle(oViewOption.getTitle());

    if (oViewOption.isSingleChoice())
    {
      oDialog.setSingleChoiceItems(sNames, oViewOption.getSelectedOption(),
          new DialogInterface.OnClickListener()
          {
            public void onClick(DialogInterface oDialog, int nWhich)
            {
              // Every branch acts by the picked index, whose meaning comes from the item order the
              // factory used. Every pick ends with refresh().
              String sOptionName = oViewOption.getId();
              if (sOptionName.equals(ViewOption.THEME))
              {
                Globals.Instance().getThemeManager().setTheme(oOptions.get(nWhich).getTitle());
              }
              else if (sOptionName.equals(ViewOption.PRESENTATION_MODE))
              {
                // Index 1 is "Slide Show". The theme is updated and the screen manager is rerun
                // because the mode affects both.
                Globals.Instance().getUserOptions().setSlideShowMode(nWhich == 1);
                Globals.Instance().getThemeManager().updateTheme();
                ScreenManager.manage(getActivity());
              }
              else if (sOptionName.equals(ViewOption.APPLICATION_LANGUAGE))
              {
                // Index 1 maps to Arabic and anything else to English. All documents are then
                // invalidated.
                Globals.Instance().getUserOptions().setApplicationLanguage(
                    nWhich == 1 ? Type.ARABIC : Type.ENGLISH);
                Globals.Instance().getDocumentDatabase().invalidateAllDocuments();
              }
              else if (sOptionName.equals(ViewOption.SCREEN_ORIENTATION))
              {
                int nOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                // Cases follow the factory's item order: Portrait, Landscape, Reverse Landscape.
                // Portrait is the default for any other index.
                switch (nWhich)
                {
                  case 0:
                    nOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                  case 1:
                    nOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                  case 2:
                    nOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                }
                Globals.Instance().getUserOptions().setScreenLockOrientation(nOrientation);
                ScreenManager.manage(getActivity());
                // The orientation change is applied through ScreenManager, and documents are
                // invalidated afterwards.
                Globals.Instance().getDocumentDatabase().invalidateAllDocuments();
              }
  
              refresh();
            }
          }
          );
    }
    else
    {
      oDialog.setMultiChoiceItems(sNames, bNames,
          new DialogInterface.OnMultiChoiceClickListener()
          {
            public void onClick(DialogInterface oDialog, int nWhich, boolean bIsChecked)
            {
              String sOptionName = oViewOption.getId();
              if (sOptionName.equals(ViewOption.DISPLAY_LANGUAGES))
              {
                // Item titles are the Language.Type names set by the factory, so fromLanguageName
                // turns the picked title back into a language.
                Globals.Instance().getUserOptions().setLanguageVisible(
                    Type.fromLanguageName(oOptions.get(nWhich).getTitle()), bIsChecked);
              }
              else if (sOptionName.equals(ViewOption.DISPLAY_ROLES))
              {
                // For roles, the item title is the role id itself.
                Globals.Instance().getUserOptions().setRoleVisible(
                    (oOptions.get(nWhich).getTitle()), bIsChecked);
              }

              refresh();
            }
          }
          );
    }

    oDialog.show();
  }
}
