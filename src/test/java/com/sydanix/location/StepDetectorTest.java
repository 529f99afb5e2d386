package com.sydanix.location;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.baidu.location.indoor.l;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The step detector as a device drives it: accelerometer and orientation samples at
 * 50 Hz through the SensorManager, read by l's own 30 ms timer in real time.
 */
@RunWith(RobolectricTestRunner.class)
public class StepDetectorTest {

    private final ShadowSensorManager sensors = shadowOf((SensorManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    @SuppressWarnings("deprecation")
    private final Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);

    @Test
    public void walkingCountsStepsWithHeadingThenStillStops() throws Exception {
        sensors.addSensor(accelerometer);
        sensors.addSensor(orientation);
        l detector = new l(RuntimeEnvironment.getApplication(), (length, raw, heading, time) -> { });
        detector.a();
        try {
            // Walking north at two steps a second: vertical bounce of 5 m/s^2, the compass
            // swinging across north (356 / 4 degrees).
            feed(3000, 5.0, true);
            int walked = detector.d();
            assertTrue("steps " + walked, walked >= 3 && walked <= 7);
            double heading = detector.e();
            assertTrue("heading " + heading, heading >= 0 && Math.min(heading, 360 - heading) < 5);
            assertEquals("moving", 1, detector.c());

            // Standing still: once a whole window is still, c() says so and no step is added.
            feed(1200, 0, false);
            int steps = detector.d();
            detector.f();
            feed(2000, 0, false);
            assertEquals("still", 0, detector.c());
            assertEquals(steps, detector.d());
        } finally {
            detector.b();
        }
    }

    /** Samples every 20 ms for the given time, computed from the real clock as l's timer reads them. */
    private void feed(long millis, double bounce, boolean swing) throws InterruptedException {
        long start = System.nanoTime();
        for (int i = 0; ; i++) {
            double t = (System.nanoTime() - start) / 1e9;
            if (t * 1000 >= millis) {
                return;
            }
            float z = (float) (SensorManager.GRAVITY_EARTH + bounce * Math.sin(2 * Math.PI * 2 * t));
            send(accelerometer, 0.1f, 0.2f, z);
            send(orientation, swing && i % 2 == 0 ? 356f : 4f, -10f, 1f);
            Thread.sleep(20);
        }
    }

    private void send(Sensor sensor, float... values) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(values).setTimestamp(System.nanoTime()).build(), sensor);
    }
}
