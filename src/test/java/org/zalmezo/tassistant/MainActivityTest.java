/*
 * Drives the main screen as a launcher starts it. It covers the titles, the topic grid and its
 * icons, the column count taken from screen width and topic taps that open lessons. It also covers
 * each tool button's target, the drawer, the notification dialog fed by launch extras, and the
 * back-button rules. Started intents are popped one at a time, so every check sees only what the
 * last action started.
 */
package org.zalmezo.tassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The query every web page gets; tests append it after /? or an ampersand to build the URLs
     * they expect.
     */
    static final String UTM = "utm_source=android&utm_medium=tassistant&utm_campaign=android_application&utm_version=3";

    /** Starts the main screen from the launcher intent, as a device's launcher does. */
    public static MainActivity launch(String... extras) {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Extras are read as name, value pairs, so their count must be even.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Idling runs the work posted during setup before a test reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static Intent started(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The host's animation frames: the drawer slides only while it is drawn. */
    static void settle(DrawerLayout drawer) {
        // Twenty steps of 50 ms, one second in all; each computeScroll advances the drawer's
        // slide, which otherwise moves only while the drawer is drawn.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
    }

    static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void launchShowsTitlesAndTheTopicGridWithoutDialog() {
        MainActivity activity = launch();
        assertEquals("Vocabra Word Assistant", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.toolbar_subtitle)).getText().length() > 0);
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        // The grid holds 27 topics; the first cell shows Animals with the animals icon.
        assertEquals(27, grid.getAdapter().getItemCount());
        ViewGroup first = (ViewGroup) grid.getLayoutManager().findViewByPosition(0);
        assertEquals("Animals", ((TextView) first.findViewById(R.id.topic_title)).getText().toString());
        ImageView icon = first.findViewById(R.id.topic_icon);
        assertEquals(R.drawable.im_animals, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // No notification extras were passed, so the dialog stays gone.
        assertEquals(View.GONE, activity.dialogLayout.getVisibility());
    }

    @Test
    @Config(qualifiers = "w640dp")
    public void columnsAreTheWidthInDpOver128() {
        // At 640 dp wide, 640 / 128 = 5 columns.
        RecyclerView grid = launch().findViewById(R.id.recyclerView);
        assertEquals(5, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }

    @Test
    public void tappingATopicOpensItsLesson() {
        MainActivity activity = launch();
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        // Position 1, the second topic, is Art, music, film.
        View item = grid.getLayoutManager().findViewByPosition(1);
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the cell's center, 50 ms apart, count as a tap on that item.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent intent = started(activity);
        assertEquals(BookViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("<htmlviewer>", intent.getStringExtra("cCode"));
        assertEquals("Art, music, film", intent.getStringExtra("cValue"));
    }

    @Test
    public void dictionaryOpensTheWebPageOrTheInstalledApp() {
        MainActivity activity = launch();
        // With no dictionary app installed, the click opens the dictionary web page with the UTM
        // query.
        click(activity, R.id.btnDictionary);
        Intent web = started(activity);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.vocabra.example/dictionary/?" + UTM, web.getDataString());

        // Registering a launcher activity for the dictionary package makes the next click start
        // that app instead of the web page.
        ComponentName dictionary = new ComponentName("org.zalmezo.tdictionary", "org.zalmezo.tdictionary.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(dictionary);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(dictionary, filter);
        click(activity, R.id.btnDictionary);
        assertEquals("org.zalmezo.tdictionary", started(activity).getComponent().getPackageName());
    }

    @Test
    public void classroomOpensOnlineAndShowsTheErrorOffline() {
        MainActivity activity = launch();
        click(activity, R.id.btnClassroom);
        assertEquals("<runclassroom>", started(activity).getStringExtra("cCode"));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the classroom does not open, and a toast is shown instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(activity, R.id.btnClassroom);
        assertNull(started(activity));
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
    }

    @Test
    public void toolButtonsOpenTheirPagesAndTheSpeechScreen() {
        MainActivity activity = launch();
        // Buttons and page names are paired by index.
        int[] buttons = {R.id.btnGrammar, R.id.btnTranslator, R.id.btnSimulation};
        String[] pages = {"grammar", "translator", "simulation"};
        for (int i = 0; i < buttons.length; i++) {
            click(activity, buttons[i]);
            assertEquals("http://www.vocabra.example/" + pages[i] + "/?" + UTM, started(activity).getDataString());
        }
        click(activity, R.id.btnPhonetic);
        assertEquals(SpeechActivity.class.getName(), started(activity).getComponent().getClassName());
    }

    @Test
    public void drawerOpensFromTheToolbarAndItsItemsRunAndCloseIt() {
        MainActivity activity = launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar's navigation icon is its ImageButton child, and clicking it opens the
        // drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        NavigationView nav = activity.findViewById(R.id.nav_view);
        // About starts the lesson viewer with the help code; grammar then opens its page with UTM,
        // and the drawer slides shut.
        nav.getMenu().performIdentifierAction(R.id.nav_about, 0);
        Intent about = started(activity);
        assertEquals(BookViewActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("<runhelp>", about.getStringExtra("cCode"));
        nav.getMenu().performIdentifierAction(R.id.nav_grammar, 0);
        assertEquals("http://www.vocabra.example/grammar/?" + UTM, started(activity).getDataString());
        settle(drawer);
        assertFalse(drawer.isDrawerVisible(Gravity.START));
    }

    @Test
    public void notificationDialogShowsAndOkOpensTheLinkAsGiven() {
        // Extras come in pairs: title, body and link.
        MainActivity activity = launch("tgtitle", "News", "tgbody", "New words", "tglink", "http://x.example/a");
        assertEquals(View.VISIBLE, activity.dialogLayout.getVisibility());
        assertEquals("News", ((TextView) activity.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("New words", ((TextView) activity.findViewById(R.id.dialog_body)).getText().toString());
        click(activity, R.id.dialog_ok);
        // The dialog's link opens exactly as given, with no UTM query added.
        assertEquals("http://x.example/a", started(activity).getDataString());
        assertEquals(View.GONE, activity.dialogLayout.getVisibility());
    }

    @Test
    public void dialogOkWithoutLinkAndCancelOnlyHide() {
        // Without a link, OK only hides the dialog and starts nothing.
        MainActivity activity = launch("tgbody", "New words");
        click(activity, R.id.dialog_ok);
        assertNull(started(activity));
        assertEquals(View.GONE, activity.dialogLayout.getVisibility());

        // With a link, Cancel still only hides the dialog.
        activity = launch("tgbody", "New words", "tglink", "http://x.example/a");
        click(activity, R.id.dialog_cancel);
        assertNull(started(activity));
        assertEquals(View.GONE, activity.dialogLayout.getVisibility());
    }

    @Test
    public void backClosesTheDrawerAndHidesTheDialog() {
        MainActivity activity = launch("tgbody", "New words");
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation; a single back both closes the drawer and hides the dialog, and
        // the screen stays open.
        drawer.openDrawer(Gravity.START, false);
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerVisible(Gravity.START));
        assertEquals(View.GONE, activity.dialogLayout.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backTwiceWithinFiveSecondsLeavesAndTheWarningReArms() {
        MainActivity activity = launch();
        String warning = activity.getString(R.string.toast_exit);
        // The first back shows the exit warning and keeps the screen.
        activity.onBackPressed();
        assertEquals(warning, ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Six seconds outlast the five-second window, so the next back warns again instead of
        // leaving; only a second press within the window finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
