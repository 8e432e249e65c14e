package com.app.copticreader.fragment;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.copticreader.CopticReader;
import com.app.copticreader.DocumentMenuActivity;
import com.app.copticreader.Globals;
import com.app.copticreader.ListAdapter;
import com.app.copticreader.ListItem;
import com.app.copticreader.OccasionListActivity;
import com.app.copticreader.R;
import com.app.copticreader.SeasonEvaluator;
import com.app.copticreader.SeparatedListAdapter;
import com.app.copticreader.TextScaler;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of menu options, optionally preceded by related links, above a season box that
 * displays the current season, occasion and dates.
 */
public class MenuListFragment extends ListFragment
{
/*  F i e l d s  */
	
	/** True once the season box has been initialized. */
	private boolean m_bSeasonBoxInitialized;
	
/*  C l a s s - s p e c i f i c  */
	
	/**
	 * This class represents an item in a menu list. It has methods for
	 * obtaining the title of the menu item and for running its associated
	 * code.
	 */
	public static class MenuListItem
	{
	/*  F i e l d s  */
		
		/** Menu item's title */
		private String m_sTitle;
		/** Resource id of icon */
		private int m_iIconResource;
		/** Runnable object used to run this menu item */
		private Runnable m_oRunnable;
		
	/*  P u b l i c  */	
		
		/**
		 * Constructor
		 * @param sTitle
		 * @param iIconResource
		 * @param oRunnable
		 */
		public MenuListItem
			(
			String		sTitle,
			int			iIconResource,
			Runnable	oRunnable
			)
		{
			// Set title
			m_sTitle = Globals.Instance().getStringTable().getString(sTitle);
			// Set icon resource
			m_iIconResource = iIconResource;
			// The title passed in is a string-table key, resolved once here; the Runnable is not
			// checked, so run() requires a non-null one.
			m_oRunnable = oRunnable;
		}
	
		/**
		 * Called when the menu item is clicked, tapped, etc.
		 */
		public void run()
		{
			m_oRunnable.run();
		}
		
		/**
		 * @return	the id of the item's icon resource
		 */
		public int getIconResource()
		{
			return m_iIconResource;
		}
		
		/**
		 * @return	the item's title
		 */
		public String getTitle()
		{
			return m_sTitle;
		}
	}
	
	/**
	 * This class adapts an ArrayList of menu items for use with a ListView. It
	 * provides the methods necessary for preparing each item for
	 * display.
	 */
	public class MenuListAdapter
		extends ListAdapter<MenuListItem>
	{
	/*  P u b l i c  */
		
		/**
		 * Constructor.
		 * @param activity	the activity that will display the list
		 * @param listView	the ListView containing the document list
		 * @param options	the ArrayList containing the Options menu items
		 */
		public MenuListAdapter
			(
			Activity			activity,
			ListView			listView,
			List<MenuListItem>	options
			)
		{
			super(activity, listView, options, R.layout.fragment_listitem);
		}
		
		/**
		 * Called when the underlying menu item is clicked, tapped, etc.
		 * @param parent The AdapterView where the click happened.
		* @param view The item within the AdapterView that was clicked.
		* @param position The position of the view in the adapter.
		* @param id The row id of the item that was clicked.
		*/
		@Override
		public void	onItemClick
			(
			AdapterView<?>	parent,
			View			view,
			int				position,
			long			id)
		{
			// The row view's tag is expected to hold the ListItem set up by ListAdapter; the click
			// runs the wrapped MenuListItem's Runnable.
			ListItem<MenuListItem> listItem = (ListItem<MenuListItem>) view.getTag();
			listItem.getObject().run();
		}

		/**
		 * Load data into the listItem.
		 * @param listItem	the item to be loaded
		 * @param position	indicates the position of the adapter view to which
		 * 					the item belongs
		 */
		@Override
		protected void setListItem
			(
			ListItem<MenuListItem>	listItem,
			int						position
			)
		{
			// An icon resource of zero or less means no icon is set for this row.
			MenuListItem item = listItem.getObject();
			// If there's an icon
			if (item.getIconResource() > 0)
			{
				// Set the icon
				listItem.setIcon(item.getIconResource());
			}
			// The title size is derived from a base of 20 through the shared TextScaler, so every
			// menu row uses the same scaled size.
			listItem.setText(item.getTitle(),
								Globals.Instance().getTextScaler().scalePxToDp(20));
		}
	}
	
/*  P u b l i c  */
	
