/*
 * Builds a square, clickable button view whose look comes from a layout resource chosen by a color
 * name, and which shows an icon string and a text label. Each constructor first fills the text,
 * icon, color and icon-type fields, either from XML attributes through readAttributes or from a
 * JSON object, and then calls init. Init reads those fields once to inflate, size and fill the
 * child layout. Only the JSON constructor keeps its object, which getJSONdata hands back.
 */
package com.lorratra.objets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorratra.remotemacrokeys.R;

import org.json.JSONObject;

public class ButtonSquareIcon extends LinearLayout {

    private LinearLayout layout;

    private TextView txt_icon;
    private TextView txt_button;

    private String text = "";
    private String icon = "";
    private String color;
    private String icon_type = "";

    private JSONObject jso_button;

    public ButtonSquareIcon(Context context) {
        super(context);
        init(context);
    }

    public ButtonSquareIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        init(context);
    }

    public ButtonSquareIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        init(context);
    }

    /**
     * optString returns a default instead of throwing when a key is absent, and this is the only
     * path that sets icon_type.
     */
    public ButtonSquareIcon(Context context, JSONObject jso) {
        super(context);
        this.jso_button = jso;

        // read parameters
        this.color = jso_button.optString("color");
        this.text = jso_button.optString("name");
        this.icon = jso_button.optString("icon");
        this.icon_type = jso_button.optString("ic_type");

        init(context);
    }

    /**
     * Must run after the fields are set, because it reads them only once, so later changes to the
     * fields do not update the view.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // select the right layout
        if( color == null )
            color = "black";

        // For example, color "red" looks up a layout named "bt_red", and getIdentifier returns 0
        // when no such resource exists.
        int resID = this.getResources().getIdentifier("bt_" + color, "layout", context.getPackageName());

        if( resID == 0 )
            resID = R.layout.bt_black;

        layout = (LinearLayout) inflater.inflate(resID, null);

        // calculate size in px
        int dp_size = 60;
        int dp_margin = 2;

        // For example, 60 dp on a screen with density 2.0 gives 120 px, and the cast truncates any
        // fraction.
        int sizeInPixel = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp_size, context.getResources().getDisplayMetrics());
        int marginInPixel = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp_margin, context.getResources().getDisplayMetrics());

        LayoutParams params = new LayoutParams(sizeInPixel, sizeInPixel);
        params.setMargins(marginInPixel, marginInPixel, marginInPixel, marginInPixel);
        layout.setLayoutParams(params);

        // set the icon
        txt_icon = layout.findViewById(R.id.iconTxt);
        // In the XML path getString returns null when the attribute is absent, so these checks
        // skip unset values.
        if (icon != null) {
            IconAdapter.viewIcons(txt_icon, icon_type);
            txt_icon.setText(icon);
        }

        // set the text element
        txt_button = layout.findViewById(R.id.btTxt);
        if (text != null) {
            txt_button.setText(text);
        }

        setClickable(true);
        setFocusable(true);

        addView(layout);
    }

    /**
     * Must run before init, and it reads no icon type, so icon_type stays empty.
     */
    public void readAttributes(Context context, AttributeSet attributeSet) {

        TypedArray attributes = context.obtainStyledAttributes(attributeSet, R.styleable.ButtonSquareIcon);

        // read parameters
        text = attributes.getString(R.styleable.ButtonSquareIcon_bt_text);
        icon = attributes.getString(R.styleable.ButtonSquareIcon_bt_icon);
        color = attributes.getString(R.styleable.ButtonSquareIcon_bt_color);

        // The TypedArray must not be used after recycle.
        attributes.recycle();
    }

    /**
     * Returns null for views built from XML or with the context-only constructor.
     */
    public JSONObject getJSONdata() {
        return jso_button;
    }
}
