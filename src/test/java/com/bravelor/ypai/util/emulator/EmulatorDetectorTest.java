/*
 * Tests EmulatorDetector, a singleton that judges the device once register is called with the
 * application and then reports through isEmulator and getEmulatorInfo. realDevice gives every test
 * a phone's Build values and the shadow sensor manager. One test adds an accelerometer and expects
 * no emulator. The other first registers with no accelerometer, then registers again with an
 * emulator's fingerprint and hardware, reading the reasons from the info string.
 */
package com.bravelor.ypai.util.emulator;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class EmulatorDetectorTest {

    private Application app;
    private ShadowSensorManager sensors;

    @Before
    public void realDevice() {
        app = RuntimeEnvironment.getApplication();
        // Tests add sensors through this shadow. The second test relies on there being no
        // accelerometer until it adds one.
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        ShadowBuild.setFingerprint("Xiaomi/cepheus/cepheus:10/QKQ1.190825.002/V12.0.3.0:user/release-keys");
        ShadowBuild.setModel("MI 9");
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowBuild.setBrand("Xiaomi");
        ShadowBuild.setDevice("cepheus");
        ShadowBuild.setProduct("cepheus");
        ShadowBuild.setHardware("qcom");
    }

    @Test
    public void realDeviceWithAnAccelerometerPasses() {
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        EmulatorDetector.getInstance().register(app);
        // The info string is the failure message, so a failing run shows which check fired.
        assertFalse(EmulatorDetector.getInstance().getEmulatorInfo(), EmulatorDetector.getInstance().isEmulator());
        EmulatorDetector.getInstance().unregister(app);
    }

    @Test
    public void emulatorBuildOrMissingSensorIsCaught() {
        EmulatorDetector.getInstance().register(app);
        // Nothing has added an accelerometer yet, so the info must name the missing sensor.
        assertTrue(EmulatorDetector.getInstance().getEmulatorInfo().contains("no accelerometer"));

        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ShadowBuild.setFingerprint("generic_x86/sdk_gphone_x86/generic_x86:10/QSR1.190920.001/5891938:user/release-keys");
        ShadowBuild.setHardware("ranchu");
        // Registering again reruns the checks with the new Build values. The accelerometer is now
        // present, so the ranchu hardware is the reason expected in the info.
        EmulatorDetector.getInstance().register(app);
        assertTrue(EmulatorDetector.getInstance().isEmulator());
        assertTrue(EmulatorDetector.getInstance().getEmulatorInfo().contains("HARDWARE=ranchu"));
    }
}
