/*
 * Robolectric tests for ShareActivity. They check that the screen shows the stored refer code,
 * pays 500 points for each newly counted referral, and passes the code to a send chooser. A
 * further test checks that it shows an offline popup when no network is active. The referral test
 * takes a code from LandingActivityTest.codeOnServer() and, in each round, records one more
 * friend's first launch with it before opening the share screen.
 */
package com.pelsalix.scratchit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest
{
    @Test
    public void eachFriendsFirstLaunchWithTheCodePays500Once() throws Exception
    {
        final String code = LandingActivityTest.codeOnServer();
        // Two rounds are run: the first friend brings referrals to 1 and the second to 2, so each
        // round checks exactly one new payment.
        for (int friends = 1; friends <= 2; friends++)
        {
            LandingActivityTest.firstLaunchWith(code);
            // This copy of friends is needed because the lambdas below can capture only an
            // effectively final local.
            final int referrals = friends;
            Backend.await(() -> Backend.referral(code).optInt("referrals") == referrals);

            // Back on the user's own phone, which has been paid for the friends before
            Backend.preferences().edit().clear().putString("refercode", code)
                    .putInt("coins", 500 * (friends - 1)).putInt("referrals_paid", friends - 1).commit();
            // With coins at 500 × (friends − 1) and referrals_paid at friends − 1, one payment is
            // owed; in round 2, coins go from 500 to 1000.
            ShareActivity share = Robolectric.setupActivity(ShareActivity.class);
            assertEquals(code, ((TextView) share.findViewById(R.id.refer_code)).getText().toString());
            // The payment lands later, so the test waits until coins reach 500 × referrals instead
            // of reading them at once.
            Backend.await(() -> Backend.preferences().getInt("coins", 0) == 500 * referrals);
            assertTrue(Backend.popup().contains("NICE!!!\nYou got 500 points"));
        }
    }

    @Test
    public void shareButtonHandsTheCodeToTheShareSheet()
    {
        Backend.preferences().edit().putString("refercode", "ABCDE12345").commit();
        ShareActivity share = Robolectric.setupActivity(ShareActivity.class);
        share.findViewById(R.id.btn_share).performClick();
        // Robolectric records started intents instead of launching them, and the next one must be
        // a chooser wrapping an ACTION_SEND.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("ABCDE12345"));
    }

    @Test
    public void offlineShowsThePopup()
    {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity manager report that no connection exists.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.setupActivity(ShareActivity.class);
        // The popup text is matched character for character, so any change to its wording breaks
        // this test.
        assertTrue(Backend.popup().contains("OOPS!!!\nSeems like you are offile"));
    }
}
