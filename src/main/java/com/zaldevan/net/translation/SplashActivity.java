/*
 * Shows a five-second countdown splash while a consent update runs, then opens MainActivity. Two
 * flags must both be set: consentDone, set by onConsentResult, and initialized, set by the init
 * callback that awaitInit runs after the countdown. Whichever side finishes second calls
 * openMainActivity. The countdown is cancelled when the activity is destroyed.
 */
package com.zaldevan.net.translation;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import consent.ConsentFormError;

import com.zaldevan.net.translation.app.HapplyApp;

import privacy.ConsentInfoManager;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class SplashActivity extends AppCompatActivity {

    /**
     * Set by the init callback and read by onConsentResult.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    private ConsentInfoManager consentManager;
    private long secondsLeft;
    private boolean consentDone;
    private CountDownTimer countdown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        startCountdown(5000);
        consentManager = ConsentInfoManager.getInstance(getApplicationContext());
        consentManager.requestUpdate(this, formError -> onConsentResult(formError));
        consentManager.canRequestAds();
    }

    /**
     * A form error is only logged. The main screen opens here only if the countdown has ended and
     * app init is done; otherwise onInitialized handles it.
     */
    private void onConsentResult(ConsentFormError formError) {
        if (formError != null) {
            Log.w("SplashActivity", String.format("%s: %s",formError.getErrorCode(),formError.getMessage()));
        }
        consentManager.canRequestAds();
        consentDone = true;
        if (initialized.get()) {
            openMainActivity();
        }
    }

    private void startCountdown(final long millis) {
        TextView txtCounter = findViewById(R.id.txtCounter);

        countdown = new CountDownTimer(millis, 1000) {

            public void onTick(long millisUntilFinished) {
                // Adds 1 so the display counts 5 down to 1 rather than 4 to 0; e.g. 4200 ms left
                // gives 4 + 1 = 5.
                secondsLeft = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1;
                txtCounter.setText("App is done loading in: " + secondsLeft);
            }

            public void onFinish() {
                secondsLeft = 0;
                txtCounter.setText("Done.");

                ((HapplyApp) getApplication()).awaitInit(SplashActivity.this, new HapplyApp.InitCallback() {
                    @Override
                    public void onInitialized() {
                        // After app init, the main screen opens once the consent update has ended,
                        // whether or not it allows ads; otherwise onConsentResult opens it.
                        initialized.set(true);
                        if (consentDone) openMainActivity();
                    }
                });
            }

        }.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks and onFinish, so awaitInit is not started after the
        // activity is gone.
        countdown.cancel();
        super.onDestroy();
    }

    public void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }
}
