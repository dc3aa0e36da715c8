/*
 * Fills a menu list in which each row shows a label and an icon glyph drawn with a given typeface.
 * The label array sets the row count through ArrayAdapter. The icon array is read at the same
 * position, so it needs at least as many entries. The mode flag chooses the black row layout.
 */
package com.lorratra.remotemacrokeys;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class MenuAdapter extends ArrayAdapter<String> {
    private Typeface fontAwesomeType;
    private String[] TextValue;
    private String[] IconValue;
    Context context;
	/**
	 * Stays false with the four-argument constructor, so those rows use the plain list_menu
	 * layout.
	 */
	Boolean mode = false;

    public MenuAdapter(Typeface typeface, Context context, String[] TextValue, String[] IconValue) {
		super(context, R.layout.list_menu, TextValue);
		this.context = context;
		this.TextValue = TextValue;
		this.IconValue = IconValue;
        this.fontAwesomeType = typeface;
	}

	public MenuAdapter(Typeface typeface, Context context, String[] textValue, String[] iconValue, Boolean mode) {
		super(context, R.layout.list_menu, textValue);
        this.context = context;
        this.TextValue = textValue;
        this.IconValue = iconValue;
        this.fontAwesomeType = typeface;
		this.mode = mode;
    }

	/**
	 * A new row is inflated on every call; convertView is never reused.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View rowView;

		if(mode){
			rowView = inflater.inflate(R.layout.list_menu_black, parent, false);
		}else{
			rowView = inflater.inflate(R.layout.list_menu, parent, false);
		}

		TextView text = rowView.findViewById(R.id.menuName);
        text.setText(TextValue[position]);

        TextView fontIcon = rowView.findViewById(R.id.menuIcon);
        // Only the icon view gets the passed typeface; the label keeps the font from the layout.
        fontIcon.setTypeface(fontAwesomeType);
        fontIcon.setText(IconValue[position]);
		return rowView;
	}
}
