/*
 * Lists six voucher images and gates redemption on the stored point total. Rows come in pairs per
 * tier: positions 0–1 need 10000 points, 2–3 need 20000 and 4–5 need 30000. Even positions pass
 * one redeem key and odd positions the other. A tap below the threshold shows an error dialog;
 * otherwise it starts ProcessActivity with the redeem and tier keys and finishes itself. The
 * actual deduction happens later, in ProcessActivity.
 */
package com.pelsalix.scratchit;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RedeemActivity extends AppCompatActivity
{
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_center);
        // Runs before initializeSharedPreferences; that order works because getCoins is only
        // called on a later tap.
        createListItems();
        initializeSharedPreferences();
        supportBar();
    }
    private void supportBar()
    {
        // Shows the up arrow. onSupportNavigateUp finishes this screen instead of navigating to a
        // declared parent, returning to whichever screen launched it.
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true);
    }
    @Override
    public boolean onSupportNavigateUp()
    {
        finish();
        return true;
    }
    private void initializeSharedPreferences()
    {
        sharedPreferences = RedeemActivity.this.getSharedPreferences("scratchit", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }
    private int getCoins()
    {
        return sharedPreferences.getInt("coins", 0);
    }
    private void createListItems()
    {
        ListView lv = findViewById(R.id.mobile_list);
        createlist();
        RedeemAdapter adapter = new RedeemAdapter(RedeemActivity.this, R.layout.voucher_item, mList);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if(position == 0)
                {
                    if (getCoins() < 10000)
                    {
                        showErrorMsg("10000 POINTS REQUIRED TO REDEEM VOUCHER");
                    }
                    else
                    {
                        launchProcessActivity(view.getContext(), "flipkart", "1");
                    }
                }
                else if(position == 1)
                {
                    if (getCoins() < 10000)
                    {
                        showErrorMsg("10000 POINTS REQUIRED TO REDEEM VOUCHER");
                    }
                    else
                    {
                        launchProcessActivity(view.getContext(), "amazon", "1");
                    }
                }

                else if(position == 2)
                {
                    if (getCoins() < 20000)
                    {
                        showErrorMsg("20000 POINTS REQUIRED TO REDEEM VOUCHER");
                    }
                    else
                    {
                        launchProcessActivity(view.getContext(), "flipkart", "2");
                    }
                }

                else if(position == 3)
                {
                    if (getCoins() < 20000)
                    {
                        showErrorMsg("20000 POINTS REQUIRED TO REDEEM VOUCHER");
                    }
                    else
                    {
                        launchProcessActivity(view.getContext(), "amazon", "2");
                    }
                }

                else if(position == 4)
                {
                    if (getCoins() < 30000)
                    {
                        showErrorMsg("30000 POINTS REQUIRED TO REDEEM VOUCHER");
                    }
                    else
                    {
                        launchProcessActivity(view.getContext(), "flipkart", "3");
                    }
                }

                else if(position == 5)
                {
                    if (getCoins() < 30000)
                    {
                        showErrorMsg("30000 POINTS REQUIRED TO REDEEM VOUCHER");
                    }
                    else
                    {
                        launchProcessActivity(view.getContext(), "amazon", "3");
                    }
                }
            }
        });
    }
    /**
     * Every error uses the same sad icon and title.
     */
    private void showErrorMsg(String msg)
    {
        showPopup(RedeemActivity.this, msg, "OOPS!!!", R.drawable.ic_sad);
    }
    private void showPopup(Context context, String msg, String heading, int icon)
    {
        new LovelyStandardDialog(context)
                .setIcon(icon)
                .setCancelable(false)
                .setTitle(heading)
                .setMessage(msg)
                .setTopColorRes(R.color.rainbowDashBlue)
                .setButtonsColor(getResources().getColor(R.color.colorPrimaryDark))
                .setPositiveButton("OK", new View.OnClickListener() {
                    // OK does nothing beyond closing the dialog.
                    @Override
                    public void onClick(View view) {
                    }
                })
                .show();
    }
    /**
     * Calling finish here removes this list from the back stack, so leaving ProcessActivity
     * returns to the screen below rather than to this list.
     */
    private void launchProcessActivity(Context context, String redeem_key, String coins_key)
    {
        Intent intent = new Intent(context, ProcessActivity.class);
        intent.putExtra("redeem_key", redeem_key);
        intent.putExtra("coins_key", coins_key);
        startActivity(intent);
        finish();
    }
    /**
     * Each map holds only "icon", a three-character name that RedeemAdapter places between the
     * voucher_url string and ".png".
     */
    protected List<Map<String, String>> mList;
    private void createlist()
    {
        mList = new ArrayList<>();
        // This order is the position order that the item click handler relies on.
        String[] icons = new String[]{"001", "002", "003", "004", "005", "006"};
        for (int i = 0; i < icons.length; i++)
        {
            Map<String, String> entry = new HashMap<>();
            entry.put("icon", icons[i]);
            mList.add(entry);
        }
    }
    /**
     * Shows the same toolbar total as MainActivity, read from the shared "coins" key.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem item = menu.findItem(R.id.total_coins);
        item.setTitle("POINTS: " + sharedPreferences.getInt("coins", 0));
        return super.onPrepareOptionsMenu(menu);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
