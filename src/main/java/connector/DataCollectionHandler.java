package connector;

import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

/**
 * Switches data collection on the shared connection's measurement client when the app's default
 * changes.
 */
public final class DataCollectionHandler implements EventHandler<DataCollectionDefaultChange> {
    public static final DataCollectionHandler INSTANCE = new DataCollectionHandler();

    @Override
    public void handle(Event<DataCollectionDefaultChange> event) {
        AnalyticsConnection.instance.proxy.setDataCollectionEnabled(event.getPayload().enabled);
    }
}
