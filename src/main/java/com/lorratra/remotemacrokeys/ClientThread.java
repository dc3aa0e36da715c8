/*
 * Sends one JSON string to a TCP server whose host and port are read from the default shared
 * preferences. run() opens a socket with a two-second connect timeout, writes the string as a
 * line, and closes the socket. On failure it shows a toast on the activity's UI thread. It does
 * network I/O, so it must run off the main thread, where Android throws
 * NetworkOnMainThreadException.
 */
package com.lorratra.remotemacrokeys;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class ClientThread implements Runnable {

    String dstAddress;
    int dstPort;
    String jsonStr = "";
    Socket socket = null;

    Activity activity = null;

    public ClientThread(Activity act, String json) {
        this.jsonStr = json;
        this.activity = act;
    }

    @Override
    public void run() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        // Both the host and the port have fallback defaults when no preference is stored.
        dstAddress = prefs.getString("ip", "192.168.0.10");

        try {
            // The port is stored as a string. A non-numeric value is reported like a server that
            // can't be reached.
            dstPort = Integer.valueOf(prefs.getString("port", "51136"));

            socket = new Socket();
            socket.setTcpNoDelay(true);
            // Timeout in milliseconds. An unreachable host fails after about 2 s and goes to the
            // IOException branch.
            socket.connect(new InetSocketAddress(dstAddress, dstPort), 2000);

            // Autoflush is on, so println sends the line at once.
            PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter (socket.getOutputStream())), true);
            out.println(jsonStr);

        } catch (UnknownHostException e) {
            Log.d("CLIENT", "Host unknown");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, R.string.error_server, Toast.LENGTH_SHORT).show();
                }
            });
            e.printStackTrace();
        } catch (IOException | NumberFormatException e) {
            Log.d("CLIENT", "IO exeption");
            e.printStackTrace();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, R.string.error_server, Toast.LENGTH_SHORT).show();
                }
            });
        }


        // Runs whenever a Socket object was created, even if connect failed. Any exception here is
        // only printed, since the user was already told in the catch above.
        if (socket != null) {
            try {
                PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
                out.print(jsonStr);
                socket.close();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


}
