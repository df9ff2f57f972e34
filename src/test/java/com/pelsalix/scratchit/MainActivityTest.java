/*
 * Tests the main menu's cards through their list rows: which screen each one opens, the once-a-day
 * check-in card and its ad, and the offline popup that keeps asking. Points are read from the
 * action bar title after idling the main looper, so pending menu refreshes have run.
 */
package com.pelsalix.scratchit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;

import com.applovin.sdk.AppLovinAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    static void tapCard(MainActivity main, int position)
    {
        ListView list = main.findViewById(R.id.mobile_list);
        // getView with no recycled view builds a fresh row, so this relies on the row's click
        // listener being attached inside getView.
        list.getAdapter().getView(position, null, list).findViewById(R.id.cardview).performClick();
    }

    static String points(android.app.Activity activity)
    {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getOptionsMenu().findItem(R.id.total_coins).getTitle().toString();
    }

    @Test
    public void eachCardOpensItsScreen()
    {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Position 2, the check-in card, opens no screen, so no intent is checked for it.
        Class<?>[] screens = {ScratchActivity.class, WheelActivity.class, null, ShareActivity.class, RedeemActivity.class, OptionsActivity.class};
        for (int i = 0; i < screens.length; i++)
        {
            tapCard(main, i);
            if (screens[i] != null)
            {
                assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            }
        }
    }

    @Test
    public void checkInPaysOnceADayAndItsOkShowsTheAd()
    {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        tapCard(main, 2);
        assertTrue(Backend.popup().contains("NICE!!!"));
        assertEquals("POINTS: 25", points(main));
        // The ad held before OK; after OK a different one must be held and marked ready.
        AppLovinAd shown = main.loadedAd;
        Backend.pressPopupButton();
        assertNotSame(shown, main.loadedAd);
        assertTrue(main.adReady);

        tapCard(main, 2);
        assertTrue(Backend.popup().contains("OOPS!!!\nYou already got 25 points"));
        assertEquals(25, Backend.preferences().getInt("coins", 0));

        // A stored check date unlike today's lets the next check-in pay again.
        Backend.preferences().edit().putString("check_date", "000101").commit();
        main = Robolectric.setupActivity(MainActivity.class);
        tapCard(main, 2);
        assertEquals("POINTS: 50", points(main));
    }

    @Test
    public void offlinePopupChecksAgain()
    {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.setupActivity(MainActivity.class);
        assertTrue(Backend.popup().contains("Seems like you are offile"));
        Backend.pressPopupButton();
        // Still offline: the button's recheck opens a new popup.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        Backend.pressPopupButton();
        // Back online: the recheck opens nothing and the pressed popup is gone.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }
}
