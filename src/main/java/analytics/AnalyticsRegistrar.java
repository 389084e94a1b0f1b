/*
 * Supplies one shared AnalyticsConnection to the component container. create pulls the app,
 * context and event subscriber from the container, builds the connection behind a class-level lock
 * and returns it on later calls. For the default app it also subscribes to data-collection default
 * changes and passes the current setting to the measurement client.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.events.Subscriber;

import connector.AnalyticsConnection;
import connector.DataCollectionHandler;

import measurement.MeasurementClient;

/**
 * Creates the shared analytics instance from the component container.
 */
public final class AnalyticsRegistrar implements ComponentFactory<Object> {
    /**
     * Holds no state, so one shared factory instance serves every registration.
     */
    public static final ComponentFactory<Object> COMPONENT = new AnalyticsRegistrar();

    @Override
    public final Object create(ComponentContainer container) {
        FirebaseApp firebaseApp = container.get(FirebaseApp.class);
        Context context = container.get(Context.class);
        Subscriber subscriber = container.get(Subscriber.class);
        // All three dependencies are required; a missing one fails before the shared connection is
        // touched.
        if (firebaseApp == null) {
            throw new NullPointerException("null reference");
        }
        if (context == null) {
            throw new NullPointerException("null reference");
        }
        if (subscriber == null) {
            throw new NullPointerException("null reference");
        }
        Preconditions.checkNotNull(context.getApplicationContext());
        // Checked again inside the lock so two threads racing past the outer check build only one
        // connection.
        if (AnalyticsConnection.instance == null) {
            synchronized (AnalyticsConnection.class) {
                if (AnalyticsConnection.instance == null) {
                    Bundle bundle = new Bundle(1);
                    if (firebaseApp.isDefaultApp()) {
                        subscriber.subscribe(DataCollectionDefaultChange.class, Runnable::run, DataCollectionHandler.INSTANCE);
                        bundle.putBoolean("dataCollectionDefaultEnabled", firebaseApp.isDataCollectionDefaultEnabled());
                    }
                    AnalyticsConnection.instance = new AnalyticsConnection(MeasurementClient.getInstance(context, null, null, null, bundle).proxy);
                }
            }
        }
        return AnalyticsConnection.instance;
    }
}
