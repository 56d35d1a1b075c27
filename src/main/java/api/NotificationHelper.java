/*
 * Builds notifications for pushed messages on one channel and posts each under its own id.
 * showMessage posts a big-text notification; showMessageWithImage first downloads the image on the
 * calling thread and posts a big-picture notification, or falls back to showMessage when no bitmap
 * results. Both paths share builder, which sets the tap intent and time, and post, which makes
 * sure the channel exists before notifying.
 */
package api;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.pp.hindumatrimony.R;

/**
 * Posts push messages as notifications that open the given intent when tapped.
 */
public class NotificationHelper {

    private static final String CHANNEL_ID = "messages";
    private Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    public void showMessage(String title, String message, String timeStamp, Intent intent) {
        post(builder(title, message, timeStamp, intent).setStyle(new NotificationCompat.BigTextStyle().bigText(message)));
    }

    /**
     * Fetches the image on the calling thread; when it can't be had, the message is posted alone.
     */
    public void showMessageWithImage(String title, String message, String timeStamp, Intent intent, String imageUrl) {
        Bitmap bitmap = downloadBitmap(imageUrl);
        if (bitmap == null) {
            showMessage(title, message, timeStamp, intent);
            return;
        }
        post(builder(title, message, timeStamp, intent).setLargeIcon(bitmap).setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).setSummaryText(message)));
    }

    private NotificationCompat.Builder builder(String title, String message, String timeStamp, Intent intent) {
        // With request code 0 and FLAG_UPDATE_CURRENT, an existing PendingIntent for an equal
        // intent is reused with its extras replaced by this one's; FLAG_IMMUTABLE is required for
        // PendingIntents on Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_chat)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        try {
            // The time stamp must be epoch milliseconds in decimal; a null or non-numeric value
            // throws NumberFormatException.
            builder.setWhen(Long.parseLong(timeStamp)).setShowWhen(true);
        } catch (NumberFormatException e) {
            // without a readable time stamp the posting time is shown
        }
        return builder;
    }

    private void post(NotificationCompat.Builder builder) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; creating one that already exists keeps the user's
        // settings for it, so repeating this on each post needs no check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Messages", NotificationManager.IMPORTANCE_DEFAULT));
        // The cast keeps the low 32 bits of the current time, so posts made in different
        // milliseconds get different ids and stack rather than replace each other.
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }

    private Bitmap downloadBitmap(String imageUrl) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            InputStream is = conn.getInputStream();
            // decodeStream returns null for data it cannot decode, and an error status makes
            // getInputStream throw, so both cases end in the plain-text fallback.
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            conn.disconnect();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
