package com.ralsavo.android.orangetree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (see README): opens SplashScreen, builds each activity it starts as the host would,
 * and prints what Main then shows. Its name keeps it out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Robolectric.buildActivity(SplashScreen.class).setup();
        Activity main = null;
        // SplashScreen starts Main from a background thread, so wait for it (at most ~10 s).
        for (int i = 0; i < 200 && main == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null) { Thread.sleep(50); continue; }
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity started = Robolectric.buildActivity(type, intent).setup().get();
            System.out.println("started " + type.getSimpleName());
            if (started instanceof Main) main = started;
        }
        if (main == null) throw new AssertionError("Main was not started");

        System.out.println("status: " + ((TextView) main.findViewById(R.id.lblStatus)).getText());
        ListView list = main.findViewById(R.id.lvCharacters);
        if (list.getVisibility() == View.VISIBLE) {
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++)
                System.out.println("character: " + ((TextView) adapter.getView(i, null, list).findViewById(R.id.lblName)).getText());
        } else {
            ViewGroup actions = main.findViewById(R.id.actionLayout);
            for (int i = 0; i < actions.getChildCount(); i++)
                System.out.println("action: " + ((Button) actions.getChildAt(i)).getText());
        }
    }
}
