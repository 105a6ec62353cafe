/*
 * Drives the main screen through Robolectric. Each test starts the app with
 * SplashActivityTest.launch, presses views by id and idles the main looper so that posted work
 * runs, then checks the shown texts, toasts, dialogs, started intents and the stored history and
 * favourite lists. The expected translations come from the bundled dictionary, for example 你好 to
 * こんにちは from Chinese to Japanese. Robolectric gives each test a fresh application, so records and
 * preferences start empty in every test.
 */
package com.zaldevan.net.translation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.zaldevan.net.translation.util.ConfigStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import rating.RateDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity main;

    @Before
    public void setUp() {
        main = SplashActivityTest.launch();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        // Idling runs the messages the click posted, such as a dialog show or a toast, before the
        // test checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void translate(String text) {
        ((EditText) main.findViewById(R.id.source_edit)).setText(text);
        click(R.id.fab);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens the list that the button starts and returns its rows. */
    private ArrayList<String> openList(int button, String title) {
        click(button);
        // getNextStartedActivity removes the intent that the click started, and the DataActivity
        // built from it reads the same records database.
        DataActivity data = Robolectric.buildActivity(DataActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(title, data.getTitle().toString());
        ListView list = data.findViewById(R.id.list);
        ArrayList<String> rows = new ArrayList<>();
        // Each row is the string DataActivity built from source, result and time joined by
        // newlines.
        for (int i = 0; i < list.getCount(); i++) rows.add((String) list.getItemAtPosition(i));
        return rows;
    }

    @Test
    public void translatesAndKeepsHistory() {
        translate("你好");
        assertEquals("こんにちは", text(R.id.target_text));
        assertEquals(View.VISIBLE, main.findViewById(R.id.result_layout).getVisibility());
        // One translation gives exactly one history row.
        ArrayList<String> rows = openList(R.id.history, "History");
        assertEquals(1, rows.size());
        // The time part varies, so only the first two lines are matched.
        assertTrue(rows.get(0).startsWith("你好\nこんにちは\n"));
    }

    @Test
    public void blankOrUnknownInputGivesNoResult() {
        // Three spaces count as no source text and give the no_source toast.
        translate("   ");
        assertEquals(main.getString(R.string.no_source), toast());
        translate("你好");
        // An unknown text gets "" from the dictionary, hides the result area and shows an alert
        // titled timeout_hint.
        translate("unknown");
        assertEquals(View.GONE, main.findViewById(R.id.result_layout).getVisibility());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.timeout_hint), shadowOf(alert).getTitle().toString());
        // Pressing confirm must close the alert.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());
        // Neither the blank nor the unknown input adds a history row, so only the 你好 row is there.
        assertEquals(1, openList(R.id.history, "History").size());
    }

    @Test
    public void swapChangesDirectionAndSurvivesRestart() {
        // The default direction is Chinese to Japanese, and the swap reverses both labels.
        click(R.id.change);
        assertEquals("Japanese", text(R.id.source_lang));
        assertEquals("Chinese", text(R.id.target_lang));
        translate("ありがとう");
        // ありがとう maps to 谢谢 in the Japanese to Chinese direction.
        assertEquals("谢谢", text(R.id.target_text));
        // The swapped direction must still show after the activity is recreated.
        main.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Japanese", text(R.id.source_lang));
        click(R.id.change);
        assertEquals("Chinese", text(R.id.source_lang));
    }

    @Test
    public void pastesAndClears() {
        // The clip label is empty; only the text matters to the paste button.
        main.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("", "谢谢"));
        click(R.id.paste);
        assertEquals("谢谢", text(R.id.source_edit));
        click(R.id.fab);
        // Clear must empty the input and hide the result area that fab showed.
        click(R.id.clear);
        assertEquals("", text(R.id.source_edit));
        assertEquals(View.GONE, main.findViewById(R.id.result_layout).getVisibility());
    }

    @Test
    public void voiceInputFillsSourceInSourceLanguage() {
        ConnectivityManager connectivity = main.getSystemService(ConnectivityManager.class);
        // With the default direction the recognizer is asked for "zh", the source language.
        click(R.id.voice);
        Intent recognize = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognize.getAction());
        assertEquals("zh", recognize.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("再见")));
        // Feeding a result back puts the first recognized phrase into the input.
        shadowOf(main).receiveResult(recognize, Activity.RESULT_OK, result);
        assertEquals("再见", text(R.id.source_edit));

        // From here Robolectric throws ActivityNotFoundException for intents that nothing
        // resolves, so the recognizer launch fails and the no_response toast shows.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(R.id.voice);
        assertEquals(main.getString(R.string.no_response), toast());
        // With no active network the voice_network toast shows instead.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(R.id.voice);
        assertEquals(main.getString(R.string.voice_network), toast());
    }

    private ShadowTextToSpeech speak(int button) {
        click(button);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Calling the init listener with SUCCESS makes SpeechTask.speak run against the shadow
        // engine.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    @Test
    public void speaksSourceAndResultInTheirLanguages() {
        // AsyncTask work then runs inline, so the idle after a click also delivers onPostExecute.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        click(R.id.source_speed);
        // Before any translation the speak button gives the no_source toast.
        assertEquals(main.getString(R.string.no_source), toast());
        translate("你好");
        speak(R.id.source_speed);
        // No language is registered with the engine yet, so setLanguage fails and the no_response
        // toast shows.
        assertEquals(main.getString(R.string.no_response), toast());
        ShadowTextToSpeech.addLanguageAvailability(Locale.forLanguageTag("zh"));
        ShadowTextToSpeech.addLanguageAvailability(Locale.forLanguageTag("ja"));
        ShadowTextToSpeech source = speak(R.id.source_speed);
        assertEquals("你好", source.getLastSpokenText());
        // The source text is spoken in the source language, and below the result in the target
        // language.
        assertEquals("zh", source.getCurrentLanguage().getLanguage());
        ShadowTextToSpeech target = speak(R.id.target_speed);
        assertEquals("こんにちは", target.getLastSpokenText());
        assertEquals("ja", target.getCurrentLanguage().getLanguage());
    }

    @Test
    public void copiesSharesAndAddsFavorite() {
        translate("谢谢");
        click(R.id.copy);
        // Copy puts the result, not the source, on the clipboard.
        assertEquals("ありがとう", main.getSystemService(ClipboardManager.class).getText().toString());
        assertEquals(main.getString(R.string.copied), toast());
        click(R.id.share);
        // Share starts a chooser; the send intent inside it carries text ending in the package
        // name.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(main.getPackageName()));
        click(R.id.add_favorite);
        assertEquals(main.getString(R.string.added_favorite), toast());
        ArrayList<String> favorites = openList(R.id.favorite, "Favorites");
        assertEquals(1, favorites.size());
        assertTrue(favorites.get(0).startsWith("谢谢\nありがとう\n"));
        // Adding a favourite does not add a second history row.
        assertEquals(1, openList(R.id.history, "History").size());
    }

    /** Runs the drawer's animation frames, which the device's drawing would run. */
    private static void settle(DrawerLayout drawer) {
        // Sixty frames of 16 ms, about one second, with computeScroll moving the drawer on each
        // frame; the drawer must be closed at the end.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    private Intent pick(int item) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer opens without animation, so the menu item acts on a drawer that is already
        // open.
        drawer.openDrawer(GravityCompat.START, false);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        settle(drawer);
        // Each item must start an activity, and this pops that intent.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void drawerItemsOpenTheirPages() {
        // Suggesting and share go through a chooser, so the intent inside it is checked.
        assertEquals("mailto", pick(R.id.nav_suggesting).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getScheme());
        assertEquals(Intent.ACTION_SEND, pick(R.id.nav_share).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        assertEquals("http", pick(R.id.nav_privacy).getScheme());
        // History and favourite open DataActivity with the "from" extra that picks its list.
        assertEquals("history", pick(R.id.nav_history).getStringExtra("from"));
        assertEquals("favorite", pick(R.id.nav_favorite).getStringExtra("from"));
        assertEquals("market://details?id=" + main.getPackageName(), pick(R.id.nav_rate).getDataString());
        // With no store app the page opens in the browser.
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + main.getPackageName()));
        // Only the browser link gets a handler, and with activity checks on, the market link now
        // throws, so the started intent is the browser one.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(browser, new ResolveInfo());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals(browser.getData(), pick(R.id.nav_rate).getData());
    }

    private void pressBack() {
        // Only the key-down event is sent.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void answerRating(int button) {
        pressBack();
        // Back on the main screen shows the rating dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RateDialog && dialog.isShowing());
        // Either button must close the dialog and finish the activity.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void backAsksForRatingUntilRated() {
        // Opens the same preferences file that AppUtils uses, to read the "rate" value that the
        // dialog stores.
        ConfigStore config = new ConfigStore(main, "conf_file");
        answerRating(AlertDialog.BUTTON_NEGATIVE);
        // Cancel stores nothing, so the next launch asks again.
        assertEquals(0, config.getInt("rate", 0));
        main = SplashActivityTest.launch();
        answerRating(AlertDialog.BUTTON_POSITIVE);
        // Confirm stores 1 and opens the store page.
        assertEquals(1, config.getInt("rate", 0));
        assertEquals("market", shadowOf(main).getNextStartedActivity().getScheme());
        main = SplashActivityTest.launch();
        // Once rated, back finishes at once and shows no further dialog, so the shown count stays
        // the same.
        int dialogs = ShadowDialog.getShownDialogs().size();
        pressBack();
        assertTrue(main.isFinishing());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void backClosesOpenDrawer() {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // Back with the drawer open must close it and keep the activity running.
        main.onBackPressed();
        settle(drawer);
        assertFalse(main.isFinishing());
    }

    @Test
    public void bannerIsPlacedOnceConsentAllows() throws InterruptedException {
        FrameLayout ads = main.findViewById(R.id.adContainer);
        // Polls up to 100 times, sleeping 20 ms and idling the looper each time, about two seconds
        // in all, until the banner is placed.
        for (int i = 0; i < 100 && ads.getChildCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, ads.getChildCount());
        // Exactly one child, the AdView banner.
        assertTrue(ads.getChildAt(0) instanceof AdView);
    }
}
