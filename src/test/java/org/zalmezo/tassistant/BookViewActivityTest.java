/*
 * Drives the lesson viewer through its intent codes: htmlviewer for a topic's lesson assets,
 * runclassroom for the online classroom and runhelp for the about page. It checks recording
 * playback through the player bar, how tapped links are routed (to another app, kept in the view,
 * or run as custom-scheme actions) and the back-button rules. Work posted to the main looper runs
 * only when a test idles it, so clock advances decide timed steps such as the classroom's delayed
 * load and the end of playback.
 */
package org.zalmezo.tassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.Duration;
import java.util.Map;
import java.util.Scanner;

import ui.TopicAdapter;

@RunWith(RobolectricTestRunner.class)
public class BookViewActivityTest {
    /**
     * These values match the viewer's playerState field for playing, paused and stopped.
     */
    static final int PLAYING = 1, PAUSE = 2, STOP = 3;
    static final String UTM = MainActivityTest.UTM;
    ActivityController<BookViewActivity> controller;

    @Before
    public void tellTheHostHowLongRecordingsPlay() {
        // Runs before every test: any data source reports 10000 ms of media and no preparation
        // delay, so each recording has a fixed, known length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    /**
     * Builds and fully sets up the viewer with the two extras; the controller is kept so a test
     * can pause the activity later.
     */
    BookViewActivity open(String code, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookViewActivity.class)
                .putExtra("cCode", code).putExtra("cValue", value);
        controller = Robolectric.buildActivity(BookViewActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * Moves the main looper's clock forward and runs whatever falls due; idle(0) runs only what is
     * due already.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A link tapped on the page, as the WebView hands it to its client; the player reports prepared. */
    static boolean tap(BookViewActivity activity, String url) {
        // Calls the client's string-URL override directly, as the WebView would; true means the
        // viewer handled the link itself.
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        boolean handled = client.shouldOverrideUrlLoading(activity.webView, url);
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    static String lastUrl(BookViewActivity activity) {
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    /**
     * Pops the next started activity, so each call sees only what has started since the last pop;
     * null means nothing started.
     */
    static Intent started(BookViewActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachTopicLoadsItsPageAndEachPageItsRecording() throws Exception {
        BookViewActivity activity = open("<htmlviewer>", "Art, music, film");
        assertEquals("Art, music, film", ((TextView) activity.findViewById(R.id.toolbar_subtitle)).getText().toString());
        // The topic value Art, music, film is lowercased and its spaces dropped to name the asset
        // folder art,music,film, whose index.htm is loaded.
        assertEquals("file:///android_asset/Classroom/art,music,film/index.htm", lastUrl(activity));

        // Topics are read from the main screen's grid, so every topic shown there must have its
        // own lesson page.
        RecyclerView grid = MainActivityTest.launch().findViewById(R.id.recyclerView);
        for (String topic : ((TopicAdapter) grid.getAdapter()).topics) {
            activity = open("<htmlviewer>", topic);
            String asset = lastUrl(activity).substring("file:///android_asset/".length());
            String page;
            try (InputStream in = activity.getAssets().open(asset)) {
                // The delimiter \A matches only at the start of input, so the whole stream is read
                // as one token.
                page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            }
            assertTrue(topic, page.contains(topic));
            // The leading greedy .* makes this pick the last play link on the page, and (?s) lets
            // it span lines; a page with no play link would come back whole.
            String link = page.replaceAll("(?s).*href=\"(zalmezo://play/[^\"]+)\".*", "$1");
            tap(activity, link);
            // Tapping the play link prepares the recording, and once the looper has run, playback
            // is under way.
            assertEquals(topic, PLAYING, activity.playerState);
        }
    }

    @Test
    public void recordingPlaysPausesSeeksAndStops() {
        BookViewActivity activity = open("<htmlviewer>", "Animals");
        View bar = activity.findViewById(R.id.book_mediaplayer);
        // The player bar stays invisible until a recording is tapped.
        assertEquals(View.INVISIBLE, bar.getVisibility());
        assertTrue(tap(activity, "zalmezo://play/animals.mp3"));
        assertEquals(PLAYING, activity.playerState);
        assertEquals(View.VISIBLE, bar.getVisibility());

        // The play button toggles between PLAYING and PAUSE.
        activity.playButton.performClick();
        assertEquals(PAUSE, activity.playerState);
        assertFalse(activity.mediaPlayer.isPlaying());
        activity.playButton.performClick();
        assertEquals(PLAYING, activity.playerState);

        SeekBar seekBar = activity.progressBar;
        // Halfway on the bar; releasing the thumb seeks, and the expected 5000 ms is half of the
        // 10000 ms length.
        seekBar.setProgress(50);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle(0);
        assertEquals(5000, activity.mediaPlayer.getCurrentPosition());

        // From 5000 ms, another 6000 ms runs past the 10000 ms end, so completion moves the state
        // to STOP.
        idle(6000);
        assertEquals(STOP, activity.playerState);

        // Play after a stop starts the recording again once the posted work runs.
        activity.playButton.performClick();
        idle(0);
        assertEquals(PLAYING, activity.playerState);
        // Close stops playback and hides the bar again.
        activity.findViewById(R.id.btnClose).performClick();
        assertEquals(STOP, activity.playerState);
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }

    @Test
    public void leavingPausesAndBackWhilePlayingOnlyStops() {
        BookViewActivity activity = open("<htmlviewer>", "Animals");
        tap(activity, "zalmezo://play/animals.mp3");
        // Pausing the activity only pauses playback rather than stopping it.
        controller.pause();
        assertEquals(PAUSE, activity.playerState);
        // Back with a recording loaded only stops it: no exit warning is toasted and the activity
        // does not finish.
        activity.onBackPressed();
        assertEquals(STOP, activity.playerState);
        assertNull(ShadowToast.getLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void linksOpenOutsideOrInsideAsTheirKindSays() {
        BookViewActivity activity = open("<htmlviewer>", "Animals");
        // An https link starts another activity with the URL unchanged and counts as handled.
        assertTrue(tap(activity, "https://Secure.example/A"));
        assertEquals("https://Secure.example/A", started(activity).getDataString());
        // A link on the lesson site's host is lowercased and given a trailing slash, then the UTM
        // query: eTest becomes etest/?utm_source=… .
        tap(activity, "http://www.Sampleco.example/eTest");
        assertEquals("http://www.sampleco.example/etest/?" + UTM, started(activity).getDataString());
        // A link that already has a query gets the UTM parameters after an ampersand instead.
        tap(activity, "http://www.sampleco.example/page?id=2");
        assertEquals("http://www.sampleco.example/page?id=2&" + UTM, started(activity).getDataString());
        // Classroom paths under inapp and unknown custom-scheme actions return false, so the
        // WebView loads them itself, and start nothing.
        assertFalse(tap(activity, "http://www.sampleco.example/inapp/lesson"));
        assertFalse(tap(activity, "zalmezo://go/elsewhere"));
        assertNull(started(activity));

        // The exit-classroom action leaves the double-back flag cleared.
        tap(activity, "zalmezo://go/exitclassroom");
        assertFalse(activity.firstBackPress);
        // The enter-classroom action posts a load that, 500 ms later, reaches the classroom start
        // page with the UTM query.
        tap(activity, "zalmezo://go/enterclassroom");
        idle(500);
        assertEquals("http://www.sampleco.example/inapp/?" + UTM, lastUrl(activity));
    }

    @Test
    public void classroomShowsTheLoadingPageThenTheOnlineStartPage() {
        BookViewActivity activity = open("<runclassroom>", "");
        // A local loading page is shown first as data, with the classroom asset folder as base
        // URL, and no URL is loaded yet.
        assertEquals("file:///android_asset/Classroom/", shadowOf(activity.webView).getLastLoadDataWithBaseURL().baseUrl);
        assertNull(lastUrl(activity));
        // After 500 ms the online start page with the UTM query replaces it.
        idle(500);
        assertEquals("http://www.sampleco.example/inapp/?" + UTM, lastUrl(activity));

        // A main-frame GET for the start page, as the client would see it when that load fails.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("http://www.sampleco.example/inapp/?" + UTM); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
        // The error itself is passed as null; by now two toasts in all are expected, and the
        // double-back flag is cleared.
        shadowOf(activity.webView).getWebViewClient().onReceivedError(activity.webView, request, null);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.firstBackPress);
    }

    @Test
    public void aboutPageIsBuiltFromTheHelpTextIconsAndVersion() {
        BookViewActivity activity = open("<runhelp>", "");
        // The about page is loaded as data over the classroom folder; the checks find the help
        // text, the icon style and the version line.
        org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL page = shadowOf(activity.webView).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/Classroom/", page.baseUrl);
        assertTrue(page.data.contains("Choose a topic on the main screen"));
        assertTrue(page.data.contains("margin-right: 13px; width: 53px;"));
        assertTrue(page.data.contains("Sampleco Word Assistant ver 3<"));
    }

    @Test
    public void backReloadsLessonsStepsBackInClassAndElseAsksTwiceWithinFiveSeconds() {
        BookViewActivity activity = open("<htmlviewer>", "Animals");
        // From a lesson subpage, the fab2 button goes back to the topic's index page.
        activity.webView.loadUrl("file:///android_asset/Classroom/animals/words.htm");
        activity.findViewById(R.id.fab2).performClick();
        assertEquals("file:///android_asset/Classroom/animals/index.htm", lastUrl(activity));

        // On a classroom page with history, back steps the WebView back once instead of warning.
        activity.webView.loadUrl("http://www.sampleco.example/inapp/?clx=2");
        shadowOf(activity.webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());

        // Back on a lesson index has no history to use, so it warns with a toast.
        activity.webView.loadUrl("file:///android_asset/Classroom/animals/index.htm");
        activity.onBackPressed();
        assertEquals(1, ShadowToast.shownToastCount());
        // After 5000 ms the warning window has passed, so the next back warns again, and only a
        // second back within the window finishes.
        idle(5000);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
