/*
 * Prints what a user would see at start: the splash counter before and after each of five
 * one-second steps, then the visible views of the main screen built from the intent that the
 * splash started.
 */
package com.zaldevan.net.translation;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app as the device would (Robolectric stands for it): the launcher activity, the clock
 * running second by second, then the main screen it opens. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView counter = splash.findViewById(R.id.txtCounter);
        System.out.println("Splash: " + counter.getText());
        // Five seconds of clock end the countdown and start the main screen.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            System.out.println("Splash: " + counter.getText());
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        System.out.println("Main screen:");
        print(main.findViewById(R.id.drawer_layout), "  ");
    }

    /**
     * Walks the view tree depth first and skips any view that is not VISIBLE, together with its
     * children. Text views print their id name and text, image buttons print their id name in
     * brackets, and view groups pass the same indent on to their children. Views without an id get
     * an empty name.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        // TextView is checked first, so EditText and Button print as text.
        if (view instanceof TextView) {
            System.out.println(indent + name + ": " + ((TextView) view).getText());
        } else if (view instanceof ImageButton) {
            System.out.println(indent + "[" + name + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
