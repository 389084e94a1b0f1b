/*
 * Forwards a click to the main screen's static dictionary opener for its activity; the view is
 * unused, so the drawer can pass null.
 */
package ui;

import android.view.View;

import org.zalmezo.tassistant.MainActivity;

public class DictionaryClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public DictionaryClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MainActivity.openDictionaryApp(activity);
    }
}
