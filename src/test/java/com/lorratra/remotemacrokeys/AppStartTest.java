/*
 * Starts ActivityMain under Robolectric and checks its state after start-up: the fonts are loaded,
 * the action bar and drawer exist, the button grid fragment sits in the container, the app is not
 * premium and the header shows the app name. It then feeds permission results and checks the toast
 * or alert they give. The start and dialogMessage helpers are shared with the other test classes.
 */
package com.lorratra.remotemacrokeys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    static ActivityMain start() {
        // setup runs the activity through create, start and resume.
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Runs tasks posted to the main looper, such as fragment transactions, so the checks see
        // their result.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reads the message view of the latest dialog; with no dialog shown this throws
        // NullPointerException.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void startsAsTheHostStartsIt() {
        ActivityMain activity = start();

        assertNotNull(RemoteMacroKeys.fontAwesome);
        assertNotNull(RemoteMacroKeys.materialIcons);
        assertNotNull(RemoteMacroKeys.whhg);
        assertNotNull(RemoteMacroKeys.roboto);
        assertNotNull(activity.getSupportActionBar());
        assertTrue(activity.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        FragmentButtonsList grid = (FragmentButtonsList) activity.getFragmentManager().findFragmentByTag("BUTTONS");
        // The grid fragment's view must have been added directly into the container.
        assertSame(activity.findViewById(R.id.container), grid.getView().getParent());

        assertFalse(activity.isPremium());
        assertFalse(RemoteMacroKeys.is_premium);
        TextView header = activity.findViewById(R.id.app_menu_name);
        assertEquals(activity.getString(R.string.app_name), header.getText().toString());

        String[] perms = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // A granted result shows the permission_ok toast, a denied one the err_perm alert.
        activity.onRequestPermissionsResult(19, perms, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(activity.getString(R.string.permission_ok), ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(19, perms, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.err_perm), dialogMessage());
    }
}
