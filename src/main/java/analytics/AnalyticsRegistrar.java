package analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;

import common.Checks;

import components.ComponentLookup;
import components.ComponentSource;
import components.InstanceFactory;

import connector.AnalyticsConnection;
import connector.DataCollectionHandler;

import datacollection.DataCollectionChange;

import events.EventSubscriber;

import measurement.MeasurementClient;

/**
 * Creates the shared analytics instance from the component container.
 */
public final class AnalyticsRegistrar implements InstanceFactory {
    /**
     * Single factory instance handed to the component container.
     */
    public static final InstanceFactory COMPONENT = new AnalyticsRegistrar();

    /**
     * Throws NullPointerException if any dependency is missing, before anything is created.
     * Double-checked locking lets all callers share one connection. The first caller's app and
     * context set its options, and later calls return that same instance.
     */
    @Override
    public final Object create(ComponentSource container) {
        ComponentLookup lookup = (ComponentLookup) container;
        FirebaseApp firebaseApp = lookup.get(FirebaseApp.class);
        Context context = lookup.get(Context.class);
        EventSubscriber subscriber = lookup.get(EventSubscriber.class);
        if (firebaseApp == null) {
            throw new NullPointerException("null reference");
        }
        if (context == null) {
            throw new NullPointerException("null reference");
        }
        if (subscriber == null) {
            throw new NullPointerException("null reference");
        }
        Checks.checkNotNull(context.getApplicationContext());
        if (AnalyticsConnection.instance == null) {
            synchronized (AnalyticsConnection.class) {
                if (AnalyticsConnection.instance == null) {
                    // Capacity 1 matches the single key that may be stored.
                    Bundle bundle = new Bundle(1);
                    if (firebaseApp.g()) {
                        // Runnable::run delivers events on the publishing thread.
                        subscriber.subscribe(DataCollectionChange.class, Runnable::run, DataCollectionHandler.INSTANCE);
                        bundle.putBoolean("dataCollectionDefaultEnabled", firebaseApp.f());
                    }
                    AnalyticsConnection.instance = new AnalyticsConnection(MeasurementClient.getInstance(context, null, null, null, bundle).proxy);
                }
            }
        }
        return AnalyticsConnection.instance;
    }
}
