package com.app.copticreader.fragment;

import android.app.ListFragment;
import android.widget.ListView;

import com.app.copticreader.Globals;
import com.app.copticreader.TableOfContentsAdapter;
import com.app.copticreader.tags.Language;
import com.app.copticreader.tags.Title;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The right menu of a document: a "Top" row, then the document's visible titles.
 */
public class TableOfContentsFragment extends ListFragment
{
	/**
	 * Rebuilds every row from the active document, which must be set. The fragment's list view
	 * must exist.
	 */
	public void update()
	{
		ArrayList<Title> oTitles = new ArrayList<Title>();
		// The top row stands for the start of the document.
		oTitles.add(new Title(0, new HashMap<Language.Type, String>()));
		oTitles.addAll(Globals.Instance().getActiveDocument().getTocSections());

		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		setListAdapter(new TableOfContentsAdapter(getActivity(), getListView(), oTitles));
	}

	/**
	 * Marks the row of the title at the reader's place; the page counts titles from 0, under the
	 * top row.
	 */
	public void setTocIndex(int iIndex)
	{
		// The offset of 1 skips the top row, so title 0 is row 1.
		getListView().setItemChecked(iIndex + 1, true);
		getListView().setSelection(iIndex + 1);
	}
}
