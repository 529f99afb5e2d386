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
    final l a;
    // Set by the first orientation sample, which is taken as is.
    private boolean b = false;

    m(l sensor) {
        this.a = sensor;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                // A new array, so a copy taken by l() is never half written.
                this.a.q = l.access$3700(this.a, event.values[0], event.values[1], event.values[2]);
                synchronized (this.a) {
                    ++this.a.v;
                }
                break;
            case Sensor.TYPE_ORIENTATION:
                double[] orientation = new double[3];
                for (int index = 0; index < 3; ++index) {
                    orientation[index] = this.b
                            ? l.access$3300(this.a, this.a.r[index], event.values[index], SMOOTHING)
                            : event.values[index];
                }
                // Azimuth back into [0, 360), pitch into [-180, 180); roll stays within [-90, 90].
                orientation[0] = (orientation[0] % 360.0D + 360.0D) % 360.0D;
                if (orientation[1] >= 180.0D) {
                    orientation[1] -= 360.0D;
                } else if (orientation[1] < -180.0D) {
                    orientation[1] += 360.0D;
                }
                this.a.r = orientation;
                this.b = true;
                break;
            default:
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
