package ui;

import android.view.View;

import org.zalmezo.tassistant.MainActivity;

/**
 * Opens a web page with the UTM parameters, as the dictionary's web fallback does.
 */
public class WebPageClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final String url;

    public WebPageClickListener(MainActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        activity.openUrl(url, true);
    }
}
