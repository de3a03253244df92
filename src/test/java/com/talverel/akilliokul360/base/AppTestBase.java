package com.talverel.akilliokul360.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import schoolserver.SchoolServer;

/** Runs the app under Robolectric against the school server stand-in, on fresh data, drawing for real. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

    static {
        // SplashActivity ends the process once it has started the next screen: keep the JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
                    if (e.getClassName().equals(SplashActivity.class.getName())) {
                        throw new SecurityException("exit refused");
                    }
                }
            }
        });
    }

    protected static final String CARD_NUMBER = "3600123456789012";
    protected static final String CARD_PASSWORD = "4826";

    protected static SchoolServer server;

    protected Application app;

    @Before
    public void startServer() {
        server = SchoolServer.start();
        server.reset();
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("com.pushwoosh.pushnotifications", Context.MODE_PRIVATE)
                .edit().putString("pw_base_url", SchoolServer.PUSH_BASE_URL).commit();
    }

    /** Starts SplashActivity as the launcher does; returns what it started. */
    protected Intent launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, SplashActivity.class);
        try {
            Robolectric.buildActivity(SplashActivity.class, intent).setup();
        } catch (SecurityException expected) {
            // System.exit(0) after startActivity, as SplashActivity's author meant.
        }
        return shadowOf(app).getNextStartedActivity();
    }

    /** Logs in with the seed card through RegisterCardActivity; returns the stored pupils. */
    protected ArrayList<Object> login() {
        RegisterCardActivity register = start(RegisterCardActivity.class, new Intent());
        ((TextView) register.findViewById(R.id.txt_card_number)).setText(CARD_NUMBER);
        ((TextView) register.findViewById(R.id.txt_card_password)).setText(CARD_PASSWORD);
        register.findViewById(R.id.btn_card_login).performClick();
        JvrDatabase jdb = new JvrDatabase(app);
        waitFor(() -> !jdb.getListObject("students", Student.class).isEmpty());
        return jdb.getListObject("students", Student.class);
    }

    /** The seed card's first pupil, as the card login stored it. */
    protected Student pupil() {
        return (Student) login().get(0);
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        return controller(cls, intent).get();
    }

    protected <T extends Activity> ActivityController<T> controller(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup();
    }

    /** The user leaves the screen: it finishes and is destroyed. */
    protected static void leave(ActivityController<?> screen) {
        screen.get().finish();
        screen.pause().stop().destroy();
    }

    /** Points the pupil's school at a closed port here, as when the phone is offline. */
    protected static Student offline(Student stu) {
        stu.school_base_address = "http://localhost:1";
        return stu;
    }

    /** Runs the main looper for a second, long enough for the replies under way to come back. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Runs the main looper until the condition holds (loopj callbacks come through it). */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The texts of the visible TextViews under a view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    protected static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
