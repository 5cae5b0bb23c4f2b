/*
 * Checks that Sensors passes gravity readings to the engine and follows the activity lifecycle. A
 * shadow gravity sensor is added, and an event sent to listeners must appear in EngineLog. Pausing
 * drops the listener and resuming restores it, unless stopGravity came first.
 */
package se.cyreno.common.sensors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.Arrays;
import java.util.List;

import engine.EngineLog;
import se.cyreno.common.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class SensorsTest {

    @Test
    public void gravityReachesTheEngineAndPausesWithTheActivity() {
        // Empties the log, so index 0 below is this test's first call.
        EngineLog.clear();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowSensorManager sensorManager = shadowOf((SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE));
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
        // Registered before startGravity, so the sensor exists when Sensors subscribes.
        sensorManager.addSensor(gravity);
        Sensors sensors = new Sensors(controller.get(), 9);

        sensors.startGravity();
        sensorManager.sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, new float[] { 1, 2, 9.5f }).build());
        // The constructor's 9 arrives first, widened to 9L, followed by x, y and z unchanged.
        assertEquals(List.of(9L, 1f, 2f, 9.5f), Arrays.asList(EngineLog.calls("Sensors.onGravityChanged").get(0).args));

        controller.pause();
        assertFalse(sensorManager.hasListener(sensors));
        controller.resume();
        assertTrue(sensorManager.hasListener(sensors));

        sensors.stopGravity();
        controller.pause().resume();
        // After stopGravity, a resume must not register the listener again.
        assertFalse(sensorManager.hasListener(sensors));
    }
}
