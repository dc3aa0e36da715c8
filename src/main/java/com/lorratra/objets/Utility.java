package com.lorratra.objets;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.lorratra.remotemacrokeys.R;
import com.lorratra.remotemacrokeys.RemoteMacroKeys;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Messages shown to the user, and the layout files, read and written by their bare name as
 * RemoteMacroKeys.app_dir + "/" + name + ".json".
 */
public class Utility {

    /**
     * Run once a dialog value has been stored.
     */
    public interface Callback {
        void call_callback();
    }

    public static void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void alert(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    public static void error(Context context, String message) {
        alert(context, context.getString(R.string.err), message);
    }

    /**
     * A file that can't be read gives "", which the callers' JSON parsing rejects with a
     * JSONException.
     */
    public static String readFile(String name) {
        File file = new File(RemoteMacroKeys.app_dir, name + ".json");
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
            return new String(data, 0, read, "UTF-8");
        } catch (IOException e) {
            Log.e("FILE", "Can't read " + file);
            return "";
        }
    }

    public static void writeToFile(String name, String text) {
        File file = new File(RemoteMacroKeys.app_dir, name + ".json");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            Log.e("FILE", "Can't write " + file);
            e.printStackTrace();
        }
    }
}
