/*
 * Test helpers that read what the app did: its preferences file, the texts and button of the
 * latest dialog, and rows on a local Parse Server reached by plain HTTP with the master key. await
 * idles the main looper while polling, because callbacks posted to the main thread run only when
 * the looper is idled.
 */
package com.pelsalix.scratchit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** What the tests read the app by: the Parse Server that server/start.sh runs, through its REST API, the preferences and the popups. */
class Backend
{
    static SharedPreferences preferences()
    {
        // Same file name as PointsActivity, so the tests seed and read exactly what the screens
        // use.
        return RuntimeEnvironment.getApplication().getSharedPreferences("scratchit", Context.MODE_PRIVATE);
    }

    /** The texts of the latest popup, one after another. */
    static String popup()
    {
        // Texts come in view order, each followed by a newline, so a title and its message read as
        // "OOPS!!!\nYou already got 25 points".
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new StringBuilder()).toString();
    }

    /** Presses the latest popup's button. */
    static void pressPopupButton()
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        button(dialog.getWindow().getDecorView()).performClick();
    }

    /**
     * Depth first, the view before its children.
     */
    private static StringBuilder texts(View view, StringBuilder out)
    {
        if (view instanceof TextView)
        {
            out.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    private static View button(View view)
    {
        // Children are searched before the view itself and the first Button found wins, so with
        // several buttons the earliest in layout order is pressed.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            View found = button(((ViewGroup) view).getChildAt(i));
            if (found != null)
            {
                return found;
            }
        }
        return view instanceof Button ? view : null;
    }

    static JSONObject request(String method, String path, JSONObject body) throws Exception
    {
        // The path is relative to the server's mount, for example classes/ReferralData.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", "scratchit");
        // The master key lets the tests read and write any class whatever its access settings.
        connection.setRequestProperty("X-Parse-Master-Key", "scratchit-master");
        if (body != null)
        {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream())
            {
                out.write(body.toString().getBytes("UTF-8"));
            }
        }
        // An error status makes getInputStream throw instead of returning; the \A delimiter reads
        // the whole body as one token.
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8"))
        {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /** The ReferralData row of this code, or null. */
    static JSONObject referral(String code) throws Exception
    {
        // The filter is JSON, URL-encoded, for example {"code":"ABC"} for the code ABC.
        String where = URLEncoder.encode(new JSONObject().put("code", code).toString(), "UTF-8");
        JSONArray results = request("GET", "classes/ReferralData?where=" + where, null).getJSONArray("results");
        return results.length() == 0 ? null : results.getJSONObject(0);
    }

    /** Idles the main looper, where the SDK's callbacks arrive, until the condition holds: 20 s at most. */
    static void await(Callable<Boolean> condition) throws Exception
    {
        // 400 rounds with a 50 ms sleep each make up the 20 s.
        for (int i = 0; i < 400; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
            {
                return;
            }
            Thread.sleep(50);
        }
        fail("the server did not answer in time");
    }
}
