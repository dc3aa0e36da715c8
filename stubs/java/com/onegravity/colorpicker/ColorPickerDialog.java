// Replacement for the colour-picker widget: a dialog where the user enters a colour (#RRGGBB,
// #AARRGGBB or a colour name); OK hands it to the listener set for this dialog's id.
package com.onegravity.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.EditText;

public class ColorPickerDialog {
    private static int next_id = 0;

    private final Context context;
    private final int initial_color;
    private final boolean alpha;

    public ColorPickerDialog(Context context, int initialColor, boolean alphaSlider) {
        this.context = context;
        this.initial_color = initialColor;
        this.alpha = alphaSlider;
    }

    /**
     * Shows the dialog and returns its id, under which the caller then sets the listener.
     */
    public int show() {
        final int id = ++next_id;
        final EditText input = new EditText(context);
        input.setText(alpha ? String.format("#%08X", initial_color)
                            : String.format("#%06X", initial_color & 0xFFFFFF));
        new AlertDialog.Builder(context)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ColorPickerListener listener = SetColorPickerListenerEvent.getListener(id);
                        try {
                            int color = Color.parseColor(input.getText().toString().trim());
                            if (listener != null) listener.onColorChanged(color);
                        } catch (IllegalArgumentException e) {
                            // Not a colour: nothing is changed.
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ColorPickerListener listener = SetColorPickerListenerEvent.getListener(id);
                        if (listener != null) listener.onDialogClosing();
                    }
                })
                .show();
        return id;
    }
}
