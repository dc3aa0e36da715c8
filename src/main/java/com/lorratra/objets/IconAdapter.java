/*
 * Shows strings as icon glyphs in list and spinner rows by putting an icon font and a text size on
 * each row's TextView. The two adapter overrides let ArrayAdapter build or reuse the row, then
 * pass it to the static viewIcons, which other code can also call on any TextView. The font comes
 * from the adapter's type code and the size from its size field.
 */
package com.lorratra.objets;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorratra.remotemacrokeys.RemoteMacroKeys;

import java.util.List;

public class IconAdapter extends ArrayAdapter<String> {

    String type = "fa";
    /**
     * Text size in dip. Zero, the value when the four-argument constructor is used, or any
     * negative value makes viewIcons fall back to 24.
     */
    int size = 0;
    int res_layout;

    public IconAdapter(Context _context, int _resource, List<String> _items, String _type) {
        super(_context, _resource, _items);
        type = _type;
        res_layout = _resource;
    }

    public IconAdapter(Context _context, int _resource, List<String> _items, String _type, int _size) {
        super(_context, _resource, _items);
        type = _type;
        res_layout = _resource;
        size = _size;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast needs the resource layout's root to be a TextView. ArrayAdapter, built without
        // a text view id, also requires this.
        return viewIcons((TextView) super.getView(position, convertView, parent), type, size);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return viewIcons((TextView) super.getDropDownView(position, convertView, parent), type, size);
    }

    public static TextView viewIcons(TextView view, String type) {
        return viewIcons(view, type, 0);
    }

    public static TextView viewIcons(TextView view, String type, int size) {
        // A null type throws NullPointerException here. Any code not listed, for example an empty
        // string, gets the FontAwesome face as the default.
        switch (type) {
            case JsonVar.ic_type_fontawesome :
                view.setTypeface(RemoteMacroKeys.fontAwesome);
                break;
            case JsonVar.ic_type_material_icon :
                view.setTypeface(RemoteMacroKeys.materialIcons);
                break;
            case JsonVar.ic_type_whhg :
                view.setTypeface(RemoteMacroKeys.whhg);
                break;
            default:
                view.setTypeface(RemoteMacroKeys.fontAwesome);
                break;
        }

        // Example: size 18 gives 18 dip, while size 0 or -5 gives 24 dip.
        if (size > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        } else {
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        }

        return view;
    }
}
