/*
 * Hosts the home screen: a six-card menu whose taps open the scratch, spin, refer, redeem and
 * options screens or grant a once-per-day 25-point check-in. A toolbar item shows the stored point
 * total. onCreate sets up, in order, the process-wide image loader, the "scratchit" preferences
 * (keys "coins", "checkedin", "check_date"), the menu list and interstitial ads. Each onResume
 * checks connectivity, showing a blocking retry dialog when offline, and invalidates the options
 * menu so the total is read again. Closing a check-in dialog shows a preloaded interstitial, and
 * hiding an ad preloads the next one.
 */
package com.pelsalix.scratchit;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity
{
    /**
     * Opened in onCreate and reopened on each check-in; the nested adapter reads and writes points
     * through this same preferences and editor pair.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Refers to this activity itself; dialog code checks that it is still present and not
     * finishing before showing a dialog or acting on a tap.
     */
    private final WeakReference<MainActivity> activityWeakRef = new WeakReference<>(this);
    /**
     * loadedAd and adReady are set together by the load callback and only adReady is cleared by
     * showAd, so adReady true means loadedAd holds an ad not yet shown.
     */
    AppLovinAd loadedAd;
    AppLovinSdk appLovinSdk;
    boolean adReady = false;
    AppLovinInterstitialAdDialog interstitialAd;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_center);
        initImageLoader();
        // Must run before anything reads sharedPreferences, including onPrepareOptionsMenu when
        // the toolbar total is drawn.
        initializeSharedPreferences();
        createListItems();
        initializeAds();
    }
    /**
     * Gives the image loader singleton a default configuration; RedeemAdapter calls displayImage
     * on the same instance and depends on this setup.
     */
    private void initImageLoader()
    {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        ImageLoader.getInstance().init(config);
    }
    /**
     * Initializes the SDK, creates one interstitial dialog that is reused for every show, and
     * starts the first load. adHidden requests a replacement, so the next showAd usually finds
     * adReady true.
     */
    private void initializeAds()
    {
        AppLovinSdk.initializeSdk(this);
        appLovinSdk = AppLovinSdk.getInstance(this);
        interstitialAd = AppLovinInterstitialAd.create(appLovinSdk, this);
        interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
            }
            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                loadAd();
            }});
        loadAd();
    }
    /**
     * Requests an interstitial asynchronously. Success stores the ad and sets adReady. Failure
     * leaves adReady false, so the next showAd starts another load instead of showing anything.
     */
    private void loadAd()
    {
        appLovinSdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener()
        {
            @Override
            public void adReceived(AppLovinAd ad) {loadedAd = ad; adReady = true;}
            @Override
            public void failedToReceiveAd(int errorCode){}
        });
    }
    /**
     * Shows the cached ad at most once: adReady is cleared before showing, so a second call before
     * adHidden starts a reload rather than showing the same ad again. With no ready ad it only
     * starts a load and nothing appears now.
     */
    private void showAd()
    {
        if(adReady)
        {
            adReady = false;
            interstitialAd.showAndRender(loadedAd);
        }
        else
        {
            loadAd();
        }
    }
    /**
     * Runs on every return to this screen. Points earned in other activities appear because
     * invalidateOptionsMenu makes onPrepareOptionsMenu read "coins" again.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        checkInternetConnection();
        invalidateOptionsMenu();
    }
    /**
     * Opens the "scratchit" preferences and resets the daily flag when the stored date differs
     * from today. Both strings are interned, so the identity comparison acts as an equality test.
     * The "0" default never matches a six-digit date, so a first run stores today and clears
     * "checkedin". A stored value from an earlier day also triggers the reset; the same day leaves
     * "checkedin" untouched.
     */
    private void initializeSharedPreferences()
    {
        sharedPreferences = MainActivity.this.getSharedPreferences("scratchit", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        String currentDate = getCurrentDate();
        String checkinDate = sharedPreferences.getString("check_date", "0").intern();
        // A new day resets the daily check-in flag
        if(checkinDate != currentDate.intern())
        {
            editor.putString("check_date", currentDate);
            editor.putBoolean("checkedin", false);
            editor.commit();
        }
    }
    /**
     * Formats the local date as two-digit year, month and day, so the value changes once per
     * calendar day; that change is what ties the check-in flag to a day.
     */
    private String getCurrentDate()
    {
        return new SimpleDateFormat("yyMMdd").format(Calendar.getInstance().getTime());
    }
    /**
     * Binds the entries through MainAdapter; its click handling depends on the entries keeping the
     * order set in createlist.
     */
    private void createListItems()
    {
        ListView lv = findViewById(R.id.mobile_list);
        createlist();
        MainAdapter adapter = new MainAdapter(this, R.layout.main_menu_item, mList);
        lv.setAdapter(adapter);
    }
    /**
     * Each map holds "icon" (an Integer resource id), "header" and "message"; getView casts the
     * values back to those types.
     */
    protected List<Map<String, Object>> mList;
    private void createlist()
    {
        mList = new ArrayList<>();
        // The three arrays are parallel. The loop runs to icons.length, so the other arrays must
        // be at least as long. A new entry also needs a matching branch in MainAdapter's click
        // handler.
        int[] icons = new int[]{R.mipmap.ic_scratch, R.mipmap.ic_spin, R.mipmap.ic_daily,R.mipmap.ic_refer, R.mipmap.ic_redeem, R.mipmap.ic_options};
        String[] headers = new String[]{"SCRATCH CARDS", "SPIN AND WIN", "DAILY CHECK-IN", "REFER FRIENDS", "REDEEM", "OPTIONS"};
        String[] messages = new String[]{"Scratch cards and win points", "Spin the wheel and win points", "Check-in and get 25 points instantly", "Refer friends and get 500 points", "Redeem your points", "Options and Configuration"};
        for (int i = 0; i < icons.length; i++)
        {
            Map<String, Object> entry = new HashMap<>();
            entry.put("icon", icons[i]);
            entry.put("header", headers[i]);
            entry.put("message", messages[i]);
            mList.add(entry);
        }
    }
    /**
     * Inner, non-static adapter, so its handlers use the activity's preferences, editor, menu and
     * ad state directly. It renders each map into a card and dispatches taps by list position.
     */
    class MainAdapter extends ArrayAdapter<Map<String, Object>>
    {
        private final LayoutInflater mInflater;
        private final List<Map<String, Object>> mData;
        /**
         * Keeps its own reference to the list given to the superclass, so getView can read entries
         * by position.
         */
        public MainAdapter(Context context, int layoutResourceId, List<Map<String, Object>> data)
        {
            super(context, layoutResourceId, data);
            this.mData = data;
            mInflater = LayoutInflater.from(context);
        }
        /**
         * Caches a row's child views in the row's tag, so recycled rows skip the findViewById
         * lookups.
         */
        class ViewHolder
        {
            ImageView imageViewIcon;
            TextView header;
            TextView message;
            CardView cardView;
        }
        /**
         * Inflates a row only when no recycled view is given; otherwise it reuses the holder
         * stored in the tag. The click listener is replaced on every bind because it captures
         * position, so a recycled card acts for its new position.
         */
        @Override
        public View getView(final int position, View convertView, @NonNull ViewGroup parent)
        {
            ViewHolder holder;
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.main_menu_item, parent, false);
                holder.imageViewIcon = convertView.findViewById(R.id.image_view_icon);
                holder.header = convertView.findViewById(R.id.header);
                holder.message = convertView.findViewById(R.id.message);
                holder.cardView = convertView.findViewById(R.id.cardview);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }
            holder.cardView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Positions 0 to 5 follow the order in createlist; any other position does
                    // nothing.
                    if (position == 0)
                    {
                        launchScratchActivity(v.getContext());
                    }
                    else if (position == 1)
                    {
                        launchSpinActivity(v.getContext());
                    }
                    else if (position == 2)
                    {
                        doCheckIn(v.getContext());
                    }
                    else if (position == 3)
                    {
                        launchShareActivity(v.getContext());
                    }
                    else if (position == 4)
                    {
                        launchRedeemActivity(v.getContext());
                    }
                    else if (position == 5)
                    {
                        launchOptionsActivity(v.getContext());
                    }
                }
            });
            // The cast and unboxing need "icon" to hold an Integer, as createlist stores it.
            holder.imageViewIcon.setImageResource((int) mData.get(position).get("icon"));
            holder.header.setText((String) mData.get(position).get("header"));
            holder.message.setText((String)mData.get(position).get("message"));
            return convertView;
        }
        private void launchShareActivity(Context context)
        {
            Intent intent = new Intent(context, ShareActivity.class);
            context.startActivity(intent);
        }
        private void launchSpinActivity(Context context)
        {
            Intent intent = new Intent(context, WheelActivity.class);
            context.startActivity(intent);
        }
        private void launchRedeemActivity(Context context)
        {
            Intent intent = new Intent(context, RedeemActivity.class);
            context.startActivity(intent);
        }
        private void launchScratchActivity(Context context)
        {
            Intent intent = new Intent(context, ScratchActivity.class);
            context.startActivity(intent);
        }
        private void launchOptionsActivity(Context context)
        {
            Intent intent = new Intent(context, OptionsActivity.class);
            context.startActivity(intent);
        }
        /**
         * Reopening the preferences first applies the date reset, so a tap after midnight with the
         * app still open counts for the new day. isCheckedIn both tests and sets the flag, so only
         * the first tap of the day reaches changeCoins(25). Later taps get the sad dialog, and a
         * dialog is shown in both cases.
         */
        private void doCheckIn(Context context)
        {
            String header = "NICE!!!";
            String message = "You get 25 points";
            int icon = R.drawable.ic_happy;
            initializeSharedPreferences();
            if(isCheckedIn())
            {
                header = "OOPS!!!";
                message = "You already got 25 points";
                icon = R.drawable.ic_sad;
            }
            else
            {
                changeCoins(25);
                // Redraws the toolbar so it shows the new balance.
                invalidateOptionsMenu();
            }
            showCoinPopup(message, header, icon);
        }
        /**
         * Shows the result dialog only while the activity is alive. The OK handler checks the same
         * condition again because the tap comes later, and that tap is what triggers an
         * interstitial.
         */
        private void showCoinPopup(String msg, String heading, int icon)
        {
            if(activityWeakRef.get() != null && !activityWeakRef.get().isFinishing())
            {
                new LovelyStandardDialog(MainActivity.this)
                        .setIcon(icon)
                        .setCancelable(false)
                        .setTitle(heading)
                        .setMessage(msg)
                        .setTopColorRes(R.color.rainbowDashBlue)
                        .setButtonsColor(getResources().getColor(R.color.colorPrimaryDark))
                        .setPositiveButton("OK", new View.OnClickListener() {
                            @Override
                            public void onClick(View view)
                            {
                                if(activityWeakRef.get() != null && !activityWeakRef.get().isFinishing()) {showAd();}
                            }
                        })
                        .show();
            }
        }
        /**
         * Reads "coins" with a default of 0, adds value and commits synchronously. For example, a
         * stored 100 plus 25 commits 125 and returns 125; doCheckIn ignores the return.
         */
        private int changeCoins(int value)
        {
            int total_coins = sharedPreferences.getInt("coins", 0);
            total_coins = total_coins + value;
            editor.putInt("coins", total_coins);
            editor.commit();
            return total_coins;
        }
        // Returns whether today's check-in was already done, marking it done otherwise
        private boolean isCheckedIn()
        {
            if(sharedPreferences.getBoolean("checkedin", false))
            {
                return true;
            }
            else
            {
                // Committing before returning makes the flag persistent, so restarting the app on
                // the same day still counts as checked in.
                editor.putBoolean("checkedin", true);
                editor.commit();
                return false;
            }
        }
    }
    /**
     * Rewrites the "total_coins" title each time the menu is prepared, which invalidateOptionsMenu
     * forces.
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
    /**
     * The dialog can't be cancelled, so TRY AGAIN is the only way out; it reruns the check and
     * shows a fresh dialog if the device is still offline.
     */
    private void ShowInternetPopup()
    {
        new LovelyStandardDialog(MainActivity.this)
                .setIcon(R.drawable.ic_sad)
                .setCancelable(false)
                .setTitle("OOPS!!!")
                .setMessage("Seems like you are offile. Please connect to Internet and try again.")
                .setTopColorRes(R.color.rainbowDashBlue)
                .setButtonsColor(getResources().getColor(R.color.colorPrimaryDark))
                .setPositiveButton("TRY AGAIN", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {checkInternetConnection();}
                })
                .show();

    }
    private void checkInternetConnection()
    {
        if(!checkConnectivity())
        {
            ShowInternetPopup();
        }
    }
    /**
     * A null active network counts as offline; a network that is still connecting counts as
     * online.
     */
    private boolean checkConnectivity()
    {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
    }
}
