/*
 * Checks that a push message given to the messaging service posts notification 184 on channel
 * ZalmeZoNotificationA, and that tapping it opens the "tglink" link, with the tracking query added
 * only for some domains. receive() builds the Bundle as a message arrives and passes it to
 * onMessageReceived. link() reads the data URI saved in that notification's content intent. JUnit
 * makes a new instance for each test, so each test gets a fresh service and NotificationManager
 * shadow.
 */
package org.zalmezo.tassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {
    static final String UTM = MainActivityTest.UTM;
    final TGFirebaseMessagingServiceA service = Robolectric.buildService(TGFirebaseMessagingServiceA.class).create().get();
    final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));

    /** A message as it arrives: an optional notification part and data entries. */
    void receive(boolean withNotification, String... data) {
        Bundle bundle = new Bundle();
        if (withNotification) {
            // With this flag plus a title and body, the message carries a notification part;
            // receive(false, ...) sends data only.
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.n.title", "New lesson");
            bundle.putString("gcm.n.body", "Ten new words");
        }
        // Data comes as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
        // the missing value.
        for (int i = 0; i < data.length; i += 2) {
            bundle.putString(data[i], data[i + 1]);
        }
        service.onMessageReceived(new RemoteMessage(bundle));
    }

    String link() {
        // Each message posts under id 184, so a later one replaces the earlier notification and
        // this reads the newest link.
        return shadowOf(notifications.getNotification(184).contentIntent).getSavedIntent().getDataString();
    }

    @Test
    public void messagePostsANotificationThatOpensItsLink() {
        receive(true, "tglink", "http://www.publisher.example/new?x=1");
        Notification notification = notifications.getNotification(184);
        assertEquals("ZalmeZoNotificationA", notification.getChannelId());
        assertEquals("New lesson", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Ten new words", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Ten new words", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // The link already has a query, so the tracking string joins it with "&" rather than "?".
        assertEquals("http://www.publisher.example/new?x=1&" + UTM, link());
    }

    @Test
    public void linksDefaultToThePublisherAndOnlyItsDomainsGetUntaggedUtm() {
        // With no tglink entry, or an empty one, the link falls back to the publisher root plus
        // "?" and the tracking string.
        receive(true, "other", "1");
        assertEquals("http://www.publisher.example/?" + UTM, link());
        receive(true, "tglink", "");
        assertEquals("http://www.publisher.example/?" + UTM, link());
        // A partner domain is tagged too, with "/?" added after its path.
        receive(true, "tglink", "http://shop.partner.example/sale");
        assertEquals("http://shop.partner.example/sale/?" + UTM, link());
        // A link that already carries utm_source is left as is, and other domains pass through
        // untouched.
        receive(true, "tglink", "http://www.publisher.example/?utm_source=mail");
        assertEquals("http://www.publisher.example/?utm_source=mail", link());
        receive(true, "tglink", "http://elsewhere.example/a");
        assertEquals("http://elsewhere.example/a", link());
    }

    @Test
    public void messageWithoutNotificationPartOrDataPostsNothing() {
        // Neither a data-only message nor a notification with no data posts anything.
        receive(false, "tglink", "http://www.publisher.example");
        receive(true);
        assertEquals(0, notifications.size());
    }
}
