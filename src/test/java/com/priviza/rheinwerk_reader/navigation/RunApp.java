package com.priviza.rheinwerk_reader.navigation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Predicate;

/**
 * Starts the app the way the launcher would, with Robolectric as the host and the stand-in server of stubs/
 * as its server, for a person to use and look at (see README):
 *     mvn -q test -Prun-app -Dapp.steps="edt_email=reader@example.com,edt_password=reader123,btn_login"
 * The steps, in order: "id" clicks the shown view with that id name ("id@N": the N-th one, from 0; the views of the
 * showing dialogs come first, android ids such as button1 too), "text:Label" the shown view, list row or menu item
 * with that text; "id=text" types the text into the view, "enter" presses the keyboard's action key in the field typed
 * into last. An id that no view has is chosen as an item of the drawer, the last popup menu or the options menu.
 * A disabled view is not used. "navigation" presses the shown toolbar's navigation button (the drawer's menu icon or
 * the back arrow at the top left), "pull" pulls the shown list down to refresh, "back" presses Back, "restart" opens the
 * app again with its data kept, "offline" and "online" switch the device's network.
 * Activities and services that the app starts are followed; an activity that finishes shows the one below it again,
 * with the result that it asked for. The person has allowed the permissions the app asks for.
 * Prints the last screen's views and those of its showing dialogs, and writes target/screenshots/app.png.
 * -Dapp.intent="rheinwerk://library?topicId=11&sort=title" (an intent URI) starts the app with that intent instead
 * of the launcher's, e.g. from a deep link.
 * Not a test of the suite: its name does not match surefire's default includes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {
    /** The open activities, the shown one last; only that one is resumed, the others are stopped. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        RobolectricTestBase.startServer();
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String uri = System.getProperty("app.intent", "");
        Intent launch = uri.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : Intent.parseUri(uri, 0);
        if (launch != null && launch.getComponent() == null) {
            launch.setComponent(launch.resolveActivity(app.getPackageManager()));
        }
        if (launch == null || launch.getComponent() == null) {
            throw new IllegalStateException("no activity in the manifest for " + (uri.isEmpty() ? "MAIN/LAUNCHER" : uri));
        }
        // the person allows what the app asks for (Robolectric's permission screen cannot be answered)
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        System.out.println("== server " + System.getProperty("reader.server") + ", application " + app.getClass().getName());
        start(launch);
        follow();
        TextView typed = null;
        for (String raw : System.getProperty("app.steps", "").split(",")) {
            String step = raw.trim();
            if (step.isEmpty()) {
                continue;
            }
            Activity activity = top();
            System.out.println("== " + step);
            if (step.equals("enter") && typed != null) {
                typed.onEditorAction(typed.getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION);
            } else if (step.equals("back")) {
                List<Dialog> open = dialogs(activity);
                Window.Callback target = open.isEmpty() ? activity : open.get(open.size() - 1);
                target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else if (step.equals("restart")) {
                for (boolean shown = true; !stack.isEmpty(); shown = false) {
                    close(stack.remove(stack.size() - 1), shown);
                }
                start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            } else if (step.equals("offline") || step.equals("online")) {
                RobolectricTestBase.setNetwork(step.equals("offline") ? -1 : ConnectivityManager.TYPE_WIFI);
                RobolectricTestBase.connectivityChanged();
            } else if (step.equals("navigation")) {
                // the shown toolbar's navigation button (the icon at the top left), which has no id or text
                View button = nth(shown(activity, v -> v instanceof ImageButton && v.getParent() instanceof Toolbar
                        && ((ImageButton) v).getDrawable() == ((Toolbar) v.getParent()).getNavigationIcon()), 0);
                if (usable(button)) {
                    tap(button);
                }
            } else if (step.equals("pull")) {
                View list = nth(shown(activity, v -> v instanceof SwipeRefreshLayout), 0);
                if (usable(list)) {
                    // what the gesture does once it is let go far enough: the spinner shows and the listener runs
                    ((SwipeRefreshLayout) list).setRefreshing(true);
                    Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
                    listener.setAccessible(true);
                    ((SwipeRefreshLayout.OnRefreshListener) listener.get(list)).onRefresh();
                }
            } else {
                boolean byText = step.startsWith("text:");
                String[] nameText = byText ? new String[]{step.substring(5)} : step.split("=", 2);
                String name = nameText[0].trim();
                int n = 0;
                if (name.matches(".*@\\d+")) {
                    n = Integer.parseInt(name.substring(name.lastIndexOf('@') + 1));
                    name = name.substring(0, name.lastIndexOf('@'));
                }
                String label = name;
                int appId = activity.getResources().getIdentifier(name, "id", app.getPackageName());
                int id = byText ? 0 : appId != 0 ? appId : activity.getResources().getIdentifier(name, "id", "android");
                View v = nth(shown(activity, byText ? x -> x instanceof TextView && label.equals(((TextView) x).getText().toString())
                        : x -> id != 0 && x.getId() == id), n);
                if (v == null && (chooseMenuItem(activity, byText ? i -> label.equals(String.valueOf(i.getTitle())) : i -> i.getItemId() == id)
                        || id != 0 && shadowOf(activity).clickMenuItem(id))) {
                    System.out.println("   chosen in a menu");
                } else if (usable(v) && nameText.length > 1) {
                    typed = (TextView) v;
                    typed.setText(nameText[1]);
                } else if (v != null && v.isEnabled()) {
                    tap(v);
                }
            }
            follow();
        }
        Activity activity = top();
        if (activity.isFinishing()) {
            System.out.println("== the app is closed");
            return;
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== screen of " + activity.getClass().getSimpleName() + " (" + root.getWidth() + "x" + root.getHeight() + " px)");
        System.out.print(Screens.dump(root));
        View dialog = null;
        for (Dialog d : dialogs(activity)) {
            dialog = d.getWindow().getDecorView();
            System.out.println("== dialog over it (" + dialog.getWidth() + "x" + dialog.getHeight() + " px)");
            System.out.print(Screens.dump(dialog));
        }
        File png = Screens.savePng(root, dialog, new File(System.getProperty("app.screenshot", "target/screenshots/app.png")));
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private void start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("== start " + cls.getName());
        stack.add(Robolectric.buildActivity(cls, intent).setup());
    }

    /** Ends an activity: the shown one is resumed, the others are stopped. */
    private static void close(ActivityController<? extends Activity> controller, boolean shown) {
        (shown ? controller.pause().stop() : controller).destroy();
    }

    /**
     * Settles, then follows each activity (and runs each service) that the app started, until none is left. The shown
     * activity, when it finishes, is closed and the one below it comes back, with the result that it asked for.
     */
    private void follow() throws Exception {
        settle();
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        while (true) {
            if ((next = shadowOf(app).getNextStartedService()) != null) {
                System.out.println("== start service " + next.getComponent().getClassName());
                Robolectric.buildService(Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Service.class), next)
                        .create().startCommand(0, 1);
            } else if ((next = shadowOf(app).getNextStartedActivity()) != null && next.getComponent() == null) {
                System.out.println("== the app asked for " + next);
                continue;
            } else if (next != null) {
                ActivityController<? extends Activity> covered = stack.get(stack.size() - 1);
                if (covered.get().isFinishing()) {
                    close(stack.remove(stack.size() - 1), true);
                } else {
                    covered.pause().stop();
                }
                start(next);
            } else if (top().isFinishing() && stack.size() > 1) {
                Activity finished = top();
                close(stack.remove(stack.size() - 1), true);
                ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                System.out.println("== " + finished.getClass().getSimpleName() + " finished, back to " + below.get().getClass().getSimpleName());
                below.restart();
                try {
                    shadowOf(below.get()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                } catch (NullPointerException notAskedFor) {
                    // it was not started for a result
                }
                below.resume();
            } else {
                return;
            }
            settle();
        }
    }

    /** The showing dialogs of the activity, the top one last. */
    private static List<Dialog> dialogs(Activity activity) {
        List<Dialog> open = new ArrayList<>();
        for (Dialog d : new LinkedHashSet<>(ShadowDialog.getShownDialogs())) {
            Context c = d.getContext();
            while (c instanceof ContextWrapper && c != activity) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (d.isShowing() && c == activity) {
                open.add(d);
            }
        }
        return open;
    }

    /** The shown views on the screen that match, the top window's first: the showing dialogs, newest first, then the activity. */
    private static List<View> shown(Activity activity, Predicate<View> match) {
        List<View> roots = new ArrayList<>();
        for (Dialog d : dialogs(activity)) {
            roots.add(0, d.getWindow().getDecorView());
        }
        roots.add(activity.getWindow().getDecorView());
        List<View> found = new ArrayList<>();
        while (!roots.isEmpty()) {
            View v = roots.remove(0);
            if (v.getVisibility() == View.VISIBLE && v.getGlobalVisibleRect(new android.graphics.Rect()) && match.test(v)) {
                found.add(v);
            }
            for (int i = v instanceof ViewGroup && v.getVisibility() == View.VISIBLE ? ((ViewGroup) v).getChildCount() - 1 : -1; i >= 0; i--) {
                roots.add(0, ((ViewGroup) v).getChildAt(i));
            }
        }
        return found;
    }

    private static View nth(List<View> views, int n) {
        return n < views.size() ? views.get(n) : null;
    }

    private static boolean usable(View v) {
        if (v == null || !v.isEnabled()) {
            System.out.println(v == null ? "   not found" : "   disabled: nothing happens");
        }
        return v != null && v.isEnabled();
    }

    /** A touch: the view, or the clickable view or list row that holds it, is clicked. */
    private static void tap(View v) {
        for (View x = v; x != null; x = x.getParent() instanceof View ? (View) x.getParent() : null) {
            if (x.isClickable()) {
                x.performClick();
                return;
            } else if (x.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) x.getParent();
                int position = list.getPositionForView(x);
                list.performItemClick(x, position, list.getItemIdAtPosition(position));
                return;
            }
        }
    }

    /** Chooses the matching item of the drawer, the last popup menu or a toolbar (the options menu), if there is one. */
    private static boolean chooseMenuItem(Activity activity, Predicate<MenuItem> match) {
        List<Menu> menus = new ArrayList<>();
        NavigationView nav = activity.findViewById(activity.getResources().getIdentifier("nav_view", "id", activity.getPackageName()));
        if (nav != null) {
            menus.add(nav.getMenu());
        }
        if (ShadowPopupMenu.getLatestPopupMenu() != null) {
            menus.add(ShadowPopupMenu.getLatestPopupMenu().getMenu());
        }
        for (View toolbar : shown(activity, v -> v instanceof Toolbar)) {
            menus.add(((Toolbar) toolbar).getMenu());
        }
        for (int m = 0; m < menus.size(); m++) {
            for (int i = 0; i < menus.get(m).size(); i++) {
                MenuItem item = menus.get(m).getItem(i);
                if (item.hasSubMenu()) {
                    menus.add(item.getSubMenu());
                } else if (item.isVisible() && match.test(item)) {
                    if (item.isEnabled()) {
                        menus.get(m).performIdentifierAction(item.getItemId(), 0);
                    } else {
                        System.out.println("   disabled: nothing happens");
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /** Lets background work (Rx io, Room, the stand-in server) post to the main thread, then runs it and the animations. */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View root = top().getWindow().getDecorView();
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(
                Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        for (int t = 0; t < 600; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            // a screen's frame sets the drawing time that view animations (the refresh spinner's) advance by
            ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            root.draw(new android.graphics.Canvas(frame));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
