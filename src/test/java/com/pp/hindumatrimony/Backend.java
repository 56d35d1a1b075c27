package com.pp.hindumatrimony;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import api.AppUtils;
import api.MatrimonyDatabase;
import portal.PortalServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Test support: the backend stand-in on a free loopback port with the app's URLs pointed at it,
 * a member stored locally as a login stores one, and a wait that lets background work finish.
 */
public final class Backend {
    public static PortalServer server;

    /** AsyncTasks started and not yet finished; each has posted its result by the time it counts as finished. */
    private static final AtomicInteger pendingTasks = new AtomicInteger();
    /** One task at a time, in order, as AsyncTask.execute runs them. */
    private static final ExecutorService serialThread = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "AsyncTask");
        thread.setDaemon(true);
        return thread;
    });
    private static final Executor countingExecutor = task -> {
        pendingTasks.incrementAndGet();
        serialThread.execute(() -> {
            try {
                task.run();
            } finally {
                pendingTasks.decrementAndGet();
            }
        });
    };

    private Backend() {
    }

    public static PortalServer start() throws IOException {
        stop();
        // Robolectric resets the override after each test.
        ShadowPausedAsyncTask.overrideExecutor(countingExecutor);
        server = new PortalServer(0);
        server.start();
        AppUtils.actsUrl = server.actsUrl();
        AppUtils.actsUrlVersioned = server.actsUrlVersioned();
        AppUtils.checksumUrl = server.checksumUrl();
        AppUtils.imagesUrl = server.imagesUrl();
        return server;
    }

    /**
     * Lets the background tasks still running finish and deliver their results here, and those that the results start
     * too, then stops the server.
     */
    public static void stop() {
        await("background tasks", () -> {
            if (pendingTasks.get() > 0) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            return pendingTasks.get() == 0;
        });
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Adds a member with the given registration fields (key, value, key, value...) and returns its id. */
    public static String addMember(String... keyValues) {
        Map<String, String> fields = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            fields.put(keyValues[i], keyValues[i + 1]);
        }
        return server.addMember(fields);
    }

    /** Stores the member locally as LoginActivity does after a login. */
    public static void storeLogin(String id) {
        Map<String, String> m = server.member(id);
        new MatrimonyDatabase(RuntimeEnvironment.getApplication()).insertLogin(id, m.get("member_name"),
                m.get("member_country_code"), m.get("member_mobile"), m.get("member_email"), m.get("member_gender"),
                m.get("member_religion"), m.get("member_caste"), m.get("member_dob"), m.get("member_height"),
                m.get("member_city"), m.get("member_state"), m.get("member_country"), "");
    }

    /** Runs the main looper until the condition holds (background tasks run on real threads), or fails. */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
