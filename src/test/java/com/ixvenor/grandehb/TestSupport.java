/*
 * Shares one stub broker server and one temporary data file among all tests in the JVM. start
 * copies the shipped data in fresh every time but starts the server only when none is running,
 * reusing the port it first got, so the API url set once stays valid. The launch helpers build
 * activities with Robolectric, record their controllers for closeAll, and idle the main looper
 * while the app's network calls complete on other threads. The other helpers edit the data, drive
 * the WebView bridge and file chooser, and read toasts.
 */
package com.ixvenor.grandehb;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvenor.grandehb.net.RetrofitFactory;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.BrokerStubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: one stub broker server for the test JVM, fed from a copy of the shipped data file; screens
 * launched through it are destroyed by {@link #closeAll()}, so that none stays registered on the EventBus.
 */
public final class TestSupport {
    /**
     * Null between stop and the next start.
     */
    private static BrokerStubServer server;
    private static Path data;
    /**
     * Passed as 0 to the first start and kept after that, so a restarted or replacement server
     * listens where the API url already points.
     */
    private static int port;
    /**
     * Every controller built by launch, in order, until closeAll runs.
     */
    private static final List<ActivityController<?>> launched = new ArrayList<>();

    /**
     * Starts the server (once) with the shipped data and points the app at it. Also forgets what earlier
     * tests left in static state: the FileProvider roots of their application dirs, the version answer.
     */
    public static synchronized void start() throws IOException {
        try {
            // FileProvider keeps path roots per authority in a static map; a later test's
            // application has other folders, so stale roots would place files in the wrong folder.
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // If the field cannot be reached, the tests fail at once rather than keeping stale
            // roots.
            throw new AssertionError(e);
        }
        // Static fields outlive each test's application, so they are reset by hand.
        com.ixvenor.grandehb.utils.Global.versionResult = null;
        com.ixvenor.grandehb.utils.Global.inviter = false;
        // One temporary file serves the whole run; it is the file the server answers from.
        if (data == null) {
            data = Files.createTempFile("broker-data", ".json");
        }
        // Overwritten each time, so the previous test's edits are gone before this test starts.
        Files.copy(Paths.get(BrokerStubServer.DEFAULT_DATA), data, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        if (server == null) {
            server = BrokerStubServer.start(data, port);
            port = Integer.parseInt(server.apiUrl().replaceAll(".*:(\\d+)/.*", "$1"));
            // The property is set only once, on the first start, which is why later servers must
            // reuse the same port.
            System.setProperty(RetrofitFactory.API_URL_PROPERTY, server.apiUrl());
        }
    }

    /** Makes the server unreachable until the next {@link #start()}. */
    public static synchronized void stop() {
        // Calls must alternate with start: a second stop in a row finds server null.
        server.stop();
        server = null;
    }

    /** Puts a server answering with {@code handler} in the stub server's place until the next {@link #start()}. */
    public static synchronized HttpServer replaceServer(HttpHandler handler) throws IOException {
        stop();
        HttpServer replacement = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // The root context catches every request path.
        replacement.createContext("/", handler);
        replacement.start();
        return replacement;
    }

    /** Changes the data file the server answers from. */
    public static void editData(Consumer<JsonObject> edit) throws IOException {
        // Reads the whole file, lets the caller edit it in memory and writes it back whole, as
        // compact JSON.
        JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(data), StandardCharsets.UTF_8)).getAsJsonObject();
        edit.accept(json);
        Files.write(data, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The Android version record's paramMap in the data. */
    public static JsonObject versionParams(JsonObject json) {
        return json.getAsJsonObject("versions").getAsJsonObject("1").getAsJsonObject("paramMap");
    }

    public static int answered() {
        // Falls back to 0 while the server is stopped or replaced; callers compare it with a count
        // taken earlier.
        return server == null ? 0 : server.answered();
    }

    /** Runs the main looper until the condition holds (5 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // Idles before each check so that posted work, such as toasts from finished requests,
            // has run.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Short sleeps give the app's network threads time between looper runs.
            sleep(10);
        }
    }

    /** Runs the main looper for a while, so that what would happen has happened. */
    public static void settle(int millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
        // A last idle after the deadline runs whatever arrived during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the server has answered more than {@code before} requests, then lets the answers arrive. */
    public static void settleAfterAnswer(int before) {
        waitFor(() -> answered() > before);
        // An answer sent by the server is not yet handled by the app, so the looper runs for 300
        // ms more.
        settle(300);
    }

    /** Starts the activity with the intent (null: the launcher intent for MainActivity), as far as resumed. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        if (intent == null) {
            Application app = RuntimeEnvironment.getApplication();
            // The same intent the launcher sends, so MainActivity starts without extras.
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        }
        // setup() takes the activity through create, start, post-create, resume and visible before
        // returning.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        launched.add(controller);
        return controller.get();
    }

    /** Launches MainActivity as the launcher does and lets the version check's answer arrive. */
    public static MainActivity launchMain() {
        return launchMain(null);
    }

    /** Launches MainActivity with the intent and lets the version check's answer arrive. */
    public static MainActivity launchMain(Intent intent) {
        // The count is taken before launching, so only answers after this launch end the wait; a
        // launch that sends no request fails after five seconds.
        int before = answered();
        MainActivity activity = launch(MainActivity.class, intent);
        settleAfterAnswer(before);
        return activity;
    }

    public static void closeAll() {
        for (ActivityController<?> controller : launched) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // finished or destroyed by the test
            }
        }
        // Cleared so the next test does not act on controllers from this one.
        launched.clear();
    }

    /** Calls the page's {@code webview} bridge method as the page does: from another thread than the UI's. */
    public static Object bridge(WebView page, String method, String... args) throws Exception {
        // Finds the object the page registered as webview and the named method taking one String
        // per argument.
        Object bridge = shadowOf(page).getJavascriptInterface("webview");
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        java.lang.reflect.Method m = bridge.getClass().getDeclaredMethod(method, types);
        m.setAccessible(true);
        // A one-slot array lets the lambda pass the result back to this thread.
        Object[] result = new Object[1];
        Thread jsThread = new Thread(() -> {
            try {
                result[0] = m.invoke(bridge, (Object[]) args);
            } catch (ReflectiveOperationException e) {
                // An error thrown here ends only the bridge thread, and the result stays null.
                throw new AssertionError(e);
            }
        });
        jsThread.start();
        // join waits for the call to finish; idling then runs whatever it posted to the UI thread.
        jsThread.join();
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    /** The page's file input opens the image chooser, and the page gets the picture picked there, once. */
    public static void assertFileInputGetsThePicture(Activity screen, WebView page) {
        List<Uri[]> answers = new ArrayList<>();
        // Calls the chrome client's file chooser as the page would; true means the app took the
        // request and will answer the callback.
        assertTrue(shadowOf(page).getWebChromeClient().onShowFileChooser(page, answers::add, null));
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/5");
        // -1 is Activity.RESULT_OK.
        shadowOf(screen).receiveResult(chooser, -1, new Intent().setData(picked));
        // Exactly one answer is expected, since the callback may be called only once.
        assertEquals(1, answers.size());
        assertEquals(picked, answers.get(0)[0]);
    }

    /** Tells the page's client that the URL finished loading, with that title. */
    public static void pageFinished(WebView page, String url, String title) {
        // onPageFinished gets a WebView whose getTitle returns the given title, as a real load
        // would report.
        WebView titled = new WebView(page.getContext()) {
            @Override
            public String getTitle() {
                return title;
            }
        };
        shadowOf(page).getWebViewClient().onPageFinished(titled, url);
    }

    public static String latestToast() {
        CharSequence text = ShadowToast.getTextOfLatestToast();
        // A toast built with its own view has no text for the shadow, so the text is read from
        // that view: the view itself if it is a TextView, otherwise its android message child.
        if (text == null && ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null) {
            View view = ShadowToast.getLatestToast().getView();
            TextView textView = view instanceof TextView ? (TextView) view : view.findViewById(android.R.id.message);
            text = textView == null ? null : textView.getText();
        }
        return text == null ? null : text.toString();
    }

    private static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see it; the wait loops carry on
            // regardless.
            Thread.currentThread().interrupt();
        }
    }
}
