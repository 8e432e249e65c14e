/*
 * Flattens its sections into one run of positions, where each section gives a header row followed
 * by its adapter's rows. locate maps a flat position to a section and a row within it, and
 * getItem, getItemViewType, isEnabled and getView all go through it. View type 0 is the header,
 * and each section then takes a consecutive block of types after it.
 */
package com.app.copticreader;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Joins several adapters in one list, each below a header row. Header rows take no clicks.
 */
public class SeparatedListAdapter extends BaseAdapter {

    private static final int k_iHeaderViewType = 0;

    private Context m_oContext;
    private int m_iHeaderTextSize;
    private ArrayList<String> m_oHeaders = new ArrayList<String>();
    private ArrayList<Adapter> m_oSections = new ArrayList<Adapter>();

    public SeparatedListAdapter(Context oContext, int iHeaderTextSize) {
        m_oContext = oContext;
        m_iHeaderTextSize = iHeaderTextSize;
    }

    public void addSection(String sHeader, Adapter oAdapter) {
        m_oHeaders.add(sHeader);
        m_oSections.add(oAdapter);
    }

    @Override
    public int getCount() {
        int iCount = 0;
        for (Adapter oAdapter : m_oSections)
            iCount += oAdapter.getCount() + 1;
        return iCount;
    }

    /**
     * The section of a position and the position within it; -1 within it is the header.
     */
    private int[] locate(int iPosition) {
        for (int iSection = 0; iSection < m_oSections.size(); iSection++) {
            int iSize = m_oSections.get(iSection).getCount() + 1;
            // With section sizes 4 and 3 (headers included), position 5 is not below 4, so it
            // drops to 1. That is below 3, so the result is {1, 0}, the first row of the second
            // section. Position 4 gives {1, -1}, the second header.
            if (iPosition < iSize)
                return new int[] {iSection, iPosition - 1};
            iPosition -= iSize;
        }
        throw new CrException("No row at position " + iPosition);
    }

    @Override
    public Object getItem(int iPosition) {
        int[] aiLocation = locate(iPosition);
        return aiLocation[1] < 0 ? m_oHeaders.get(aiLocation[0]) : m_oSections.get(aiLocation[0]).getItem(aiLocation[1]);
    }

    @Override
    public long getItemId(int iPosition) {
        return iPosition;
    }

    @Override
    public int getViewTypeCount() {
        // The count starts at 1 for the header type, which the ListView needs to keep recycled
        // header views apart from row views.
        int iCount = 1;
        for (Adapter oAdapter : m_oSections)
            iCount += oAdapter.getViewTypeCount();
        return iCount;
    }

    @Override
    public int getItemViewType(int iPosition) {
        int[] aiLocation = locate(iPosition);
        if (aiLocation[1] < 0)
            return k_iHeaderViewType;

        // Section types are shifted past the header and all earlier sections. With two sections of
        // one type each, headers are 0, rows of section 0 are 1 and rows of section 1 are 2.
        int iType = 1;
        for (int i = 0; i < aiLocation[0]; i++)
            iType += m_oSections.get(i).getViewTypeCount();
        return iType + m_oSections.get(aiLocation[0]).getItemViewType(aiLocation[1]);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int iPosition) {
        // Headers are disabled. Because areAllItemsEnabled returns false, the ListView asks this
        // for every row.
        return locate(iPosition)[1] >= 0;
    }

    @Override
    public View getView(int iPosition, View oConvertView, ViewGroup oParent) {
        int[] aiLocation = locate(iPosition);
        if (aiLocation[1] >= 0)
            return m_oSections.get(aiLocation[0]).getView(aiLocation[1], oConvertView, oParent);

        // A convert view offered for a header is a recycled header TextView, and it is restyled in
        // full because it may come from another section.
        TextView oHeader = oConvertView instanceof TextView ? (TextView) oConvertView : new TextView(m_oContext);
        // Section headers are English names, translated through the string table each time they
        // are shown.
        oHeader.setText(Globals.Instance().getStringTable().getString(m_oHeaders.get(aiLocation[0])));
        oHeader.setTypeface(CopticReader.Instance().getMenuTypeface());
        oHeader.setTextSize(Globals.Instance().getTextScaler().scalePxToDp(m_iHeaderTextSize));
        oHeader.setTextColor(0xFFFFFFFF);
        oHeader.setBackgroundColor(0xFF2F4360);
        return oHeader;
    }
}
