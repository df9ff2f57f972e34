/*
 * Runs a prize-wheel screen whose spins are limited by a quota and an hourly lockout, both kept in
 * the "scratchit" preferences together with the point total. onCreate compares the saved
 * "last_spin" time with now and shows either the wheel or a countdown; when the countdown ends, a
 * Handler message swaps the views back. Each spin aims at a biased target slice. When the wheel
 * stops, that slice's number is added to "coins" and one is taken from "quota", and a result
 * dialog is shown whose OK button plays an interstitial ad. Using up the quota stamps "last_spin",
 * refills the quota to 20 and restarts the one-hour countdown.
 */
package com.pelsalix.scratchit;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import mehdi.sakout.fancybuttons.FancyButton;

import wheel.library.LuckyWheelView;
import wheel.library.model.LuckyItem;

public class WheelActivity extends AppCompatActivity {
    LuckyWheelView luckyWheelView;
    FancyButton fancyButton;
    SharedPreferences sharedPreferences;
    /**
     * Shared by increaseCoins and onStopRotation; every write here is followed by commit(), so the
     * stored values are updated before the next read of sharedPreferences.
     */
    SharedPreferences.Editor editor;
    /**
     * Slices in display order; the wheel reports positions starting at 1, so slice n is data.get(n
     * - 1).
     */
    List<LuckyItem> data = new ArrayList<>();
    ProgressBar barTimer;
    TextView textTimer;
    TextView textTimer2;
    AppLovinSdk appLovinSdk;
    AppLovinInterstitialAdDialog interstitialAd;
    AppLovinAd loadedAd;
    /**
     * Set by the load listener and cleared by showAd, so each loaded ad is shown at most once.
     */
    boolean adReady = false;
    CountDownTimer countDownTimer;

    /**
     * Checked before touching the UI from timer, wheel and dialog callbacks, so they do nothing
     * once the activity is finishing.
     */
    private final WeakReference<WheelActivity> activityWeakRef = new WeakReference<>(
            this);

