/*
 * Taps each entry of the options list and checks that it starts a view intent for the matching web
 * address, in the screen's own list order.
 */
package com.pelsalix.scratchit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptionsActivityTest
{
    @Test
    public void eachEntryOpensItsDocument()
    {
        OptionsActivity options = Robolectric.setupActivity(OptionsActivity.class);
        ListView list = options.findViewById(R.id.mobile_list);
        String[] links = {"https://publisher.example/terms-and-conditions/", "https://publisher.example/privacy-policy/"};
        for (int i = 0; i < links.length; i++)
        {
            // Each tap's intent is taken off the queue before the next tap, so entry i is checked
            // against link i.
            shadowOf(list).performItemClick(i);
            Intent intent = shadowOf(options).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(links[i], intent.getDataString());
        }
    }
}
