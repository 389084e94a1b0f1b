/*
 * Starts the speech screen on top of the main screen on a click; the intent carries no extras, and
 * the clicked view is not read, so null works.
 */
package ui;

import android.content.Intent;
import android.view.View;

import org.zalmezo.tassistant.MainActivity;
import org.zalmezo.tassistant.SpeechActivity;

public class PhoneticClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public PhoneticClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, SpeechActivity.class));
    }
}
