/*
 * Runs as a one-time consent and referral screen before handing off to MainActivity. A saved
 * firstlaunch flag decides whether the form is shown at all. Both buttons need the terms box
 * ticked, and the submit button also needs a ten-character code whose owner is credited on the
 * server. Either path creates this install's own referral code, seeds local preferences, registers
 * the code on the server and finishes into MainActivity.
 */
package com.pelsalix.scratchit;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.Random;

import mehdi.sakout.fancybuttons.FancyButton;

public class LandingActivity extends AppCompatActivity {


    CheckBox checkbox;
    TextView textView;
    EditText referral;
    FancyButton submitButton;
    FancyButton skipButton;
    /**
     * Set first thing in onCreate because the first-launch check reads them before any view
     * exists.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeSharedPreferences();
        // The flag defaults to true, so a fresh install shows the form; once storeReferralCode has
        // written false, later launches go straight on without setting a layout.
        if(!sharedPreferences.getBoolean("firstlaunch",true))
            launchApp();
        else {
            setContentView(R.layout.activity_landing);
            checkbox = findViewById(R.id.checkBox1);
            textView = findViewById(R.id.textView2);
            referral = findViewById(R.id.signinReferral);
            submitButton = findViewById(R.id.btn_1);
            skipButton = findViewById(R.id.btn_2);
            progressBar = findViewById(R.id.progress_bar);
            checkbox.setText("");
            checkbox.setChecked(true);
            textView.setText(Html.fromHtml("I have read and agree to the <a href='https://publisher.example/terms-and-conditions/'>TERMS AND CONDITIONS</a> and <a href='https://publisher.example/privacy-policy/'>PRIVACY POLICY</a>"));
            textView.setClickable(true);
            textView.setMovementMethod(LinkMovementMethod.getInstance());

            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (validate()) {
                        progressBar.setVisibility(View.VISIBLE);
                        storeReferralCode();
                        launchApp();

                    }
                }
            });

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (validate()) {
                        // Accepts exactly ten letters, digits or underscores: "AB12CD34EF" passes,
                        // while a nine-character entry sets an error on the field and stays on
                        // this screen.
                        if (referral.getText().toString().matches("^\\w{10,10}$")) {
                            // Runs in the background, so the app moves on without waiting or
                            // learning whether the code existed.
                            incrementOnserver(referral.getText().toString());
                            progressBar.setVisibility(View.VISIBLE);
                            storeReferralCode();
                            launchApp();
                        } else {
                            referral.setError("Enter valid code");
                        }

                    }
                }
            });
        }


    }

    /**
     * Finds the first ReferralData record whose code matches case-insensitively and adds one to
     * its referrals count. saveEventually queues the write so it can complete later if offline. A
     * failed query or missing record changes nothing.
     */
    private void incrementOnserver(String code) {
        ParseQuery<ParseObject> objectParseQuery = new ParseQuery<ParseObject>("ReferralData");
        objectParseQuery.whereMatches("code", code, "i");
        objectParseQuery.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (e == null && object != null) {
                    int i = object.getInt("referrals");
                    object.put("referrals", ++i);
                    object.saveEventually();
                }
            }
        });

    }

    private void initializeSharedPreferences() {
        sharedPreferences = getSharedPreferences("scratchit", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    private void launchApp() {
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }

    private boolean validate() {
        boolean valid = false;
        if (!checkbox.isChecked()) {
            valid = false;
            Toast.makeText(getApplicationContext(), "Please accept Terms & Conditions", Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }
        return valid;
    }


    private void storeReferralCode() {
        /*
        Function to store referral code in shared pref and Parse
         */
        editor.putBoolean("firstlaunch", false);
        String code = generateReferralCode();
        editor.putString("refercode", code);
        // Starting values for this install: zeroed last_spin and last_scratch times, a quota of 20
        // and four scratch-card flags set false.
        editor.putLong("last_spin", 0);
        editor.putLong("last_scratch", 0);
        editor.putInt("quota", 20);
        editor.putBoolean("scratch_card_1", false);
        editor.putBoolean("scratch_card_2", false);
        editor.putBoolean("scratch_card_3", false);
        editor.putBoolean("scratch_card_4", false);
        // commit writes synchronously, so the cleared first-launch flag is stored before launchApp
        // opens MainActivity.
        editor.commit();
        ParseObject object = new ParseObject("ReferralData");
        object.put("code", code);
        object.saveEventually();
    }

    /**
     * Draws ten characters from 26 capitals and 10 digits; nextFloat lies in [0, 1), so scaling by
     * 36 and truncating gives an index from 0 to 35, e.g. 0.5 gives 18, the letter S. The result
     * fits the submit button's pattern, and nothing here checks it against codes already on the
     * server.
     */
    private String generateReferralCode() {
        final String CODE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        StringBuilder code = new StringBuilder();
        Random rnd = new Random();
        while (code.length() < 10) { // length of the random string.
            int index = (int) (rnd.nextFloat() * CODE_CHARS.length());
            code.append(CODE_CHARS.charAt(index));
        }
        return code.toString();

    }


}
