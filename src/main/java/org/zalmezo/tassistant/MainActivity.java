/*
 * Runs the main screen of the app. onCreate reads optional notification extras and sets up the
 * toolbar, navigation drawer, a grid of topic tiles and the feature buttons, then shows an in-app
 * dialog when a notification body arrived. Listener objects receive this activity and call back
 * into its public helpers. These open web pages with tracking query parameters, launch the
 * dictionary app or its web page, and start the classroom screen when a network is connected. A
 * back press hides the dialog, or needs a second press within five seconds to leave.
 */
package org.zalmezo.tassistant;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import ui.ClassroomClickListener;
import ui.DialogCancelListener;
import ui.DialogOkListener;
import ui.DictionaryClickListener;
import ui.GrammarClickListener;
import ui.NavigationListener;
import ui.PhoneticClickListener;
import ui.SimulationClickListener;
import ui.TopicAdapter;
import ui.TranslatorClickListener;

import java.util.Arrays;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    public static final int DEFAULT_INDEX = 0;

    /**
     * True while the next back press only warns. It is cleared after the warning and set again by
     * the timer five seconds later.
     */
    public boolean backPressArmed = true;
    public CountDownTimer exitTimer = null;
    public Toast exitToast = null;
    /**
     * The notification dialog, assigned in onCreate; onBackPressed and hideDialog need it set
     * before they run.
     */
    public ConstraintLayout dialogLayout;
    /**
     * These three strings are filled from the launch intent extras, and an empty body means no
     * dialog is shown.
     */
    public String notificationTitle = "";
    public String notificationBody = "";
    public String notificationLink = "";

    public RecyclerView recyclerView;

    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        // Closing the drawer does not end the handling: the dialog and exit checks below still run
        // for the same press.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
        if (dialogLayout.getVisibility() == View.VISIBLE) {
            hideDialog();
        } else {
            Toast toast = Toast.makeText(getBaseContext(), getResources().getText(R.string.toast_exit), Toast.LENGTH_SHORT);
            if (backPressArmed) {
                exitToast = toast;
                toast.show();
                // The interval equals the total time, so the timer's only work is re-showing the
                // same toast in onTick and re-arming the exit warning when it finishes after five
                // seconds.
                exitTimer = new CountDownTimer(5000, 5000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        toast.show();
                    }

                    @Override
                    public void onFinish() {
                        backPressArmed = true;
                    }

                }.start();
                backPressArmed = false;
            } else {
                // Cancels the pending re-arm and the shown warning before handing the press on.
                if (exitTimer != null) {
                    exitTimer.cancel();
                    exitToast.cancel();
                    exitTimer = null;
                }
                getOnBackPressedDispatcher().onBackPressed();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Any failure reading the extras is ignored, which leaves the three notification strings
        // empty.
        try {
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().keySet() != null) {
                    if (getIntent().getExtras().keySet().contains("tgtitle"))
                        this.notificationTitle = getIntent().getExtras().getString("tgtitle");
                    if (getIntent().getExtras().keySet().contains("tgbody"))
                        this.notificationBody = getIntent().getExtras().getString("tgbody");
                    if (getIntent().getExtras().keySet().contains("tglink"))
                        this.notificationLink = getIntent().getExtras().getString("tglink");
                }
            }
        } catch (Exception ex) {
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText("Vocabra Word Assistant");
        TextView toolbarSubTitle = findViewById(R.id.toolbar_subtitle);
        // Fixed subtitle text given as Unicode escapes.
        toolbarSubTitle.setText("\u0648\u0627\u0698\u06af\u0627\u0646 \u0645\u0646\u062a\u062e\u0628 \u0632\u0628\u0627\u0646 \u0627\u0646\u06af\u0644\u06cc\u0633\u06cc (\u0641\u0647\u0631\u0633\u062a \u0645\u0648\u0636\u0648\u0639\u06cc)");

        getDelegate().setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // register the toggle as a drawer listener
        drawer.addDrawerListener(toggle);
        // sync the toggle's arrow and description with the drawer state
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        // A null tint keeps the menu icons in their own colors.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(
                new NavigationListener(this));

        recyclerView = findViewById(R.id.recyclerView);

        String[] topics = new String[]{"Animals", "Art, music, film", "Body, appearance", "Book", "Clothes", "Computer", "Country, town",
                "Crime, law", "Education", "Environment", "Family, relationship", "Feelings", "Finance", "Food", "Government, politics",
                "Health", "House", "Job, business", "Leisure time", "Media", "Nature, gardening",
                "Personality", "Shopping", "Sport", "Transportation", "Travel", "Weather"
        };
        // Topic names and icons pair up by index, 27 of each, so adding a topic needs an icon at
        // the same position.
        List<String> topicList = Arrays.asList(topics);
        List<Integer> iconsList = Arrays.asList(new Integer[]{R.drawable.im_animals, R.drawable.im_art, R.drawable.im_body, R.drawable.im_books,
                R.drawable.im_clothes, R.drawable.im_computer, R.drawable.im_country,
                R.drawable.im_crime, R.drawable.im_education, R.drawable.im_environment,
                R.drawable.im_family, R.drawable.im_feelings, R.drawable.im_finance,
                R.drawable.im_food, R.drawable.im_government, R.drawable.im_health,
                R.drawable.im_house, R.drawable.im_job, R.drawable.im_leisure,
                R.drawable.im_media, R.drawable.im_nature, R.drawable.im_personality,
                R.drawable.im_shopping, R.drawable.im_sport, R.drawable.im_transportation,
                R.drawable.im_travel, R.drawable.im_weather});
        List<Integer> iconsTintList = Arrays.asList(new Integer[]{Color.parseColor("#903fc2"), Color.parseColor("#903fc2"), Color.parseColor("#903fc2"),
                Color.parseColor("#903fc2"), Color.parseColor("#903fc2"), Color.parseColor("#903fc2"),
                Color.parseColor("#903fc2"), Color.parseColor("#903fc2"), Color.parseColor("#903fc2"),
                Color.parseColor("#903fc2"), Color.parseColor("#903fc2"), Color.parseColor("#903fc2"),
                Color.parseColor("#903fc2"), Color.parseColor("#903fc2"), Color.parseColor("#903fc2"),
                Color.parseColor("#903fc2"), Color.parseColor("#903fc2"), Color.parseColor("#903fc2"),
                Color.parseColor("#903fc2"), Color.parseColor("#903fc2"), Color.parseColor("#903fc2"),
                Color.parseColor("#903fc2"), Color.parseColor("#903fc2"), Color.parseColor("#903fc2"),
                Color.parseColor("#903fc2"), Color.parseColor("#903fc2"), Color.parseColor("#903fc2")});

        RecyclerView.Adapter adapter = new TopicAdapter(topicList, iconsList);
        recyclerView.setAdapter(adapter);

        // This default is kept only if reading the display metrics throws.
        int columns = 3;
        try {
            DisplayMetrics metrics = getBaseContext().getResources().getDisplayMetrics();
            float dpWidth = metrics.widthPixels / metrics.density;
            // One column per full 128 dp of screen width: 1080 px at density 2.625 is about 411
            // dp, which gives 3 columns.
            columns = (int) (dpWidth / 128);
        } catch (Exception ex) {
        }

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getBaseContext(), columns);
        recyclerView.setLayoutManager(gridLayoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.getLayoutManager().scrollToPosition(0);

        // Taps on grid items go to a BookClickListener that is given this activity and the same
        // topics array shown in the grid.
        recyclerView.addOnItemTouchListener(new RecyclerClickDetector(getBaseContext(), recyclerView, new BookClickListener(this, topics), false));

        findViewById(R.id.btnDictionary).setOnClickListener(new DictionaryClickListener(this));

        findViewById(R.id.btnGrammar).setOnClickListener(new GrammarClickListener(this));

        findViewById(R.id.btnPhonetic).setOnClickListener(new PhoneticClickListener(this));

        findViewById(R.id.btnClassroom).setOnClickListener(new ClassroomClickListener(this));

        findViewById(R.id.btnTranslator).setOnClickListener(new TranslatorClickListener(this));

        findViewById(R.id.btnSimulation).setOnClickListener(new SimulationClickListener(this));

        dialogLayout = findViewById(R.id.dialog_layout);

        findViewById(R.id.dialog_ok).setOnClickListener(new DialogOkListener(this));

        findViewById(R.id.dialog_cancel).setOnClickListener(new DialogCancelListener(this));


        // The text is set before the visibility check below, so the dialog already holds the
        // notification text when shown.
        TextView dialogTitle = findViewById(R.id.dialog_title);
        dialogTitle.setText(this.notificationTitle);

        TextView dialogBody = findViewById(R.id.dialog_body);
        dialogBody.setText(this.notificationBody);

        try {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Any failure here is ignored.
            audioManager.setSpeakerphoneOn(true);
        } catch (Exception ex) {
        }

        // hideDialog also makes the topic grid visible; with a body, only the dialog's visibility
        // is changed here.
        if (this.notificationBody.equals("")) {
            hideDialog();
        } else {
            dialogLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the part of versionName before the first dot, so "4.2.1" gives "4". A name with no
     * dot, or one starting with a dot, is returned whole. A null name is returned as null, and "0"
     * comes back if the package lookup throws.
     */
    public final String getAppVersion() {
        String result = "0";
        try {
            result = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            if (result != null) {
                int index = result.indexOf('.');
                if (index > 0) {
                    result = result.substring(0, index);
                }
            }
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Adds fixed utm parameters that end with the major version. A URL with "?" gets them after
     * "&"; otherwise a "/" is added if missing, then "?", so "page" becomes
     * "page/?utm_source=...&utm_version=4". Any exception, such as from a null url, returns the
     * url as it stood.
     */
    public final String appendUtmParams(String url) {
        try {
            String appVersion = getAppVersion();
            String utmParams = "utm_source=android&utm_medium=tassistant&utm_campaign=android_application&utm_version=" + appVersion;
            if (url.contains("?")) {
                url = url + "&" + utmParams;
            } else {
                if (!url.endsWith("/")) {
                    url = url + "/";
                }
                url = url + "?" + utmParams;
            }
        } catch (Exception ex) {
        }
        return url;
    }

    /**
     * Hands the URL to whatever activity handles ACTION_VIEW. Failures, such as no matching
     * activity, are swallowed, and the result is always true.
     */
    public final boolean openUrl(String url, boolean appendUtm) {
        try {
            Uri webPage = Uri.parse(appendUtm ? appendUtmParams(url) : url);
            Intent intent = new Intent(Intent.ACTION_VIEW, webPage);
            startActivity(intent);
        } catch (Exception ex) {
        }
        return true;
    }

    /**
     * Hides the notification dialog and shows the topic grid; runs at startup without a body and
     * on back press while the dialog is visible.
     */
    public final void hideDialog() {
        dialogLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Starts the installed dictionary app through its launch intent. When the package has no
     * launch intent, it opens the dictionary web page with utm parameters instead. Always returns
     * true.
     */
    public static boolean openDictionaryApp(MainActivity activity) {
        try {
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage("org.zalmezo.tdictionary");
            if (intent != null) {
                activity.startActivity(intent);
            } else {
                activity.openUrl("http://www.vocabra.example/dictionary", true);
            }
        } catch (Exception ex) {
        }
        return true;
    }

    /**
     * Treats the device as offline unless an active network reports connected, and also when the
     * connectivity lookup throws. Offline shows a centered long toast with a fixed message. Online
     * starts BookViewActivity with cCode "<runclassroom>" and an empty cValue. Always returns
     * true.
     */
    public static boolean openClassroomIfOnline(MainActivity activity) {
        boolean isOnline = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            isOnline = !(netInfo == null || !netInfo.isConnected());
        } catch (Exception ex) {
        }
        try {
            if (!isOnline) {
                Toast toast = Toast.makeText(activity.getBaseContext(), "\u062e\u0637\u0627 \u062f\u0631 \u0648\u0631\u0648\u062f \u0628\u0647 \u0622\u0645\u0648\u0632\u0634\u06af\u0627\u0647 \u0645\u062c\u0627\u0632\u06cc\n\u0627\u062a\u0635\u0627\u0644 \u0628\u0647 \u0634\u0628\u06a9\u0647 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u0646\u0645\u0627\u06cc\u06cc\u062f.", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
            } else {
                Intent intent = new Intent(activity, BookViewActivity.class);
                intent.putExtra("cCode", "<runclassroom>");
                intent.putExtra("cValue", "");
                activity.startActivity(intent);
            }
        } catch (Exception ex) {
        }
        return true;
    }
}
