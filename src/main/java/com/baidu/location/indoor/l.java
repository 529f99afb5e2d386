package com.baidu.location.indoor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import com.baidu.location.indoor.mapversion.a_2;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;

public class l {
    Timer a;
    private boolean started;
    int v;
    int w;
    private final long updatePeriod = 30L;
    boolean k = true;
    private boolean mapMode;
    private boolean gyroscopeRequested = false;
    volatile int n;
    private int motionFlags;
    private float[] gravity;
    float[] q;
    double[] r;
    private int windowSize;
    private double[] window;
    private int windowIndex;
    private double[] recent;
    private int recentIndex;
    private long lastStepTime;
    private int stepCount;
    private int samplesSinceStep;
    private double E;
    private double maxMagnitude;
    private double minMagnitude;
    private double minStepLength;
    private double stepLength;
    private double maxStepLength;
    private double stepLengthFactor;
    private int L;
    private float headingOffset;
    int N;
    int O;
    double[] P;
    boolean Q;
    private double lastHeading;
    private String sensorMask;
    public SensorEventListener b;
    private double stepThreshold;
    private int minStepInterval;
    SensorManager d;
    private int sensorDelay;
    private Sensor accelerometer;
    Sensor h;
    private Sensor gyroscope;
    private a listener;

    /**
     * Exceptions are swallowed, so d, accelerometer, h or gyroscope may stay null. h is the
     * orientation sensor. The gyroscope is fetched only when a_2.b() is
     * true.
     */
    private l(Context context, int sensorDelay) {
        this.v = 0;
        this.started = false;
        this.mapMode = false;
        this.n = 1;
        this.motionFlags = 1;
        this.gravity = new float[3];
        this.q = new float[]{0.0F, 0.0F, 0.0F};
        this.r = new double[]{0.0D, 0.0D, 0.0D};
        // window holds 31 magnitudes, and their variance is checked once per full window. recent is
        // a 6-slot ring that the step test reads.
        this.windowSize = 31;
        this.window = new double[this.windowSize];
        this.windowIndex = 0;
        this.recent = new double[6];
        this.recentIndex = 0;
        this.lastStepTime = 0L;
        this.stepCount = 0;
        this.E = 0.0D;
        this.maxMagnitude = 0.0D;
        // minMagnitude starts high so that the first sample below it becomes the minimum.
        this.minMagnitude = 100.0D;
        this.minStepLength = 0.5D;
        this.stepLength = 0.5D;
        this.maxStepLength = 0.85D;
        this.stepLengthFactor = 0.42D;
        this.L = -1;
        this.headingOffset = 0.0F;
        this.N = 20;
        this.O = 0;
        this.P = new double[this.N];
        this.Q = false;
        this.lastHeading = -1.0D;
        this.sensorMask = null;
        this.b = new m(this);
        this.stepThreshold = 1.6D;
        this.minStepInterval = 440;

        try {
            this.d = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            this.sensorDelay = sensorDelay;
            this.accelerometer = this.d.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            this.h = this.d.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            if (a_2.b()) {
                this.gyroscope = this.d.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            }

            this.buildSensorMask();
        } catch (Exception e) {
        }

    }

    public l(Context context, a listener) {
        this(context, 1);
        this.listener = listener;
    }

    // Moves an angle towards a target by the given fraction along the shortest arc.
    double turnTowards(double from, double to, double fraction) {
        // Example: from 350 to 10 gives delta -340, which wraps to +20. With fraction 0.5 the
        // result is 360, and it is not wrapped back into [0, 360).
        double delta = to - from;
        if (delta < -180.0D) {
            delta += 360.0D;
        } else if (delta > 180.0D) {
            delta -= 360.0D;
        }

        return from + fraction * delta;
    }

    // Sample variance of the values.
    private double variance(double[] values) {
        int count = values.length;
        double squares = 0.0D;
        double mean = 0.0D;

        for (int index = 0; index < count; ++index) {
            mean += values[index];
        }

        mean /= count;

        for (int index = 0; index < count; ++index) {
            squares += (values[index] - mean) * (values[index] - mean);
        }

        return squares / (count - 1);
    }

    private void addRecent(double value) {
        // recentIndex stays in 0..5 and points at the next slot to write, so the latest value is
        // at recentIndex - 1.
        this.recent[this.recentIndex % 6] = value;
        ++this.recentIndex;
        this.recentIndex %= 6;
    }

    /**
     * Synchronized because c() reads motionFlags and f() clears it. Bits are OR-ed in, so a flag
     * stays until f() runs, and addMotionFlag(0) leaves motionFlags unchanged.
     */
    private synchronized void addMotionFlag(int flag) {
        this.motionFlags |= flag;
    }

