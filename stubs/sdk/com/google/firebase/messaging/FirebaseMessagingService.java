// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (push delivery needs Google's servers):
// a plain Service whose onMessageReceived the host calls with a RemoteMessage.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
