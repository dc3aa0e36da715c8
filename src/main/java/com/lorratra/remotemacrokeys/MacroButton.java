/*
 * A Button that carries an action string and a mode string next to its label, all set once in the
 * constructor.
 */
package com.lorratra.remotemacrokeys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Button;

@SuppressLint("ViewConstructor")
public class MacroButton extends Button {
	public String action;
	public String mode;
	public MacroButton(Context context, String c_action, String c_mode, String c_text) {
		super(context);
		setText(c_text);
		action = c_action;
		mode = c_mode;
	}
}
