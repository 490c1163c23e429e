/*
 * Builds and starts the intents behind the drawer's rate, more-apps, share and feedback actions.
 * Each public method takes only the caller's Context, builds one intent from this app's package
 * name or the publisher constant, and starts it at once. getAppName supplies the subject text for
 * the share and mail intents. The class keeps no state, so a new instance per call works as well
 * as a shared one.
 */
package app.serviceprovider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The drawer's store and mail actions. Each starts its intent with FLAG_ACTIVITY_NEW_TASK, so any
 * Context will do.
 */
public class Utils {
    // The maker's name as listed on the store.
    public static final String PUBLISHER_NAME = "Lanlevio";
    // Left empty, the mail app asks for the recipient.
    public static final String FEEDBACK_MAIL = "";

    public Utils() {
    }

    /**
     * Opens this app's page in the store app.
     */
    public void rateUs(Context context) {
        // The market scheme is handled by the store app, and the package name of the running app
        // selects its page.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the maker's listing in the store app.
     */
    public void moreApps(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://search?q=pub:" + PUBLISHER_NAME));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Shares the web link of this app's store page as plain text, through a chooser.
     */
    public void shareUrl(Context context) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, getAppName(context));
        share.putExtra(Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        // The chooser is the intent that gets started, so the new-task flag goes on it and not on
        // the inner share intent.
        Intent chooser = Intent.createChooser(share, "Share via");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * Opens a new mail whose subject names the app.
     */
    public void sendFeedback(Context context) {
        // ACTION_SENDTO with a mailto URI limits the handlers to mail apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + FEEDBACK_MAIL));
        intent.putExtra(Intent.EXTRA_SUBJECT, getAppName(context) + " Feedback");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns the manifest label as a string: a label of "X" gives the share subject "X" and the
     * mail subject "X Feedback".
     */
    private String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
