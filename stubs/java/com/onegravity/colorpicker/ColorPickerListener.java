// Replacement for the colour-picker widget's listener: told the colour entered and the closing.
package com.onegravity.colorpicker;

public interface ColorPickerListener {
    void onColorChanged(int color);

    void onDialogClosing();
}
