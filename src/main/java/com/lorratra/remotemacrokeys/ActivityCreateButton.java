/*
 * Screen that shows the dialog_create_macro layout and publishes itself through a static field.
 */
package com.lorratra.remotemacrokeys;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class ActivityCreateButton extends AppCompatActivity {

    /**
     * Set in onCreate and never cleared in this class.
     */
    public static ActivityCreateButton instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this; // Global Var
        setContentView(R.layout.dialog_create_macro);

    }
}
