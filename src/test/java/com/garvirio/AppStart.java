/*
 * Runs the app from its launcher under Robolectric. It builds SplashActivity, moves the main
 * looper two seconds forward so the splash can start its next screen, builds that screen from the
 * started intent, and prints the screen's class and its visible texts. AppTestCase prepares the
 * server and the singletons first.
 */
package com.garvirio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvirio.ui.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * The README's start command: launches the launcher activity under Robolectric with the stand-in
 * server running, follows it to the screen that it opens and prints that screen and its texts.
 */
public class AppStart extends AppTestCase {

    @Test
    public void start() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Two seconds of looper time let the splash's delayed hand-off run; if nothing has started
        // by then, next is null and the next line throws.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(loadClass(next), next).setup().get();
        // With a condition that is always true, waitFor idles the main looper once, so work posted
        // during the new screen's setup runs before printing.
        waitFor(() -> true);
        System.out.println("Screen: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> loadClass(Intent intent) {
        try {
            // The class comes from the intent's component name, and a missing class becomes an
            // unchecked exception that fails the test.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Walks the tree depth-first. A view that is not VISIBLE is skipped with all its children, and
     * each non-empty TextView is printed, indented two spaces.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
