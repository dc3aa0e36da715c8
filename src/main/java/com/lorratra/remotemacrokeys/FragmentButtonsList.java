/*
 * Shows a set of macro buttons read from a JSON file and, when one is tapped, passes its keys to a
 * new ClientThread and may play a sound. onCreateView reopens the file name saved under
 * "last_filename". The options menu lists the .json files in the app directory, and showButtons
 * rebuilds the FlowLayout from the chosen file and saves its name again. Each button keeps its
 * JSON object, which sendKeys turns into a {mode, keys} message. The one MediaPlayer field is
 * shared by playSound and the lifecycle callbacks that release it.
 */
package com.lorratra.remotemacrokeys;

import android.app.Fragment;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorratra.objets.ButtonSquareIcon;
import com.lorratra.objets.Utility;

import java.io.File;
import java.util.ArrayList;

import org.apmem.tools.layouts.FlowLayout;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentButtonsList extends Fragment {
    /**
     * Root layout set in onCreateView; showButtons looks up the FlowLayout inside it, so
     * showButtons cannot run before onCreateView has assigned it.
     */
    private View view;
    /**
     * Holds the most recently started sender thread; each send replaces it without waiting for the
     * previous one to finish.
     */
    private Thread client;
    /**
     * The only player kept; null when nothing is loaded, and playSound releases the old one before
     * creating the next.
     */
    private MediaPlayer player;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_buttons_list, container, false);
        // Needed so that onCreateOptionsMenu is called and the file-load action appears.
        setHasOptionsMenu(true);
        // Runs after view is assigned, so showButtons can find the layout; an empty saved name, as
        // on first launch, leaves the list empty.
        loadFile();
        ActivityMain.instance.isPremium();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_file_load, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        switch (item.getItemId()) {

            case R.id.action_file_load:
                showDirectory();
                res = true;
                break;

            default:
                res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    private void startSocket(String command) {
        // The command is the JSON text built by sendKeys, and the thread gets the activity as its
        // context.
        client = new Thread(new ClientThread(getActivity(), command));
        client.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a player that is still playing is stopped and released here; an idle one stays
        // until onStop or onDestroy.
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
                player.release();
                player = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void showButtons(String filename) {

        // An empty name skips everything and keeps whatever buttons are already shown.
        if (!filename.isEmpty()) {
            FlowLayout mainLayout = view.findViewById(R.id.list_buttons);

            // Clearing first makes a newly chosen file replace the current buttons instead of
            // being appended after them.
            if (mainLayout.getChildCount() > 0) mainLayout.removeAllViews();
            try {
                String str = Utility.readFile(filename);
                JSONObject jso_file = new JSONObject(str);
                // optJSONArray gives null when "buttons" is missing or is not an array; then
                // nothing is added and the name is not saved.
                JSONArray array_btns = jso_file.optJSONArray("buttons");
                JSONObject jso_button;

                if (array_btns != null) {
                    final int size = array_btns.length();

                    // Version 2 and above store each button as an object; a missing "version"
                    // reads as 0 and goes to the array-based branch.
                    if (jso_file.optInt("version") > 1) {

                        for (int i = 0; i < size; i++) {
                            jso_button = array_btns.getJSONObject(i);
                            if (jso_button != null) {
                                String type = jso_button.optString("type");

                                // A button object without "type" is treated as a square button.
                                if (TextUtils.isEmpty(type)) {
                                    type = "bt_square";
                                }
                                switch (type) {
                                    case "bt_square":
                                        mainLayout.addView(createButton(jso_button));
                                        break;
                                    case "sep":
                                        mainLayout.addView(createSeparator(jso_button));
                                        break;
                                    // Types other than "bt_square" and "sep" are skipped.
                                    default:
                                        break;
                                }
                            }
                        }
                    } else {
                        // Old format: each button is an array [name, action, mode]
                        JSONArray jsa_button;
                        // Each old entry is rebuilt as a version 2 object; an entry with fewer
                        // than three strings throws JSONException, which ends the loop and keeps
                        // the buttons already added.
                        JSONObject new_btn;

                        for (int i = 0; i < size; i++) {
                            jsa_button = array_btns.getJSONArray(i);
                            new_btn = new JSONObject();
                            new_btn.put("name", jsa_button.getString(0));
                            new_btn.put("action", jsa_button.getString(1));
                            new_btn.put("mode", jsa_button.getString(2));
                            new_btn.put("type", "bt_square");
                            // Old entries have no icon, so every converted button gets the same
                            // icon string from resources.
                            new_btn.put("icon", getString(R.string.fa_cogs));
                            new_btn.put("ic_type", "fa");
                            mainLayout.addView(createButton(new_btn));
                        }
                    }
                    // Reached only when the whole array was read without an exception, so a file
                    // that fails partway is not reopened on the next launch.
                    RemoteMacroKeys.prefs.edit().putString("last_filename", filename).apply();

                }
            } catch (JSONException e) {
                // A malformed file leaves on screen any buttons added before the error.
                Log.e("JSON", "Json mal formé");
                e.printStackTrace();
            }

        }
    }

    /**
     * The listener captures the same JSON object the button was built from, so a tap sends exactly
     * that object's mode and action.
     */
    private View createButton(final JSONObject jso) {
        ButtonSquareIcon btn = new ButtonSquareIcon(getActivity(), jso);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendKeys(jso);
            }
        });
        return btn;
    }

    private View createSeparator(JSONObject jso) {
        // The JSON object is kept as the view's tag.
        View v = View.inflate(getActivity(), R.layout.lay_title, null);
        v.setTag(jso);
        TextView text = v.findViewById(R.id.text);
        // A missing name gives an empty string, which leaves the label blank.
        if (jso.optString("name") != null) {
            text.setText(jso.optString("name"));
        }

        return v;
    }

    /**
     * Builds {"mode": m, "keys": [...]}. Example: mode "text" with action "ab" gives keys
     * ["a","b"], and mode "macro" with action "ctrl;c" gives ["ctrl","c"].
     */
    private void sendKeys(JSONObject jso) {
        String nmode = jso.optString("mode");

        // A button without a mode sends its action as typed text.
        if (TextUtils.isEmpty(nmode)) {
            nmode = "text";
        }
        JSONObject jso_send = new JSONObject();


        try {
            jso_send.put("mode", nmode);
            String action = jso.optString("action");
            // Starts at 1, so an unknown mode still sends its mode with an empty key list. Only
            // "text" with an empty action reaches 0 and sends nothing, because "".split(";")
            // returns one empty string and a "macro" still sends [""].
            int size = 1;
            JSONArray jsa_keys = new JSONArray();

            switch (nmode) {
                case "text":
                    size = action.length();
                    for (int i = 0; i < size; i++) {
                        jsa_keys.put(String.valueOf(action.charAt(i)));
                    }
                    break;
                case "macro":
                    String[] list_actions = action.split(";");
                    size = list_actions.length;
                    for (int i = 0; i < size; i++) {
                        jsa_keys.put(list_actions[i]);
                    }
                    break;
                default:
                    break;
            }

            jso_send.put("keys", jsa_keys);
            if (size > 0) {
                startSocket(jso_send.toString());
            }

            String sound = jso.optString("sound");

            if (!TextUtils.isEmpty(sound)) {
                // Sounds play only when the premium flag is set; the keys are sent either way.
                if (RemoteMacroKeys.is_premium) {
                    playSound(sound);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void loadFile() {
        showButtons(RemoteMacroKeys.prefs.getString("last_filename", ""));
    }

    /**
     * Lists the .json files in app_dir without their extension, for example "game.json" becomes
     * "game". Picking one passes that bare name to showButtons. listFiles returns null when the
     * folder is missing or unreadable, which shows the error toast.
     */
    private void showDirectory() {
        File f = new File(RemoteMacroKeys.app_dir);
        File file[] = null;
        if (f.listFiles() != null) {
            file = f.listFiles();
            Log.d("Files", "Size: " + file.length);
            final ArrayList<String> files = new ArrayList<>();

            for (int i = 0; i < file.length; i++) {
                if (file[i].getName().endsWith(".json")) {
                    files.add(file[i].getName().replace(".json", ""));
                }
            }

            // A folder with no .json files shows neither a dialog nor a toast.
            if (!files.isEmpty()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        View dview = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_file_select, null);
                        ListView filesList = dview.findViewById(R.id.files_container);
                        if (filesList != null) {

                            // Not cancelable by touching outside, so only Cancel or picking a file
                            // closes it.
                            final AlertDialog alert = new AlertDialog.Builder(getActivity())
                                    .setView(dview)
                                    .setCancelable(false)
                                    .setNegativeButton(android.R.string.cancel, null)
                                    .show();

                            ArrayAdapter<String> files_adapt = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, files);

                            filesList.setAdapter(files_adapt);
                            filesList.setClickable(true);
                            filesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adView, View view, int position, long rowid) {
                                    // Dismissed after the buttons are rebuilt and the name is
                                    // saved.
                                    showButtons(files.get(position));
                                    alert.dismiss();
                                }
                            });
                        }
                    }

                });
            }
        } else {
            Utility.toast(getActivity(), getString(R.string.err_file));
        }
    }


    /**
     * Resolves the name under audio_dir. Any earlier player is reset if it is playing and then
     * released, so only one exists at a time. MediaPlayer.create returns null when the file cannot
     * be prepared; start then throws, the exception is ignored, and player is left null.
     */
    public void playSound(String audioName) {
        Uri sound_file = Uri.parse(RemoteMacroKeys.audio_dir + File.separator + audioName);

        if (player != null) {
            if (player.isPlaying()) {
                player.reset();
            }
            player.release();
        }
        try {
            player = MediaPlayer.create(getActivity(), sound_file);
            player.start();
        } catch (Exception e) {

        }
    }
}