    // Low-pass estimate of gravity; returns the acceleration without it.
    float[] withoutGravity(float ax, float ay, float az) {
        float alpha = 0.8F;
        float[] linear = new float[3];
        this.gravity[0] = alpha * this.gravity[0] + (1.0F - alpha) * ax;
        this.gravity[1] = alpha * this.gravity[1] + (1.0F - alpha) * ay;
        this.gravity[2] = alpha * this.gravity[2] + (1.0F - alpha) * az;
        linear[0] = ax - this.gravity[0];
        linear[1] = ay - this.gravity[1];
        linear[2] = az - this.gravity[2];
        return linear;
    }

    // True if one of the earlier values exceeds the latest one by more than the threshold.
    private boolean droppedMoreThan(double threshold) {
        for (int back = 1; back <= 5; ++back) {
            // Adding 12 keeps the index non-negative. With recentIndex = 0 the latest value is in
            // slot 5, and back = 5 reads slot 0.
            if (this.recent[((this.recentIndex - 1 - back + 6 + 6) % 6)] - this.recent[((this.recentIndex - 1 + 6) % 6)] > threshold) {
                return true;
            }
        }

        return false;
    }

    /**
     * True once any of the N entries of P rises above 1e-7.
     */
    final boolean i() {
        for (int index = 0; index < this.N; ++index) {
            if (this.P[index] > 1.0E-7D) {
                return true;
            }
        }

        return false;
    }

