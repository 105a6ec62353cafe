/*
 * Runs the main translation screen: the user types, pastes or dictates text into the source box,
 * and the floating button sends it to Translator with the current language pair. translateCallback
 * hands the reply to showResult, which shows it and saves it to history. The language pair follows
 * AppUtils' language flag. updateLanguageLabels reads that flag and refreshes the labels and the
 * sourceLang and targetLang fields, which translation, speech, voice input and saveRecord all
 * read. Ads load only once the consent manager allows them, at most once per activity, and the
 * banner follows the activity lifecycle.
 */
package com.zaldevan.net.translation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import consent.ConsentFormError;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.zaldevan.net.translation.dialog.SweetAlertDialog;
import com.zaldevan.net.translation.util.AppUtils;
import com.zaldevan.net.translation.util.ConfigStore;
import com.zaldevan.net.translation.util.TranslationRecord;

import privacy.ConsentInfoManager;

import task.SpeechTask;
import task.TranslateCallback;
import task.Translator;

import rating.RateDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as its own click, navigation-item and text listener, so initViews registers this one
 * instance on each button and onClick dispatches by view id.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, TextWatcher {

    /**
     * Set to this in onCreate before initConfig and initViews, which read it; it is null until
     * then.
     */
    private Activity activity;

    /**
     * Backed by the preferences file named in initConfig; holds the "rate" flag read by onKeyDown
     * and written by the rate dialog.
     */
    private ConfigStore configStore;
    private RateDialog rateDialog;

    private boolean orderFlag = true;
    /**
     * These defaults are replaced in onCreate and by updateLanguageLabels; the values go as
     * language codes to Translator, SpeechTask and the speech recognizer.
     */
    private String sourceLang = "en";
    private String targetLang = "zh";
    /**
     * Trimmed text of the last request sent by the floating button; empty until the first one, and
     * unchanged by later edits to the box.
     */
    private String sourceStr = "";

    private AdView adView;
    private FrameLayout adContainer;
    private ConsentInfoManager consentManager;
    /**
     * The first loadAds call sets this to true, so later calls from initConsent or
     * onConsentUpdated return early.
     */
    private final AtomicBoolean adsStarted = new AtomicBoolean(false);

    private ImageButton pastedBtn;
    private ImageButton voiceBtn;
    private ImageButton sourceSpeedBtn;

    private ImageButton clearBtn;
    private ImageButton copyBtn;
    private ImageButton addFavoriteBtn;
    private ImageButton targetSpeedBtn;
    private ImageButton shareBtn;
    private ImageButton historyBtn;
    private ImageButton favoriteBtn;
    private LinearLayout changeBtn;
    private TextView changeIcon;

    private TextView sourceLangText;
    private TextView targetLangText;
    private EditText sourceEdit;
    private TextView targetText;
    private LinearLayout resultLayout;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // An open drawer is closed first. The "rate" flag stays 0 until the user confirms the rate
        // dialog. While it is 0, the back key opens the dialog instead of closing the screen. Once
        // it is set to 1, back finishes the activity directly.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if (((DrawerLayout) findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START)) {
                onBackPressed();
                return true;
            }
            if (configStore.getInt("rate", 0) == 0) {
                showRateDialog();
            } else {
                finish();
            }
        }
        // Keys other than back are left unhandled here.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runs after setContentView because setupWindow looks up the inflated root view to make it
        // fit the system bars.
        setupWindow();

        activity = this;
        // Copies the bundled dictionary database first; a failure is only printed, so startup goes
        // on.
        copyDictionary();
        initConfig();
        // These starting values are overwritten again by updateLanguageLabels below, which follows
        // the stored flag.
        sourceLang = activity.getResources().getString(R.string.eng);
        targetLang = AppUtils.getLanguageCode(activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        initViews();
        // Must follow initViews, since it writes to the language label views.
        updateLanguageLabels();

        // adContainer is found before initConsent because consent may already allow ads, and
        // loadBannerAd then adds the banner to this container.
        adContainer = findViewById(R.id.adContainer);
        initConsent();
    }

    /**
     * Draws the app behind the status and navigation bars, paints both bars with the primary
     * color, and has the root view fit the system windows so its content is padded clear of the
     * bars.
     */
    private void setupWindow() {
        Window window = getWindow();
        int barColor = getResources().getColor(R.color.primary);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(barColor);
        window.setNavigationBarColor(barColor);
        ViewGroup contentFrame = findViewById(android.R.id.content);
        View content = contentFrame.getChildAt(0);
        // The root child is null only when no layout has been set yet.
        if (content != null) {
            content.setFitsSystemWindows(true);
        }
    }

    /**
     * Binds every view field, then registers listeners; onClick and the text watcher read these
     * fields, so this must run before any user input.
     */
    private void initViews() {
        pastedBtn = activity.findViewById(R.id.paste);
        voiceBtn = activity.findViewById(R.id.voice);
        sourceSpeedBtn = activity.findViewById(R.id.source_speed);
        clearBtn = activity.findViewById(R.id.clear);
        copyBtn = activity.findViewById(R.id.copy);
        shareBtn = activity.findViewById(R.id.share);
        addFavoriteBtn = activity.findViewById(R.id.add_favorite);
        targetSpeedBtn = activity.findViewById(R.id.target_speed);
        favoriteBtn = activity.findViewById(R.id.favorite);
        historyBtn = activity.findViewById(R.id.history);
        changeBtn = activity.findViewById(R.id.change);
        changeIcon = activity.findViewById(R.id.change_icon);
        sourceLangText = activity.findViewById(R.id.source_lang);
        targetLangText = activity.findViewById(R.id.target_lang);
        sourceEdit = activity.findViewById(R.id.source_edit);
        targetText = activity.findViewById(R.id.target_text);
        resultLayout = activity.findViewById(R.id.result_layout);

        pastedBtn.setOnClickListener((View.OnClickListener) activity);
        voiceBtn.setOnClickListener((View.OnClickListener) activity);
        sourceSpeedBtn.setOnClickListener((View.OnClickListener) activity);
        clearBtn.setOnClickListener((View.OnClickListener) activity);
        copyBtn.setOnClickListener((View.OnClickListener) activity);
        shareBtn.setOnClickListener((View.OnClickListener) activity);
        addFavoriteBtn.setOnClickListener((View.OnClickListener) activity);
        targetSpeedBtn.setOnClickListener((View.OnClickListener) activity);
        favoriteBtn.setOnClickListener((View.OnClickListener) activity);
        historyBtn.setOnClickListener((View.OnClickListener) activity);
        sourceEdit.addTextChangedListener(this);
        changeBtn.setOnClickListener((View.OnClickListener) activity);
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);

        // The floating button is the only path that starts a translation. It stores the trimmed
        // text in sourceStr first so saveRecord can use it when the reply arrives. Blank input,
        // e.g. three spaces, trims to "" and shows a toast instead.
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sourceStr = sourceEdit.getText().toString().trim();
                if (sourceStr.equals("")) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.no_source), Toast.LENGTH_SHORT).show();
                } else {
                    translate(sourceLang, targetLang, sourceStr);
                }
            }
        });
    }

    private void initConfig() {
        configStore = new ConfigStore(activity, "conf_file");
    }

    /**
     * Closes the drawer if it is open; otherwise falls back to the default back handling.
     * onKeyDown calls it only in the open-drawer case.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Handles the recognizer reply started with request code 0 in startVoiceInput: the first
     * recognized phrase replaces the source text and the cursor moves to its end.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (result.get(0) != null && result.get(0) != "") {
                sourceEdit.setText(result.get(0));
                sourceEdit.setSelection(result.get(0).length());
            }
        }
    }

    /**
     * Favorites and history open DataActivity, with the "from" extra choosing the list. The other
     * items open a mail chooser, a share chooser, the store page or the privacy page in a browser.
     * Afterward the drawer closes and true marks the item as handled.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intent = new Intent();
        if (id == R.id.nav_favorite) {
            intent = new Intent(activity, DataActivity.class);
            intent.putExtra("from", "favorite");
            activity.startActivity(intent);
        } else if (id == R.id.nav_history) {
            intent = new Intent(activity, DataActivity.class);
            intent.putExtra("from", "history");
            activity.startActivity(intent);
        } else if (id == R.id.nav_suggesting) {
            // Builds a mail-compose intent to the support address, with the menu label as subject,
            // shown through a chooser.
            Uri uri = Uri.parse("mailto:support@translator-app.example");
            intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.nav_suggesting));
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.nav_suggesting)));
        } else if (id == R.id.nav_share) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // The shared text is the app name in brackets, then a hint string, then the package
            // name.
            intent.putExtra(Intent.EXTRA_TEXT, "[" + activity.getString(R.string.app_name) + "]" + activity.getString(R.string.share_hint) + activity.getPackageName());
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_app_title)));
        } else if (id == R.id.nav_rate) {
            AppUtils.openStore(activity, activity.getPackageName());
        } else if (id == R.id.nav_privacy) {
            intent.setData(Uri.parse("http://www.translator-app.example/privacy.html"));
            intent.setAction(Intent.ACTION_VIEW);
            activity.startActivity(intent);
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Dispatches by view id. Branches that launch a screen replace the intent created at the top.
     */
    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.paste:
                ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Paste does nothing when the clipboard is empty or does not hold plain text. The
                // first clip item replaces the box content only if it has text.
                if (!(clip.hasPrimaryClip())) {
                } else if (!(clip.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))) {
                } else {
                    ClipData.Item item = clip.getPrimaryClip().getItemAt(0);
                    CharSequence pasteData = item.getText();
                    if (pasteData == null) {
                        return;
                    } else {
                        sourceEdit.setText(pasteData);
                    }
                }
                break;
            case R.id.voice:
                startVoiceInput();
                break;
            case R.id.source_speed:
                String inputStr = sourceEdit.getText().toString().trim();
                if (inputStr.equals("")) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.no_source), Toast.LENGTH_SHORT).show();
                } else {
                    // Speaks the trimmed source text in sourceLang; a blank box shows the same
                    // toast as the translate button.
                    new SpeechTask(activity).execute("tts.ecmp3", sourceLang, inputStr);
                }
                break;
            case R.id.clear:
                // Clearing the box fires afterTextChanged, which hides the result panel.
                sourceEdit.setText("");
                break;
            case R.id.copy:
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies whatever the result view currently shows.
                cmb.setText(targetText.getText());
                Toast.makeText(activity, activity.getResources().getString(R.string.copied), Toast.LENGTH_SHORT).show();
                break;
            case R.id.share:
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "[" + activity.getString(R.string.app_name) + "]" + activity.getString(R.string.share_hint) + activity.getPackageName());
                activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_app_title)));
                break;
            case R.id.add_favorite:
                // The source text comes from sourceStr, the last translated input.
                saveRecord(AppUtils.FAVORITE, targetText.getText().toString().trim());
                Toast.makeText(activity, activity.getResources().getString(R.string.added_favorite), Toast.LENGTH_SHORT).show();
                break;
            case R.id.target_speed:
                // Speaks the shown result in targetLang.
                new SpeechTask(activity).execute("tts.ecmp3", targetLang, targetText.getText().toString().trim());
                break;
            case R.id.favorite:
                intent = new Intent(activity, DataActivity.class);
                intent.putExtra("from", "favorite");
                activity.startActivity(intent);
                break;
            case R.id.history:
                intent = new Intent(activity, DataActivity.class);
                intent.putExtra("from", "history");
                activity.startActivity(intent);
                break;
            case R.id.change:
                // Swap the translation direction and persist it
                orderFlag = !orderFlag;
                // The stored flag toggles between 0 and 1. updateLanguageLabels then re-reads it,
                // so labels and codes follow the flag.
                if (AppUtils.getLanguageFlag(activity) == 0) {
                    AppUtils.setLanguageFlag(1);
                } else {
                    AppUtils.setLanguageFlag(0);
                }
                updateLanguageLabels();
                animateSwap();
                break;
        }
    }

    /**
     * Flag 0 translates from the R.string.eng code into the code from AppUtils.getLanguageCode;
     * flag 1 reverses the pair. The two label strings swap places in the same step, so labels,
     * sourceLang and targetLang change together.
     */
    private void updateLanguageLabels() {
        if (AppUtils.getLanguageFlag(activity) == 0) {
            sourceLangText.setText(activity.getResources().getString(R.string.ch));
            targetLangText.setText(activity.getResources().getString(R.string.ja));
            sourceLang = activity.getResources().getString(R.string.eng);
            targetLang = AppUtils.getLanguageCode(activity);
        } else {
            sourceLangText.setText(activity.getResources().getString(R.string.ja));
            targetLangText.setText(activity.getResources().getString(R.string.ch));
            sourceLang = AppUtils.getLanguageCode(activity);
            targetLang = activity.getResources().getString(R.string.eng);
        }
    }

    /**
     * Starts slide animations on the two language labels in opposite directions, using the
     * swap_translate_x offset for 150 ms each, and spins the swap icon with rotate_swap for 150
     * ms.
     */
    private void animateSwap() {
        float px = getResources().getDimensionPixelSize(R.dimen.swap_translate_x);

        Animation slideOut1 = new TranslateAnimation(0, px, 0, 0);
        slideOut1.setDuration(150);
        slideOut1.setFillAfter(true);
        sourceLangText.startAnimation(slideOut1);

        Animation slideOut2 = new TranslateAnimation(0, -px, 0, 0);
        slideOut2.setDuration(150);
        slideOut2.setFillAfter(true);
        targetLangText.startAnimation(slideOut2);

        Animation slideIn1 = new TranslateAnimation(px, 0, 0, 0);
        slideIn1.setDuration(150);
        slideIn1.setFillAfter(true);
        sourceLangText.startAnimation(slideIn1);

        Animation slideIn2 = new TranslateAnimation(-px, 0, 0, 0);
        slideIn2.setDuration(150);
        slideIn2.setFillAfter(true);
        targetLangText.startAnimation(slideIn2);

        Animation rotate = AnimationUtils.loadAnimation(activity, R.anim.rotate_swap);
        rotate.setDuration(150);
        changeIcon.startAnimation(rotate);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Hides the result panel once the source box is blank after trimming, e.g. after clear or
     * deleting all text. Nonblank edits leave the last result shown.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (sourceEdit.getText().toString().trim().equals("")) {
            resultLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Needs a network; without one it only shows a toast. Otherwise it asks the system recognizer
     * for one free-form result in sourceLang, answered in onActivityResult under request code 0. A
     * device with no recognizer gets the no_response toast.
     */
    private void startVoiceInput() {
        if (!(isNetworkAvailable())) {
            Toast.makeText(activity, activity.getResources().getString(R.string.voice_network), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, sourceLang);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, sourceLang);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Record");
        try {
            startActivityForResult(intent, 0);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getResources().getString(R.string.no_response), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns false when the activity is missing or there is no active network; otherwise reports
     * whether that network is available.
     */
    private boolean isNetworkAvailable() {
        boolean isConn = false;
        if (activity != null) {
            ConnectivityManager connect = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connect.getActiveNetworkInfo();
            if (info != null) {
                isConn = info.isAvailable();
            }
        }
        return isConn;
    }

    /**
     * Receives Translator's reply and passes it straight to showResult.
     */
    TranslateCallback translateCallback = new TranslateCallback() {
        @Override
        public void onTranslated(String targetStr) {
            showResult(targetStr);
        }
    };

    private void showResult(String str) {
        // An empty translation is treated as a failure: the panel is hidden and the timeout alert
        // is shown. Only non-empty results are stored in history.
        if (str.equals("")) {
            resultLayout.setVisibility(View.GONE);
            showErrorAlert();
        } else {
            targetText.setText(str);
            resultLayout.setVisibility(View.VISIBLE);
            saveRecord(AppUtils.HISTORY, str);
        }
    }

    /**
     * A new Translator is made for each request; the reply comes back through translateCallback.
     */
    private void translate(String sourceLang, String targetLang, String source) {
        new Translator().translate(activity, sourceLang, targetLang, source, translateCallback);
    }

    // AppUtils.HISTORY stores the record in history, any other type in favorites
    private void saveRecord(int type, String target) {
        // Pairs sourceStr with the given target text.
        TranslationRecord record = new TranslationRecord();
        record.setS_lan(sourceStr);
        record.setT_lan(target);
        // Type "0" marks records made while the source is the R.string.eng code, as under flag 0;
        // "1" marks the reverse direction.
        if (sourceLang.equals(activity.getResources().getString(R.string.eng))) {
            record.setT_type("0");
        } else {
            record.setT_type("1");
        }
        // Timestamps are local time in year-month-day hour:minute:second form.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        record.setTime(dateFormat.format(new Date()));
        if (type == AppUtils.HISTORY) {
            AppUtils.addHistory(record);
        } else {
            AppUtils.addFavorite(record);
        }
    }

    // Copies the bundled dictionary database into the databases folder
    private void copyDictionary() {
        try {
            // The target path comes from getDatabasePath, so the copy lands where Android's
            // database APIs resolve the name "dict".
            AppUtils.copyDatabase(MainActivity.this, "dict", getDatabasePath("dict").getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showErrorAlert() {
        // By showSweetAlert's parameter order, timeout_ok becomes the confirm text and
        // timeout_hint becomes the title. Cancel text is null.
        showSweetAlert(SweetAlertDialog.ERROR_TYPE, null, activity.getString(R.string.timeout_ok),
                activity.getString(R.string.timeout_hint), true, true, new SweetAlertDialog.OnSweetClickListener() {

                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                    }

                }, new SweetAlertDialog.OnSweetClickListener() {

                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // adView exists only after loadBannerAd has run, so each lifecycle hook checks for null.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            // The banner pauses before super.onPause and resumes after super.onResume, so it is
            // paused while the activity is not in front.
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Asks the consent manager to refresh. Its callback onConsentUpdated may load ads later, while
     * the canRequestAds check here covers consent that already permits ads before the update ends.
     * Both paths meet in loadAds.
     */
    private void initConsent() {
        consentManager = ConsentInfoManager.getInstance(getApplicationContext());
        consentManager.requestUpdate(this, formError -> onConsentUpdated(formError));
        if (consentManager.canRequestAds()) {
            loadAds();
        }
    }

    private void loadAds() {
        // getAndSet lets only the first caller continue, even if initConsent and the consent
        // callback both ask.
        if (adsStarted.getAndSet(true)) return;
        // Registers the device id from R.string.test_device as a test device before the SDK is
        // initialized.
        MobileAds.setRequestConfiguration(
                new RequestConfiguration.Builder()
                        .setTestDeviceIds(Arrays.asList(activity.getResources().getString(R.string.test_device)))
                        .build()
        );
        // SDK initialization runs on a background thread, and the banner is then built back on the
        // UI thread.
        new Thread(() -> initMobileAds()).start();
    }

    private void initMobileAds() {
        // loadBannerAd is posted to the UI thread right after initialize is called, without
        // waiting for onAdsInitialized, which does nothing.
        MobileAds.initialize(this, initializationStatus -> onAdsInitialized(initializationStatus));
        runOnUiThread(() -> loadBannerAd());
    }

    private static void onAdsInitialized(InitializationStatus initializationStatus) { }

    /**
     * Runs when the consent update ends. It loads ads if they are now allowed and rebuilds the
     * options menu when privacy options are required. The form error is not read.
     */
    private void onConsentUpdated(ConsentFormError formError) {
        if (consentManager.canRequestAds()) loadAds();
        if (consentManager.isPrivacyOptionsRequired()) invalidateOptionsMenu();
    }

    /**
     * Creates a fresh banner, empties the container and adds the banner before requesting an ad,
     * so the container holds one banner.
     */
    private void loadBannerAd() {
        adView = new AdView(this);
        adView.setAdUnitId(activity.getResources().getString(R.string.banner_unit_id));
        adView.setAdSize(buildAdSize());
        adContainer.removeAllViews();
        adContainer.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Converts the window width to dp for an anchored adaptive banner. On API 30 and later the
     * current window bounds are used, otherwise the display width. For example, 1080 px at density
     * 2.75 gives 392.7, truncated to 392 dp.
     */
    public AdSize buildAdSize() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int widthPixels = displayMetrics.widthPixels;
        float density = displayMetrics.density;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = getWindowManager().getCurrentWindowMetrics();
            widthPixels = windowMetrics.getBounds().width();
        }
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Both buttons close the dialog and the activity. Only the stars button stores rate=1, which
     * makes later back presses finish at once, and it opens the store page after finish.
     */
    private void showRateDialog() {
        rateDialog = new RateDialog(this, configStore);
        rateDialog.setConfirmButton(getResources().getString(R.string.stars), new RateDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                rateDialog.dismiss();
                configStore.putInt("rate", 1);
                finish();
                AppUtils.openStore(activity, activity.getPackageName());
            }
        });
        rateDialog.setCancelButton(getResources().getString(R.string.normal), new RateDialog.OnCancelListener() {
            @Override
            public void onCancel() {
                rateDialog.dismiss();
                finish();
            }
        });
        rateDialog.show();
    }

    /**
     * Builds and shows a dialog in one call. confirmFlag sets cancel-button visibility and
     * visibleFlag sets content-text visibility.
     */
    public void showSweetAlert(int type, String cancelText, String confirmText, String titleText,
                               boolean confirmFlag, boolean visibleFlag,
                               SweetAlertDialog.OnSweetClickListener cancel,
                               SweetAlertDialog.OnSweetClickListener confirm) {
        SweetAlertDialog dialog = new SweetAlertDialog(activity);
        dialog.changeAlertType(type);
        dialog.setCancelText(cancelText);
        dialog.showCancelButton(confirmFlag);
        dialog.setConfirmText(confirmText);
        dialog.setTitleText(titleText);
        dialog.showContentText(visibleFlag);
        dialog.setCancelClickListener(cancel);
        dialog.setConfirmClickListener(confirm);
        dialog.show();
    }
}
