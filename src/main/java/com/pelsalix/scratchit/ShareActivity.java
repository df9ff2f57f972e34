/*
 * Shows the user's own referral code and lets them send it through the system share chooser. Every
 * time the screen opens, it asks the server how many people used the code and pays for the ones
 * not yet paid. The count already paid is kept in preferences as referrals_paid, so reopening the
 * screen pays only for new referrals.
 */
package com.pelsalix.scratchit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import mehdi.sakout.fancybuttons.FancyButton;

public class ShareActivity extends PointsActivity
{
    String code;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_layout);
        code = sharedPreferences.getString("refercode", "");
        ((TextView) findViewById(R.id.refer_code)).setText(code);
        ((FancyButton) findViewById(R.id.btn_share)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                shareCode();
            }
        });
        // Runs on every creation, so reopening the screen picks up referrals made since the last
        // visit.
        payReferrals();
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        checkInternetConnection();
    }
    private void shareCode()
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "Join me on " + getString(R.string.app_name) + " and win points! Enter my referral code " + code + " when you first open it.");
        startActivity(Intent.createChooser(intent, "Invite friends"));
    }
    // Pays 500 points for each referral of this code on the server that is not yet paid
    private void payReferrals()
    {
        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("ReferralData");
        query.whereEqualTo("code", code);
        query.getFirstInBackground(new GetCallback<ParseObject>()
        {
            @Override
            public void done(ParseObject object, ParseException e)
            {
                int paid = sharedPreferences.getInt("referrals_paid", 0);
                // A failed query or a missing row counts as zero, so nothing is paid and the
                // stored count stays.
                int referrals = (e == null && object != null) ? object.getInt("referrals") : 0;
                if (referrals > paid)
                {
                    // Example: 3 on the server with 1 paid gives 1000 points and stores 3.
                    int points = 500 * (referrals - paid);
                    // Not committed here: the changeCoins call on the next line commits it along
                    // with the points.
                    editor.putInt("referrals_paid", referrals);
                    changeCoins(points);
                    showPopup("You got " + points + " points", "NICE!!!", R.drawable.ic_happy, "OK", null);
                }
            }
        });
    }
}
