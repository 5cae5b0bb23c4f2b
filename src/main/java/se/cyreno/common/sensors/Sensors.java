/*
 * Forwards gravity sensor readings to a native instance. startGravity and stopGravity register and
 * unregister with the system sensor service. The flag they set lets the lifecycle hooks pause and
 * resume the listener along with the activity. Each reading's x, y and z go to a static native
 * method together with the stored handle.
 */
package se.cyreno.common.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import se.cyreno.common.MainActivity;

public class Sensors extends MainActivity.EventListener implements SensorEventListener {

    /**
     * Native handle passed back unchanged with every reading.
     */
    long native_instance;
    boolean gravity_started = false;
    SensorManager sensorManager;
    Sensor sensor;


    Sensors(MainActivity activity, long native_instance) {
        this.native_instance = native_instance;
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        // Registers for lifecycle events so a running listener pauses with the activity.
        activity.addEventListener(this);
    }

    void startGravity() {
        gravity_started = true;
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    void stopGravity() {
        gravity_started = false;
        sensorManager.unregisterListener(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Unregisters only when started, and leaves the flag set so that onResume registers again.
        if (gravity_started) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (gravity_started) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] to values[2] are the gravity vector along the device's x, y and z axes, in
        // m/s².
        onGravityChanged(native_instance, event.values[0], event.values[1], event.values[2]);
    }

    /**
     * Accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }


    private static native void onGravityChanged(long native_instance, float x, float y, float z);

}
