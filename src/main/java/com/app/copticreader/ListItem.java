/*
 * Binds one list row view to an item object and controls the visibility, text and styling of the
 * row's optional child widgets. The constructor finds each child by id, stores itself as the
 * view's tag and calls setDefaults. setDefaults hides every widget and resets texts, fonts and
 * colors, so a recycled row starts blank. Callers then show only the parts they need through
 * setText, setIcon, setOrdinal, setCheckbox, showExpander or setProgress. A widget missing from
 * the layout is null; setDefaults and setTextColor check for that, but setIcon, setOrdinal,
 * setCheckbox and showExpander use their widgets without a check.
 */
package com.app.copticreader;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * T is the type of item the row represents; getObject returns it, and setCheckbox puts it in the
 * checkbox tag so a checked-change listener can tell which item was toggled.
 */
public class ListItem <T> {

    private ImageView m_oIcon;
    private View m_oOrdinalBar;
    private TextView m_oOrdinal;
    private TextView m_oTextViewLarge;
    private TextView m_oTextViewSmall;
    private CheckBox m_oCheckBox;
    private ImageView m_oExpander;
    private View m_oView;
    private View m_oCheckImage;
    private T m_oObject;
    private RelativeLayout.LayoutParams m_oOriginalTextViewLargeLayoutParams;

    /**
     * Label that updateProgress places before the bracketed seek bar value; setDefaults resets it
     * to empty.
     */
    private String m_sOriginalSeekBarTitle;
    private SeekBar m_oSeekBar;

