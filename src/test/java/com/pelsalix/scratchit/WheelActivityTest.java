/*
 * Robolectric tests for WheelActivity, plus helpers that ScratchActivityTest reuses. idle advances
 * the main looper's clock so that posted timer ticks and animations run. won reads the prize from
 * the latest popup. assertCountdown and assertCountdownStopsAtDestroy check the countdown that
 * stands in for a game once its allowance is used. Each spin test clicks btn_wheel and idles 5 s
 * for the wheel to stop, then reads coins, quota and last_spin from the preferences that
 * Backend.preferences() returns.
 */
package com.pelsalix.scratchit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class WheelActivityTest
{
    static void idle(long seconds)
    {
        // The main looper runs nothing until the test moves its clock, and idleFor runs every task
        // due by the new time, so idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The points that the latest popup says were won: 0 for "Please try again". */
    static int won()
    {
        // Group 1 holds the digits of the amount won.
        Matcher matcher = Pattern.compile("NICE!!!\nYou won (\\d+) points").matcher(Backend.popup());
        if (matcher.find())
        {
            return Integer.parseInt(matcher.group(1));
        }
        // Any popup that is neither a win nor the retry message fails here instead of counting as
        // 0.
        assertTrue(Backend.popup().contains("OOPS!!!\nPlease try again"));
        return 0;
    }

    /** Whether the one-hour countdown stands in place of the game's views, with about the time left (the first tick may come a moment after the start). */
    static void assertCountdown(Activity activity, String left, int... gameViews)
    {
        // Running the tasks already due makes sure the first tick has written the text before it
        // is read.
        idle(0);
        for (int id : gameViews)
        {
            assertEquals(View.INVISIBLE, activity.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.barTimer).getVisibility());
        // left is a regex that must match the whole text, e.g. "43:(20|19)".
        assertTrue(((TextView) activity.findViewById(R.id.textview)).getText().toString().matches(left));
    }

    /** A screen rotated or left during the countdown leaves no timer ticking behind it. */
    static void assertCountdownStopsAtDestroy(ActivityController<?> controller)
    {
        // After one second the text shows a ticked value, which is kept to compare against later.
        idle(1);
        TextView text = controller.get().findViewById(R.id.textview);
        String shown = text.getText().toString();
        controller.pause().stop().destroy();
        // Ten more seconds would change the text if a timer still ticked, so an unchanged text
        // shows that none does.
        idle(10);
        assertEquals(shown, text.getText().toString());
    }

    @Test
    public void spinCreditsTheItemItStopsOnAndUsesTheQuota()
    {
        // Starting from quota 20 and 100 coins, the spin must leave 100 plus the prize and a quota
        // of 19.
        Backend.preferences().edit().putInt("quota", 20).putInt("coins", 100).commit();
        WheelActivity wheel = Robolectric.setupActivity(WheelActivity.class);
        wheel.findViewById(R.id.btn_wheel).performClick();
        // The wheel's spin animation lasts 4000 ms, so 5 s lets it stop and report its item.
        idle(5);
        assertEquals(100 + won(), Backend.preferences().getInt("coins", 0));
        assertEquals(19, Backend.preferences().getInt("quota", 0));
        // With quota left, the wheel stays shown instead of a countdown.
        assertEquals(View.VISIBLE, wheel.findViewById(R.id.luckyWheel).getVisibility());
    }

    @Test
    public void lastSpinOfTheQuotaStartsAnHourOfCountdown()
    {
        // A quota of 1 makes this click the last spin.
        Backend.preferences().edit().putInt("quota", 1).commit();
        WheelActivity wheel = Robolectric.setupActivity(WheelActivity.class);
        wheel.findViewById(R.id.btn_wheel).performClick();
        idle(5);
        // The last spin puts quota back to 20 and stamps last_spin in seconds.
        assertEquals(20, Backend.preferences().getInt("quota", 0));
        assertTrue(System.currentTimeMillis() / 1000 - Backend.preferences().getLong("last_spin", 0) < 60);
        assertCountdown(wheel, "60:00|59:59", R.id.luckyWheel, R.id.btn_wheel);

        Backend.preferences().edit().putLong("last_spin", System.currentTimeMillis() / 1000 - 1000).commit();
        wheel = Robolectric.setupActivity(WheelActivity.class);
        // 3600 − 1000 = 2600 s left shows as 43:20, or 43:19 after one tick.
        assertCountdown(wheel, "43:(20|19)", R.id.luckyWheel, R.id.btn_wheel);
        idle(2601);
        assertEquals(View.VISIBLE, wheel.findViewById(R.id.luckyWheel).getVisibility());
        assertEquals(View.VISIBLE, wheel.findViewById(R.id.btn_wheel).getVisibility());
    }

    @Test
    public void noQuotaRefusesTheSpin()
    {
        // No quota is stored, so the click must be refused with a popup and, even after the spin
        // time, no coins credited.
        WheelActivity wheel = Robolectric.setupActivity(WheelActivity.class);
        wheel.findViewById(R.id.btn_wheel).performClick();
        assertTrue(Backend.popup().contains("OOPS!!!\nYou can only spin"));
        idle(5);
        assertEquals(0, Backend.preferences().getInt("coins", 0));
    }

    @Test
    public void countdownStopsWhenTheScreenIsDestroyed()
    {
        Backend.preferences().edit().putLong("last_spin", System.currentTimeMillis() / 1000 - 1000).commit();
        assertCountdownStopsAtDestroy(Robolectric.buildActivity(WheelActivity.class).setup());
    }
}
