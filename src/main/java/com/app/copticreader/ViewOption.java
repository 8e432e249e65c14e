/*
 * Describes one entry of a settings view, whose kind is fixed by the constructor used. The kinds
 * are a list of checkable items (single-choice when a selected index is given), a seek bar with
 * progress and maximum, a link to an external activity id, a custom pop-up, or one wrapped item.
 * Callers use hasMultipleOptions, usesSeekBar, usesExternalActivity and isCustomPopUp to tell the
 * kinds apart. For a plain single item, the title, id and description come from that item. The
 * public string constants hold fixed option names.
 */
package com.app.copticreader;

import java.util.ArrayList;

public class ViewOption
{
	/**
	 * Holds a title, a description and a checked flag; the one-argument constructor gives an empty
	 * description and an unchecked state.
	 */
	public static class Item // Option item
	{
			private String m_sTitle;
			private String m_sDescription;
			private boolean m_bChecked;

			public Item(String title)
			{
				m_sDescription = "";
				m_bChecked     = false;
				m_sTitle       = title;
			}


			public Item(String title, String description, boolean isChecked)
			{
				m_sTitle       = title;
				m_sDescription = description;
				m_bChecked     = isChecked;
			}


			public String getTitle()
			{
				return m_sTitle;
			}


			public String getDescription()
			{
				return m_sDescription;
			}


			public void setChecked(boolean isChecked)
			{
				m_bChecked = isChecked;
			}


			public boolean isChecked()
			{
				return m_bChecked;
			}
	}; // Option item


	public static final String DAY_TRANSITION_TIME           = "Set Day Transition Time";
	public static final String DISPLAY_COMMENTS              = "Display Comments";
	public static final String DISPLAY_NON_CUSTOMARY_PRAYERS = "Display Non-Customary Prayers";
	public static final String DISPLAY_SILENT_PRAYERS        = "Display Silent Prayers";
	public static final String PRESENTATION_MODE             = "Presentation Mode";
	public static final String SCREEN_ORIENTATION             = "Screen Orientation";
	public static final String THEME                         = "Document Theme";

	public static final String APPLICATION_LANGUAGE          = "Application Language";
	public static final String DISPLAY_LANGUAGES             = "Display Languages";
	public static final String DISPLAY_ROLES                 = "Display Roles";
	public static final String ANNUAL_COMMEMORATIONS         = "Annual Commemorations";

	public static final String TEXT_SIZE                     = "Text Size";

	public static final String ENABLE_DEBUG_LOGGING          = "Enable Debug Logging";

	private int                   m_iMaxProgress   = 0;
	private String                m_sDescription;
	private String                m_sId;
	private int                   m_iProgress;
	/**
	 * Values of 0 or above make isSingleChoice true.
	 */
	private int                   m_iSelectedOption= -1; // No single choice selected option by default.
	private boolean               m_bCustomPopUp   = false; // Use custom pop-up in case of items tap.
	private String                m_sTitle;
	private String                m_sExternalActivityId; // Null unless an external activity is used.
	/**
	 * Stays empty for the seek bar, external activity and custom pop-up constructors.
	 */
	private ArrayList<Item>       m_oOptions = new ArrayList<Item>(); // Included item options (if they exist).


	/**
	 * addAll copies the item references, so later changes to the passed list do not alter this
	 * option's list, though the Item objects are shared.
	 */
	public ViewOption(String id, String title, String description, ArrayList<Item> options)
	{
		m_sId          = id;
		m_sTitle       = title;
		m_sDescription = description;

		m_oOptions.addAll( options );
	}


	/**
	 * Any negative iSelected leaves the option not single-choice.
	 */
	public ViewOption(String id, String title, String description, ArrayList<Item> options, int iSelected)
	{
		this( id, title, description, options );

		m_iSelectedOption = iSelected;
	}


	/**
	 * An iMaxProgress of 0 makes usesSeekBar false.
	 */
	public ViewOption(String id, String title, String description, int iProgress, int iMaxProgress)
	{
		m_sId            = id;
		m_sTitle         = title;
		m_sDescription   = description;
		m_iProgress      = iProgress;
		m_iMaxProgress   = iMaxProgress;
	}


	public ViewOption(String id, String title, String description, String activityId)
	{
		m_sId                 = id;
		m_sTitle              = title;
		m_sDescription        = description;
		m_sExternalActivityId = activityId;
	}


	/**
	 * The only constructor that sets the custom pop-up flag.
	 */
	public ViewOption(String id, String title, String description)
	{
		m_sId          = id;
		m_sTitle       = title;
		m_sDescription = description;
		m_bCustomPopUp = true;
	}


	/**
	 * Id, title and description stay null; their getters read the item instead, and the id becomes
	 * the item's title.
	 */
	public ViewOption(Item item)
	{
		m_oOptions.add( item );
	}


	/**
	 * When false, getters read item 0, so at least one item must exist; e.g. a list constructor
	 * given an empty list with no other flag throws on get(0).
	 */
	private boolean isTitleAndDescriptionValid()
	{
		// Own title and description are used for every kind of option except a plain single item.
		return m_bCustomPopUp || hasMultipleOptions() || usesExternalActivity() || usesSeekBar();
	}


	public String getTitle(){
		return isTitleAndDescriptionValid() ? m_sTitle : m_oOptions.get( 0 ).getTitle();
	}


	public String getId(){
		return isTitleAndDescriptionValid() ? m_sId : m_oOptions.get( 0 ).getTitle();
	}


	public String getDescription()
	{
		return isTitleAndDescriptionValid() ? m_sDescription : m_oOptions.get( 0 ).getDescription();
	}


	/**
	 * Multi-item options report false. Otherwise item 0 is read, so kinds with no items, such as a
	 * seek bar, throw here.
	 */
	public boolean isChecked()
	{
		return hasMultipleOptions() ? false : m_oOptions.get( 0 ).isChecked();
	}


	/**
	 * Ignored for multi-item options.
	 */
	public void setChecked(boolean isChecked)
	{
		if( !hasMultipleOptions() )
			m_oOptions.get( 0 ).setChecked( isChecked );
	}


	public boolean hasMultipleOptions()
	{
		return m_oOptions.size() > 1;
	}


	public String getExternalActivityId()
	{
		return m_sExternalActivityId;
	}


	/**
	 * Returns the live internal list, so changes made through it alter this option.
	 */
	public ArrayList<ViewOption.Item> getItems(){
		return m_oOptions;
	}


	public int getMaxProgress(){
		return m_iMaxProgress;
	}


	public int getProgress(){
		return m_iProgress;
	}


	public int getSelectedOption(){
		return m_iSelectedOption;
	}


	public boolean isCustomPopUp(){
		return m_bCustomPopUp;
	}


	public boolean isSingleChoice()
	{
		return m_iSelectedOption >= 0;
	}


	public boolean usesExternalActivity()
	{
		return m_sExternalActivityId != null;
	}


	public boolean usesSeekBar()
	{
		return m_iMaxProgress != 0;
	}
};
