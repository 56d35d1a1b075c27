/*
 * Feeds incoming push messages to the messaging service under Robolectric and checks what it does
 * with each kind. A data message becomes a single posted notification with title, text, time and
 * an intent that opens the dashboard, and gains a picture only when its image field names an image
 * the backend serves. A message carrying a notification body is instead broadcast locally and
 * posts nothing. Native graphics mode is used so bitmaps are real when an image is encoded and
 * loaded.
 */
package com.pp.hindumatrimony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import api.AppUtils;
import api.HttpClient;

import com.google.firebase.messaging.RemoteMessage;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessagingServiceTest {
    MessagingService service;
    NotificationManager manager;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        service = Robolectric.buildService(MessagingService.class).create().get();
        manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    private Notification receive(String image) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "sender");
        // The timestamp is in seconds; the notification time is expected in milliseconds, so
        // "1700000000" becomes 1700000000000.
        bundle.putString("data", "{\"title\":\"New message\",\"message_type\":\"chat\",\"data_id\":\"5\",\"member_id\":\"2\","
                + "\"message\":\"Hello\",\"is_background\":false,\"image\":\"" + image + "\",\"timestamp\":\"1700000000\"}");
        // Clearing earlier notifications lets the count below prove this message posted exactly
        // one.
        manager.cancelAll();
        service.onMessageReceived(new RemoteMessage(bundle));
        List<Notification> all = shadowOf(manager).getAllNotifications();
        assertEquals(1, all.size());
        Notification n = all.get(0);
        assertEquals("New message", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hello", "" + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        assertEquals(1700000000000L, n.when);
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(DashboardActivity.class.getName(), opens.getComponent().getClassName());
        return n;
    }

    @Test
    public void dataMessagePostsNotificationWithImageWhenNamed() {
        // An empty image field yields a notification with no picture.
        assertNull(receive("").extras.get(Notification.EXTRA_PICTURE));

        String me = Backend.addMember();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Uploads a small real PNG for the member so the image URL below resolves to a loadable
        // bitmap.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        HashMap<String, String> upload = new HashMap<>();
        upload.put("action", "add_member_profile");
        upload.put("member_id", me);
        upload.put("base64", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
        upload.put("image_name", "p.png");
        assertTrue(new HttpClient().post(AppUtils.actsUrl, upload).contains("\"result\":\"true\""));
        assertNotNull(receive(AppUtils.imagesUrl + "p.png").extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void notificationMessageIsBroadcastLocally() {
        final List<String> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(service).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getStringExtra("message"));
            }
        }, new IntentFilter("pushNotification"));
        Bundle bundle = new Bundle();
        // A notification body key marks this as a notification message, which the service hands to
        // a local broadcast with the body as the message extra.
        bundle.putString("gcm.notification.body", "You have a new match");
        service.onMessageReceived(new RemoteMessage(bundle));
        Backend.await("broadcast", () -> received.size() == 1);
        assertEquals("You have a new match", received.get(0));
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }
}
