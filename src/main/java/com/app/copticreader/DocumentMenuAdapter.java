package com.app.copticreader;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

/**
 * The rows of a menu shown in list style; a tap opens the submenu or document as its icon would.
 */
public class DocumentMenuAdapter extends ListAdapter<MenuItem> {

    public DocumentMenuAdapter(Activity oActivity, ListView oListView, List<MenuItem> oItems) {
        super(oActivity, oListView, oItems);
    }

    @Override
    protected void setListItem(ListItem<MenuItem> oListItem, int iPosition) {
        MenuItem oItem = oListItem.getObject();
        // The size 20 is in pixels and goes through the text scaler before it is applied.
        oListItem.setText(oItem.getViewText(), Globals.Instance().getTextScaler().scalePxToDp(20), false);
    }

    /**
     * This holds only inside a DocumentMenuActivity: any other host fails the cast with a
     * ClassCastException.
     */
    @Override
    public void onItemClick(AdapterView<?> oParent, View oView, int iPosition, long lId) {
        ((DocumentMenuActivity) getActivity()).navigate((MenuItem) getItem(iPosition));
    }
}
