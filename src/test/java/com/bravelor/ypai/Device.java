package com.bravelor.ypai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The host's part of a start, what a phone gives and no more: its build and accelerometer, the sticky
 * battery broadcast, the system starting the activities the app asks for, a user who grants permissions
 * when asked, and time passing while the app's own flow runs.
 */
public final class Device {
    private Device() {
    }

    /** A Xiaomi phone: its build values, an accelerometer and a battery at 4.2 V and 30 °C. */
    public static void realPhone() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowBuild.setFingerprint("Xiaomi/cepheus/cepheus:10/QKQ1.190825.002/V12.0.3.0:user/release-keys");
        ShadowBuild.setModel("MI 9");
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowBuild.setBrand("Xiaomi");
        ShadowBuild.setDevice("cepheus");
        ShadowBuild.setProduct("cepheus");
        ShadowBuild.setHardware("qcom");
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4200)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 300));
    }

    /** The user granted, at an earlier start, every permission the app asks for. */
    public static void permissionsGrantedBefore() throws PackageManager.NameNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /**
     * Launches the activity and lets the app run: the main looper with time passing, its AsyncTasks,
     * the activities it starts (as the system starts them) and the user granting what it asks for,
     * until the foreground activity has stayed the same for a while. Returns that activity.
     */
    public static Activity run(Class<? extends Activity> launcher, long timeoutMillis) throws InterruptedException {
        ActivityController<? extends Activity> current = Robolectric.buildActivity(launcher).setup();
        long deadline = System.currentTimeMillis() + timeoutMillis;
        long quietSince = System.currentTimeMillis();
        ShadowActivity.PermissionsRequest answered = null;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Activity activity = current.get();
            ShadowActivity shadow = shadowOf(activity);
            ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
            if (asked != null && asked != answered) {
                answered = asked;
                shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
                int[] granted = new int[asked.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
                quietSince = System.currentTimeMillis();
            }
            Intent next = shadow.getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                ActivityController<? extends Activity> started = start(next);
                if (activity.isFinishing()) {
                    current.pause().stop().destroy();
                }
                current = started;
                quietSince = System.currentTimeMillis();
            } else if (activity.isFinishing() && !activity.isDestroyed()) {
                current.pause().stop().destroy();
                return activity;
            }
            if (!backgroundBusy() && System.currentTimeMillis() - quietSince > 3000) {
                break;
            }
            if (backgroundBusy()) {
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return current.get();
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean backgroundBusy() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
    }
}
