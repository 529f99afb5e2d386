package com.baidu.location.indoor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Sensor listener of l (its field b). Accelerometer samples go through l's gravity filter into
 * l.q and are counted in l.v; orientation samples are smoothed along the shortest arc into l.r.
 */
class m implements SensorEventListener {
    // Share of the new orientation sample taken into the smoothed value.
    private static final double SMOOTHING = 0.5D;
    final l detector;
    // Set by the first orientation sample, which is taken as is.
    private boolean hasOrientation = false;

    m(l detector) {
        this.detector = detector;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                // A new array, so a copy taken by l() is never half written.
                this.detector.q = this.detector.withoutGravity(event.values[0], event.values[1], event.values[2]);
                synchronized (this.detector) {
                    ++this.detector.v;
                }
                break;
            case Sensor.TYPE_ORIENTATION:
                double[] orientation = new double[3];
                for (int index = 0; index < 3; ++index) {
                    orientation[index] = this.hasOrientation
                            ? this.detector.turnTowards(this.detector.r[index], event.values[index], SMOOTHING)
                            : event.values[index];
                }
                // Azimuth back into [0, 360), pitch into [-180, 180); roll stays within [-90, 90].
                orientation[0] = (orientation[0] % 360.0D + 360.0D) % 360.0D;
                if (orientation[1] >= 180.0D) {
                    orientation[1] -= 360.0D;
                } else if (orientation[1] < -180.0D) {
                    orientation[1] += 360.0D;
                }
                this.detector.r = orientation;
                this.hasOrientation = true;
                break;
            default:
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
