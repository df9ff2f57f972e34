/*
 * Runs a set of four scratch cards, each hiding a random prize from PRIZES, and pays a card's
 * prize into the points total when the finger lifts off it. The cards of the set already used are
 * stored as scratch_card_1 to scratch_card_4. When the fourth is used, the flags are cleared, the
 * time is saved as last_scratch, and an hour-long countdown replaces the cards. An interstitial ad
 * is kept loaded and shown after each prize popup's OK.
 */
package com.pelsalix.scratchit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.MotionEvent;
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

import java.util.Random;

public class ScratchActivity extends PointsActivity {
    // The wheel's values
    private static final int[] PRIZES = {0, 5, 10, 15, 20, 25, 30, 35, 45, 50};
    /**
     * Card i is the layout view CARD_IDS[i] and uses the preference scratch_card_(i+1).
     */
    private static final int[] CARD_IDS = {R.id.card_1, R.id.card_2, R.id.card_3, R.id.card_4};
    ScratchCard[] cards = new ScratchCard[4];
    ProgressBar barTimer;
    TextView textTimer;
    TextView textTimer2;
    AppLovinSdk appLovinSdk;
    AppLovinInterstitialAdDialog interstitialAd;
    AppLovinAd loadedAd;
    boolean adReady = false;
    CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scratch_layout);
        for (int i = 0; i < cards.length; i++) {
            // Copied for the listener; the card view calls performClick when the finger lifts, and
            // that click lands here.
            final int card = i;
            cards[i] = findViewById(CARD_IDS[i]);
            cards[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onScratched(card);
                }
            });
        }
        barTimer = findViewById(R.id.barTimer);
        textTimer = findViewById(R.id.textview);
        textTimer2 = findViewById(R.id.textview2);
        // Seconds since the fourth card of the last set, as WheelActivity does with last_spin
        long elapsed = System.currentTimeMillis() / 1000L - sharedPreferences.getLong("last_scratch", 0);
        // Example: last_scratch 1000 and now 2800 give 1800, so the timer starts at 1800 s. With
        // no saved time the value is huge and the cards show; exactly 3600 still starts a timer
        // with 0 s left.
        if (elapsed > 3600) {
            timerInvisible();
        } else {
            timerVisible();
            startTimer(3600L - elapsed);
        }
        // Ads start loading on every creation, including during the countdown.
        initializeAds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked each time the screen comes back, not only on creation.
        checkInternetConnection();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks and the finish from updating the views of a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    // Shows the cards not yet scratched, each with a new prize
    private void timerInvisible() {
        // A prize is drawn for used, hidden cards too, and reset drops each cover and stroke path,
        // so every card shown starts fully grey.
        Random random = new Random();
        for (int i = 0; i < cards.length; i++) {
            boolean used = sharedPreferences.getBoolean("scratch_card_" + (i + 1), false);
            cards[i].setVisibility(used ? View.INVISIBLE : View.VISIBLE);
            cards[i].reset(PRIZES[random.nextInt(PRIZES.length)]);
        }
        barTimer.setVisibility(View.INVISIBLE);
        textTimer.setVisibility(View.INVISIBLE);
        textTimer2.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides all four cards, unscratched ones included, while the countdown runs.
     */
    private void timerVisible() {
        for (ScratchCard card : cards) {
            card.setVisibility(View.INVISIBLE);
        }
        barTimer.setVisibility(View.VISIBLE);
        textTimer.setVisibility(View.VISIBLE);
        textTimer2.setVisibility(View.VISIBLE);
    }

    private void startTimer(long time) {
        // Ticks every 500 ms, so the shown second changes at least once per second.
        countDownTimer = new CountDownTimer(time * 1000, 500) {
            public void onTick(long millisUntilFinished) {
                long seconds = (millisUntilFinished / 1000);
                // 3600 s left gives 100, 1800 s gives 50; the text for 1800 s reads 30:00.
                barTimer.setProgress((int) seconds / 36);
                textTimer.setText(String.format("%02d", seconds / 60) + ":"
                        + String.format("%02d", seconds % 60));
            }

            public void onFinish() {
                // If the finish arrives as the screen closes, the cards are not reset.
                if (!isFinishing()) {
                    timerInvisible();
                }
            }
        }.start();
    }

    private void onScratched(int card) {
        // The prize was fixed by reset before the card appeared, so it matches the number drawn
        // under the cover.
        int points = cards[card].prize;
        // Not committed here: the commit inside changeCoins writes this flag together with the new
        // total.
        editor.putBoolean("scratch_card_" + (card + 1), true);
        changeCoins(points);
        String title = "NICE!!!";
        String message = "You won " + points + " points";
        int image = R.drawable.ic_happy;
        // A zero prize still marks the card used and commits, adding nothing.
        if (points == 0) {
            title = "OOPS!!!";
            message = "Please try again";
            image = R.drawable.ic_sad;
        }
        // The ad follows only the OK press, and never on a closing screen.
        showPopup(message, title, image, "OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    showAd();
                }
            }
        });
        // If any card of the set is unused, return here; the scratched card stays visible without
        // its cover.
        for (int i = 1; i <= cards.length; i++) {
            if (!sharedPreferences.getBoolean("scratch_card_" + i, false)) {
                return;
            }
        }
        // The fourth card: the set is used up for an hour
        editor.putLong("last_scratch", System.currentTimeMillis() / 1000L);
        // Flags are cleared so the next set, an hour later, starts with four cards.
        for (int i = 1; i <= cards.length; i++) {
            editor.putBoolean("scratch_card_" + i, false);
        }
        editor.commit();
        // Also hides the card just scratched; the prize popup is already showing above it.
        timerVisible();
        startTimer(3600);
    }

    /**
     * Loads the first ad now, and each hidden ad triggers the next load, so one is usually waiting
     * when OK is pressed.
     */
    private void initializeAds() {
        appLovinSdk = AppLovinSdk.getInstance(this);
        interstitialAd = AppLovinInterstitialAd.create(appLovinSdk, this);
        interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(final AppLovinAd ad) {}

            @Override
            public void adHidden(final AppLovinAd ad) {
                loadAd();
            }
        });
        loadAd();
    }

    private void loadAd() {
        appLovinSdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(final AppLovinAd ad) {
                // Kept until showAd uses it; a failed load leaves adReady unchanged.
                loadedAd = ad;
                adReady = true;
            }

            @Override
            public void failedToReceiveAd(final int errorCode) {}
        });
    }

    private void showAd() {
        if (adReady) {
            // Cleared before showing so one ad is not shown twice; when none is ready, a load
            // starts instead and nothing is shown this time.
            adReady = false;
            interstitialAd.showAndRender(loadedAd);
        } else {
            loadAd();
        }
    }

    /** A card with a prize under a grey cover that a finger wipes off; lifting it scratches the card. */
    public static class ScratchCard extends View {
        int prize;
        private boolean scratched;
        /**
         * A grey layer the size of the view, made on the first draw and dropped by reset, so the
         * next draw makes a fresh one.
         */
        private Bitmap cover;
        private Canvas coverCanvas;
        /**
         * Every stroke since the last reset; it is drawn onto the cover with CLEAR on each draw,
         * so erased areas stay clear.
         */
        private final Path path = new Path();
        private final Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

        public ScratchCard(Context context, AttributeSet attrs) {
            super(context, attrs);
            eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            eraser.setStyle(Paint.Style.STROKE);
            eraser.setStrokeCap(Paint.Cap.ROUND);
            // 40 dp wide: on a density 2 screen the stroke is 80 px.
            eraser.setStrokeWidth(40 * context.getResources().getDisplayMetrics().density);
            text.setTextAlign(Paint.Align.CENTER);
        }

        void reset(int prize) {
            this.prize = prize;
            scratched = false;
            cover = null;
            path.reset();
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.WHITE);
            // Text is a third of the height with its baseline at 60 %: on a 300 px card the number
            // is 100 px tall and sits on y 180.
            text.setTextSize(getHeight() / 3f);
            canvas.drawText(String.valueOf(prize), getWidth() / 2f, getHeight() * 0.6f, text);
            // A scratched card shows only its prize. A view with no size yet is skipped, since a
            // bitmap of zero width or height cannot be created.
            if (scratched || getWidth() == 0 || getHeight() == 0) {
                return;
            }
            if (cover == null) {
                cover = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                cover.eraseColor(Color.GRAY);
                coverCanvas = new Canvas(cover);
            }
            coverCanvas.drawPath(path, eraser);
            canvas.drawBitmap(cover, 0, 0, null);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Once the finger has lifted, touches pass through and the path no longer grows.
            if (scratched) {
                return false;
            }
            // getAction is compared unmasked, so secondary pointer actions match no branch but are
            // still consumed and redrawn.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                path.lineTo(event.getX(), event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Any lift counts, even a plain tap that erased nothing.
                scratched = true;
                performClick();
            }
            invalidate();
            return true;
        }
    }
}
