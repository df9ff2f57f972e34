/*
 * Drives the first-launch screen from the launcher intent and checks what it leaves behind: flags
 * and a new own referral code in preferences, a ReferralData row on the server for that code, and
 * a friend's referral count. Any launch after the first must finish at once and open the main
 * menu. Server checks poll through Backend.await because the writes happen in the background.
 */
package com.pelsalix.scratchit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest
{
    /** Starts the launcher's activity as Android does. */
    static Activity launch()
    {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Checks that the launcher entry is the landing screen, so the tests start where a user
        // does.
        assertEquals(LandingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LandingActivity.class, intent).setup().get();
    }

    static Intent nextStarted(Activity activity)
    {
        // Removes and returns the oldest intent the activity started, or null if there is none.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstLaunchGoesOnWithoutCodeAndLaterLaunchesOpenTheMenu() throws Exception
    {
        Activity landing = launch();
        // The terms box starts ticked, so the skip button works with no extra tap.
        assertTrue(((CheckBox) landing.findViewById(R.id.checkBox1)).isChecked());
        // btn_2 goes on without a code; btn_1 submits the typed code.
        landing.findViewById(R.id.btn_2).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(landing).getComponent().getClassName());
        assertFalse(Backend.preferences().getBoolean("firstlaunch", true));
        assertEquals(20, Backend.preferences().getInt("quota", 0));
        // The defaults here are true, so these checks pass only if false was actually stored.
        assertFalse(Backend.preferences().getBoolean("scratch_card_4", true));
        final String code = Backend.preferences().getString("refercode", "");
        // Ten capitals and digits, for example A1B2C3D4E5.
        assertTrue(code.matches("[A-Z0-9]{10}"));
        Backend.await(() -> Backend.referral(code) != null);

        Activity relaunch = launch();
        // The second launch reads firstlaunch as false and leaves at once.
        assertTrue(relaunch.isFinishing());
        Intent next = nextStarted(relaunch);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ListView list = main.findViewById(R.id.mobile_list);
        // The menu shows six cards, and a new user starts at zero points.
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("POINTS: 0", shadowOf(main).getOptionsMenu().findItem(R.id.total_coins).getTitle().toString());
    }

    /** A friend's code and its ReferralData row on the server. */
    static String codeOnServer() throws Exception
    {
        // Ten uppercase hex characters from a random UUID, so rows from earlier runs are unlikely
        // to clash.
        String code = UUID.randomUUID().toString().replace("-", "").substring(0, 10).toUpperCase();
        // The row holds only the code, so its referral count is absent and optInt reads it as 0.
        Backend.request("POST", "classes/ReferralData", new JSONObject().put("code", code));
        return code;
    }

    /** A new user's first launch that submits a friend's code. */
    static void firstLaunchWith(String code)
    {
        // Clearing preferences makes the next launch a new user's first launch.
        Backend.preferences().edit().clear().commit();
        Activity landing = launch();
        ((EditText) landing.findViewById(R.id.signinReferral)).setText(code);
        landing.findViewById(R.id.btn_1).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(landing).getComponent().getClassName());
    }

    @Test
    public void friendsCodeInAnyCaseRaisesTheirReferrals() throws Exception
    {
        final String friend = codeOnServer();
        for (int expected = 1; expected <= 2; expected++)
        {
            // Lowercase input must still match the uppercase row, and each new user adds one, so
            // the count goes to 1 and then 2.
            firstLaunchWith(friend.toLowerCase());
            final int referrals = expected;
            Backend.await(() -> Backend.referral(friend).optInt("referrals") == referrals);
            final String own = Backend.preferences().getString("refercode", "");
            Backend.await(() -> Backend.referral(own) != null);
        }
    }

    @Test
    public void badCodeOrUncheckedTermsStayOnTheLanding() throws Exception
    {
        Activity landing = launch();
        EditText field = landing.findViewById(R.id.signinReferral);
        // Both the empty code and the nine-character one are refused with the field error.
        for (String code : new String[]{"", "ABCDEFGHI"})
        {
            field.setText(code);
            landing.findViewById(R.id.btn_1).performClick();
            assertEquals("Enter valid code", field.getError().toString());
        }
        ((CheckBox) landing.findViewById(R.id.checkBox1)).setChecked(false);
        for (int button : new int[]{R.id.btn_1, R.id.btn_2})
        {
            ShadowToast.reset();
            landing.findViewById(button).performClick();
            assertEquals("Please accept Terms & Conditions", ShadowToast.getTextOfLatestToast());
        }
        // Neither refusal starts a screen or marks the first launch as done.
        assertNull(nextStarted(landing));
        assertTrue(Backend.preferences().getBoolean("firstlaunch", true));
    }
}
