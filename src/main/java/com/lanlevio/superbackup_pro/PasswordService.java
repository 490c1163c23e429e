/*
 * Runs a sticky started service that keeps an optional foreground notification up and raises a
 * periodic RAM alert. onCreate stores the application context in the static ctx and registers two
 * receivers on the base context. onStartCommand then shows or removes the ongoing notification and
 * restarts a timer that counts ticks in a value kept by Utils. When that count passes 72, the
 * alert is shown and the count goes back to 1. The ON_GOING_NOTIFICATION broadcast refreshes the
 * ongoing notification, ON_GOING_RAM removes the foreground notification, and onDestroy cancels
 * the timer and unregisters both receivers.
 */
package com.lanlevio.superbackup_pro;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;

import app.ads.Utils;

import com.lanlevio.superbackup_pro.util.AppPreference;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PasswordService extends Service {

    /**
     * Set in onCreate and read by onStartCommand and the timer task, so onCreate has to run before
     * either of them.
     */
    static Context ctx;
    public String current_package = "abpk";
    Timer timer;
    SharedPreferences app_list;
    public static String running_package;
    public static String running_package_class;
    public static PasswordService listservic;
    public static boolean fulladsenable=false;
    public static boolean screen_is_on=true;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Lazily fills listservic with an instance built by the plain constructor rather than started
     * by the system, and returns that same object on later calls.
     */
    public static PasswordService data(){
        if(listservic==null){
            listservic=new PasswordService();
        }
        return listservic;
    }

    public static ArrayList<String> pacArrayList=new ArrayList<>();
    public static boolean password_enable=true;

    @Override
    public void onCreate() {
        ctx = getApplicationContext();


        registerRambcd();
        registerOnGoingNotificationBroadcastReceiver();

        super.onCreate();

    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        createOngoingNotification(ctx);

        start_Service();
        // START_STICKY asks the system to recreate the service after it is killed. The resulting
        // onStartCommand call reposts the notification and restarts the timer.
        return START_STICKY;
    }

    public void start_Service() {
        // Cancelling the old timer keeps repeated start commands from stacking several counting
        // tasks.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        // The first tick comes after 60 seconds and later ticks follow every 5 minutes.
        timer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                int count = Utils.get_servicecount(ctx);
                System.out.println("Count ==== " + count);
                // After a reset to 1, the ticks that read 1 through 72 only increment the count,
                // and the 73rd tick reads 73 and alerts. That gives 73 × 5 = 365 minutes between
                // alerts.
                if(count>72){
                    System.out.println("Count ====222");
                    createRamAlertNotification(ctx,true);
                    System.out.println("Called nowww ");
                    Utils.set_servicecount(ctx, 1);
                }
                else{
                    Utils.set_servicecount(ctx, count + 1);
                }
            }
        }, 60000, 5 * 60 * 1000);// check every 5 minutes
    }

    @Override
    public void onDestroy() {
        // What onCreate registered and onStartCommand scheduled ends with the service.
        if (timer != null) {
            timer.cancel();
        }
        getBaseContext().unregisterReceiver(onGoingNotification);
        getBaseContext().unregisterReceiver(rambcd);
        super.onDestroy();
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void createRamAlertNotification(Context ct,boolean status) {
        // With status false, stopForeground(true) removes whichever notification the service
        // currently shows in the foreground, including the ongoing one with id 1.
        if(!status)
        {
            System.out.println("Stopping.....");
            stopForeground(true);
        }
        else
        {
            // When the RAM alert preference is off, nothing is shown, but the timer still resets
            // the count to 1.
            if (AppPreference.getInstance(this).getRamUsealert()) {

                System.out.println("Stopping  Creating...");

                // A request code taken from the current time makes this PendingIntent distinct
                // from earlier ones.
                PendingIntent contentIntent = PendingIntent.getActivity(ct, (int)System.currentTimeMillis(), new Intent(ct,
                        MainLauncher.class), 0);
                Notification note = new Notification.Builder(this).setContentTitle("High RAM Use Alert")
                        .setContentText("Device getting slow,Tap to Boost")
                        .setSmallIcon(
                                R.drawable.green_star).setContentIntent(contentIntent).build();

                // The assignment replaces every flag the builder set and leaves only
                // FLAG_AUTO_CANCEL.
                note.flags = Notification.FLAG_AUTO_CANCEL;

                // Id 11 keeps the alert apart from the ongoing notification's id 1.
                startForeground(11, note);
            }
        }


    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void createOngoingNotification(Context ct) {
        // Utils.get_ck_ram1 decides whether the "protected" notification is shown in the
        // foreground or the foreground notification is removed.
        if (new Utils().get_ck_ram1(ctx)) {
            PendingIntent contentIntent = PendingIntent.getActivity(ct, (int)System.currentTimeMillis(), new Intent(ct,
                    MainLauncher.class), 0);
            Notification note = new Notification.Builder(this)
                    .setContentTitle(
                            getResources().getString(R.string.app_name))
                    .setContentText("Your Phone is Protected! ")
                    .setSmallIcon(
                            R.drawable.green_star).setContentIntent(contentIntent)
                    .build();
            startForeground(1, note);
        }
        else
        {
            stopForeground(true);
        }

    }

    private void registerOnGoingNotificationBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter("ON_GOING_NOTIFICATION");
        // Registered on the base context, which is the same context onDestroy unregisters from.
        getBaseContext().registerReceiver(onGoingNotification, intentFilter);
    }
    private void registerRambcd() {
        IntentFilter intentFilter = new IntentFilter("ON_GOING_RAM");
        getBaseContext().registerReceiver(rambcd, intentFilter);
    }




    BroadcastReceiver onGoingNotification = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("ON_GOING_NOTIFICATION")) {
                createOngoingNotification(context);
            }

        }
    };

    BroadcastReceiver rambcd = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("ON_GOING_RAM")) {
                // Passing false means this broadcast only removes the foreground notification and
                // never creates one.
                createRamAlertNotification(context,false);
            }
        }
    };

}
