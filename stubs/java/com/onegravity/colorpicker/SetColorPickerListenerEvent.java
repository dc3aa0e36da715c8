// Replacement for the colour-picker widget: keeps the listener set for each dialog id.
package com.onegravity.colorpicker;

import android.util.SparseArray;

public class SetColorPickerListenerEvent {
    private static final SparseArray<ColorPickerListener> listeners = new SparseArray<>();

    public static void setListener(int dialogId, ColorPickerListener listener) {
        listeners.put(dialogId, listener);
    }

    static ColorPickerListener getListener(int dialogId) {
        return listeners.get(dialogId);
    }
}