    // Builds a string of '0'/'1' flags telling which sensor types the device has.
    private void buildSensorMask() {
        try {
            List<Sensor> sensors = this.d.getSensorList(Sensor.TYPE_ALL);
            HashMap<Integer, Integer> typeToIndex = new HashMap<>();
            typeToIndex.put(Sensor.TYPE_ACCELEROMETER, 0);
            typeToIndex.put(Sensor.TYPE_LINEAR_ACCELERATION, 1);
            typeToIndex.put(Sensor.TYPE_GRAVITY, 2);
            typeToIndex.put(Sensor.TYPE_GYROSCOPE, 3);
            typeToIndex.put(Sensor.TYPE_MAGNETIC_FIELD, 4);
            typeToIndex.put(Sensor.TYPE_ROTATION_VECTOR, 5);
            typeToIndex.put(Sensor.TYPE_PRESSURE, 6);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                typeToIndex.put(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED, 7);
                typeToIndex.put(Sensor.TYPE_GYROSCOPE_UNCALIBRATED, 8);
            }

            int size = typeToIndex.size();
            char[] mask = new char[size];

            for (int index = 0; index < size; ++index) {
                mask[index] = '0';
            }

            for (Sensor sensor : sensors) {
                int type = sensor.getType();
                if (typeToIndex.get(type) != null) {
                    int index = typeToIndex.get(type);
                    if (index < size) {
                        mask[index] = '1';
                    }
                }
            }

            this.sensorMask = new String(mask);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Registers the gyroscope for map mode. l() uses the a_2 heading only while k is true, so a
     * failed registration clears it.
     */
    private void registerGyroscope() {
        if (this.gyroscope != null) {
            try {
                this.d.registerListener(this.b, this.gyroscope, this.sensorDelay);
            } catch (Exception e) {
                this.k = false;
            }
        }
    }

    // Evaluates the latest sample, detects steps and reports them to the listener.
    final void l() {
        // Does nothing until v reaches 20 and a() has started the sensors.
        if (this.v >= 20) {
            if (this.started) {
                long now = System.currentTimeMillis();
                float[] accel = new float[3];
                // Works on copies, so later writes to q and r cannot change this evaluation.
                System.arraycopy(this.q, 0, accel, 0, 3);
                double[] orientation = new double[3];
                System.arraycopy(this.r, 0, orientation, 0, 3);
                double magnitude = Math.sqrt(accel[0] * accel[0] + accel[1] * accel[1] + accel[2] * accel[2]);
                this.window[this.windowIndex] = magnitude;
                this.addRecent(magnitude);
                ++this.samplesSinceStep;
                // Because of the else, a new maximum is not also tested as a minimum.
                if (magnitude > this.maxMagnitude) {
                    this.maxMagnitude = magnitude;
                } else if (magnitude < this.minMagnitude) {
                    this.minMagnitude = magnitude;
                }

                ++this.windowIndex;
                // The window is evaluated each time 31 samples have been collected, and then
                // windowIndex wraps to 0.
                if (this.windowIndex == this.windowSize) {
                    this.windowIndex = 0;
                    double variance = this.variance(this.window);
                    if (variance < 0.3D) {
                        this.addMotionFlag(0);
                        this.n = 0;
                    } else {
                        this.addMotionFlag(1);
                        this.n = 1;
                    }
                }

                boolean fromMap = false;
                // A step needs more than minStepInterval (440) ms since the last one and a drop of
                // more than stepThreshold (1.6) below a recent peak in the ring.
                if (now - this.lastStepTime > this.minStepInterval && this.droppedMoreThan(this.stepThreshold)) {
                    ++this.stepCount;
                    this.lastStepTime = now;
                    double heading = orientation[0];
                    double rawHeading = orientation[0];
                    if (this.k && this.mapMode && a_2.b()) {
                        heading = a_2.c()[0];
                        if (Double.isNaN(heading) || heading < 0.0D) {
                            heading = orientation[0];
                        }

                        fromMap = true;
                    }

                    // The step length is stepLengthFactor times the fourth root of the
                    // peak-to-trough range, clamped to [minStepLength, maxStepLength]. Example: a
                    // range of 4 gives 0.42 * 1.414 ≈ 0.59. After 40 or more samples without a
                    // step, minStepLength is used.
                    if (this.samplesSinceStep < 40 && this.samplesSinceStep > 0) {
                        double length = this.stepLengthFactor * Math.sqrt(Math.sqrt(this.maxMagnitude - this.minMagnitude));
                        this.stepLength = length;
                        if (length > this.maxStepLength) {
                            this.stepLength = this.maxStepLength;
                        } else if (this.stepLength < this.minStepLength) {
                            this.stepLength = this.minStepLength;
                        }
                    } else {
                        this.stepLength = this.minStepLength;
                    }

                    // A single wrap handles a headingOffset within one turn, and exactly 360 is kept
                    // as is.
                    double adjusted = heading + this.headingOffset;
                    if (adjusted > 360.0D) {
                        adjusted -= 360.0D;
                    }

                    if (adjusted < 0.0D) {
                        adjusted += 360.0D;
                    }

                    // This restarts the range measurement from the current sample for the next
                    // step.
                    this.samplesSinceStep = 1;
                    this.maxMagnitude = magnitude;
                    this.minMagnitude = magnitude;
                    this.lastHeading = adjusted;
                    // stepCount and lastHeading are updated on every step, but the listener is
                    // called only when Q is set or the heading came from a_2.
                    if (this.Q || fromMap) {
                        this.listener.a(this.stepLength, rawHeading, adjusted, now);
                    }
                }
            }
        }

    }

    public void a() {
        // Runs only while stopped. The timer starts after 500 ms, repeats every 30 ms, and is
        // created only when an accelerometer exists. A failed registration clears k.
        if (!this.started) {
            if (this.accelerometer != null) {
                try {
                    this.d.registerListener(this.b, this.accelerometer, this.sensorDelay);
                } catch (Exception e) {
                    this.k = false;
                }

                this.a = new Timer("UpdateData", false);
                n task = new n(this);
                this.a.schedule(task, 500L, this.updatePeriod);
                this.started = true;
            }

            if (this.h != null) {
                try {
                    this.d.registerListener(this.b, this.h, this.sensorDelay);
                } catch (Exception e) {
                    this.k = false;
                }
            }

        }
    }

    public void a(boolean enabled) {
        this.mapMode = enabled;
        // registerGyroscope() runs only on the first enable after a start, because b()
        // resets gyroscopeRequested.
        if (enabled && !this.gyroscopeRequested) {
            this.registerGyroscope();
            this.gyroscopeRequested = true;
        }

    }

    public void b() {
        // Removes every sensor registered for b, stops the timer and calls a_2.a() when a_2.b() is
        // true.
        if (this.started) {
            this.started = false;

            try {
                this.d.unregisterListener(this.b);
            } catch (Exception e) {
            }

            this.a.cancel();
            this.a.purge();
            this.a = null;
            this.gyroscopeRequested = false;
            if (a_2.b()) {
                a_2.a();
            }
        }

    }

    public synchronized int c() {
        // Reports 1 until v reaches 20.
        return this.v < 20 ? 1 : this.motionFlags;
    }

    public synchronized int d() {
        // Reports -1 until v reaches 20.
        return this.v < 20 ? -1 : this.stepCount;
    }

    public double e() {
        // Stays -1 until the first step is detected.
        return this.lastHeading;
    }

    public synchronized void f() {
        this.motionFlags = 0;
    }

    public boolean g() {
        return this.mapMode;
    }

    protected String h() {
        return this.sensorMask;
    }

    public interface a {
        void a(double stepLength, double rawHeading, double heading, long time);
    }
}
