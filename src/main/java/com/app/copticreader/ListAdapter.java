/*
 * Forms the base of the app's list screens. A subclass fills one row in setListItem, while this
 * class supplies the count, the items and the row views over a caller-owned list. The constructor
 * also registers the adapter as the ListView's click listener.
 */
package com.app.copticreader;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * Shows a list of objects in a ListView, one row layout per object, and takes the list's clicks.
 * A row's views are reached through the ListItem that is the row's tag.
 */
public abstract class ListAdapter<T> extends BaseAdapter implements AdapterView.OnItemClickListener {

    private Activity m_oActivity;
    private List<T> m_oObjects;
    private int m_iLayoutId;

    public ListAdapter(Activity oActivity, ListView oListView, List<T> oObjects) {
        this(oActivity, oListView, oObjects, R.layout.listitem);
    }

    public ListAdapter(Activity oActivity, ListView oListView, List<T> oObjects, int iLayoutId) {
        m_oActivity = oActivity;
        m_oObjects = oObjects;
        m_iLayoutId = iLayoutId;
        // Setting the listener here replaces any listener set earlier on the same ListView. When
        // several adapters are built on one list, the last one constructed receives its clicks.
        oListView.setOnItemClickListener(this);
    }

    protected abstract void setListItem(ListItem<T> oListItem, int iPosition);

    public Activity getActivity() {
        return m_oActivity;
    }

    @Override
    public int getCount() {
        return m_oObjects.size();
    }

    @Override
    public Object getItem(int iPosition) {
        return m_oObjects.get(iPosition);
    }

    @Override
    public long getItemId(int iPosition) {
        // The row id is simply the position.
        return iPosition;
    }

    @Override
    public View getView(int iPosition, View oConvertView, ViewGroup oParent) {
        // A recycled row still shows its previous object. A fresh ListItem is wrapped around it on
        // every call, so setListItem must set every field the row shows.
        View oView = oConvertView != null ? oConvertView : m_oActivity.getLayoutInflater().inflate(m_iLayoutId, oParent, false);
        // The list is read live on each call, so the caller's changes to it show after
        // notifyDataSetChanged.
        setListItem(new ListItem<T>(oView, m_oObjects.get(iPosition)), iPosition);
        return oView;
    }
}
