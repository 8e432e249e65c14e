/*
 * Shows and handles the list of occasions to choose from. Each row displays a season's name, or
 * the string itself for the LIVE and SELECT_DATE entries, with the occasion's date as the second
 * line. Clicking LIVE or a season sets it as the occasion and closes the activity. Clicking
 * SELECT_DATE opens a date-time slider set to the evaluator's current Gregorian time; the chosen
 * date is applied and the activity closed through updateDate.
 */
package com.app.copticreader;

import android.app.ListActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.app.copticreader.datetimeslider.DateSlider;
import com.app.copticreader.datetimeslider.DateTimeSlider;

import java.util.Calendar;
import java.util.List;

public class OccasionListAdapter extends ListAdapter<String> {

    public OccasionListAdapter(ListActivity oActivity, ListView list, List<String> items) {
        super(oActivity, list, items);
    }

    @Override
    protected void setListItem(ListItem<String> oListItem, int position) {

        String s = oListItem.getObject();
        boolean isDateTime = s.equals(SeasonEvaluator.SELECT_DATE);

        // The two-argument setText looks up both strings in the string table, so the date fills
        // the small line.
        oListItem.setText(s.equals(SeasonEvaluator.LIVE) || isDateTime ? s : Globals.Instance().getSeasons().getById(s).getName(), Globals.Instance().getSeasonEvaluator().getDateOfOcassion(s));
        if (isDateTime)
            oListItem.showExpander();
    }

    private void updateDate(final CrDateTime crGregorian) {

        // The saved document position is requested before the date changes, as in onItemClick.
        Globals.Instance().setScrollToSavedDocumentPosition();
        Globals.Instance().getSeasonEvaluator().setGregorianDate(crGregorian);
        getActivity().finish();
    }

    private DateSlider.OnDateSetListener m_oDateSetListener = new DateSlider.OnDateSetListener() {

        public void onDateSet(DateSlider view, Calendar calendar) {
            updateDate(new CrDateTime(calendar));
        }
    };

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // The tag is the ListItem that its constructor stored on the row view.
        ListItem<String> oListItem = (ListItem<String>)view.getTag();
        String s = oListItem.getObject();

        if (s.equals(SeasonEvaluator.SELECT_DATE))
            showDateTimeDialog();
        else {
            Globals.Instance().setScrollToSavedDocumentPosition();
            Globals.Instance().getSeasonEvaluator().setOcassion(s);
            getActivity().finish();
        }
    }

    private void showDateTimeDialog() {

        // A Calendar in the app's locale is created and then moved to the evaluator's current
        // time, so the slider opens on the date now in use.
        Calendar calendar = Calendar.getInstance(CopticReader.Instance().getLocale());
        calendar.setTimeInMillis( Globals.Instance().getSeasonEvaluator().getActualGregorianTime().getMillis() );
        (new DateTimeSlider(getActivity(), m_oDateSetListener, calendar)).show();
    }

}
