/*
 * Runs as a test only to drive the app: it builds the main screen from the package's launch intent
 * and drains the main looper. It then prints the toolbar title and subtitle, the topic count, the
 * grid's column count, every topic name and the notification dialog's state to standard output.
 * Nothing is asserted, so the run passes unless the launch or a cast throws.
 */
package org.zalmezo.tassistant;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ui.TopicAdapter;

/**
 * The host's part of the start command: launches the app as a device's launcher would and prints
 * the first screen. The extras tgtitle, tgbody and tglink may be passed as -D properties.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void launch() {
        // The same intent a device's launcher would send, so the main screen starts as it does on
        // a device.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Only properties that are actually set become extras; an unset one leaves its extra off
        // instead of passing null.
        for (String extra : new String[]{"tgtitle", "tgbody", "tglink"}) {
            if (System.getProperty(extra) != null) {
                intent.putExtra(extra, System.getProperty(extra));
            }
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Idling runs the work posted during setup before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Title:    " + ((TextView) activity.findViewById(R.id.toolbar_title)).getText());
        System.out.println("Subtitle: " + ((TextView) activity.findViewById(R.id.toolbar_subtitle)).getText());
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        TopicAdapter adapter = (TopicAdapter) grid.getAdapter();
        // The column count is read from the grid's layout manager, so it reflects the width of the
        // configuration the test runs under.
        System.out.println("Topics (" + adapter.getItemCount() + ", in " + ((GridLayoutManager) grid.getLayoutManager()).getSpanCount()
                + " columns): " + String.join(" | ", adapter.topics));
        // Title and body come from the activity's fields and are printed only while the dialog
        // layout is visible.
        boolean dialog = activity.dialogLayout.getVisibility() == View.VISIBLE;
        System.out.println("Notification dialog: " + (dialog ? "shown: " + activity.notificationTitle + " / " + activity.notificationBody : "hidden"));
    }
}