    /**
     * The view may be a recycled row that still carries an earlier ListItem as its tag; that old
     * tag is read before this object replaces it.
     */
    public ListItem(View view, T object) {

        m_oView = view;
        m_oIcon = (ImageView)view.findViewById(R.id.icon);
        m_oOrdinal = (TextView)view.findViewById(R.id.ordinal);
        m_oOrdinalBar = view.findViewById(R.id.ordinalBar);
        m_oTextViewLarge = (TextView)view.findViewById(R.id.text1);
        m_oTextViewSmall = (TextView)view.findViewById(R.id.text2);
        m_oCheckBox = (CheckBox)view.findViewById(R.id.checkbox);
        m_oExpander = (ImageView)view.findViewById(R.id.image);
        m_oCheckImage = view.findViewById(R.id.checkImage);
        m_oSeekBar = (SeekBar)view.findViewById(R.id.seekBar);

        m_oObject = object;

        // The large text's layout params are copied only when a small text exists, because setText
        // adds a centering rule to them; setDefaults restores a copy of them so the rule does not
        // carry over when the row is reused. A reused row keeps the params its first item saved.
        if (m_oTextViewSmall != null)
            m_oOriginalTextViewLargeLayoutParams = view.getTag() instanceof ListItem ? ((ListItem<?>)view.getTag()).m_oOriginalTextViewLargeLayoutParams
                : new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams)m_oTextViewLarge.getLayoutParams());

        // Must come after the layout params are read from the old tag. It also lets adapters
        // recover this ListItem from a clicked view.
        m_oView.setTag(this);

        // Runs last because it restores the large text's layout params saved just above.
        setDefaults();
    }

    private void setDefaults() {

        m_oTextViewLarge.setVisibility(View.GONE);
        m_oTextViewLarge.setText("");
        m_oTextViewLarge.setTypeface(CopticReader.Instance().getMenuTypeface());
        m_oTextViewLarge.setTextColor(0xFF2F4360);
        m_oTextViewLarge.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        if (m_oIcon != null)
            m_oIcon.setVisibility(View.GONE);

        if (m_oTextViewSmall != null) {

            // A fresh copy is set each time, so the centering rule that setText adds changes only
            // the copy and never the saved params.
            m_oTextViewLarge.setLayoutParams(new RelativeLayout.LayoutParams(m_oOriginalTextViewLargeLayoutParams));
            m_oTextViewSmall.setVisibility(View.GONE);
            m_oTextViewSmall.setText("");
            m_oTextViewSmall.setTypeface(CopticReader.Instance().getMenuTypeface());
            m_oTextViewSmall.setTextColor(0xFF4F4D48);
            m_oTextViewSmall.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }

        if (m_oCheckBox != null) {
            // The old item's listener is removed before setChecked(false), so resetting a reused
            // row does not report a change for the previous item.
            m_oCheckBox.setOnCheckedChangeListener(null);
            m_oCheckBox.setTag(null);
            m_oCheckBox.setChecked(false);
            m_oCheckBox.setVisibility(View.GONE);
        }
        if (m_oExpander != null)
            m_oExpander.setVisibility(View.GONE);
        if (m_oCheckImage != null)
            m_oCheckImage.setVisibility(View.GONE);
        if (m_oOrdinalBar != null)
            m_oOrdinalBar.setVisibility(View.GONE);
        if (m_oOrdinal != null) {
            m_oOrdinal.setVisibility(View.GONE);
            m_oOrdinal.setText("");
            m_oOrdinal.setTypeface(CopticReader.Instance().getMenuTypeface());
            m_oOrdinal.setTextColor(0xFF2F4360);
        }
        if (m_oSeekBar != null) {
            m_sOriginalSeekBarTitle = "";
            m_oSeekBar.setVisibility(View.GONE);
        }

    }

    public void setIcon(int resourceId) {
        m_oIcon.setImageResource(resourceId);
        m_oIcon.setVisibility(View.VISIBLE);
    }

    /**
     * For a title of "Size" and a value of 12, the large text becomes "Size [12]".
     */
    public void updateProgress(int value) {
        m_oTextViewLarge.setText(m_sOriginalSeekBarTitle + " [" + value + "]");
    }

    public void setProgress(String title, int progress, int maxProgress) {
        // The title is stored before updateProgress, which reads it to build the label.
        m_sOriginalSeekBarTitle = title;
        updateProgress(progress);
        m_oTextViewLarge.setVisibility(View.VISIBLE);
        m_oSeekBar.setMax(maxProgress);
        m_oSeekBar.setProgress(progress);
        m_oSeekBar.setVisibility(View.VISIBLE);
        // The label is refreshed on every change while dragging, but the text scaling option is
        // written only once, when the touch ends, with the final progress.
        m_oSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateProgress(progress);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Globals.Instance().getUserOptions().setTextScaling(seekBar.getProgress());
            }
        });
    }

    public void setTextColor(int color) {
        m_oTextViewLarge.setTextColor(color);
        if (m_oTextViewSmall != null)
            m_oTextViewSmall.setTextColor(color);
    }

    /**
     * Requires a layout that has both ordinal widgets and places the ordinal in a LinearLayout,
     * because its params are cast to LinearLayout.LayoutParams.
     */
    public void setOrdinal(int ordinal, float fontSize) {
        m_oOrdinal.setText(String.format("%s", ordinal));
        m_oOrdinal.setTextSize(fontSize);

        LinearLayout.LayoutParams oParams = (LinearLayout.LayoutParams)m_oOrdinal.getLayoutParams();
        // Fixed at 26 dp converted to pixels, so ordinals line up whatever font size they use.
        oParams.width = (int)Globals.Instance().getTextScaler().dpToPx(26);
        m_oOrdinal.setLayoutParams(oParams);
        // The parent is asked to lay out again so the new width takes effect.
        m_oOrdinal.getParent().requestLayout();

        m_oOrdinal.setVisibility(View.VISIBLE);
        m_oOrdinalBar.setVisibility(View.VISIBLE);
    }

    public void setLargeTextFont(Typeface typeface) {
        m_oTextViewLarge.setTypeface(typeface);
    }

    public void setSmallTextFont(Typeface typeface) {
        m_oTextViewSmall.setTypeface(typeface);
    }

    /**
     * Looks the text up in the string table, keeps the current font size and leaves the small line
     * empty, which centers the large text.
     */
    public void setText(String text) {
        setText(text, "", 0, true);
    }

    public void setText(String text, float fontSize) {
        setText(text, fontSize, true);
    }

    public void setText(String text, float fontSize, boolean shouldLookupText) {
        setText(text, "", fontSize, shouldLookupText);
    }

    public void setText(String text, String smallText) {
        setText(text, smallText, 0, true);
    }

    /**
     * A fontSize of 0 or less keeps the current size. With shouldLookupText, each string is a key
     * into the string table. A non-empty smallText needs a small text widget in the layout.
     */
    public void setText(String text, String smallText, float fontSize, boolean shouldLookupText) {

        if (fontSize > 0)
            m_oTextViewLarge.setTextSize(fontSize);
        m_oTextViewLarge.setText(shouldLookupText ? Globals.Instance().getStringTable().getString(text) : text);
        m_oTextViewLarge.setVisibility(View.VISIBLE);

        if (smallText.length() > 0) {
            if (fontSize > 0)
                m_oTextViewSmall.setTextSize(fontSize);
            m_oTextViewSmall.setText(shouldLookupText ? Globals.Instance().getStringTable().getString(smallText) : smallText);
            m_oTextViewSmall.setVisibility(View.VISIBLE);
        }
        else {
            // With no second line, the large text is centered vertically in the row. The rule goes
            // on the live params, and setDefaults discards it when the row is reused.
            if (m_oTextViewSmall != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)m_oTextViewLarge.getLayoutParams();
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                m_oTextViewLarge.setLayoutParams(layoutParams);
            }
        }
    }

    public void showExpander() {
        m_oCheckImage.setVisibility(View.VISIBLE);
        m_oExpander.setVisibility(View.VISIBLE);
    }

    public void toggleChecked() {
        // Flipping the state triggers the listener that setCheckbox installed, if any.
        m_oCheckBox.setChecked(!m_oCheckBox.isChecked());
    }

    public void setCheckbox(boolean chk, CompoundButton.OnCheckedChangeListener listener) {

        m_oCheckImage.setVisibility(View.VISIBLE);
        m_oCheckBox.setVisibility(View.VISIBLE);
        m_oCheckBox.setChecked(chk);
        m_oCheckBox.setTag(m_oObject);
        // The listener is attached last so that setChecked(chk) above does not fire it.
        m_oCheckBox.setOnCheckedChangeListener(listener);
    }

    public T getObject() {
        return m_oObject;
    }

}
