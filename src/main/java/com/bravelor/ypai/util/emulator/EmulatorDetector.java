/*
 * Collects signs of an emulator from two sources. Build properties are matched against marker
 * substrings on every query. Accelerometer evidence is gathered only after register: register
 * records a missing sensor or a marked name or vendor, then listens, and onSensorChanged adds
 * evidence once readings stay identical long enough. isEmulator and getEmulatorInfo rebuild the
 * list each time, so both see the latest sensor finding. unregister stops readings but keeps
 * whatever evidence was recorded.
 */
package com.bravelor.ypai.util.emulator;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 模拟器检测：系统属性，加上 register 之后加速度传感器给出的迹象
 */
public class EmulatorDetector implements SensorEventListener {

    /**
     * Matched as substrings of the lower-cased value, so "Goldfish" and "ranchu64" both match.
     */
    private static final String[] EMULATOR_MARKS = {"generic", "unknown", "emulator", "sdk_gphone", "google_sdk",
            "goldfish", "ranchu", "vbox86", "genymotion", "nox"};
    /** 真机加速度计有噪声，连续这么多次读数完全不变即视为模拟 */
    private static final int STILL_READINGS = 20;

    /**
     * Created by the first getInstance call and shared after that.
     */
    private static EmulatorDetector instance;
    private SensorManager sensorManager;
    private String sensorEvidence;
    private float[] firstReading;
    private int sameReadings;

    public static EmulatorDetector getInstance() {
        if (instance == null) {
            instance = new EmulatorDetector();
        }
        return instance;
    }

    public void register(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Resets the streak so that readings from an earlier registration do not count.
        firstReading = null;
        sameReadings = 0;
        if (accelerometer == null) {
            // The absence of an accelerometer is itself recorded as evidence.
            sensorEvidence = "no accelerometer";
            return;
        }
        // A marked name or vendor counts at once. Otherwise null leaves room for the
        // unchanging-reading check.
        sensorEvidence = hasMark(accelerometer.getName()) || hasMark(accelerometer.getVendor())
                ? "accelerometer " + accelerometer.getName() : null;
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void unregister(Context context) {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (firstReading == null) {
            firstReading = event.values.clone();
        } else if (Arrays.equals(firstReading, event.values)) {
            // sameReadings counts repeats after the first reading, so evidence appears on the 21st
            // identical event. It is set only when nothing else was recorded, so a name match is
            // never replaced.
            if (++sameReadings >= STILL_READINGS && sensorEvidence == null) {
                sensorEvidence = "accelerometer never changes";
            }
        } else {
            // Any change restarts the streak from the new values. Evidence already recorded stays.
            sameReadings = 0;
            firstReading = event.values.clone();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public boolean isEmulator() {
        // Without register, only the Build properties can count.
        return !getEvidence().isEmpty();
    }

    public String getEmulatorInfo() {
        return getEvidence().toString();
    }

    private List<String> getEvidence() {
        List<String> evidence = new ArrayList<>();
        // Each matching property is added as NAME=value, e.g. "HARDWARE=ranchu", ahead of any
        // sensor evidence.
        String[][] props = {{"FINGERPRINT", Build.FINGERPRINT}, {"MODEL", Build.MODEL}, {"MANUFACTURER", Build.MANUFACTURER},
                {"BRAND", Build.BRAND}, {"DEVICE", Build.DEVICE}, {"PRODUCT", Build.PRODUCT}, {"HARDWARE", Build.HARDWARE}};
        for (String[] prop : props) {
            if (hasMark(prop[1])) {
                evidence.add(prop[0] + "=" + prop[1]);
            }
        }
        if (sensorEvidence != null) {
            evidence.add(sensorEvidence);
        }
        return evidence;
    }

    private static boolean hasMark(String value) {
        if (value == null) {
            return false;
        }
        String lower = value.toLowerCase();
        for (String mark : EMULATOR_MARKS) {
            if (lower.contains(mark)) {
                return true;
            }
        }
        return false;
    }
}
