package com.priviza.rheinwerk_reader.navigation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Starts the app the way the launcher would, with Robolectric as the host and the stand-in server of stubs/
 * as its server, for a person to use and look at (see README):
 *     mvn -q test -Prun-app -Dapp.steps="edt_email=reader@example.com,edt_password=secret,btn_login"
 * A step "id" clicks the view with that id name, "id=text" types the text into it, "enter" presses the keyboard's
 * action key in the field typed into last; in order. A view of a showing dialog counts (android ids too, e.g. button1),
 * and an id that no view has is chosen as an item of the drawer, the last popup menu or the options menu. The person has allowed the permissions the app asks for.
 * Activities and services that the app starts are followed. Prints the last screen's views and writes target/screenshots/app.png.
 * -Dapp.intent="rheinwerk://library?topicId=11&sort=title" (an intent URI) starts the app with that intent instead
 * of the launcher's, e.g. from a deep link.
 * Not a test of the suite: its name does not match surefire's default includes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {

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
        Activity activity = follow(start(launch));
        TextView typed = null;
        for (String step : System.getProperty("app.steps", "").split(",")) {
            if (step.isBlank()) {
                continue;
            }
            if (step.trim().equals("enter") && typed != null) {
                System.out.println("== enter");
                typed.onEditorAction(typed.getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION);
                activity = follow(activity);
                continue;
            }
            String[] nameText = step.split("=", 2);
            int id = activity.getResources().getIdentifier(nameText[0].trim(), "id", app.getPackageName());
            View v = id == 0 ? null : activity.findViewById(id);
            List<Dialog> dialogs = new ArrayList<>(ShadowDialog.getShownDialogs());
            Collections.reverse(dialogs);
            int androidId = activity.getResources().getIdentifier(nameText[0].trim(), "id", "android");
            for (Dialog d : dialogs) {
                if (v == null && d.isShowing()) v = d.findViewById(id != 0 ? id : androidId);
            }
            if (v == null && id != 0) {
                NavigationView nav = activity.findViewById(activity.getResources().getIdentifier("nav_view", "id", app.getPackageName()));
                PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
                if (nav != null && nav.getMenu().findItem(id) != null) nav.getMenu().performIdentifierAction(id, 0);
                else if (popup != null && popup.getMenu().findItem(id) != null) popup.getMenu().performIdentifierAction(id, 0);
                else shadowOf(activity).clickMenuItem(id);
                System.out.println("== menu item #" + nameText[0].trim());
                activity = follow(activity);
                continue;
            }
            System.out.println("== " + (nameText.length > 1 ? "type into #" : "click #") + nameText[0].trim()
                    + (v == null ? " (not found)" : ""));
            if (v != null && nameText.length > 1) {
                typed = (TextView) v;
                typed.setText(nameText[1]);
            } else if (v != null) {
                v.performClick();
            }
            activity = follow(activity);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== screen of " + activity.getClass().getSimpleName() + " (" + root.getWidth() + "x" + root.getHeight() + " px)");
        System.out.print(Screens.dump(root));
        File png = Screens.savePng(root, new File(System.getProperty("app.screenshot", "target/screenshots/app.png")));
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }

    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("== start " + cls.getName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Settles, then follows each activity (and runs each service) that the app started, until none is left. */
    private static Activity follow(Activity activity) throws Exception {
        settle(activity);
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        while (true) {
            if ((next = shadowOf(app).getNextStartedService()) != null) {
                System.out.println("== start service " + next.getComponent().getClassName());
                Robolectric.buildService(Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Service.class), next)
                        .create().startCommand(0, 1);
            } else if ((next = shadowOf(app).getNextStartedActivity()) == null) {
                return activity;
            } else if (next.getComponent() == null) {
                System.out.println("== the app asked for " + next);
                continue;
            } else {
                activity = start(next);
            }
            settle(activity);
        }
    }

    /** Lets background work (Rx io, Room, the stand-in server) post to the main thread, then runs it and the animations. */
    private static void settle(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(
                Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        for (int t = 0; t < 600; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            root.draw(new android.graphics.Canvas(frame));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
