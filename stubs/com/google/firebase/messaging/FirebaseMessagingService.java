// Stand-in for Firebase Messaging's FirebaseMessagingService (the library is not served). The push
// host, whatever delivers the message, calls onMessageReceived with a RemoteMessage.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /**
     * Called by the push host for each message. Does nothing unless overridden.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null here; the library's service returns its own binder.
        return null;
    }
}
