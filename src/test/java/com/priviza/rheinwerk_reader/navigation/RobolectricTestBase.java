package com.priviza.rheinwerk_reader.navigation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.gallelio.model.sqlite.DbAdapter;
import com.priviza.rheinwerk_reader.navigation.ui.main.MainActivity;
import com.priviza.rheinwerk_reader.room.AppDatabase;
import com.priviza.rheinwerk_reader.stubs.server.StandInServer;
import com.priviza.rheinwerk_reader.utility.download.datamanager.sqlite.EbookDbAdapter;
import com.squareup.picasso.Picasso;

import io.reactivex.rxjava3.schedulers.Schedulers;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import timber.log.Timber;

/**
 * Starts the stand-in server once per JVM and points the app at it (system property reader.server) before the
 * first Application is created.
 * Robolectric keeps one class loader per SDK/config, so the static state of non-Android libraries lives on
 * from test to test: Picasso's singleton (setSingletonInstance throws "Singleton instance already exists"
 * in the next test's Application.onCreate) and Timber's planted trees. Reset them after each test.
 */
public abstract class RobolectricTestBase {
    protected static final long WAIT_MILLIS = 30000;
    protected static StandInServer server;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = new StandInServer().start();
            System.setProperty("reader.server", server.url());
        }
    }

    protected <T extends android.app.Activity> T launch(Class<T> activityClass) {
        T activity = track(org.robolectric.Robolectric.buildActivity(activityClass).setup());
        idleMain();
        return activity;
    }

    /** Closes the activity after the test. */
    protected <T extends android.app.Activity> T track(ActivityController<T> controller) {
        controllers.add(controller);
        return controller.get();
    }

    /** What a rotation does: the activity is made again from its saved state; returns the new one. */
    @SuppressWarnings("unchecked")
    protected <T extends android.app.Activity> T recreate(T activity) {
        for (ActivityController<?> c : controllers) {
            if (c.get() == activity) {
                c.recreate();
                idleMain();
                return (T) c.get();
            }
        }
        throw new AssertionError("not started by the test");
    }

    /** Starts the app from the launcher, as a person would (again), and follows the screens that it opens. */
    protected Activity relaunch() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return follow(track(Robolectric.buildActivity(activityClass(launch), launch).setup()));
    }

    /** Starts the launcher (the login screen), logs in as a person would, and follows the screens the app opens. */
    protected Activity loginAs(String email, String password) throws Exception {
        Activity login = relaunch();
        ((TextView) login.findViewById(R.id.edt_email)).setText(email);
        ((TextView) login.findViewById(R.id.edt_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // the sync may take longer than one settle on a busy machine: follow until the library shows, 30 s at most
        long deadline = System.currentTimeMillis() + WAIT_MILLIS;
        Activity last = follow(login);
        while (!(last instanceof MainActivity) && System.currentTimeMillis() < deadline) {
            last = follow(last);
        }
        return last;
    }

    /** Settles, then starts each activity that the app asked for, until none is left; returns the last one. */
    protected Activity follow(Activity activity) throws Exception {
        settle();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) {
                activity = track(Robolectric.buildActivity(activityClass(next), next).setup());
                settle();
            }
        }
        return activity;
    }

    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }

    /**
     * Lets background work (Rx io threads, the stand-in server) post to the main thread, and runs it and what the
     * main thread posts with a delay, for 2 s of real and Robolectric time.
     */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            idleMainFor(20);
            Thread.sleep(20);
        }
    }

    /** The device's active network: a ConnectivityManager type (TYPE_WIFI, TYPE_MOBILE), or none below 0. */
    public static void setNetwork(int type) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** What the system sends when the connection changes (NetworkReceiver listens for it). */
    public static void connectivityChanged() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    protected static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Advance Robolectric's clock and run what falls due (animations: drawer, dialogs, ripples). */
    protected static void idleMainFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /**
     * Let animations run for the given time, frame by frame, drawing the window after each step as the
     * screen would. Robolectric performs no draw pass on its own, and animations that advance in
     * draw()/computeScroll() (DrawerLayout.openDrawer, ViewDragHelper, OverScroller) never finish
     * without one: isDrawerOpen() would stay false.
     */
    protected static void runFrames(android.app.Activity activity, long millis) {
        android.view.View root = activity.getWindow().getDecorView();
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(
                Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        for (long t = 0; t < millis; t += 16) {
            idleMainFor(16);
            root.draw(new android.graphics.Canvas(frame));
        }
        idleMain();
    }

    /** Run the main looper until the condition holds (work posted from background threads, e.g. Rx io). */
    protected static void idleMainUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met within 5 s");
            }
            Thread.sleep(5);
            idleMain();
        }
    }

    /** Like idleMainUntil, with time for a busy machine (downloads, database work, the stand-in). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + WAIT_MILLIS;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            idleMainFor(10);
        }
    }

    /**
     * Each test has its own Application; Picasso, Room's database, the library's and the reader's databases are static
     * singletons that would outlive it (earlier tests' downloads, lists, hearts and highlights; old connectors pushing
     * with an old token).
     */
    @After
    public void tearDownActivitiesAndSingletons() throws Exception {
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
        controllers.clear();
        for (Field singleton : new Field[]{Picasso.class.getDeclaredField("singleton"),
                AppDatabase.class.getDeclaredField("INSTANCE"), EbookDbAdapter.class.getDeclaredField("database"),
                DbAdapter.class.getDeclaredField("instance")}) {
            singleton.setAccessible(true);
            singleton.set(null, null);
        }
        Timber.uprootAll();
        // A request whose callback never comes (an interceptor that throws on OkHttp's thread, which on a device ends
        // the process) would hold RxJava's shared threads, and the next tests' syncs behind them: start them afresh.
        Schedulers.shutdown();
        Schedulers.start();
    }
}