    private final Handler restoreWheelHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Runs on the main thread, the looper of the thread that built this handler, so
            // restoring the views is safe even though the request comes from the timer's onFinish.
            timerInvisible();
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wheel_layout);
        initializeSharedPreferences();
        luckyWheelView = findViewById(R.id.luckyWheel);
        fancyButton = findViewById(R.id.btn_wheel);
        barTimer = findViewById(R.id.barTimer);
        textTimer = findViewById(R.id.textview);
        textTimer2 = findViewById(R.id.textview2);
        // Times are kept in seconds. If no spin was ever stored, lastSpin is 0, so the elapsed
        // time is huge and the wheel is shown.
        long now = System.currentTimeMillis()/1000L;
        long lastSpin = sharedPreferences.getLong("last_spin", 0);
        if ((now - lastSpin) > 3600) {
            timerInvisible();
        } else {
            timerVisible();
            // Resumes the lockout with only what is left of it: a spin stamped 1000 s ago gives a
            // 2600 s countdown.
            startTimer(3600L - (now - lastSpin));
        }
        // Must come after the views are found, since it fills the wheel and wires its button and
        // stop listener.
        initializeWheel();
        initializeAds();
        supportBar();
    }

    private void timerInvisible() {
        luckyWheelView.setVisibility(View.VISIBLE);
        fancyButton.setVisibility(View.VISIBLE);
        barTimer.setVisibility(View.INVISIBLE);
        textTimer.setVisibility(View.INVISIBLE);
        textTimer2.setVisibility(View.INVISIBLE);
    }

    private void timerVisible() {
        luckyWheelView.setVisibility(View.INVISIBLE);
        fancyButton.setVisibility(View.INVISIBLE);
        barTimer.setVisibility(View.VISIBLE);
        textTimer.setVisibility(View.VISIBLE);
        textTimer2.setVisibility(View.VISIBLE);
    }

    /**
     * time is in seconds; it becomes milliseconds for CountDownTimer, which ticks every half
     * second.
     */
    private void startTimer(float time) {
        countDownTimer = new CountDownTimer((long)(time*1000), 500) {

            public void onTick(long millisUntilFinished) {
                long seconds = (millisUntilFinished / 1000);
                // Scales a full hour to 100: 3600 s gives 100, and 1800 s gives 50.
                barTimer.setProgress((int)seconds/36);
                // Formats the remaining seconds as minutes and seconds, so 125 s shows as "02:05".
                textTimer.setText(String.format("%02d", seconds / 60) + ":"
                        + String.format("%02d", seconds % 60));
            }

            public void onFinish() {
                if(activityWeakRef.get() != null && !activityWeakRef.get().isFinishing()) {
                    // The wheel is not restored directly here; the request is posted as a message
                    // to restoreWheelHandler.
                    sendToTarget();
                }
            }

        }.start();

    }

    private void sendToTarget() {
        Message message = Message.obtain(restoreWheelHandler);
        message.obj = getString(R.string.app_name);
        message.sendToTarget();
    }



    private void supportBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private void initializeAds() {
        appLovinSdk = AppLovinSdk.getInstance(this);
        interstitialAd = AppLovinInterstitialAd.create(appLovinSdk, this);
        interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(final AppLovinAd ad) {}

            @Override
            public void adHidden(final AppLovinAd ad) {
                // Once an ad is closed, the next one starts loading so it can be ready after the
                // following spin.
                loadAd();
            }
        });
        loadAd();
    }

    private void loadAd() {
        appLovinSdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(final AppLovinAd ad) {
                // Keeps the ad for showAd. A failed load leaves adReady false, so the next showAd
                // call simply tries to load again.
                loadedAd = ad;
                adReady = true;
            }

            @Override
            public void failedToReceiveAd(final int errorCode) {}
        });
    }

    private void showAd() {
        if ( adReady) {
            adReady = false;
            // When no ad is ready, nothing is shown for this spin; a load is only requested so
            // that a later call can succeed.
            interstitialAd.showAndRender(loadedAd);
        } else {
            loadAd();
        }
    }

    private void initializeSharedPreferences() {
        sharedPreferences = getSharedPreferences("scratchit", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    private void initializeWheel() {
        LuckyItem luckyItem1 = new LuckyItem();
        luckyItem1.text = "5";
        luckyItem1.icon = R.drawable.white;
        luckyItem1.color = getResources().getColor(R.color.rainbowDashRed);
        data.add(luckyItem1);

        LuckyItem luckyItem2 = new LuckyItem();
        luckyItem2.text = "20";
        luckyItem2.icon = R.drawable.white;
        luckyItem2.color = getResources().getColor(R.color.rainbowDashPeach);
        data.add(luckyItem2);

        LuckyItem luckyItem3 = new LuckyItem();
        luckyItem3.text = "0";
        luckyItem3.icon = R.drawable.white;
        luckyItem3.color = getResources().getColor(R.color.rainbowDashGreen);
        data.add(luckyItem3);

        LuckyItem luckyItem4 = new LuckyItem();
        luckyItem4.text = "10";
        luckyItem4.icon = R.drawable.white;
        luckyItem4.color = getResources().getColor(R.color.rainbowDashViolet);
        data.add(luckyItem4);

        LuckyItem luckyItem5 = new LuckyItem();
        luckyItem5.text = "15";
        luckyItem5.icon = R.drawable.white;
        luckyItem5.color = getResources().getColor(R.color.rainbowDashBlue);
        data.add(luckyItem5);

        LuckyItem luckyItem6 = new LuckyItem();
        luckyItem6.text = "45";
        luckyItem6.icon = R.drawable.white;
        luckyItem6.color = getResources().getColor(R.color.rainbowDashRed);
        data.add(luckyItem6);

        LuckyItem luckyItem7 = new LuckyItem();
        luckyItem7.text = "35";
        luckyItem7.icon = R.drawable.white;
        luckyItem7.color = getResources().getColor(R.color.rainbowDashPeach);
        data.add(luckyItem7);

        LuckyItem luckyItem8 = new LuckyItem();
        luckyItem8.text = "30";
        luckyItem8.icon = R.drawable.white;
        luckyItem8.color = getResources().getColor(R.color.rainbowDashGreen);
        data.add(luckyItem8);

        LuckyItem luckyItem9 = new LuckyItem();
        luckyItem9.text = "50";
        luckyItem9.icon = R.drawable.white;
        luckyItem9.color = getResources().getColor(R.color.rainbowDashBlue);
        data.add(luckyItem9);

        LuckyItem luckyItem10 = new LuckyItem();
        luckyItem10.text = "25";
        luckyItem10.icon = R.drawable.white;
        luckyItem10.color = getResources().getColor(R.color.rainbowDashViolet);
        data.add(luckyItem10);

        // Ten slices are set. The click handler's target index and the stop listener's index - 1
        // lookup both depend on this order.
        luckyWheelView.setData(data);
        // Sets the number of turns before the wheel settles, between 15 and 24.
        luckyWheelView.setRound(getRandomRound());

        fancyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no stored quota, the value read is 0, so the wheel does not spin and the
                // dialog is shown instead.
                if (sharedPreferences.getInt("quota", 0) > 0) {
                    int index = getRandomIndex();
                    luckyWheelView.startLuckyWheelWithTargetIndex(index);
                } else {
                    showCoinPopup("You can only spin 200 times in a day. Please continue tomorrow.",
                            "OOPS!!!", R.drawable.ic_sad);
                }
            }
        });

        luckyWheelView.setLuckyRoundItemSelectedListener(new LuckyWheelView.LuckyRoundItemSelectedListener() {
            @Override
            public void LuckyRoundItemSelected(int index) {
                // The slice label is the prize, so its text is parsed as the number of points;
                // landing on "0" gives nothing.
                onStopRotation(Integer.parseInt(data.get(index - 1).text));
            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Re-read whenever invalidateOptionsMenu is called, which onStopRotation does after coins
        // change.
        menu.findItem(R.id.total_coins).setTitle("POINTS: " + sharedPreferences.getInt("coins", 0));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check runs on every return to the screen, not only at creation, so losing the
        // connection while away brings up the popup again.
        checkInternetConnection();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A countdown still running would go on ticking for the rest of the hour after the screen
        // is gone; the next screen starts its own from "last_spin".
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Gives a 1-based slice position. Half the time only slices 1 to 5 ("5", "20", "0", "10",
     * "15") are allowed; otherwise any of the 10 can be chosen. So each of the first five has a
     * 0.5 × 0.2 + 0.5 × 0.1 = 15% chance, and each of the last five has 5%.
     */
    private int getRandomIndex(){
        Random random = new Random();
        if (isLowPrizeSpin()) {
            return random.nextInt(5) + 1;
        } else {
            return random.nextInt(data.size()) + 1;
        }
    }

    private boolean isLowPrizeSpin() {
        Random random = new Random();
        // nextInt(10) returns 0 to 9, and five of those ten values are below 5, so this is true
        // half the time.
        if (random.nextInt(10) < 5) {
            return true;
        } else {
            return false;
        }
    }

    private int getRandomRound(){
        Random random = new Random();
        // nextInt(10) gives 0 to 9, so the result is 15 to 24.
        return random.nextInt(10) + 15;
    }

    public void onStopRotation(int points) {
        if(activityWeakRef.get() != null && !activityWeakRef.get().isFinishing()) {
            // Adds the points and spends one unit of quota before the quota check below, so the
            // spin that uses the last unit starts the lockout.
            increaseCoins(points);
            int image = R.drawable.ic_happy;
            // Makes the menu call onPrepareOptionsMenu again, so the points title shows the new
            // total.
            invalidateOptionsMenu();
            String title = "NICE!!!";
            String message = "You won " + points + " points";
            if (points == 0) {
                title = "OOPS!!!";
                message = "Please try again";
                image = R.drawable.ic_sad;
            }
            showCoinPopup(message, title, image);
            // When the quota is used up, the lockout time is stored and the quota is refilled at
            // once. The refill is only reachable after the countdown hides the button and
            // startTimer(3600) brings it back an hour later.
            if (sharedPreferences.getInt("quota", 0) <= 0) {
                long now = System.currentTimeMillis()/1000L;
                editor.putLong("last_spin", now);
                editor.putInt("quota", 20);
                editor.commit();
                timerVisible();
                startTimer(3600);
            }
        }
    }
    /**
     * Returns the new total. Coins and quota are saved in one commit, so they change together.
     */
    private int increaseCoins(int amount) {
        int coins = sharedPreferences.getInt("coins", 0) + amount;
        editor.putInt("coins", coins);
        editor.putInt("quota", sharedPreferences.getInt("quota", 0) - 1);
        editor.commit();
        return coins;
    }

    private void showCoinPopup(String message, String title, int image) {
        if(activityWeakRef.get() != null && !activityWeakRef.get().isFinishing()) {
            new LovelyStandardDialog(this)
                    .setIcon(image)
                    .setCancelable(false)
                    .setTitle(title)
                    .setMessage(message)
                    .setTopColorRes(R.color.rainbowDashBlue)
                    .setButtonsColor(getResources().getColor(R.color.colorPrimaryDark))
                    .setPositiveButton("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Checked again at click time, because the dialog can outlive the
                            // state it was shown in.
                            if(activityWeakRef.get() != null && !activityWeakRef.get().isFinishing()) {
                                showAd();
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * The dialog cannot be cancelled, so the only way out is the button, which checks again and
     * shows a fresh popup if the device is still offline.
     */
    private void ShowInternetPopup() {
        new LovelyStandardDialog(this)
                .setIcon(R.drawable.ic_sad)
                .setCancelable(false)
                .setTitle("OOPS!!!")
                .setMessage("Seems like you are offile. Please connect to Internet and try again.")
                .setTopColorRes(R.color.rainbowDashBlue)
                .setButtonsColor(getResources().getColor(R.color.colorPrimaryDark))
                .setPositiveButton("TRY AGAIN", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkInternetConnection();
                    }
                })
                .show();
    }

    private void checkInternetConnection() {
        if (!checkConnectivity()) {
            ShowInternetPopup();
        }
    }

    private boolean checkConnectivity() {
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // No active network gives a null NetworkInfo, which counts as offline; a connection that
        // is still being set up counts as online.
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

}
