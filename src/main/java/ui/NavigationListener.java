/*
 * Maps the selected menu id to a new listener of the matching button and calls its onClick with a
 * null view, so the drawer and the buttons take one path. Every listener called here ignores its
 * view. After the branches the drawer on the start edge is closed, whichever id came in.
 */
package ui;

import android.content.Intent;
import android.view.Gravity;
import android.view.MenuItem;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.zalmezo.tassistant.BookViewActivity;
import org.zalmezo.tassistant.MainActivity;
import org.zalmezo.tassistant.R;

/**
 * Runs the chosen drawer item, as its button on the main screen does, and closes the drawer.
 * About opens the help page.
 */
public class NavigationListener implements NavigationView.OnNavigationItemSelectedListener {
    public final MainActivity activity;

    public NavigationListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // An id that matches no branch runs nothing, but the drawer still closes and the item
        // still counts as handled.
        if (id == R.id.nav_dictionary) {
            new DictionaryClickListener(activity).onClick(null);
        } else if (id == R.id.nav_grammar) {
            new GrammarClickListener(activity).onClick(null);
        } else if (id == R.id.nav_translator) {
            new TranslatorClickListener(activity).onClick(null);
        } else if (id == R.id.nav_simulation) {
            new SimulationClickListener(activity).onClick(null);
        } else if (id == R.id.nav_classroom) {
            new ClassroomClickListener(activity).onClick(null);
        } else if (id == R.id.nav_phonetic) {
            new PhoneticClickListener(activity).onClick(null);
        } else if (id == R.id.nav_about) {
            // About has no button; it starts the lesson viewer with the help code and an empty
            // value, and the viewer builds its about page from those.
            Intent intent = new Intent(activity, BookViewActivity.class);
            intent.putExtra("cCode", "<runhelp>");
            intent.putExtra("cValue", "");
            activity.startActivity(intent);
        }
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
        // Returning true tells the navigation view that the item was handled, so the menu marks it
        // selected.
        return true;
    }
}
