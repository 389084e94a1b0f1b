/*
 * Hides the main screen's notification dialog on a click without opening its link; the clicked
 * view is not read, so null works.
 */
package ui;

import android.view.View;

import org.zalmezo.tassistant.MainActivity;

public class DialogCancelListener implements View.OnClickListener {
    public final MainActivity activity;

    public DialogCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.hideDialog();
    }
}
