/*
 * Checks, under Robolectric, the component that builds the shared analytics connection. It must
 * make one connection over the measurement client's handle, copy the default app's data-collection
 * setting and follow its later changes, and fail with NullPointerException before creating
 * anything if a dependency is absent. A non-default app must neither copy its setting nor
 * subscribe. The statics these tests set outlive each test, so teardown resets them.
 */
package analytics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.events.Subscriber;
import com.google.firebase.inject.Provider;

import connector.AnalyticsConnection;

import measurement.MeasurementClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsRegistrarTest {
    static final FirebaseOptions OPTIONS = new FirebaseOptions.Builder().setApplicationId("1:1:android:1").build();

    /**
     * Runs after every test so the next one starts with no connection, no measurement client and
     * no initialized apps; otherwise a connection left over from one test would satisfy the
     * same-instance check in another.
     */
    @After
    public void forgetSharedInstances() {
        AnalyticsConnection.instance = null;
        MeasurementClient.instance = null;
        FirebaseApp.clearInstancesForTest();
    }

    /** The container a caller hands in: the app's own components, less any left out. */
    static ComponentContainer container(FirebaseApp app, Class<?> missing) {
        // Only get resolves real components; the provider and set lookups answer null.
        return new ComponentContainer() {
            public <T> T get(Class<T> type) {
                // The class named as missing answers null, as a container lacking that component
                // would; every other type comes from the app.
                return type == missing ? null : app.get(type);
            }

            public <T> Provider<T> getProvider(Class<T> type) {
                return null;
            }

            public <T> Set<T> setOf(Class<T> type) {
                return null;
            }

            public <T> Provider<Set<T>> setOfProvider(Class<T> type) {
                return null;
            }
        };
    }

    @Test
    public void createsOneConnectionWhoseCollectionFollowsTheDefaultApp() {
        Context context = RuntimeEnvironment.getApplication();
        FirebaseApp app = FirebaseApp.initializeApp(context, OPTIONS);
        // Set to false before creation, so the first assertFalse shows that creating the
        // connection copies the app's current setting to the client.
        app.setDataCollectionDefaultEnabled(false);
        Object connection = AnalyticsRegistrar.COMPONENT.create(container(app, null));
        // A second create returns the very same object, so the connection is made once per
        // process.
        assertSame(connection, AnalyticsRegistrar.COMPONENT.create(container(app, null)));
        assertSame(MeasurementClient.instance.proxy, ((AnalyticsConnection) connection).proxy);
        assertFalse(MeasurementClient.instance.dataCollectionEnabled);

        // Changing the default fires the change event, and the subscribed handler passes the new
        // value straight to the client.
        app.setDataCollectionDefaultEnabled(true);
        assertTrue(MeasurementClient.instance.dataCollectionEnabled);
    }

    @Test
    public void aMissingDependencyThrowsBeforeAnythingIsCreated() {
        FirebaseApp app = FirebaseApp.initializeApp(RuntimeEnvironment.getApplication(), OPTIONS);
        // Each of the three dependencies is left out in turn; every case must throw
        // NullPointerException and leave no connection behind.
        for (Class<?> missing : new Class<?>[]{FirebaseApp.class, Context.class, Subscriber.class}) {
            try {
                AnalyticsRegistrar.COMPONENT.create(container(app, missing));
                fail(missing.getName());
            } catch (NullPointerException expected) {
                assertNull(AnalyticsConnection.instance);
            }
        }
    }

    @Test
    public void aNonDefaultAppNeitherSubscribesNorSetsTheDefault() {
        // A named app, so it is not the default app.
        FirebaseApp app = FirebaseApp.initializeApp(RuntimeEnvironment.getApplication(), OPTIONS, "other");
        app.setDataCollectionDefaultEnabled(false);
        AnalyticsRegistrar.COMPONENT.create(container(app, null));
        // The client stays enabled although this app's default is false, so the setting of a
        // non-default app is not copied.
        assertTrue(MeasurementClient.instance.dataCollectionEnabled);
        // Toggling true then false while the client stays enabled shows that no change event from
        // this app reaches it.
        app.setDataCollectionDefaultEnabled(true);
        app.setDataCollectionDefaultEnabled(false);
        assertTrue(MeasurementClient.instance.dataCollectionEnabled);
    }
}
