/*
 * Builds a clickable button as a LinearLayout holding an icon TextView and a label TextView over
 * one shared GradientDrawable. The setters change either one of the two children or that drawable,
 * so colour, border and radius can be set in any order after construction. The JSON constructor
 * first runs the plain constructor, which creates the views, the drawable and the default left
 * icon, and then applies each key in turn. setIconPosition rebuilds the child order and the
 * orientation from a code of 1 to 4.
 */
package com.lorratra.objets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * Button styled from code: a background with border and corner radius, an icon glyph and a label.
 * Icon position codes: 1 left, 2 right, 3 top, 4 bottom of the label.
 */
public class ButtonFancy extends LinearLayout {

    private TextView txt_icon;
    private TextView txt_button;
    /**
     * The only background drawable; the colour, stroke and corner setters all change it in place,
     * so each setting keeps the others.
     */
    private GradientDrawable background = new GradientDrawable();
    /**
     * GradientDrawable.setStroke takes width and colour together, so both are kept here and either
     * setter can apply the pair again.
     */
    private int border_color = Color.WHITE;
    private int border_width = 0;

    public ButtonFancy(Context context) {
        super(context);
        // Converts 8 dp to pixels for the current screen, e.g. 16 px at density 2.0; the cast
        // drops any fraction.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        background.setColor(Color.DKGRAY);
        setBackground(background);

        txt_icon = IconAdapter.viewIcons(new TextView(context), "");
        txt_button = new TextView(context);
        txt_icon.setTextColor(Color.WHITE);
        txt_button.setTextColor(Color.WHITE);
        // Adds both children, icon left of label; before this call the layout is empty.
        setIconPosition(1);

        setClickable(true);
        setFocusable(true);
    }

    /**
     * Applies the keys of a "bt_fancy" entry; colours are strings for Color.parseColor.
     */
    public ButtonFancy(Context context, JSONObject jso) {
        // Must run first so the views and drawable exist before any key is applied.
        this(context);
        setText(jso.optString(JsonVar.name));
        setIconResource(jso.optString(JsonVar.icon));
        // Applies the icon type to the existing icon view after its text is set; the returned view
        // is not used.
        IconAdapter.viewIcons(txt_icon, jso.optString(JsonVar.ic_type));
        // An empty or missing colour leaves the default; a non-empty string that Color.parseColor
        // can't read throws IllegalArgumentException out of the constructor.
        if (!TextUtils.isEmpty(jso.optString(JsonVar.txt_color))) {
            setTextColor(Color.parseColor(jso.optString(JsonVar.txt_color)));
        }
        if (!TextUtils.isEmpty(jso.optString(JsonVar.color))) {
            setIconColor(Color.parseColor(jso.optString(JsonVar.color)));
        }
        if (!TextUtils.isEmpty(jso.optString(JsonVar.bg_color))) {
            setBackgroundColor(Color.parseColor(jso.optString(JsonVar.bg_color)));
        }
        if (!TextUtils.isEmpty(jso.optString(JsonVar.bd_color))) {
            setBorderColor(Color.parseColor(jso.optString(JsonVar.bd_color)));
        }
        // "l", "r", "t", "b" give the codes 1 to 4.
        int position = "lrtb".indexOf(jso.optString(JsonVar.ic_pos)) + 1;
        // A letter not in "lrtb" gives -1 + 1 = 0 and keeps the layout as it is; an empty ic_pos
        // finds index 0 and gives 1, left, the same as the default.
        if (position > 0) {
            setIconPosition(position);
        }
        // optInt gives 0 when the key is missing, so the stroke is always applied, with width 0
        // unless a width is given.
        setBorderWidth(jso.optInt(JsonVar.bd_width));
        setRadius(jso.optInt(JsonVar.bd_radius));
    }

    public void setText(CharSequence text) {
        txt_button.setText(text);
    }

    public void setTextColor(int color) {
        txt_button.setTextColor(color);
    }

    public void setIconResource(String icon) {
        txt_icon.setText(icon);
    }

    public void setIconColor(int color) {
        txt_icon.setTextColor(color);
    }

    public void setCustomIconFont(Typeface typeface) {
        txt_icon.setTypeface(typeface);
    }

    @Override
    public void setBackgroundColor(int color) {
        background.setColor(color);
    }

    public void setBorderColor(int color) {
        border_color = color;
        background.setStroke(border_width, border_color);
    }

    public void setBorderWidth(int width) {
        border_width = width;
        background.setStroke(border_width, border_color);
    }

    public void setRadius(int radius) {
        background.setCornerRadius(radius);
    }

    public void setIconPosition(int position) {
        // Codes 1 and 3 put the icon first, 3 and above stack vertically; e.g. 4 gives a vertical
        // label then icon, icon below. Any other code, such as 0 or 5, puts the label first.
        boolean icon_first = position == 1 || position == 3;
        setOrientation(position > 2 ? VERTICAL : HORIZONTAL);
        // Both children are added again below; without removing them first, addView would throw
        // for a view that already has a parent.
        removeAllViews();
        addView(icon_first ? txt_icon : txt_button);
        addView(icon_first ? txt_button : txt_icon);
    }
}
