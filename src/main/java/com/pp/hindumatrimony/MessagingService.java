/*
 * Receives Firebase Cloud Messaging pushes and turns them into in-app signals and system
 * notifications. onMessageReceived handles the two payload parts separately. A notification body
 * is rebroadcast inside the app under the "pushNotification" action. A non-empty data map is
 * parsed as JSON and passed to handleDataPayload. That method reads the nested "data" object,
 * builds an Intent for DashboardActivity with the title and message, and picks the plain or the
 * image notification path depending on whether an image value is present.
 */
package com.pp.hindumatrimony;

import api.NotificationHelper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagingService extends FirebaseMessagingService {

    private static final String TAG = MessagingService.class.getSimpleName();

    /**
     * Replaced on every shown notification, so it holds the helper from the most recent
     * showNotification or showImageNotification call.
     */
    private NotificationHelper notificationHelper;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.e(TAG, "From: " + remoteMessage.getFrom());

        // A message can carry both a notification part and a data part; the two checks are
        // independent, so both may run for one message.
        if (remoteMessage.getNotification() != null) {
            Log.e(TAG, "Notification Body: " + remoteMessage.getNotification().getBody());
            broadcastNotification(remoteMessage.getNotification().getBody());
        }

        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());
            // Any failure to parse the data map is logged and the data part is dropped, with no
            // notification shown.
            try {
                JSONObject jsonObject = new JSONObject(remoteMessage.getData().toString());
                handleDataPayload(jsonObject);
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }

    }

    private void handleDataPayload(JSONObject jsonObject) {

        Log.e(TAG, "push json: " + jsonObject.toString());

        try {
            // Every field below is read with a throwing getter, so one missing key, including
            // is_background, aborts the whole notification through the JSONException branch.
            JSONObject dataObj = jsonObject.getJSONObject("data");

            String title = dataObj.getString("title");
            String type = dataObj.getString("message_type");
            String dataId = dataObj.getString("data_id");
            String memberId = dataObj.getString("member_id");
            String message = dataObj.getString("message");
            boolean isBackground = dataObj.getBoolean("is_background");
            String imageUrl = dataObj.getString("image");
            // Appending three zeros scales a seconds value to milliseconds as text, e.g.
            // "1700000000" becomes "1700000000000"; the result stays a String.
            String timestamp = dataObj.getString("timestamp") + "000";


            Log.e(TAG, "title: " + title);
            Log.e(TAG, "message: " + message);
            Log.e(TAG, "isBackground: " + isBackground);
            Log.e(TAG, "imageUrl: " + imageUrl);
            Log.e(TAG, "timestamp: " + timestamp);

            Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("message", message);

            // TextUtils.isEmpty treats both null and "" as no image, so either takes the plain
            // text path.
            if (TextUtils.isEmpty(imageUrl)) {
                showNotification(getApplicationContext(), title, message, timestamp, intent);
            } else {
                showImageNotification(getApplicationContext(), title, message, timestamp, intent, imageUrl);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }

    }

    /**
     * The local broadcast stays inside this app's process; receivers registered for the
     * "pushNotification" action get the body under the "message" extra.
     */
    private void broadcastNotification(String message) {
        Intent pushNotification = new Intent("pushNotification");
        pushNotification.putExtra("message", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
        NotificationHelper notificationUtils = new NotificationHelper(getApplicationContext());
    }

    private void showNotification(Context context, String title, String message, String timeStamp, Intent intent) {
        notificationHelper = new NotificationHelper(context);
        // NEW_TASK is needed when an activity is started from a non-activity context; CLEAR_TASK
        // drops the existing task so DashboardActivity becomes its only activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationHelper.showMessage(title, message, timeStamp, intent);
    }

    private void showImageNotification(Context context, String title, String message, String timeStamp, Intent intent, String imageUrl) {
        notificationHelper = new NotificationHelper(context);
        // Same flags as the plain path, so both notification kinds open the dashboard the same
        // way.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationHelper.showMessageWithImage(title, message, timeStamp, intent, imageUrl);
    }
}
