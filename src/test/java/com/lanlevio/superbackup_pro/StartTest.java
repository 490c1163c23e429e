/*
 * Builds the launcher activity with native graphics, lets it settle, prints every visible
 * non-empty text on its window and saves a PNG of the window to target/home_screen.png. It then
 * asserts that the seven backup tiles show labels, that the storage text has a slash with text on
 * both sides, and that both SeekArc views exist, the second one visible. collectTexts walks the
 * view tree depth first, and save lays the tree out at its current size before drawing it into a
 * bitmap.
 */
package com.lanlevio.superbackup_pro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlevio.superbackup_pro.util.SeekArc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: opens the launcher activity (MainLauncher), prints the texts on its screen and
 * saves a picture of it to target/home_screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void homeScreenShowsTilesStorageAndArcs() throws Exception {
        MainLauncher activity = Robolectric.buildActivity(MainLauncher.class).setup().get();
        // Real time passes first so work from other threads can post to the main looper. idle then
        // runs what has been queued.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();

        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Home screen texts:");
        for (String text : texts) {
            System.out.println("  " + text);
        }
        // The picture and texts are written before any assertion, so they exist even when an
        // assertion fails.
        save(root, new File("target/home_screen.png"));

        int[] tiles = {R.id.txt_backup_contact, R.id.txt_backup_sms, R.id.txt_backup_call_log,
                R.id.txt_backup_settings, R.id.txt_backup_app, R.id.txt_backup_playlist, R.id.txt_backup_bookmarks};
        for (int tile : tiles) {
            TextView label = (TextView) activity.findViewById(tile);
            assertTrue(label.isShown());
            assertTrue(label.getText().length() > 0);
        }
        String space = ((TextView) activity.findViewById(R.id.txt_space)).getText().toString();
        // Any text of the form "used/total" matches, since each side only needs one character.
        assertTrue(space, space.matches(".+/.+"));
        // The casts check that these ids are SeekArc views; a different view type fails with
        // ClassCastException.
        assertNotNull((SeekArc) activity.findViewById(R.id.seekArc));
        assertNotNull((SeekArc) activity.findViewById(R.id.seekArc2));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.seekArc2).getVisibility());
    }

    private static void collectTexts(View view, List<String> texts) {
        // An INVISIBLE or GONE view is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Subclasses such as Button count as TextView, and their labels are collected too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private static void save(View root, File file) throws Exception {
        // Measuring at the current exact size keeps the layout already on screen. A width or
        // height of 0 would make Bitmap.createBitmap throw.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // target is resolved against the working directory and is created when it is missing.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Saved " + file.getAbsolutePath());
    }
}