	/**
	 * Called when the fragment is no longer in use. This is called after onStop
	 * and before onDetach().
	 */
	@Override
	public void onDestroy ()
	{
	 	// Disassociate adapter from list
		this.setListAdapter(null);
		// The adapter is released before the superclass teardown so the list no longer refers to
		// the section adapters.
		super.onDestroy();
	}
	
	/**
	 * @see android.app.Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
	 */
	@Override
	public View onCreateView
		(
		LayoutInflater	inflater,
		ViewGroup		container,
		Bundle			savedInstanceState
		)
	{
		// Resetting the flag on every view creation makes updateSeasonBox redo the one-time setup
		// against the newly inflated views.
		m_bSeasonBoxInitialized = false;
		View view = inflater.inflate(R.layout.listview_fragment, null);
  		return view;
	}

	/**
	 * Searches the menu items looking for a separator (a null item) in the
	 * list of related documents. If a separator is present, it is removed and
	 * its index is returned.
	 * @param relatedItems ArrayList of related links
	 * @return	the index of the separator (adjusted to the last item if the
	 * 			separator was at the end) or -1 if there was no separator
	 */
	private int processRelatedLinksMenuItems
		(
		ArrayList<MenuListItem>	relatedItems
		)
	{
		// Initialize
		int index = 0;
		// Returning right after remove() avoids continuing the for-each over a list that has just
		// been modified, which would throw. Only the first null is removed; any later null stays
		// in the list.
		for (MenuListItem item : relatedItems)
		{
			// If item is a separator
			if (item == null)
			{
				// Remove the separator
				relatedItems.remove(index);
				// Adjust the index, if appropriate
				if (index >= relatedItems.size())
				{
					// When the null was the last element, the removal leaves index equal to the
					// new size, so it is stepped back to the last remaining item; e.g. [a, b,
					// null] becomes [a, b] and the result is 1. An empty result after removal
					// yields -1.
					index--;
				}
				// Return the index at which the separator was found
				return	index;
			}
			index++;
		}
		return -1;
	}
	
	/**
	 * Updates the options menu with a section of related links, if any, and a
	 * section of the supplied options. Passing null for the related items
	 * omits the related links section.
	 * @param optionsList	list of options
	 * @param relatedItems	list of related document items
	 */
	public void update
		(
		ArrayList<MenuListItem> optionsList,
		ArrayList<MenuListItem> relatedItems
		)
	{
		// Create a separated list adapter
		SeparatedListAdapter adapter = new SeparatedListAdapter(getActivity(), 22);
		// Initialize the location of the separator
		int separatorIndex = -1;
		// If the list of related documents is not null
		if (relatedItems != null)
		{
			// Process the related documents list
			separatorIndex = processRelatedLinksMenuItems(relatedItems);
			// If related items contains anything
			if (!relatedItems.isEmpty())
			{
				// Add to the sections adapter
				adapter.addSection
					(
					"Related Links",
					new MenuListAdapter
						(
						getActivity(),
						getListView(),
						relatedItems
						)
					);
			}
		}
		// Add to the sections adapter
		adapter.addSection
			(
			"Options",
			new MenuListAdapter
				(
				getActivity(),
				getListView(),
				optionsList
				)
			);
        // Update the list with the sections adapter
		setListAdapter(adapter);
		// If the separator was found
		if (separatorIndex > -1)
		{
			// Initialize the menu to the separator
			getListView().setSelection(separatorIndex);
		}
	}

