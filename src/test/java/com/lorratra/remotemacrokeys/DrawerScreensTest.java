/*
 * Tests the screens reached from the drawer: the settings list toggles keep-screen-on at once and
 * through the saved pref at the next start; help and server entries show their texts; the premium
 * buttons, with no billing service, leave the app unpaid. It also checks back and menu key
 * handling, the create-button screen opened with an empty JSON object, and a ButtonSquareIcon
 * built from XML attributes. Helpers come from AppStartTest, MacroEditTest and ButtonGridTest.
 */
package com.lorratra.remotemacrokeys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.lorratra.objets.ButtonSquareIcon;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

    @After
    public void tearDown() {
        // Clears screen_on and other prefs so the next test starts with defaults.
        RemoteMacroKeys.prefs.edit().clear().commit();
    }

    private static boolean screenKeptOn(ActivityMain activity) {
        // True when the keep-screen-on bit is set in the window flags.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void settingsKeepTheScreenOnAtOnceAndAtTheNextStart() {
        ActivityMain activity = AppStartTest.start();
        assertFalse(screenKeptOn(activity));
        MacroEditTest.navigate(activity, R.id.nav_settings);
        Fragment settings = activity.getFragmentManager().findFragmentByTag("SETTINGS");
        ListView list = settings.getView().findViewById(android.R.id.list);

        // The first settings entry toggles screen_on; a second click turns it off again.
        shadowOf(list).performItemClick(0);
        assertTrue(screenKeptOn(activity));
        assertTrue(RemoteMacroKeys.prefs.getBoolean("screen_on", false));
        // A freshly started activity reads screen_on and sets the flag itself.
        assertTrue(screenKeptOn(AppStartTest.start()));

        shadowOf(list).performItemClick(0);
        assertFalse(screenKeptOn(activity));
        assertFalse(RemoteMacroKeys.prefs.getBoolean("screen_on", true));
    }

    @Test
    public void helpAndServerEntriesShowTheirTexts() {
        ActivityMain activity = AppStartTest.start();
        MacroEditTest.navigate(activity, R.id.nav_help);
        Fragment help = activity.getFragmentManager().findFragmentByTag("HELP");
        assertTrue(help instanceof FragmentHelp);
        // The help layout's first child is the text view.
        TextView text = (TextView) ((ViewGroup) help.getView()).getChildAt(0);
        assertEquals(activity.getString(R.string.help_text), text.getText().toString());

        MacroEditTest.navigate(activity, R.id.nav_server);
        assertEquals(activity.getString(R.string.dl_server_text), AppStartTest.dialogMessage());
    }

    @Test
    public void premiumButtonsLeaveTheAppUnpaid() {
        ActivityMain activity = AppStartTest.start();
        MacroEditTest.navigate(activity, R.id.nav_premium);
        activity.findViewById(R.id.bt_premium).performClick();
        // The billing service is not available here, so the purchase button shows the
        // service-unavailable toast.
        assertEquals(activity.getString(R.string.google_play_service_unavailable), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.bt_restore).performClick();
        // Restore may post its result to the main looper, which is run before the checks.
        MacroEditTest.idle();

        assertFalse(RemoteMacroKeys.is_premium);
        assertFalse(activity.isPremium());
        TextView header = activity.findViewById(R.id.app_menu_name);
        assertEquals(activity.getString(R.string.app_name), header.getText().toString());
    }

    @Test
    public void backClosesTheDrawerFirstAndMenuKeyIsConsumed() {
        ActivityMain activity = AppStartTest.start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);

        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, back only closes it and the activity keeps running.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // With the drawer closed, back goes to the default handling, which the host ends in finish.
        drawer.closeDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // onKeyDown returns true, so the menu key is consumed.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
    }

    @Test
    public void createButtonScreenOpensWithTheForm() {
        ActivityCreateButton screen = Robolectric.buildActivity(ActivityCreateButton.class,
                new Intent().putExtra("data", "{}")).setup().get();
        assertSame(screen, ActivityCreateButton.instance);
        assertNotNull(screen.findViewById(R.id.editTextBtnText));
        assertNotNull(screen.findViewById(R.id.radioGroupBtType));
    }

    @Test
    public void squareButtonFromXmlShowsItsTextIconAndColour() {
        ActivityMain activity = AppStartTest.start();
        // The attributes are given as strings; the colour name "red" must map to the R.color.red
        // resource.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.bt_text, "Play")
                .addAttribute(R.attr.bt_icon, "p")
                .addAttribute(R.attr.bt_color, "red")
                .build();
        ButtonSquareIcon button = new ButtonSquareIcon(activity, attrs);
        assertEquals("Play", ButtonGridTest.label(button, R.id.btTxt));
        assertEquals("p", ButtonGridTest.label(button, R.id.iconTxt));
        // The colour is set on the button's first child as a ColorDrawable.
        ColorDrawable background = (ColorDrawable) button.getChildAt(0).getBackground();
        assertEquals(activity.getResources().getColor(R.color.red), background.getColor());
    }
}
