package com.galnevia.intelligent;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.galnevia.intelligent.activity.Simple.MapActivity;
import com.galnevia.intelligent.activity.welcome.WelcomeActivity;
import com.sl.fnble.SimTags;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Base of the app's tests: a fresh app for each test (the app's singletons and click times are
 * cleared, as a new process would have them: the test clock starts anew in each test), drawn with
 * real pixels, and the host's part: time passing, taps, results handed back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    protected Application app;

    @Before
    public void freshProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        clear("com.galnevia.intelligent.view.Config", "config");
        clear("com.galnevia.intelligent.db.BaseDB", "instance");
        clear("com.galnevia.intelligent.obj.EslList", "eslList");
        clear("com.galnevia.intelligent.utils.AssetsUtil", "instance");
        clear("com.galnevia.intelligent.activity.device.group.GroupDeviceList", "gdList");
        clear("com.galnevia.intelligent.comm.Utils", "list_font");
        clear("com.galnevia.intelligent.activity.base.ActivityUtil", "instance");
        clear("com.galnevia.intelligent.activity.base.BaseActivity", "toast");
        clear("com.galnevia.intelligent.activity.base.BaseActivity", "oldMsg");
        clear("com.galnevia.intelligent.activity.base.BaseActivity", "oneTime");
        clear("com.galnevia.intelligent.activity.base.BaseActivity", "twoTime");
        clear("com.galnevia.intelligent.comm.Utils", "checktime");
        clear("com.galnevia.intelligent.utils.FinalUtils", "lastClickTime");
        clear("com.sl.fnble.BleScan", "instance");
        clear("com.sl.fnnfc.comm.NfcThread", "instance");
        SimTags.clear();
    }

    @After
    public void settle() {
        SimTags.clear();
        idle();
    }

    private static void clear(String cls, String field) throws Exception {
        Field f = Class.forName(cls).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, f.getType() == long.class ? (Object) 0L : null);
    }

    /** The user allows what the wizard asks for. */
    protected void grantAll() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** Lets two seconds pass on the main thread, and the tag SDK's worker finish what it has. */
    protected static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            SimTags.sync();
        }
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the screen that activity started last; fails if it started another one. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity activity, Class<T> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null || !screen.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + screen.getSimpleName() + ", started " + intent);
        }
        return start(screen, intent);
    }

    /** A tap, a while after the last one (the app ignores taps that come too fast). */
    protected static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    protected static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        if (!view.performClick()) {
            throw new AssertionError("no click listener on " + view);
        }
        idle();
    }

    /** A finger drags the row at from onto the row at to, through the list's item-touch callback. */
    protected static void drag(ItemTouchHelper.Callback callback, RecyclerView list, int from, int to) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(from);
        callback.onSelectedChanged(row, ItemTouchHelper.ACTION_STATE_DRAG);
        callback.onMove(list, row, list.findViewHolderForAdapterPosition(to));
        callback.onSelectedChanged(null, ItemTouchHelper.ACTION_STATE_IDLE);
        callback.clearView(list, row);
        idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        idle();
    }

    /** Hands the result of a finished screen back to the screen that started it for a result. */
    protected static void result(Activity caller, Activity callee) {
        Intent started = shadowOf(caller).peekNextStartedActivityForResult() != null
                ? shadowOf(caller).getNextStartedActivityForResult().intent : callee.getIntent();
        shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(),
                shadowOf(callee).getResultIntent());
        idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The first launch as a user goes through it: splash, wizard (permissions, password, the
     * table type in row tableRow of table_types), main screen.
     */
    protected MapActivity firstRun(int tableRow) {
        WelcomeActivity splash = start(WelcomeActivity.class);
        com.galnevia.intelligent.activity.welcome.WSecondActivity wizard =
                next(splash, com.galnevia.intelligent.activity.welcome.WSecondActivity.class);
        grantAll();
        tap(wizard, R.id.btn_next);
        type(wizard, R.id.et_input0, "123456");
        tap(wizard, R.id.btn_next);
        ((Spinner) wizard.findViewById(R.id.sp_item0)).setSelection(tableRow);
        tap(wizard, R.id.btn_next);
        tap(wizard, R.id.btn_next);
        return next(wizard, MapActivity.class);
    }
}