	/**
	 * Update the season box for the current document.
	 * @param encryptedBitmap	encrypted resource for the icon bitmap
	 * @param showDocumentTitle	true if the document title should be shown
	 */
  	public void updateSeasonBox
  		(
  		String	encryptedBitmap,
  		boolean	showDocumentTitle
  		)
  	{
  		// Designate the icon
  		ImageView icon =
  			(ImageView)getActivity().findViewById(R.id.fragment_icon_top_menu);
  		TextView seasonTitle =
  			(TextView)getActivity().findViewById(R.id.fragment_season_title);
  		TextView documentTitle =
  			(TextView)getActivity().findViewById(R.id.fragment_document_title);
  		TextView seasonOccasion =
  			(TextView)getActivity().findViewById(R.id.fragment_season_occasion);
  		TextView seasonCopticDate =
	  		(TextView)getActivity().findViewById(R.id.fragment_season_coptic_date);
  		TextView seasonGregorianDate =
  			(TextView)getActivity().findViewById(R.id.fragment_season_gregorian_date);
  		
  		// Set titlebar typeface
  		Typeface tf = CopticReader.Instance().getMenuTypeface();
  		// Typefaces are reapplied on every call, unlike the scaling inside the first-time block.
  		seasonTitle.setTypeface(tf);
  		documentTitle.setTypeface(tf);
  		seasonOccasion.setTypeface(tf);
  		seasonCopticDate.setTypeface(tf);
  		seasonGregorianDate.setTypeface(tf);
  		
  		// First time initialization
  		if (!m_bSeasonBoxInitialized)
  		{
  			// Visibility, scaling and the click listener are applied only on the first call; later
  			// calls do not change whether the icon or document title is shown, even if the
  			// arguments differ.
  			m_bSeasonBoxInitialized = true;
  			// Scale the season box elements as appropriate
  	  		TextScaler textScaler = Globals.Instance().getTextScaler();
  			// If there's a bitmap
  			if (encryptedBitmap != null)
  			{
	  			// Set the bitmap
	  			CopticReader.Instance().setEncryptedBitmap(icon, encryptedBitmap);
  			}
  			else
  			{
  				// Hide the icon
  				icon.setVisibility(View.GONE);
  				// Hide the filler
  				getActivity().findViewById(R.id.filler).setVisibility(View.GONE);
  			}
  			// Scale the text views
	  		textScaler.scale(seasonTitle);
	  		// If the title should be shown
	  		if (showDocumentTitle)
	  		{
	  			// Scale the title
	  			textScaler.scale(documentTitle);
	  		}
	  		else
	  		{
	  			// Hide the title
	  			documentTitle.setVisibility(View.GONE);
	  		}
	  		textScaler.scale(seasonOccasion);
	  		textScaler.scale(seasonCopticDate);
	  		textScaler.scale(seasonGregorianDate);

	  		// Get season bar view
			View seasonBar = getActivity().findViewById(R.id.fragment_season_bar);
			// Set click handler to start the OccasionListActivity
			seasonBar.setOnClickListener
				(
				new View.OnClickListener()
				{
		    		// Tapping anywhere on the season bar opens the occasion list.
		    		@Override
		    		public void 	onClick
		    			(
		    			View v
		    			)
					{
		    			startActivity
		    				(
		    				new Intent
		    					(
		    					getActivity(),
		    					OccasionListActivity.class
		    					)
		    				);
					}
				}
				);
			// Display the season bar
			seasonBar.setVisibility(View.VISIBLE);
  		}
  		// Get season evaluator
  		SeasonEvaluator seasonEvaluator =
  			Globals.Instance().getSeasonEvaluator();
		// Get current mode
		boolean isLive = seasonEvaluator.isLive();
		// Set season title based on live mode or user selected mode
		seasonTitle.setText
			(
			Globals.Instance().getStringTable().getStringId
				(
				isLive ? "IDS_LIVE_MODE" : "IDS_SELECTED_SEASON"
				)
			);
		// Underlining is reapplied after each setText because the title text is replaced each
		// time.
		DocumentMenuActivity.underlineText(seasonTitle);
		// Instantiate string builders for occasion, today label and date label
		StringBuilder occasionBuilder	= new StringBuilder();
		// getDateAsString fills the three builders in place; they must be empty before the call so
		// earlier text is not appended to.
		StringBuilder todayBuilder		= new StringBuilder();
		StringBuilder dateBuilder = new StringBuilder();
		// Get occasion and date strings
		seasonEvaluator.getDateAsString
			(
			occasionBuilder,
   			todayBuilder,
   			dateBuilder
   			);
		// If the title should be displayed
		if (showDocumentTitle)
		{
			// Set the document title
			documentTitle.setText
				(
				Globals.Instance().getStringTable().getString
					(
					Globals.Instance().getActiveDocument().getTitle()
					)
				);
		}
		// Set the occasion
		seasonOccasion.setText(occasionBuilder);
  		// Set the date
  		seasonCopticDate.setText(todayBuilder);
  		// Setting text on every call keeps the season box current even after the one-time setup
  		// has run.
  		seasonGregorianDate.setText(dateBuilder);
  	}
}
