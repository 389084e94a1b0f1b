/*
 * Opens BookViewActivity for a tapped list row, passing the matching items entry as cValue along
 * with a fixed cCode marker.
 */
package org.zalmezo.tassistant;

import android.content.Intent;
import android.view.View;

public class BookClickListener implements RecyclerClickDetector.ItemClickListener
{
    public final MainActivity activity;
    public final String[] items;

    public BookClickListener(MainActivity _activity, String[] _items) {
        activity = _activity;
        items = _items;
    }

    public void onItemClick(View view, int position) {
        // position indexes items directly, so the list must show this same array in the same
        // order.
        String topic = items[position];
        Intent intent = new Intent(activity, BookViewActivity.class);
        intent.putExtra("cCode", "<htmlviewer>");
        intent.putExtra("cValue", topic);
        activity.startActivity(intent);
    }
}
