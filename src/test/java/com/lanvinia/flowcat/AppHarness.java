/*
 * Shared helpers for AppStart and the Robolectric tests: they start the back-end replacement on
 * the proxy port, pump the main looper while the app's requests answer on other threads, read the
 * visible texts of a view tree, start activities and read the next one started, play WeChat's
 * payment reply, and save window pictures. Every method is static and none keeps state between
 * calls. Only waitFor and settle block, and callers use them after an action whose result arrives
 * later on the main looper.
 */
package com.lanvinia.flowcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvinia.flowcat.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import backend.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The host's side for the start and the tests: the back-end replacement, the main loop, screen texts and pictures. */
public final class AppHarness {

    private AppHarness() {
    }

    /** Starts the back-end replacement on the proxy port, unless one already answers there. */
    public static void startBackend() {
        // The port comes from the http.proxyPort system property, the property Java's HTTP stack
        // reads for its proxy port, so the replacement listens where those requests go.
        int port = Integer.getInteger("http.proxyPort");
        // A successful connection means a server already listens there, so nothing is started;
        // try-with-resources closes the probe socket at once.
        try (Socket ignored = new Socket("127.0.0.1", port)) {
            return;
        } catch (IOException notRunning) {
            // Only a failed connection reaches this line, and it starts the server on that same
            // port.
            BackendServer.start(port);
        }
    }

    /** Runs the main loop until the condition holds (the app's requests answer on other threads). */
    public static boolean waitFor(BooleanSupplier condition) {
        // The deadline is fixed at 5000 ms, so waitFor gives up and returns false after about five
        // seconds if the condition never holds.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            // Idling first runs every message already posted to the main looper, such as results
            // handed back by request threads, so the condition sees their effects.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // The 20 ms pause gives other threads time to post their results; a condition that
                // has become true is seen on the next pass at the latest.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restoring the interrupt flag keeps the interruption visible to the caller, and
                // the wait ends as not met.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Lets the app's pending requests answer: the main loop runs for the given time. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The condition depends only on time, so the looper is idled every 20 ms until millis have
        // passed; because waitFor stops at 5000 ms, settle(1500) lasts about 1.5 s, but any value
        // above 5000 ends after about 5 s.
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    /** The texts that the visible views of a screen show, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // INVISIBLE and GONE views are skipped together with their whole subtree, so hidden panels
        // add nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any TextView subclass counts, Buttons included, and empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Each parent's text comes before its children's, in child index order, giving a
            // depth-first, pre-order list.
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Starts an activity as Android does and brings it to the front. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs create, start, postCreate, resume and makes the activity visible, so its
        // views exist and are attached before it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity that a screen started last, checked to be of the expected class. */
    public static Intent next(Activity from, Class<?> expected) {
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so
        // repeated calls see later starts in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * WeChat's side of a payment: its reply (errCode 0 paid, -2 cancelled) sent with the SDK's own message
     * to the app's declared, exported entry, which hands it on and closes.
     */
    public static void weChatReplies(int errCode) {
        PayResp reply = new PayResp();
        reply.errCode = errCode;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = "com.lanvinia.flowcat";
        args.targetClassName = "com.lanvinia.flowcat.wxapi.WXPayEntryActivity";
        args.bundle = new Bundle();
        // PayResp.toBundle writes the reply into the message bundle in the form the SDK reads back
        // on the receiving side.
        reply.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(MMessageActV2.send(app, args));
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Another app can start only an exported activity, so the sent intent must resolve to one
        // the manifest exports.
        assertTrue(app.getPackageManager().resolveActivity(intent, 0).activityInfo.exported);
        // The entry is built from exactly the intent that was sent, and it must already be
        // finishing after setup, meaning it closed itself while starting.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get().isFinishing());
    }

    /** Types into a text field of a screen, as the user would. */
    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** What a text view of a screen shows. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Saves a picture of the activity's window as target/screens/NAME.png (needs native graphics). */
    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Zero sizes are raised to 1 because Bitmap.createBitmap rejects a width or height of 0,
        // which a window that is not laid out yet can have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // mkdirs creates target/screens on first use and does nothing when the folder exists.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
