/*
 * Robolectric tests for ScratchActivity. They drag a simulated finger across card views and then
 * read the preferences that Backend.preferences() returns. One test checks that a scratched card
 * credits its prize to "coins" once and stays scratched on a fresh screen. Another checks that the
 * fourth card stamps "last_scratch", clears every card flag and replaces the cards with a
 * countdown that later gives them back. The helpers that read the prize, advance the main looper
 * and check the countdown live in WheelActivityTest.
 */
package com.pelsalix.scratchit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchActivityTest
{
    /**
     * These are the card views the countdown must hide, and all of them must be visible again once
     * it ends.
     */
    private static final int[] CARDS = {R.id.card_1, R.id.card_2, R.id.card_3, R.id.card_4};

    /** A finger dragged across the card and lifted. */
    static void scratch(View card)
    {
        long time = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++)
        {
            // x runs 10, 50, 90 at a fixed y of 20, so the finger moves 80 pixels across the card
            // before it lifts, all at one timestamp.
            card.dispatchTouchEvent(MotionEvent.obtain(time, time, actions[i], 10 + 40 * i, 20, 0));
        }
    }

    @Test
    public void scratchedCardPaysItsPrizeOnce()
    {
        ScratchActivity screen = Robolectric.setupActivity(ScratchActivity.class);
        scratch(screen.findViewById(R.id.card_2));
        // won() returns 0 for a losing popup, so the checks below also hold for a card that pays
        // nothing.
        int prize = WheelActivityTest.won();
        assertEquals(prize, Backend.preferences().getInt("coins", 0));
        assertEquals("POINTS: " + prize, MainActivityTest.points(screen));
        assertTrue(Backend.preferences().getBoolean("scratch_card_2", false));
        // A second drag on the same card must leave coins at the prize, so a card pays only once.
        scratch(screen.findViewById(R.id.card_2));
        assertEquals(prize, Backend.preferences().getInt("coins", 0));

        // A new screen reads the stored flag, so card 2 starts hidden while the unscratched card 1
        // stays visible.
        screen = Robolectric.setupActivity(ScratchActivity.class);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.card_2).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.card_1).getVisibility());
    }

    @Test
    public void fourthCardStartsAnHourOfCountdownThenFreshCards()
    {
        // Cards 1 to 3 are marked beforehand, so the drag on card 4 completes the set.
        Backend.preferences().edit().putBoolean("scratch_card_1", true).putBoolean("scratch_card_2", true)
                .putBoolean("scratch_card_3", true).commit();
        ScratchActivity screen = Robolectric.setupActivity(ScratchActivity.class);
        scratch(screen.findViewById(R.id.card_4));
        // last_scratch is stored in seconds, and a gap under 60 s shows it was set during this
        // test.
        assertTrue(System.currentTimeMillis() / 1000 - Backend.preferences().getLong("last_scratch", 0) < 60);
        for (int i = 1; i <= 4; i++)
        {
            // The default here is true, so each flag must be stored as false; a removed key would
            // fail this check.
            assertFalse(Backend.preferences().getBoolean("scratch_card_" + i, true));
        }
        WheelActivityTest.assertCountdown(screen, "60:00|59:59", CARDS);

        // Backdating by 1000 s leaves 3600 − 1000 = 2600 s, which shows as 43:20, or as 43:19
        // after one tick.
        Backend.preferences().edit().putLong("last_scratch", System.currentTimeMillis() / 1000 - 1000).commit();
        screen = Robolectric.setupActivity(ScratchActivity.class);
        WheelActivityTest.assertCountdown(screen, "43:(20|19)", CARDS);
        // 2601 s is one more than the 2600 left, so the countdown ends and every card must show
        // again.
        WheelActivityTest.idle(2601);
        for (int id : CARDS)
        {
            assertEquals(View.VISIBLE, screen.findViewById(id).getVisibility());
        }
    }

    @Test
    public void countdownStopsWhenTheScreenIsDestroyed()
    {
        Backend.preferences().edit().putLong("last_scratch", System.currentTimeMillis() / 1000 - 1000).commit();
        WheelActivityTest.assertCountdownStopsAtDestroy(Robolectric.buildActivity(ScratchActivity.class).setup());
    }
}
