/*
 * Base screen that keeps the user's points in the private preferences file and shows them as the
 * action bar menu's title, with an up arrow that only closes the screen. Subclasses call
 * changeCoins to add points, which commits every edit pending on the shared editor and then
 * redraws the title. They use showPopup or checkInternetConnection for modal dialogs.
 * super.onCreate must run before a subclass touches the preferences or the editor.
 */
package com.pelsalix.scratchit;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;

import com.yarolegovich.lovelydialog.LovelyStandardDialog;

/**
 * What the screens opened from the main menu's scratch, refer and options cards share: the
 * points in the action bar, the up arrow, the popups and the points themselves.
 */
public abstract class PointsActivity extends AppCompatActivity
{
    SharedPreferences sharedPreferences;
    /**
     * One editor serves the whole screen, so values put on it by subclasses wait, unwritten, for
     * the next commit.
     */
    SharedPreferences.Editor editor;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        sharedPreferences = getSharedPreferences("scratchit", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    @Override
    public boolean onSupportNavigateUp()
    {
        finish();
        return true;
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Runs again after each invalidateOptionsMenu, so the title follows the stored total; with
        // no coins key it reads POINTS: 0.
        menu.findItem(R.id.total_coins).setTitle("POINTS: " + sharedPreferences.getInt("coins", 0));
        return super.onPrepareOptionsMenu(menu);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
    // Adds the points, writes them with whatever else the editor holds, and refreshes the title
    void changeCoins(int value)
    {
        // Read, add and store: 100 stored plus value 25 stores 125, and a negative value
        // subtracts.
        editor.putInt("coins", sharedPreferences.getInt("coins", 0) + value);
        editor.commit();
        invalidateOptionsMenu();
    }
    void showPopup(String msg, String heading, int icon, String button, View.OnClickListener listener)
    {
        // On a screen that is closing, no dialog is shown.
        if (!isFinishing())
        {
            // Not cancelable, so only its one button can close it.
            new LovelyStandardDialog(this)
                    .setIcon(icon)
                    .setCancelable(false)
                    .setTitle(heading)
                    .setMessage(msg)
                    .setTopColorRes(R.color.rainbowDashBlue)
                    .setButtonsColor(getResources().getColor(R.color.colorPrimaryDark))
                    .setPositiveButton(button, listener)
                    .show();
        }
    }
    void checkInternetConnection()
    {
        NetworkInfo activeNetwork = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network, or one that is not connecting, the popup's button runs this
        // check again, so the popup keeps coming back until a network is up; when online, nothing
        // is shown.
        if (activeNetwork == null || !activeNetwork.isConnectedOrConnecting())
        {
            showPopup("Seems like you are offile. Please connect to Internet and try again.", "OOPS!!!", R.drawable.ic_sad, "TRY AGAIN", new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {checkInternetConnection();}
            });
        }
    }
}
