package ui;

import android.view.View;

import org.zalmezo.tassistant.MainActivity;

/**
 * Opens the notification's link as given, when there is one, and hides the dialog.
 */
public class DialogOkListener implements View.OnClickListener {
    public final MainActivity activity;

    public DialogOkListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (!activity.notificationLink.equals("")) {
            activity.openUrl(activity.notificationLink, false);
        }
        activity.hideDialog();
    }
}
