package tasks;

import org.zalmezo.tassistant.BookViewActivity;

/**
 * Loads the online classroom's start page, with the UTM parameters, in the lesson viewer.
 */
public class EnterClassroomTask implements Runnable {
    public final BookViewActivity activity;

    public EnterClassroomTask(BookViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.webView.loadUrl(activity.appendUtmParams("http://www.sampleco.example/inapp"));
    }
}
