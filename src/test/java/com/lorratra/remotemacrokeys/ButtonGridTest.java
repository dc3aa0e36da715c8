/*
 * Tests the button grid end to end: each test writes a layout file, picks it in the toolbar's file
 * picker, checks the views built and clicks buttons. A click sends a line to a ServerSocket on the
 * loopback address, whose port is put in the prefs, and received() reads that line back. Further
 * tests cover files without a version, sound playing only when premium, and the error paths: a
 * malformed file, a bad port, an unreachable server and a missing folder. pickFile, pick, grid,
 * label and deleteAll are reused by the other test classes.
 */
package com.lorratra.remotemacrokeys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorratra.objets.ButtonSquareIcon;
import com.lorratra.objets.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ButtonGridTest {

    private ServerSocket server;
    private ActivityMain activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks any free port; the backlog of 5 holds connections until received() accepts
        // them.
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        // accept gives up after 5 s with SocketTimeoutException, so a click that sends nothing
        // fails the test instead of hanging it.
        server.setSoTimeout(5000);
        activity = AppStartTest.start();
        RemoteMacroKeys.prefs.edit().putString("ip", "127.0.0.1")
                .putString("port", String.valueOf(server.getLocalPort())).commit();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
        // The prefs outlive each test, so ip, port and last_filename are cleared for the next one.
        RemoteMacroKeys.prefs.edit().clear().commit();
    }

    /** Picks the file in the picker that the grid's menu item opens. */
    static void pickFile(ActivityMain activity, String name) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Runs the menu item's handler, which shows the file picker dialog.
        toolbar.getMenu().performIdentifierAction(R.id.action_file_load, 0);
        pick(name);
    }

    static void pick(String name) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.files_container);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Clicks every entry equal to the name; with no match nothing is clicked and the grid
            // is left as it was.
            if (list.getAdapter().getItem(i).equals(name)) shadowOf(list).performItemClick(i);
        }
        // Runs the loading work posted to the main looper before the caller checks the grid.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ViewGroup grid(ActivityMain activity) {
        return activity.findViewById(R.id.list_buttons);
    }

    static String label(android.view.View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private String received() throws Exception {
        try (Socket socket = server.accept()) {
            // Takes one connection and returns its first line, without the line end.
            return new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
        }
    }

    @Test
    public void loadsAVersion2FileAndSendsEachButtonsKeys() throws Exception {
        // A version 2 file holds objects; the third has no type and is still built with a btTxt
        // label, and the grid keeps the file's order.
        Utility.writeToFile("page", "{\"version\":2,\"buttons\":["
                + "{\"type\":\"bt_square\",\"name\":\"Hi\",\"action\":\"ab\",\"mode\":\"text\",\"color\":\"red\",\"icon\":\"x\"},"
                + "{\"type\":\"sep\",\"name\":\"Edit\"},"
                + "{\"name\":\"Copy\",\"action\":\"ctrl;c\",\"mode\":\"macro\"}]}");
        pickFile(activity, "page");

        ViewGroup grid = grid(activity);
        assertEquals(3, grid.getChildCount());
        assertEquals("Hi", label(grid.getChildAt(0), R.id.btTxt));
        assertEquals("x", label(grid.getChildAt(0), R.id.iconTxt));
        assertEquals("Edit", label(grid.getChildAt(1), R.id.text));
        assertEquals("Copy", label(grid.getChildAt(2), R.id.btTxt));
        assertEquals("page", RemoteMacroKeys.prefs.getString("last_filename", ""));

        grid.getChildAt(0).performClick();
        // Text mode splits "ab" into single characters, macro mode splits "ctrl;c" at the
        // semicolon.
        assertEquals("{\"mode\":\"text\",\"keys\":[\"a\",\"b\"]}", received());
        grid.getChildAt(2).performClick();
        assertEquals("{\"mode\":\"macro\",\"keys\":[\"ctrl\",\"c\"]}", received());

        // The grid reopens the last file when shown again.
        activity.onNavigationItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.nav_load));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, grid(activity).getChildCount());
    }

    @Test
    public void loadsAnOlderArrayFileAsCogsButtons() throws Exception {
        // Without a version each button is an array of name, action and mode.
        Utility.writeToFile("old", "{\"buttons\":[[\"Say\",\"hi\",\"text\"],[\"Copy\",\"ctrl;c\",\"macro\"]]}");
        pickFile(activity, "old");

        ViewGroup grid = grid(activity);
        assertEquals(2, grid.getChildCount());
        // Older entries become ButtonSquareIcon views with the fa_cogs icon.
        assertEquals(ButtonSquareIcon.class, grid.getChildAt(1).getClass());
        assertEquals("Copy", label(grid.getChildAt(1), R.id.btTxt));
        assertEquals(activity.getString(R.string.fa_cogs), label(grid.getChildAt(1), R.id.iconTxt));
        grid.getChildAt(0).performClick();
        assertEquals("{\"mode\":\"text\",\"keys\":[\"h\",\"i\"]}", received());
    }

    @Test
    public void soundPlaysOnlyWhenPremium() throws Exception {
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer created, so the count shows whether a click played its sound.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
        // Registers the sound's data source with a 1000 ms length and no preparation delay, so the
        // player can be prepared and started.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity,
                Uri.parse(RemoteMacroKeys.audio_dir + File.separator + "beep.ogg")), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Utility.writeToFile("sound", "{\"version\":2,\"buttons\":[{\"name\":\"S\",\"action\":\"s\",\"sound\":\"beep.ogg\"}]}");
        pickFile(activity, "sound");

        grid(activity).getChildAt(0).performClick();
        // Each click still sends its keys, so each connection is read before the next click.
        received();
        assertEquals(0, players.size());
        // is_premium is static; the finally block resets it so later tests start unpaid.
        RemoteMacroKeys.is_premium = true;
        try {
            grid(activity).getChildAt(0).performClick();
            received();
            assertEquals(1, players.size());
            assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
            // A second press releases the first player.
            grid(activity).getChildAt(0).performClick();
            received();
            // END means the first player was released when the second press made a new one.
            assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
            assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
        } finally {
            RemoteMacroKeys.is_premium = false;
        }
    }

    @Test
    public void errorsLeaveTheAppRunning() throws Exception {
        // A malformed file shows nothing and is not kept as the last file.
        Utility.writeToFile("broken", "{\"version\":2,\"buttons\":[");
        pickFile(activity, "broken");
        // The grid stays empty and last_filename stays unset.
        assertEquals(0, grid(activity).getChildCount());
        assertEquals("", RemoteMacroKeys.prefs.getString("last_filename", ""));

        // A port that is not a number, and an unreachable server, give a toast.
        Utility.writeToFile("page", "{\"version\":2,\"buttons\":[{\"name\":\"A\",\"action\":\"a\"}]}");
        pickFile(activity, "page");
        // An empty port can't be parsed as a number.
        RemoteMacroKeys.prefs.edit().putString("port", "").commit();
        grid(activity).getChildAt(0).performClick();
        awaitServerErrorToast();
        ShadowToast.reset();
        int port = server.getLocalPort();
        // With the server closed the connection is refused, and the same toast is expected.
        server.close();
        RemoteMacroKeys.prefs.edit().putString("port", String.valueOf(port)).commit();
        grid(activity).getChildAt(0).performClick();
        awaitServerErrorToast();

        // A missing folder gives the err_file toast.
        deleteAll(new File(RemoteMacroKeys.app_dir));
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_file_load, 0);
        assertEquals(activity.getString(R.string.err_file), ShadowToast.getTextOfLatestToast());
    }

    private void awaitServerErrorToast() throws Exception {
        String expected = activity.getString(R.string.error_server);
        // The send runs off the main thread, so this polls up to 100 times 50 ms, 5 s in all,
        // running the looper each time so the posted toast can show.
        for (int i = 0; i < 100 && !expected.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    static void deleteAll(File file) {
        File[] children = file.listFiles();
        // listFiles gives null for a file or a missing folder, which ends the recursion; children
        // go first because a folder must be empty to be deleted.
        if (children != null) for (File child : children) deleteAll(child);
        file.delete();
    }
}
