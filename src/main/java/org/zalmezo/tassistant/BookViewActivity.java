/*
 * Shows a lesson page, a built-in help page or a loading page in a WebView, and plays MP3 assets
 * from links inside those pages. onCreate sets up the WebView, the single MediaPlayer and its
 * controls, then calls loadContent, which picks what to show from the intent's "cCode" extra.
 * Clicked links go through BookWebViewClient to handleUrl. It opens most http(s) links in another
 * app, runs custom-scheme commands, or starts audio through prepareMedia and the prepared
 * listener. playerState links the play button, seek bar, the 100 ms progressUpdater loop and the
 * lifecycle callbacks, and confirmExit finishes only on a second request within five seconds.
 */
package org.zalmezo.tassistant;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import tasks.EnterClassroomTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class BookViewActivity extends AppCompatActivity {

    /**
     * State codes for playerState: playing, paused, or stopped, where stopped means the player
     * must be prepared again before it can play.
     */
    public static final int ZERO = 0;
    private final int playing = 1;
    private final int pause = 2;
    private final int stop = 3;

    public int playerState = stop;
    public CustomWebView webView;
    public MediaPlayer mediaPlayer = null;
    /**
     * Playback offset in milliseconds; when above zero, onPrepared seeks there once before
     * starting and then clears it.
     */
    public int pendingSeekPosition = ZERO;
    public ImageButton playButton;
    public SeekBar progressBar;
    public Handler handler = null;

    public ConstraintLayout mediaPlayerLayout;
    /**
     * exitTimer and firstBackPress together make exit a two-step action: the first request arms a
     * five second window and a second request inside it finishes the activity.
     */
    public CountDownTimer exitTimer = null;
    public boolean firstBackPress = true;

    /**
     * Asset name under "Media/" that prepareMedia opens; handleUrl sets it before each new track,
     * and the play button reuses it after a stop.
     */
    public String mediaFileName = "";
    /**
     * viewCode selects the loadContent branch ("<htmlviewer>", "<runclassroom>" or "<runhelp>");
     * viewValue names the lesson folder and is the toolbar subtitle in viewer mode.
     */
    public String viewCode = "";
    public String viewValue = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_book_view);

        viewCode = getIntent().getStringExtra("cCode");
        viewValue = getIntent().getStringExtra("cValue");

        Toolbar toolbar = findViewById(R.id.toolbar);
        ((TextView) findViewById(R.id.toolbar_title)).setText("Sampleco Word Assistant");
        ((TextView) findViewById(R.id.toolbar_subtitle)).setText(viewCode.equals("<htmlviewer>") ? viewValue : "");
        getDelegate().setSupportActionBar(toolbar);

        webView = findViewById(R.id.lessons_webView);

        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setDisplayZoomControls(false);
        // Built-in zoom with the on-screen controls hidden leaves pinch zoom as the only way to
        // zoom.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);

        // Every link the pages open passes through this client, so handleUrl decides whether the
        // WebView itself loads it.
        webView.setWebViewClient(new BookWebViewClient());

        mediaPlayerLayout = findViewById(R.id.book_mediaplayer);
        // The player panel stays hidden until onPrepared shows it, so it appears only once a track
        // is ready.
        mediaPlayerLayout.setVisibility(View.INVISIBLE);

        // One player serves every track; it is reset before each new data source and released in
        // onDestroy.
        mediaPlayer = new MediaPlayer();
        handler = new Handler();

        mediaPlayer.setScreenOnWhilePlaying(true);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion goes to the stopped state, so the next press of the play button
                // prepares the same file again.
                stopPlayback();
            }
        });

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                if (pendingSeekPosition > ZERO) {
                    mediaPlayer.seekTo(pendingSeekPosition);
                    pendingSeekPosition = ZERO;
                }

                mediaPlayer.start();

                progressBar.setEnabled(true);
                playButton.setImageResource(R.drawable.baseline_pause_white_48);

                // The state must be playing before postProgressUpdate runs, because that method
                // schedules the loop only in this state.
                playerState = playing;
                postProgressUpdate(BookViewActivity.this);

                mediaPlayerLayout.setVisibility(View.VISIBLE);
            }
        });

        ImageButton btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                stopPlayback();
                // Closing both stops the audio and hides the panel; stopPlayback on its own leaves
                // visibility unchanged.
                mediaPlayerLayout.setVisibility(View.INVISIBLE);
            }
        });

        playButton = findViewById(R.id.btnPlay);
        progressBar = findViewById(R.id.songProgressBar);

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            //removing the handler callbacks
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                handler.removeCallbacks(progressUpdater);
            }

            //adding the music progress to the media player
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                handler.removeCallbacks(progressUpdater);
                // The bar value is read as a percentage of the track length in whole seconds. For
                // example, progress 50 on a 200000 ms track gives 200 s × 0.5 = 100 s, and the
                // seek goes to 100000 ms. Integer division drops leftover milliseconds.
                int totalDuration = mediaPlayer.getDuration();
                // position in seconds
                int currentPosition = (int) ((((double) seekBar.getProgress()) / 100) * ((double) (totalDuration / 1000)));

                // forward or backward to certain seconds
                mediaPlayer.seekTo(currentPosition * 1000);

                // Restarts the 100 ms refresh that was removed when the drag began.
                postProgressUpdate(BookViewActivity.this);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The one button cycles: playing pauses, paused resumes without preparing again,
                // and stopped reloads mediaFileName from scratch.
                if (playerState == playing) {
                    mediaPlayer.pause();
                    playerState = pause;

                    playButton.setImageResource(R.drawable.baseline_play_arrow_white_48);
                    handler.removeCallbacks(progressUpdater);

                } else if (playerState == pause) {
                    mediaPlayer.start();

                    progressBar.setEnabled(true);
                    playButton.setImageResource(R.drawable.baseline_pause_white_48);

                    playerState = playing;
                    postProgressUpdate(BookViewActivity.this);

                } else {
                    // stop and reset return the player to idle so prepareMedia can set a data
                    // source; playback then starts in onPrepared. If prepareMedia fails, the state
                    // stays stopped.
                    mediaPlayer.stop();
                    mediaPlayer.reset();

                    prepareMedia();
                }
            }
        });

        ExtendedFloatingActionButton extendedFab = findViewById(R.id.fab2);
        extendedFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The floating button uses the same navigation as back when no audio is active.
                goBackOrExit();
            }
        });

        loadContent();
    }

    /**
     * Stops any audio first, then shows content by viewCode: a lesson index from assets, the
     * loading page followed by the classroom task, or a help page built here.
     */
    public final void loadContent() {
        if (playerState != stop)
            stopPlayback();

        mediaPlayerLayout.setVisibility(View.INVISIBLE);

        if (viewCode.equals("<htmlviewer>")) {

            webView.loadUrl("file:///android_asset/Classroom/" + viewValue.toLowerCase().
                    replace(", ", ",") + "/index.htm");

            try {
                ConstraintLayout cl = findViewById(R.id.book_view_layout);
                int color = Color.rgb(245, 245, 245);
                cl.setBackgroundColor(color);

            } catch (Exception e) {
            }

        } else if (viewCode.equals("<runclassroom>")) {

            try {
                // The loading page is shown first, and EnterClassroomTask runs 500 ms later on
                // this thread's Handler, so the page has time to appear.
                showLoadingPage();
                Handler handler = new Handler();
                handler.postDelayed(new EnterClassroomTask(this), 500);

            } catch (Exception e) {
            }

        } else if (viewCode.equals("<runhelp>")) {

            // The help page is built as one string. buildHtmlHeader opens html and body, and both
            // are closed only after the footer.
            String webViewContent = buildHtmlHeader();

            webViewContent += "<div style=\"text-align: center; width: 100%; padding: 24px 0 0 0;\">";
            webViewContent += "<img src=\"ABF71D40.png\" style=\"width: 250px; height: auto;\" alt=\"\u0622\u0645\u0648\u0632\u0634\u06af\u0627\u0647 \u0645\u062c\u0627\u0632\u06cc \u0646\u0645\u0648\u0646\u0647\" />";
            webViewContent += "</div>";
            webViewContent += "<div style=\"text-align: justify;\">";

            try {
                String str_Line;
                AssetManager assetMgr = getAssets();
                // Reads this asset as UTF-8 text and appends each line with no line breaks between
                // them.
                InputStream inputStream = assetMgr.open("Classroom/ABE71D14.png");
                Charset charSet = StandardCharsets.UTF_8;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    charSet = Charset.forName("UTF-8");
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, charSet));
                // Removes a leading byte order mark (U+FEFF) so it does not show up as a stray
                // character in the page.
                str_Line = reader.readLine().replace(String.valueOf('\uFEFF'), "");
                // Stops when readLine returns null. If the asset is empty, the first readLine is
                // null, the resulting exception is swallowed, and the page goes on without that
                // text.
                do {
                    webViewContent += str_Line;
                    str_Line = reader.readLine();
                    if (str_Line == null)
                        break;
                } while (true);
                reader.close();
                inputStream.close();
            } catch (Exception ex) {
            }

            webViewContent += "<div class=\"DivLogoFa\"><img src=\"ABF71D23.png\" /><span>\u062f\u0631\u0628\u0627\u0631\u0647 ...</span></div> <div class=\"DivBorder1 p-fa\"><p style=\"margin-top: 0;\">";
            webViewContent += "\u0643\u0644\u06cc\u0647 \u062d\u0642\u0648\u0642 \u0645\u0627\u062f\u06cc \u0648 \u0645\u0639\u0646\u0648\u06cc \u0627\u06cc\u0646 \u0627\u062b\u0631 \u0628\u0627 \u0627\u0633\u062a\u0646\u0627\u062f \u0628\u0647 \u0645\u0627\u062f\u0647 8 \u0642\u0627\u0646\u0648\u0646 \u062d\u0645\u0627\u06cc\u062a \u0627\u0632 \u067e\u062f\u06cc\u062f\u0622\u0648\u0631\u0646\u062f\u06af\u0627\u0646 \u0646\u0631\u0645 \u0627\u0641\u0632\u0627\u0631\u0647\u0627\u06cc \u0631\u0627\u06cc\u0627\u0646\u0647 \u0627\u06cc \u0645\u0635\u0648\u0628 \u0645\u062c\u0644\u0633 \u0634\u0648\u0631\u0627\u06cc \u0627\u0633\u0644\u0627\u0645\u06cc \u0648 \u0622\u06cc\u06cc\u0646 \u0646\u0627\u0645\u0647 \u0627\u062c\u0631\u0627\u06cc\u06cc \u0642\u0627\u0646\u0648\u0646 \u0645\u0630\u0643\u0648\u0631 \u060c \u0645\u062d\u0641\u0648\u0638 \u0628\u0648\u062f\u0647 \u0648 \u0647\u0631\u06af\u0648\u0646\u0647 \u062a\u0643\u062b\u06cc\u0631 \u0648 \u062a\u0648\u0632\u06cc\u0639 \u0622\u0646 \u0628\u062f\u0648\u0646 \u0627\u062e\u0630 \u0645\u062c\u0648\u0632 \u0643\u062a\u0628\u06cc \u0646\u0627\u0634\u0631 \u067e\u06cc\u06af\u0631\u062f \u0642\u0627\u0646\u0648\u0646\u06cc \u062f\u0627\u0631\u062f.";
            webViewContent += "</p><p>";
            webViewContent += "\u0646\u0634\u0627\u0646\u06cc \u0633\u0627\u06cc\u062a \u0627\u06cc\u0646\u062a\u0631\u0646\u062a\u06cc:";
            webViewContent += "<br/> www.sampleco.example";
            webViewContent += "<br />";
            webViewContent += "\u0646\u0634\u0627\u0646\u06cc \u067e\u0633\u062a \u0627\u0644\u0643\u062a\u0631\u0648\u0646\u06cc\u0643:";
            webViewContent += "<br/> info@sampleco.example";
            webViewContent += "</p></div></div>";

            webViewContent += "<br />";

            try {

                DisplayMetrics d_metrics = new DisplayMetrics();
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(d_metrics);
                // Icon width is one sixth of the screen width in scaled pixels, capped at 96, with
                // a quarter of that as a gap. For example, 1080 px at scaledDensity 3 gives 60 px
                // icons and 15 px gaps, and a 2400 px screen at density 2 is capped at 96 and 24.
                // Four icons plus three gaps take 4.75 widths, so the row fits.
                int width = (int) ((d_metrics.widthPixels / d_metrics.scaledDensity) / 6);
                if (width > 96) width = 96;
                int spacer = width / 4;

                webViewContent += "<div style=\"text-align: center; margin-top: 1em; padding-top: 1em; direction: ltr;  border-top: 1px #dbdbdb solid; white-space: nowrap; overflow-x: hidden;\">";
                webViewContent += "<a href=\"http://www.sampleco.example\">";
                webViewContent += "<img alt=\"\" src=\"ABF71D41.png\" style=\"margin-right: " + spacer + "px; width: " + width + "px; height: auto;\" /></a>";
                webViewContent += "<a href=\"http://www.sampleco.example/eTest\">";
                webViewContent += "<img alt=\"\" src=\"ABF71D42.png\" style=\"margin-right: " + spacer + "px; width: " + width + "px; height: auto;\" /></a>";
                webViewContent += "<a href=\"http://www.sampleco.example/TChannel\">";
                webViewContent += "<img alt=\"\" src=\"ABF71D43.png\" style=\"margin-right: " + spacer + "px; width: " + width + "px; height: auto;\" /></a>";
                webViewContent += "<a href=\"http://www.sampleco.example/Course\">";
                // The last icon has no right margin, so the centred row is not offset by a
                // trailing gap.
                webViewContent += "<img alt=\"\" src=\"ABF71D44.png\" style=\"width: " + width + "px; height: auto;\" /></a>";
                webViewContent += "</div>"; // end of center-padding
            } catch (Exception de) {
            }

            webViewContent += "<div style=\"font-size: x-small; margin: 1em .5em 0 .5em; border-top: 1px #dbdbdb solid; border-bottom: 1px #dbdbdb solid; padding: .5em; color: #757575; min-height: 48px;\">";
            webViewContent += "<img alt=\"\" src=\"ABF71D10.png\" style=\"float: left; margin-right: 1em; width: 48px; height: auto;\" /><p style=\"padding: 0 1em 0 1em;\"><span style=\"font-size: small;\">";
            webViewContent += "Sampleco Word Assistant ver " + getAppMajorVersion() + "</span><br />";
            webViewContent += "All rights reserved, Copyright \u00a9 John Sample 2001-2021.</p></div>";

            webViewContent += "</body></html>";

            try {

                DisplayMetrics d_metrics = new DisplayMetrics();
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(d_metrics);
                // Any class="WideImage" in the page can only come from the asset text, since the
                // fixed markup here has none. It is replaced by a max-width of nine tenths of the
                // screen width in scaled pixels. For example, 360 wide gives 36 × 9 = 324 px.
                int width = (int) ((d_metrics.widthPixels / d_metrics.scaledDensity) / 10);
                webViewContent = webViewContent.replace("class=\"WideImage\"",
                        "style=\"max-width:" + (width * 9) + "px;\"");

            } catch (Exception de) {
            }

            // The asset base URL lets the relative image names and default.css resolve from the
            // Classroom asset folder.
            webView.loadDataWithBaseURL("file:///android_asset/Classroom/", webViewContent,
                    "text/html", "UTF-8", null);
        }
    }

    // update timer on seek bar
    public static void postProgressUpdate(BookViewActivity activity) {
        // Schedules only while playing, so callers from paused or stopped states start no refresh
        // loop.
        if (activity.playerState == activity.playing)
            activity.handler.postDelayed(activity.progressUpdater, 100);
    }

    /**
     * Every 100 ms it sets the bar to the played percentage and posts itself again, until
     * removeCallbacks stops it. For example, 30000 of 120000 ms gives 25. The long arithmetic
     * keeps 100 × position from overflowing int on long tracks.
     */
    public final Runnable progressUpdater = new Runnable() {
        @SuppressLint("DefaultLocale")
        @Override
        public void run() {
            long totalDuration = mediaPlayer.getDuration();
            long currentDuration = mediaPlayer.getCurrentPosition();

            long progress = (100L * currentDuration) / totalDuration;
            progressBar.setProgress((int) progress);

            handler.postDelayed(this, 100);
        }
    };

    /**
     * Resets the bar and icon, stops the refresh loop, and returns the player to idle so a new
     * data source can be set. Exceptions are swallowed, so the state is set to stopped only if
     * every step succeeds.
     */
    public final void stopPlayback() {
        try {
            progressBar.setProgress(0);
            progressBar.setEnabled(false);
            if (playerState == playing)
                postProgressUpdate(BookViewActivity.this);
            playButton.setImageResource(R.drawable.baseline_play_arrow_white_48);
            handler.removeCallbacks(progressUpdater);
            mediaPlayer.stop();
            mediaPlayer.reset();

            playerState = stop;

        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {

        // While audio is active, back only stops it and hides the panel; navigation happens only
        // from the stopped state.
        if (playerState != stop) {
            stopPlayback();
            mediaPlayerLayout.setVisibility(View.INVISIBLE);
        } else {
            goBackOrExit();
        }
    }

    /**
     * Chooses back navigation from the current URL. A null URL does nothing. A classroom page
     * other than an index reloads the index. An in-app page with "clx=" and history goes back.
     * Everything else asks to exit.
     */
    public final void goBackOrExit() {
        String loadedUrl = webView.getUrl();

        if (loadedUrl == null)
            return;

        loadedUrl = loadedUrl.toLowerCase();

        // Defaults to exit, so URLs matching neither branch, such as the help or loading page, go
        // to confirmExit. For example, ".../classroom/unit1/page3.htm" reloads content, while
        // ".../classroom/unit1/index.htm" asks to exit.
        boolean isClassroomAccess = true;
        if (loadedUrl.contains("classroom")) {
            if (loadedUrl.contains("index.htm"))
                isClassroomAccess = true;
            else
                isClassroomAccess = false;
        } else if (loadedUrl.contains("/inapp")) {
            if (loadedUrl.contains("clx=")) {
                if (webView.canGoBack()) {
                    webView.goBack();
                    return;
                }
                isClassroomAccess = true;
            } else
                isClassroomAccess = true;
        }

        if (!isClassroomAccess)
            loadContent();
        else
            confirmExit();
    }

    @Override
    public void onDestroy() {
        // Playback is stopped before release, because the player cannot be used after release.
        stopPlayback();
        mediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public void onPause() {

        try {
            // Paused rather than stopped, so returning and pressing play resumes from the same
            // spot without preparing again.
            if (playerState == playing) {
                playButton.setImageResource(R.drawable.baseline_play_arrow_white_48);
                mediaPlayer.pause();
                playerState = pause;
            }

        } catch (Exception e) {
        }

        super.onPause();
    }

    public static boolean handleUrl(BookViewActivity activity, String url) {

        if (url.contains("https://")) {
            return activity.openExternalUrl(url, false);

        } else if (url.contains("http://")) {
            String loweredUrl = url.toLowerCase();

            // Other http links are lowercased as a whole before being opened outside the app with
            // tracking parameters.
            if (loweredUrl.contains("/inapp")) {
                // left for the web view to load

            } else
                return activity.openExternalUrl(loweredUrl, true);

        } else if (url.contains("zalmezo://")) {
            // The scheme prefix is cut by its own length, so url keeps only the part after it, e.g.
            // "play/a.mp3".
            url = url.substring(url.indexOf("zalmezo://") + "zalmezo://".length());

            // An empty command or "go/nextpage" is handled by doing nothing, which also keeps the
            // WebView from loading it.
            if (url != null && !url.equals("") && !url.startsWith("go/nextpage")) {

                if (url.startsWith("go/enterclassroom")) {
                    try {
                        activity.showLoadingPage();
                        Handler handler = new Handler();
                        handler.postDelayed(new EnterClassroomTask(activity), 500);
                    } catch (Exception ex) {
                    }


                } else if (url.startsWith("go/exitclassroom")) {
                    activity.goBackOrExit();


                } else if (url.startsWith("play/")) {
                    // The file name is the text after "play/" with every slash and backslash
                    // removed, so "play/sub/a.mp3" becomes "suba.mp3" and stays inside the Media
                    // folder. Names not ending in ".mp3" are handled without action.
                    String fileName = url.substring(5).replace("\\", "");
                    fileName = fileName.replace("/", "");

                    if (fileName.endsWith(".mp3")) {

                        if (activity.mediaPlayer.isPlaying())
                            activity.mediaPlayer.stop();
                        // reset always runs, even when nothing was playing, because setDataSource
                        // needs an idle player.
                        activity.mediaPlayer.reset();

                        activity.mediaFileName = fileName;

                        activity.prepareMedia();
                    }
                } else
                    return false;
            }
            return true;
        }
        return false;
    }

    /**
     * The request-based overload serves newer platforms and the string overload older ones. Both
     * share handleUrl, and both block the load if it throws.
     */
    public class BookWebViewClient extends WebViewClient {

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            try {
                String url = request.getUrl().toString().trim();

                // The default implementation lets the WebView load links that handleUrl did not
                // take.
                if (!handleUrl(BookViewActivity.this, url))
                    return super.shouldOverrideUrlLoading(view, request);
            } catch (Exception e) {
            }

            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            try {
                if (!handleUrl(BookViewActivity.this, url.trim()))
                    return super.shouldOverrideUrlLoading(view, url);

            } catch (Exception e) {
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {

            try {

                String url;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    url = request.getUrl().toString();
                else url = webView.getUrl();
                String loweredUrl = url.trim().toLowerCase();

                // Only in-app pages get a toast, a stopped load and the exit prompt; other
                // failures fall through to the default handler.
                if (loweredUrl.contains("/inapp")) {
                    String errorText =
                            "\u062e\u0637\u0627 \u062f\u0631 \u0648\u0631\u0648\u062f \u0628\u0647 \u0622\u0645\u0648\u0632\u0634\u06af\u0627\u0647 \u0645\u062c\u0627\u0632\u06cc\n" +
                                    "\u0627\u062a\u0635\u0627\u0644 \u0628\u0647 \u0634\u0628\u06a9\u0647 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u0646\u0645\u0627\u06cc\u06cc\u062f.";

                    Toast toast = Toast.makeText(getBaseContext(), errorText, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    webView.stopLoading();
                    confirmExit();

                } else
                    super.onReceivedError(webView, request, error);

            } catch (Exception e) {
            }
        }
    }

    /**
     * A fixed page with the logo and two centred lines. It uses the same header and base URL as
     * the help page, so its image and stylesheet resolve the same way.
     */
    public final void showLoadingPage() {

        String webViewContent = buildHtmlHeader();

        webViewContent += "<div style=\"text-align: center; width: 100%; padding: 48px 0 24px 0;\">";
        webViewContent += "<img src=\"ABF71D40.png\" style=\"width: 250px; height: auto;\" alt=\"\u0622\u0645\u0648\u0632\u0634\u06af\u0627\u0647 \u0645\u062c\u0627\u0632\u06cc \u0646\u0645\u0648\u0646\u0647\" />";
        webViewContent += "</div>";

        webViewContent += "<p class=\"p-fa-bold\" style=\"text-align: center; font-size: medium; color: #424242;\">";
        webViewContent += "\u062f\u0631 \u062d\u0627\u0644 \u062e\u0648\u0627\u0646\u062f\u0646 \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0622\u0645\u0648\u0632\u0634\u06af\u0627\u0647 \u0645\u062c\u0627\u0632\u06cc";
        webViewContent += "</p>";

        webViewContent += "<p class=\"p-fa\" style=\"text-align: center; font-size: large; color: #616161;\">";
        webViewContent += "\u0644\u0637\u0641\u0627 \u06a9\u0645\u06cc \u0635\u0628\u0631 \u06a9\u0646\u06cc\u062f...";
        webViewContent += "</p>";

        webViewContent += "</body></html>";

        webView.loadDataWithBaseURL("file:///android_asset/Classroom/", webViewContent,
                "text/html", "UTF-8", null);
    }

    /**
     * Hands the link to another app with ACTION_VIEW. It returns true even when no app handles the
     * intent and the exception is swallowed, so the WebView never loads these links.
     */
    public final boolean openExternalUrl(String url, boolean includeUtm) {

        try {

            if (includeUtm)
                url = appendUtmParams(url);

            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);

        } catch (Exception ex) {
        }

        return true;
    }

    /**
     * The head links default.css relative to the asset base URL. The body is left open for the
     * caller to fill and close.
     */
    public final String buildHtmlHeader() {

        String webViewContent = "<!DOCTYPE html> <html xmlns=\"http://www.w3.org/1999/xhtml\"> ";
        webViewContent += "<head> ";
        webViewContent += "<meta charset=\"utf-8\" /> ";
        webViewContent += "<title>\u0622\u0645\u0648\u0632\u0634\u06af\u0627\u0647 \u0645\u062c\u0627\u0632\u06cc \u0646\u0645\u0648\u0646\u0647</title>";
        webViewContent += "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />";
        webViewContent += "<meta http-equiv=\"Content-Language\" content=\"fa\" />";
        webViewContent += "<link rel=\"stylesheet\" type=\"text/css\" href=\"default.css\" media=\"all\"/>";
        webViewContent += "</head> <body> ";

        return webViewContent;
    }

    public final void prepareMedia() {

        try {
            // openFd reads straight from the package, so the track must be stored uncompressed.
            // The start offset and length mark where the file sits inside the package file.
            AssetFileDescriptor descriptor = getAssets().openFd("Media/" + mediaFileName);

            long start = descriptor.getStartOffset();
            long length = descriptor.getLength();

            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), start, length);
            descriptor.close();

            mediaPlayer.prepare();

        } catch (Exception ex) {
            // On any failure the state stays stopped and onPrepared never runs, so the panel stays
            // hidden.
            playerState = stop;
        }
    }

    /**
     * Keeps the text before the first dot of versionName, so "2.5.1" gives "2". A name that starts
     * with a dot or has no dot is kept whole, a null name is returned as null, and "0" is returned
     * if the lookup throws.
     */
    public final String getAppMajorVersion() {
        String version = "0";

        try {
            PackageInfo packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = packInfo.versionName;
            if (version != null) {
                int indexVersion = version.indexOf('.');
                if (indexVersion > 0)
                    version = version.substring(0, indexVersion);
            }
        } catch (Exception e) {
        }
        return version;
    }

    public final String appendUtmParams(String url) {

        try {
            // A URL with "?" gets "&" plus these parameters. Otherwise "/" is added if missing and
            // the path does not end in a file name, then "?", so "…/eTest" becomes
            // "…/eTest/?utm_source=android&…" and "…/a.htm" becomes "…/a.htm?utm_source=android&…".
            String utmParams = "utm_source=android" +
                    "&utm_medium=tassistant" +
                    "&utm_campaign=android_application" +
                    "&utm_version=" + getAppMajorVersion();

            if (url.contains("?")) {
                url += "&" + utmParams;

            } else {
                String lastSegment = Uri.parse(url).getLastPathSegment();
                if (!url.endsWith("/") && (lastSegment == null || !lastSegment.contains(".")))
                    url += "/";
                url += "?" + utmParams;
            }

        } catch (Exception ex) {
        }

        return url;
    }

    public final void confirmExit() {

        // The text is shown on the first exit request, telling the user to repeat it.
        String message = "\u062c\u0647\u062a \u062e\u0631\u0648\u062c \u06af\u0632\u06cc\u0646\u0647 \u0628\u0627\u0632\u06af\u0634\u062a \u0631\u0627 \u0645\u062c\u062f\u062f\u0627 \u0627\u0646\u062a\u062e\u0627\u0628 \u0646\u0645\u0627\u06cc\u06cc\u062f.";

        Toast toast = Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT);

        // The first request shows the toast and opens a five second window; onFinish re-arms the
        // first-press state if no second request comes.
        if (firstBackPress) {
            toast.show();
            exitTimer = new CountDownTimer(5000, 5000) {
                @Override
                public void onTick(long timeLimit) {
                    toast.show();
                }

                @Override
                public void onFinish() {
                    firstBackPress = true;
                }
            };

            exitTimer.start();
            firstBackPress = false;

        } else {

            // A second request inside the window cancels the timer and toast before finishing, so
            // neither fires after the activity is gone.
            if (exitTimer != null) {
                exitTimer.cancel();
                toast.cancel();
                exitTimer = null;
            }

            finish();
        }
    }
}
