/*
 * Drives the macro editor through its dialogs: adding buttons and separators, choosing a sound,
 * moving, deleting and editing items through each item's menu, and saving to a JSON file read back
 * with Utility.readFile. Further tests load a mixed file and save it again unchanged, reopen the
 * last file and clear it after confirmation, and check that colour and icon position choices reach
 * the fancy button preview and the saved file. The helpers act on the latest dialog and run the
 * main looper after each click.
 */
package com.lorratra.remotemacrokeys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorratra.objets.ButtonFancy;
import com.lorratra.objets.Utility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MacroEditTest {

    /**
     * One entry of each type; the round trip compares each object's toString, and Android's
     * JSONObject keeps key order, so the save must write the same keys, in the same order, with
     * the same values.
     */
    private static final String MIXED = "{\"version\":2,\"buttons\":["
            + "{\"type\":\"bt_square\",\"name\":\"Sq\",\"action\":\"a\",\"mode\":\"text\",\"color\":\"blue\",\"icon\":\"i\",\"ic_type\":\"fa\"},"
            + "{\"type\":\"bt_fancy\",\"name\":\"Fa\",\"action\":\"ctrl;v\",\"mode\":\"macro\",\"txt_color\":\"#FF112233\",\"bg_color\":\"#FF445566\",\"ic_pos\":\"t\"},"
            + "{\"type\":\"sep\",\"name\":\"Se\",\"color\":\"black\"}]}";

    private ActivityMain activity;

    @Before
    public void setUp() {
        activity = AppStartTest.start();
    }

    @After
    public void tearDown() {
        RemoteMacroKeys.prefs.edit().clear().commit();
    }

    static void navigate(ActivityMain activity, int item) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static void ok() {
        ok(dialog());
    }

    private static void ok(Dialog d) {
        // button1 is the positive button of an AlertDialog.
        d.findViewById(android.R.id.button1).performClick();
        idle();
    }

    /**
     * Acts on the latest dialog, so it must be called while the target dialog is on top.
     */
    private static void type(int id, String text) {
        ((EditText) dialog().findViewById(id)).setText(text);
    }

    private static void check(int id) {
        dialog().findViewById(id).performClick();
        idle();
    }

    /** Opens an item's menu and chooses 0 edit, 1 up, 2 down or 3 delete. */
    private static void menu(View item, int which) {
        item.performClick();
        idle();
        // Clicks the menu list entry at that index.
        shadowOf(((AlertDialog) dialog()).getListView()).performItemClick(which);
        idle();
    }

    private ViewGroup page() {
        return activity.findViewById(R.id.list_macro);
    }

    private static JSONArray saved(String name) throws Exception {
        // readFile gives "" when the file can't be read, and parsing that throws JSONException,
        // which fails the test.
        return new JSONObject(Utility.readFile(name)).getJSONArray("buttons");
    }

    @Test
    public void makesAPageThroughTheDialogsAndSavesIt() throws Exception {
        navigate(activity, R.id.nav_edit);

        click(R.id.buttonAddMacro);
        // Kept because the sound alert and the picker become the latest dialog while this one
        // stays open.
        Dialog create = dialog();
        type(R.id.editTextBtnText, "Copy");
        type(R.id.editTextAction, "ctrl;c");
        check(R.id.mode_macro);
        check(R.id.color_green);
        // An empty audio folder gives an alert, a sound file can be chosen.
        dialog().findViewById(R.id.bt_sound).performClick();
        idle();
        // With no sound files the alert names the audio folder.
        assertEquals(activity.getString(R.string.text_audio_empty, RemoteMacroKeys.audio_dir),
                AppStartTest.dialogMessage());
        dialog().dismiss();
        // An empty file is enough for the picker to list it.
        new File(RemoteMacroKeys.audio_dir, "beep.ogg").createNewFile();
        create.findViewById(R.id.bt_sound).performClick();
        idle();
        ButtonGridTest.pick("beep.ogg");
        // The chosen file name becomes the sound button's text.
        assertEquals("beep.ogg", ((TextView) create.findViewById(R.id.bt_sound)).getText().toString());
        ok(create);

        click(R.id.buttonAddSep);
        type(R.id.editTextBtnText, "Title");
        ok();

        click(R.id.buttonAddMacro);
        type(R.id.editTextBtnText, "Hi");
        type(R.id.editTextAction, "hi");
        ok();
        assertEquals(3, page().getChildCount());

        menu(page().getChildAt(2), 1);          // Hi up: Copy, Hi, Title
        menu(page().getChildAt(0), 2);          // Copy down: Hi, Copy, Title
        menu(page().getChildAt(2), 3);          // delete Title
        menu(page().getChildAt(0), 0);          // edit Hi
        type(R.id.editTextBtnText, "Hey");
        ok();
        // Title was deleted, leaving Hey and Copy.
        assertEquals(2, page().getChildCount());
        assertEquals("Hey", ButtonGridTest.label(page().getChildAt(0), R.id.btTxt));

        click(R.id.buttonSaveMacro);
        // The save dialog's field is found by searching the window, so no id is needed.
        findEdit(dialog()).setText("mine");
        ok();
        JSONArray buttons = saved("mine");
        assertEquals(2, buttons.length());
        assertEquals("Hey", buttons.getJSONObject(0).getString("name"));
        JSONObject copy = buttons.getJSONObject(1);
        assertEquals("Copy", copy.getString("name"));
        assertEquals("ctrl;c", copy.getString("action"));
        assertEquals("macro", copy.getString("mode"));
        assertEquals("green", copy.getString("color"));
        assertEquals("beep.ogg", copy.getString("sound"));

        // The button grid loads the saved page.
        navigate(activity, R.id.nav_load);
        ButtonGridTest.pickFile(activity, "mine");
        assertEquals(2, ButtonGridTest.grid(activity).getChildCount());
    }

    @Test
    public void loadsAMixedFileAndSavesItAgainWithNothingLost() throws Exception {
        Utility.writeToFile("mixed", MIXED);
        navigate(activity, R.id.nav_edit);
        click(R.id.buttonLoad);
        ButtonGridTest.pick("mixed");
        assertEquals(3, page().getChildCount());
        assertTrue(page().getChildAt(1) instanceof ButtonFancy);

        click(R.id.buttonSaveMacro);
        // The save name is filled in with the name of the loaded file.
        assertEquals("mixed", findEdit(dialog()).getText().toString());
        ok();
        JSONArray before = new JSONObject(MIXED).getJSONArray("buttons");
        JSONArray after = saved("mixed");
        assertEquals(before.length(), after.length());
        for (int i = 0; i < before.length(); i++) {
            assertEquals(before.getJSONObject(i).toString(), after.getJSONObject(i).toString());
        }
    }

    @Test
    public void reopensTheLastFileAndClearsAfterConfirmation() throws Exception {
        Utility.writeToFile("mixed", MIXED);
        // With last_filename set, the editor loads that file when opened.
        RemoteMacroKeys.prefs.edit().putString("last_filename", "mixed").commit();
        navigate(activity, R.id.nav_edit);
        assertEquals(3, page().getChildCount());

        click(R.id.buttonClearMacro);
        ok();
        assertEquals(0, page().getChildCount());
        click(R.id.buttonSaveMacro);
        // After clearing, the save name is empty again.
        assertEquals("", findEdit(dialog()).getText().toString());
    }

    @Test
    public void pickedColoursAndIconPositionReachTheFancyButton() throws Exception {
        navigate(activity, R.id.nav_edit);
        click(R.id.buttonAddMacro);
        Dialog create = dialog();
        type(R.id.editTextBtnText, "Fa");
        check(R.id.type_fancy);
        check(R.id.pos_top);
        create.findViewById(R.id.bt_pick_txt_color).performClick();
        idle();
        // "#00FF00" has no alpha; it reaches the label as 0xFF00FF00 and is saved as "#FF00FF00".
        findEdit(dialog()).setText("#00FF00");
        ok();

        // The preview button is the container's first child.
        ButtonFancy preview = (ButtonFancy) ((LinearLayout) create.findViewById(R.id.cont_button_preview)).getChildAt(0);
        // Top maps to code 3, a vertical layout with the icon first, so the label is child 1.
        assertEquals(LinearLayout.VERTICAL, preview.getOrientation());
        TextView label = (TextView) preview.getChildAt(1);
        assertEquals("Fa", label.getText().toString());
        assertEquals(0xFF00FF00, label.getCurrentTextColor());

        ok(create);
        assertTrue(page().getChildAt(0) instanceof ButtonFancy);
        click(R.id.buttonSaveMacro);
        findEdit(dialog()).setText("fancy");
        ok();
        JSONObject saved = saved("fancy").getJSONObject(0);
        assertEquals("bt_fancy", saved.getString("type"));
        assertEquals("#FF00FF00", saved.getString("txt_color"));
        assertEquals("t", saved.getString("ic_pos"));
    }

    private static EditText findEdit(Dialog d) {
        return find(d.getWindow().getDecorView());
    }

    private static EditText find(View v) {
        // Depth-first search that returns the first EditText found, or null when there is none.
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = find(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }
}
