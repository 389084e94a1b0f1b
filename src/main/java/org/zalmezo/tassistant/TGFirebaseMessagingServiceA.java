package org.zalmezo.tassistant;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;

import com.google.firebase.messaging.FirebaseMessagingService;

import e4.v_2;
import e4.w_2;

import org.json.JSONObject;

import y.h_2;
import y.k_2;

/**
 * Turns an incoming message into a notification whose tap opens a link taken from the message
 * data.
 */
public class TGFirebaseMessagingServiceA extends FirebaseMessagingService {

    @Override
    public void c(w_2 remoteMessage) {
        try{
            if (remoteMessage.d_4 == null)
                if (v_2.l(remoteMessage.b))
                    remoteMessage.d_4 = new w_2.b_2(new v_2(remoteMessage.b), null);
            w_2.b_2 notification = remoteMessage.d_4;
            // Messages lacking a notification part or any data entries produce nothing.
            if (notification != null && remoteMessage.q().size() > 0) {

                JSONObject data = new JSONObject(remoteMessage.q());
                String cLink = "http://www.publisher.example";
                // A missing, null or empty "tglink" falls back to the default site.
                try { cLink = data.getString("tglink"); if (cLink == null || cLink.equals("")) cLink = "http://www.publisher.example"; } catch (Exception ex) {}
                // Tracking parameters go only on links to the two site domains, matched as
                // substrings. Links already containing "utm_" are left alone, so parameters are
                // never added twice.
                try { if ((cLink.toLowerCase().contains("publisher.example") || (cLink.toLowerCase().contains("partner.example"))) && !cLink.toLowerCase().contains("utm_")) { cLink = addUtmParams(cLink); } } catch (Exception ex) {}
                String title = notification.a;
                String content = notification.b;

                // Notification channels exist only from API 26. Creating one with an id that
                // already exists does not duplicate it.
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
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(cLink));
                // Starting an activity from a service context requires NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // This channel id must equal nc_name above, or on API 26+ the notification has no
                // channel.
                h_2.d_2 notificationBuilder = new h_2.d_2(this, "ZalmeZoNotificationA");
                notificationBuilder.e = h_2.d_2.b(title);
                notificationBuilder.f = h_2.d_2.b(content);
                h_2.c_2 bigTextStyle = new h_2.c_2();
                bigTextStyle.b = h_2.d_2.b(content);
                notificationBuilder.f(bigTextStyle);
                notificationBuilder.j = 0;
                notificationBuilder.s.icon = R.drawable.baseline_school_white_18;
                notificationBuilder.d(BitmapFactory.decodeResource(getResources(), R.drawable.ic_notify));
                notificationBuilder.e(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                notificationBuilder.c(Notification.FLAG_ONLY_ALERT_ONCE, true);
                notificationBuilder.s.defaults = Notification.DEFAULT_SOUND;
                notificationBuilder.g = pendingIntent;
                notificationBuilder.c(Notification.FLAG_AUTO_CANCEL, true);
                new k_2(this).a(184, notificationBuilder.a());
            }
        } catch (Exception ex) {}
    }

    public final String addUtmParams(String cLink)
    {
        try {
            String cVersionName = "0";
            // Only the part before the first dot is kept. The value stays "0" if the package
            // lookup throws.
            try { cVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName; if (cVersionName != null) { int searchIndex = cVersionName.indexOf('.'); if (searchIndex > 0) cVersionName = cVersionName.substring(0, searchIndex); } } catch (Exception ex) {}
            String ga_params = "utm_source=android" +
                    "&utm_medium=tassistant&utm_campaign=android_application&utm_version=" + cVersionName;
            if (cLink.contains("?")) {
                cLink += "&"+ga_params;
            } else {
                if (!cLink.endsWith("/")) cLink += "/";
                cLink += "?"+ga_params;
            }
        } catch (Exception ex) {}
        return cLink;
    }

}
