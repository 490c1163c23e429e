/*
 * Receives Firebase Cloud Messaging pushes, logs them, and turns each one into a single system
 * notification whose tap target is chosen from the message's data keys. onMessageReceived hands
 * the whole message to sendNotification, which builds an Intent from the data map (MainLauncher,
 * InAppPrompt, or a VIEW intent for a link), wraps it in a PendingIntent and posts it. Any
 * exception while choosing the target falls back to MainLauncher, and any exception while posting
 * is printed and dropped.
 */
package com.lanlevio.superbackup_pro;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Iterator;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // getNotification() is read here and again for the title and body in sendNotification, so
        // the message is expected to carry a notification payload alongside any data.
        Log.d(TAG, "Notification Message Body: " + remoteMessage.getNotification().getBody());

        System.out.println("152 get ding");
        System.out.println("152 get message "+remoteMessage.getFrom());
        System.out.println("152 get message "+remoteMessage.getNotification().getBody());
        System.out.println("152 checking notification "+remoteMessage.getNotification());

        sendNotification(remoteMessage);
    }

    /**
     * Create and show a notification for the received FCM message. The data keys
     * decide what the notification opens.
     *
     * @param remoteMessage FCM message received.
     */
    private void sendNotification(RemoteMessage remoteMessage) {
        System.out.println("152 get message");
        System.out.println("152 get message check data "+remoteMessage.getData());
        System.out.println("152 get message check mesasge tupe "+remoteMessage.getMessageType());
        System.out.println("152 get message check mesasge tupe "+remoteMessage.getNotification().getTitle());
        // Starts as null so the check after the loop can tell whether any data key picked a
        // target.
        Intent intent=null;
        try
        {

            if(remoteMessage.getData()!=null)
            {
                // Each key overwrites intent, so when there are several keys the last one returned
                // by the map's iteration decides what the notification opens.
                Iterator<String> keySetIterator = remoteMessage.getData().keySet().iterator();

                while(keySetIterator.hasNext())
                {
                    String key = keySetIterator.next();
                    String value = remoteMessage.getData().get(key);
                    System.out.println("my value is here please "+value+" "+key);
                    // Keys are matched case-insensitively. The value is used only for type2, where
                    // it is a URI, and for type3, where it is prompt text.
                    if(key.equalsIgnoreCase("type1"))
                    {
                        System.out.println("inside type1");
                        intent = new Intent(this, MainLauncher.class);
                    }
                    else if(key.equalsIgnoreCase("type2"))
                    {
                        System.out.println("inside type2 "+value);
                        try
                        {
                            // For type2 the link is opened at once, before any notification is
                            // shown.
                            intent = new Intent(Intent.ACTION_VIEW );
                            try
                            {
                                intent.setData(Uri.parse(value));
                                System.out.println("inside type2 inside");
                                // startActivity from a Service context needs
                                // FLAG_ACTIVITY_NEW_TASK, so the flag is set before the call.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                // On success the loop moves on with intent still holding this VIEW
                                // intent. Unless a later key replaces it, tapping the notification
                                // opens the same link again.
                                continue;
                            }
                            catch(Exception ex)
                            {
                            }
                        }
                        catch(Exception e)
                        {
                        }
                        // Opening the link failed, fall back to the launcher
                        System.out.println("inside type2 inside exception");
                        intent = new Intent(this, MainLauncher.class);
                    }
                    else if(key.equalsIgnoreCase("type3"))
                    {
                        intent = new Intent(this,InAppPrompt.class);
                        // The value travels to InAppPrompt as the MainLauncher.INAPP_Text extra.
                        intent.putExtra(MainLauncher.INAPP_Text, value);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    else
                    {
                        // An unrecognised key also selects MainLauncher and replaces whatever an
                        // earlier key chose.
                        intent = new Intent(this, MainLauncher.class);
                    }
                }
            }
            else
            {
                intent = new Intent(this, MainLauncher.class);
            }

            // intent can only be null here when getData() returned an empty map, because every
            // loop pass assigns it. For example, a message with no data keys skips the loop and
            // gets MainLauncher below.
            if(intent!=null)
            {
                // CLEAR_TOP is added to any flags the branches already set.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            else
            {
                intent = new Intent(this, MainLauncher.class);
            }
        }
        catch(Exception e)
        {
            // Any exception during routing still leaves a launcher target, so a notification can
            // be posted.
            intent = new Intent(this, MainLauncher.class);
        }

        try {


            // Request code 0 with FLAG_ONE_SHOT means the tap intent can fire only once;
            // FLAG_UPDATE_CURRENT gives it this message's extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Title and body are copied from the notification payload, and setAutoCancel removes the
        // notification once it is tapped.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(remoteMessage.getNotification().getTitle())
                .setContentText(remoteMessage.getNotification().getBody())
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        final NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Because the id is fixed at 0, each new message replaces the previous notification
        // instead of stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }
        catch (Exception e)
        {
            // A failure while posting is only printed, and that message then shows no
            // notification.
            e.printStackTrace();
        }
    }
}
