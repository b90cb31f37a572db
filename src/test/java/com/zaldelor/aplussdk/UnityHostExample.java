package com.zaldelor.aplussdk;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * The host example: stands in for the game and its player (see README). It starts the SDK's server
 * stand-in and a host Activity with a UnityPlayer, then reads lines, one call or action each, from the
 * file named by -Dhost.script (read as it grows, until a line "quit"), or from standard input:
 * <pre>
 *   &lt;method&gt; &lt;json&gt;       calls APJBridgeManager for APJUnityService, e.g. startLogin {}
 *   tap &lt;id&gt;              taps the view with that R.id name (or that text) on the SDK screen on top
 *   type &lt;id&gt; &lt;text&gt;       types into it
 *   open &lt;url&gt;            loads a URL in the web screen on top, or opens an app link (crcr...://auth?code=...)
 *   result &lt;json&gt;         answers the chooser the SDK started for a result with these extras ({} = cancel)
 *   wait &lt;ms&gt;             lets the SDK run that long
 * </pre>
 * Each return value, each callback JSON and each toast the SDK shows is printed on its own line.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        UnityHost host = new UnityHost(System.out::println);
        String script = System.getProperty("host.script");
        BufferedReader in = new BufferedReader(script == null
                ? new InputStreamReader(System.in) : new FileReader(script));
        while (true) {
            String line = in.readLine();
            if (line == null) {
                if (script == null) {
                    return;
                }
                host.run(200);
                continue;
            }
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.equals("quit")) {
                return;
            }
            System.out.println("> " + line);
            try {
                perform(host, line);
            } catch (RuntimeException | AssertionError e) {
                System.out.println("error " + e.getMessage());
            }
        }
    }

    private static void perform(UnityHost host, String line) throws Exception {
        String[] parts = line.split("\\s+", 3);
        String rest = line.substring(parts[0].length()).trim();
        switch (parts[0]) {
            case "tap":
                host.tap(rest);
                break;
            case "type":
                host.type(parts[1], parts.length > 2 ? parts[2] : "");
                break;
            case "open":
                host.open(rest);
                break;
            case "wait":
                host.run(Long.parseLong(rest));
                return;
            case "result":
                JSONObject extras = new JSONObject(rest.isEmpty() ? "{}" : rest);
                Intent data = new Intent();
                for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    data.putExtra(key, extras.getString(key));
                }
                host.answer(extras.length() == 0 ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
                break;
            default:
                System.out.println("return " + host.call(parts[0], rest));
        }
        host.run(1500);
    }
}
