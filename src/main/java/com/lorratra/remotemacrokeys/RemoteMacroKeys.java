/*
 * Application class that, on start, fills the static preferences and typefaces read across the
 * app. Because these are static, prefs and the fonts are null until onCreate runs. The storage
 * paths are computed when the class loads, before onCreate.
 */
package com.lorratra.remotemacrokeys;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;

import java.io.File;

public class RemoteMacroKeys extends MultiDexApplication {
    public static Typeface fontAwesome;
    public static Typeface materialIcons;
    public static Typeface whhg;
    public static Typeface roboto;
    public static SharedPreferences prefs;
    /**
     * A "remoteMacroKeys" folder in external storage; showDirectory lists the button files here,
     * and playSound reads from the "audio" subfolder below it.
     */
    public static String app_dir = Environment.getExternalStorageDirectory()
                                                               .getAbsolutePath()
                                           + File.separator + "remoteMacroKeys";
    public static String audio_dir = app_dir + File.separator + "audio";
    public static String ID_AD_MAIN = "ca-app-pub-0000000000000000/0000000000";
    /**
     * Starts false; sendKeys checks it before playing a button's sound.
     */
    public static boolean is_premium = false;

    @Override
    public void onCreate() {
        super.onCreate();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        fontAwesome = Typeface.createFromAsset(getAssets(), "fonts/fontawesome.ttf");
        materialIcons = Typeface.createFromAsset(getAssets(), "fonts/materialicons.ttf");
        whhg = Typeface.createFromAsset(getAssets(), "fonts/whhg.ttf");
        roboto = Typeface.createFromAsset(getAssets(), "fonts/robotoregular.ttf");
    }

}
