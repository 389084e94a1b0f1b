/*
 * Inflates one topic cell per item and binds it by position from two parallel lists: the title
 * text from topics and a drawable resource id from icons.
 */
package ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.zalmezo.tassistant.R;

import java.util.List;

/**
 * Shows each topic with its icon; topics and icons are matched by position.
 */
public class TopicAdapter extends RecyclerView.Adapter<TopicAdapter.TopicHolder> {
    /**
     * The item count is taken from this list, so icons must hold at least as many entries, or
     * List.get throws during binding.
     */
    public final List<String> topics;
    public final List<Integer> icons;

    public TopicAdapter(List<String> topics, List<Integer> icons) {
        this.topics = topics;
        this.icons = icons;
    }

    @Override
    public TopicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches the cell itself; the
        // parent is still passed so the cell's layout parameters resolve against it.
        return new TopicHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topic, parent, false));
    }

    @Override
    public void onBindViewHolder(TopicHolder holder, int position) {
        // Position indexes both lists, so an icon belongs to the topic that has the same index.
        holder.icon.setImageResource(icons.get(position));
        holder.title.setText(topics.get(position));
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    /**
     * Finds the icon and title views once for each cell, so every later bind only sets their
     * contents.
     */
    public static class TopicHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView title;

        public TopicHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.topic_icon);
            title = view.findViewById(R.id.topic_title);
        }
    }
}
