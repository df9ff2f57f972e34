/*
 * Walks the redeem flow as a user would: from the main menu's fifth card to the voucher list, into
 * one voucher's form screen, and on to the closing screen, with points seeded in preferences
 * first. The checks cover each voucher's field validation, the points taken on success, the
 * closing text from the server's first ConfigData row, and the popup shown when points fall short.
 */
package com.pelsalix.scratchit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RedeemActivityTest
{
    /** Opens the redeem screen from the main menu, as a user does. */
    static RedeemActivity openRedeem()
    {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        MainActivityTest.tapCard(main, 4);
        // Built from the intent the card started, so any extras the card adds reach the screen.
        return Robolectric.buildActivity(RedeemActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    static Activity next(Activity activity, Class<? extends Activity> type)
    {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Enters the text in the form and submits it; gives the field's error. */
    static String submit(ProcessActivity process, String text)
    {
        EditText field = process.findViewById(R.id.signinReferral);
        field.setText(text);
        process.findViewById(R.id.btn_2).performClick();
        // null means the form accepted the text.
        return field.getError() == null ? null : field.getError().toString();
    }

    @Test
    public void vouchersLoadAndAGoodNumberRedeemsTheFlipkartOne() throws Exception
    {
        Backend.preferences().edit().putInt("coins", 25000).commit();
        RedeemActivity redeem = openRedeem();
        final ListView list = redeem.findViewById(R.id.mobile_list);
        assertEquals(6, list.getAdapter().getCount());
        // There are six vouchers, and the first row's spinner hides once its icon image has
        // loaded.
        Backend.await(() -> list.getChildAt(0).findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.image_view_icon)).getDrawable());

        shadowOf(list).performItemClick(2);
        ProcessActivity process = (ProcessActivity) next(redeem, ProcessActivity.class);
        assertEquals("Enter valid 10 digit mobile number", submit(process, "12345"));
        submit(process, "9876543210");
        // 25000 minus 5000 left shows that voucher 2 costs 20000 points.
        assertEquals(5000, Backend.preferences().getInt("coins", 0));

        final AfterActivity after = (AfterActivity) next(process, AfterActivity.class);
        // Read with the master key, so the expected header and message come from the same row the
        // screen shows.
        final JSONObject config = Backend.request("GET", "classes/ConfigData?limit=1", null).getJSONArray("results").getJSONObject(0);
        // The text area becomes visible once the server's answer is in.
        Backend.await(() -> after.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        assertEquals(config.getString("header"), ((TextView) after.findViewById(R.id.final_msg_header)).getText().toString());
        assertEquals(config.getString("message"), ((TextView) after.findViewById(R.id.final_msg)).getText().toString());
        assertEquals(View.GONE, after.findViewById(R.id.progress_bar).getVisibility());
        after.findViewById(R.id.btn_ok).performClick();
        assertTrue(after.isFinishing());
    }

    @Test
    public void amazonVoucherWantsAnEmailAddress()
    {
        Backend.preferences().edit().putInt("coins", 10000).commit();
        RedeemActivity redeem = openRedeem();
        shadowOf((ListView) redeem.findViewById(R.id.mobile_list)).performItemClick(1);
        ProcessActivity process = (ProcessActivity) next(redeem, ProcessActivity.class);
        // This voucher wants an email address, so a phone number is refused.
        assertEquals("Enter a valid email address", submit(process, "9876543210"));
        submit(process, "user@mail.example");
        // 10000 points drop to zero, so voucher 1 costs 10000.
        assertEquals(0, Backend.preferences().getInt("coins", 0));
        next(process, AfterActivity.class);
    }

    @Test
    public void tooFewPointsSaysHowManyAreNeeded()
    {
        // One point short of the 20000 that voucher 3 needs.
        Backend.preferences().edit().putInt("coins", 19999).commit();
        RedeemActivity redeem = openRedeem();
        shadowOf((ListView) redeem.findViewById(R.id.mobile_list)).performItemClick(3);
        assertTrue(Backend.popup().contains("20000 POINTS REQUIRED TO REDEEM VOUCHER"));
        // With too few points, no screen starts.
        assertNull(shadowOf(redeem).getNextStartedActivity());
    }
}
