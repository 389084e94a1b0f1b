/*
 * Forwards a click to the main screen's static classroom opener for its activity; the clicked view
 * is never read, so the drawer can pass null.
 */
package ui;

import android.view.View;

import org.zalmezo.tassistant.MainActivity;

public class ClassroomClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ClassroomClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MainActivity.openClassroomIfOnline(activity);
    }
}
