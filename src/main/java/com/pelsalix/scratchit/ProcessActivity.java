/*
 * Takes a delivery target for a chosen voucher and deducts its cost. It reads the "redeem_key" and
 * "coins_key" extras that RedeemActivity sets. On a button tap, the input is validated according
 * to redeem_key. A valid tap deducts the points tied to coins_key from the shared "scratchit"
 * preferences and replaces this screen with AfterActivity.
 */
package com.pelsalix.scratchit;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import mehdi.sakout.fancybuttons.FancyButton;

public class ProcessActivity extends AppCompatActivity
{
    EditText editText;
    FancyButton fancyButton;
    Bundle intentExtras;
    String redeemKey, coinsKey;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem);
        fancyButton = findViewById(R.id.btn_2);
        editText = findViewById(R.id.signinReferral);
        // Both extras are expected from RedeemActivity.launchProcessActivity; validate calls
        // intern on redeemKey directly.
        intentExtras = getIntent().getExtras();
        redeemKey = intentExtras.getString("redeem_key");
        coinsKey = intentExtras.getString("coins_key");
        initializeSharedPreferences();
        fancyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Points are deducted only after validation passes. launchAfterActivity then
                // finishes this screen, so going back does not return here.
                if(validate())
                {
                    redeemRewards();
                    launchAfterActivity();
                }
            }
        });
    }
    private void initializeSharedPreferences()
    {
        sharedPreferences = ProcessActivity.this.getSharedPreferences("scratchit", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }
    /**
     * Maps coins_key "1", "2" and "3" to 10000, 20000 and 30000 points. Interning both sides makes
     * == compare contents. A null or any other key deducts nothing.
     */
    private void redeemRewards()
    {
        if(coinsKey != null && coinsKey.intern() == "1".intern())
        {
            reduceCoins(10000);
        }
        else if(coinsKey != null && coinsKey.intern() == "2".intern())
        {
            reduceCoins(20000);
        }
        else if(coinsKey != null && coinsKey.intern() == "3".intern())
        {
            reduceCoins(30000);
        }
    }
    /**
     * Subtracts with no lower bound here; RedeemActivity launches this screen only when the
     * balance covers the tier. Example: 12000 minus 10000 commits 2000.
     */
    private void reduceCoins(int cost)
    {
        int current_coins = sharedPreferences.getInt("coins", 0);
        current_coins = current_coins - cost;
        editor.putInt("coins", current_coins);
        editor.commit();
    }
    private void launchAfterActivity()
    {
        Intent intent = new Intent(ProcessActivity.this, AfterActivity.class);
        startActivity(intent);
        finish();
    }
    /**
     * Redeem key "flipkart" requires exactly ten characters, checked by length only and not by
     * digits; every other key requires an email-pattern match. The error is cleared on success, so
     * a corrected field shows no old message.
     */
    private boolean validate()
    {
        boolean valid = false;
        if(redeemKey.intern() == "flipkart".intern())
        {
            String s = editText.getText().toString();
            if (s.isEmpty() || s.length() != 10)
            {
                editText.setError("Enter valid 10 digit mobile number");
            }
            else
            {
                valid = true;
                editText.setError(null);
            }
        }
        else
        {
            String s = editText.getText().toString();
            if (s.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(s).matches())
            {
                editText.setError("Enter a valid email address");
            }
            else
            {
                valid = true;
                editText.setError(null);
            }
        }
        return valid;
    }
}
