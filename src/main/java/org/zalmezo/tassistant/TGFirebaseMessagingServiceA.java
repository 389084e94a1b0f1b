/*
 * Turns each push message that carries both a notification part and a data payload into a local
 * notification that opens a web link when tapped. The link comes from the tglink data field, or a
 * fixed publisher address when that field is absent or empty. addUtmParams adds tracking query
 * parameters when the link points at one of the two listed domains and has none yet. Every
 * notification uses one channel and the same id, so a newer message replaces the one shown. Any
 * exception drops the message without notice.
 */
package org.zalmezo.tassistant;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

public class TGFirebaseMessagingServiceA extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try{
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            // Messages with only a notification part or only data are ignored here.
            if (notification != null && remoteMessage.getData().size() > 0) {

                JSONObject data = new JSONObject(remoteMessage.getData());
                String cLink = "http://www.publisher.example";
                // A missing tglink makes getString throw, which keeps the default link, and an
                // empty value is also replaced by the default.
                try { cLink = data.getString("tglink"); if (cLink == null || cLink.equals("")) cLink = "http://www.publisher.example"; } catch (Exception ex) {}
                // The checks run on the lower-cased link, so a link that already contains utm_ in
                // any case is left as it is.
                try { if ((cLink.toLowerCase().contains("publisher.example") || (cLink.toLowerCase().contains("partner.example"))) && !cLink.toLowerCase().contains("utm_")) { cLink = addUtmParams(cLink); } } catch (Exception ex) {}
                String title = notification.getTitle();
                String content = notification.getBody();

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    // It is only available on Android 8 Oreo
                    // Create the NotificationChannel
                    String nc_name = "ZalmeZoNotificationA";
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel nc = new NotificationChannel(nc_name, "Publisher Notification A", importance);
                    nc.setDescription("Publisher Notification A");
                    // Get the notification manager
                    NotificationManager notificationManager = getSystemService(NotificationManager.class);
                    // Add the notification channel
                    notificationManager.createNotificationChannel(nc);
                    // Notification Channel Id is passed to the Notification builder below
                    nc.canBypassDnd();
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(cLink));
                // NEW_TASK is needed to start an activity from a service context, and CLEAR_TASK
                // empties the target task first.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // With request code 0 and FLAG_UPDATE_CURRENT, each message reuses one
                // PendingIntent and only updates its link.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // This channel id must match nc_name above, or the notification will not appear on
                // Android 8 and later.
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "ZalmeZoNotificationA");
                notificationBuilder.setContentTitle(title);
                notificationBuilder.setContentText(content);
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.bigText(content);
                notificationBuilder.setStyle(bigTextStyle);
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                notificationBuilder.setSmallIcon(R.drawable.baseline_school_white_18);
                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_notify));
                notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                notificationBuilder.setOnlyAlertOnce(true);
                notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
                notificationBuilder.setContentIntent(pendingIntent);
                notificationBuilder.setAutoCancel(true);
                // The fixed id 184 makes each new message replace the previous notification
                // instead of stacking beside it.
                NotificationManagerCompat.from(this).notify(184, notificationBuilder.build());
            }
        } catch (Exception ex) {}
    }

    /**
     * Appends tracking parameters that name the app's major version.
     */
    public final String addUtmParams(String cLink)
    {
        try {
            String cVersionName = "0";
            // Keeps only the part of versionName before the first dot, so "3.2.1" gives "3". A
            // failed lookup leaves "0".
            try { cVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName; if (cVersionName != null) { int searchIndex = cVersionName.indexOf('.'); if (searchIndex > 0) cVersionName = cVersionName.substring(0, searchIndex); } } catch (Exception ex) {}
            String ga_params = "utm_source=android" +
                    "&utm_medium=tassistant&utm_campaign=android_application&utm_version=" + cVersionName;
            // A link that already has a query string gets the parameters joined with "&".
            if (cLink.contains("?")) {
                cLink += "&"+ga_params;
            } else {
                // A path that ends in a file name, such as "page.html", gets no "/".
                String lastSegment = Uri.parse(cLink).getLastPathSegment();
                if (!cLink.endsWith("/") && (lastSegment == null || !lastSegment.contains("."))) cLink += "/";
                cLink += "?"+ga_params;
            }
        } catch (Exception ex) {}
        // On an exception, the link is returned with whatever had been appended before it.
        return cLink;
    }

}
