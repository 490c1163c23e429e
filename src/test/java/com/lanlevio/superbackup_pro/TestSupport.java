/*
 * Shared set-up for the Robolectric tests. reset() clears two static singletons through
 * reflection, drops AllBackupActivity.INSTANCE and makes AsyncTask background work run on the
 * calling thread. idle() and waitFor() then drive the main looper, where the results of that work
 * are handed back.
 */
package com.lanlevio.superbackup_pro;

import android.os.Looper;

import com.lanlevio.superbackup_pro.appbackup.AppCacheDBHelper;
import com.lanlevio.superbackup_pro.util.AppPreference;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: resets the app's static singletons, which outlive a test's application, and runs
 * AsyncTasks' background work at once on the calling thread.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Call first in each test's set-up. */
    public static void reset() throws Exception {
        // Reflection reaches private static fields. If a field is renamed, getDeclaredField throws
        // and every test's set-up fails.
        clear(AppPreference.class, "meRegSharedPref");
        clear(AppCacheDBHelper.class, "instance");
        AllBackupActivity.INSTANCE = null;
        // execute() returns only after the background work has run. Anything it hands back to the
        // main thread still waits for idle().
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // Static fields take a null receiver.
        field.set(null, null);
    }

    /** Runs what the main looper has queued. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, failing after 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 10 s. The condition is checked before the time, so it gets
        // at least one try, and an exception it throws ends the wait at once.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
