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
    private boolean e;
    int v;
    int w;
    private final long j = 30L;
    boolean k = true;
    private boolean l;
    private boolean m = false;
    volatile int n;
    private int o;
    private float[] p;
    float[] q;
    double[] r;
    private int s;
    private double[] t;
    private int u;
    private double[] x;
    private int y;
    private long B;
    private int C;
    private int D;
    private double E;
    private double F;
    private double G;
    private double H;
    private double I;
    private double J;
    private double K;
    private int L;
    private float M;
    int N;
    int O;
    double[] P;
    boolean Q;
    private double R;
    private String S;
    public SensorEventListener b;
    private double z;
    private int A;
    SensorManager d;
    private int f;
    private Sensor g;
    Sensor h;
    private Sensor i;
    private a c;

    /**
     * Exceptions are swallowed, so d, g, h or i may stay null. g is the accelerometer (type 1) and
     * h the orientation sensor (type 3). The gyroscope (type 4) is fetched only when a_2.b() is
     * true.
     */
    private l(Context context, int sensorDelay) {
        this.v = 0;
        this.e = false;
        this.l = false;
        this.n = 1;
        this.o = 1;
        this.p = new float[3];
        this.q = new float[]{0.0F, 0.0F, 0.0F};
        this.r = new double[]{0.0D, 0.0D, 0.0D};
        // t holds 31 magnitudes, and their variance is checked once per full window. x is a 6-slot
        // ring that the step test reads.
        this.s = 31;
        this.t = new double[this.s];
        this.u = 0;
        this.x = new double[6];
        this.y = 0;
        this.B = 0L;
        this.C = 0;
        this.E = 0.0D;
        this.F = 0.0D;
        // G starts high so that the first sample below it becomes the minimum.
        this.G = 100.0D;
        this.H = 0.5D;
        this.I = 0.5D;
        this.J = 0.85D;
        this.K = 0.42D;
        this.L = -1;
        this.M = 0.0F;
        this.N = 20;
        this.O = 0;
        this.P = new double[this.N];
        this.Q = false;
        this.R = -1.0D;
        this.S = null;
        this.b = new m(this);
        this.z = 1.6D;
        this.A = 440;

        try {
            this.d = (SensorManager) context.getSystemService("sensor");
            this.f = sensorDelay;
            this.g = this.d.getDefaultSensor(1);
            this.h = this.d.getDefaultSensor(3);
            if (a_2.b()) {
                this.i = this.d.getDefaultSensor(4);
            }

            this.j();
        } catch (Exception e) {
        }

    }

    public l(Context context, a listener) {
        this(context, 1);
        this.c = listener;
    }

    // Moves an angle towards a target by the given fraction along the shortest arc.
    private double a(double from, double to, double fraction) {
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

    static double access$3300(l sensor, double from, double to, double fraction) {
        return sensor.a(from, to, fraction);
    }

    // Sample variance of the values.
    private double a(double[] values) {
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

    private void a(double value) {
        // y stays in 0..5 and points at the next slot to write, so the latest value is at y - 1.
        this.x[this.y % 6] = value;
        ++this.y;
        this.y %= 6;
    }

    /**
     * Synchronized because c() reads o and f() clears it. Bits are OR-ed in, so a flag stays until
     * f() runs, and a(0) leaves o unchanged.
     */
    private synchronized void a(int flag) {
        this.o |= flag;
    }

    // Low-pass estimate of gravity; returns the acceleration without it.
    private float[] a(float ax, float ay, float az) {
        float alpha = 0.8F;
        float[] linear = new float[3];
        float[] gravity = this.p;
        gravity[0] = alpha * gravity[0] + (1.0F - alpha) * ax;
        gravity[1] = alpha * gravity[1] + (1.0F - alpha) * ay;
        gravity[2] = alpha * gravity[2] + (1.0F - alpha) * az;
        linear[0] = ax - gravity[0];
        linear[1] = ay - gravity[1];
        linear[2] = az - gravity[2];
        return linear;
    }

    static float[] access$3700(l sensor, float ax, float ay, float az) {
        return sensor.a(ax, ay, az);
    }

    // True if one of the earlier values exceeds the latest one by more than the threshold.
    private boolean b(double threshold) {
        for (int back = 1; back <= 5; ++back) {
            // Adding 12 keeps the index non-negative. With y = 0 the latest value is in slot 5,
            // and back = 5 reads slot 0.
            if (this.x[((this.y - 1 - back + 6 + 6) % 6)] - this.x[((this.y - 1 + 6) % 6)] > threshold) {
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
    private void j() {
        try {
            List<Sensor> sensors = this.d.getSensorList(-1);
            HashMap<Integer, Integer> typeToIndex = new HashMap<>();
            typeToIndex.put(1, 0);
            typeToIndex.put(10, 1);
            typeToIndex.put(9, 2);
            typeToIndex.put(4, 3);
            typeToIndex.put(2, 4);
            typeToIndex.put(11, 5);
            typeToIndex.put(6, 6);
            if (Build.VERSION.SDK_INT >= 18) {
                typeToIndex.put(14, 7);
                typeToIndex.put(16, 8);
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

            this.S = new String(mask);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Registers the gyroscope i for map mode. l() uses the a_2 heading only while k is true, so a
     * failed registration clears it.
     */
    private void k() {
        if (this.i != null) {
            try {
                this.d.registerListener(this.b, this.i, this.f);
            } catch (Exception e) {
                this.k = false;
            }
        }
    }

    // Evaluates the latest sample, detects steps and reports them to the listener.
    final void l() {
        // Does nothing until v reaches 20 and a() has started the sensors.
        if (this.v >= 20) {
            if (this.e) {
                long now = System.currentTimeMillis();
                float[] accel = new float[3];
                // Works on copies, so later writes to q and r cannot change this evaluation.
                System.arraycopy(this.q, 0, accel, 0, 3);
                double[] orientation = new double[3];
                System.arraycopy(this.r, 0, orientation, 0, 3);
                double magnitude = Math.sqrt((double) (accel[0] * accel[0] + accel[1] * accel[1] + accel[2] * accel[2]));
                this.t[this.u] = magnitude;
                this.a(magnitude);
                ++this.D;
                // Because of the else, a new maximum is not also tested as a minimum.
                if (magnitude > this.F) {
                    this.F = magnitude;
                } else if (magnitude < this.G) {
                    this.G = magnitude;
                }

                ++this.u;
                // The window is evaluated each time 31 samples have been collected, and then u
                // wraps to 0.
                if (this.u == this.s) {
                    this.u = 0;
                    double variance = this.a(this.t);
                    if (variance < 0.3D) {
                        this.a(0);
                        this.n = 0;
                    } else {
                        this.a(1);
                        this.n = 1;
                    }
                }

                boolean fromMap = false;
                // A step needs more than A (440) ms since the last one and a drop of more than z
                // (1.6) below a recent peak in the ring.
                if (now - this.B > this.A && this.b(this.z)) {
                    ++this.C;
                    this.B = now;
                    double heading = orientation[0];
                    double rawHeading = orientation[0];
                    if (this.k && this.l && a_2.b()) {
                        heading = a_2.c()[0];
                        if (Double.isNaN(heading) || heading < 0.0D) {
                            heading = orientation[0];
                        }

                        fromMap = true;
                    }

                    // The step length is K times the fourth root of the peak-to-trough range,
                    // clamped to [H, J]. Example: a range of 4 gives 0.42 * 1.414 ≈ 0.59. After 40
                    // or more samples without a step, H is used.
                    if (this.D < 40 && this.D > 0) {
                        double length = this.K * Math.sqrt(Math.sqrt(this.F - this.G));
                        this.I = length;
                        if (length > this.J) {
                            this.I = this.J;
                        } else if (this.I < this.H) {
                            this.I = this.H;
                        }
                    } else {
                        this.I = this.H;
                    }

                    // A single wrap handles an offset M within one turn, and exactly 360 is kept
                    // as is.
                    double adjusted = heading + (double) this.M;
                    if (adjusted > 360.0D) {
                        adjusted -= 360.0D;
                    }

                    if (adjusted < 0.0D) {
                        adjusted += 360.0D;
                    }

                    // This restarts the range measurement from the current sample for the next
                    // step.
                    this.D = 1;
                    this.F = magnitude;
                    this.G = magnitude;
                    this.R = adjusted;
                    // C and R are updated on every step, but the listener is called only when Q is
                    // set or the heading came from a_2.
                    if (this.Q || fromMap) {
                        this.c.a(this.I, rawHeading, adjusted, now);
                    }
                }
            }
        }

    }

    public void a() {
        // Runs only while stopped. The timer starts after 500 ms, repeats every 30 ms, and is
        // created only when an accelerometer exists. A failed registration clears k.
        if (!this.e) {
            if (this.g != null) {
                try {
                    this.d.registerListener(this.b, this.g, this.f);
                } catch (Exception e) {
                    this.k = false;
                }

                this.a = new Timer("UpdateData", false);
                n task = new n(this);
                this.a.schedule(task, 500L, this.j);
                this.e = true;
            }

            if (this.h != null) {
                try {
                    this.d.registerListener(this.b, this.h, this.f);
                } catch (Exception e) {
                    this.k = false;
                }
            }

        }
    }

    public void a(boolean enabled) {
        this.l = enabled;
        // k() runs only on the first enable after a start, because b() resets m.
        if (enabled && !this.m) {
            this.k();
            this.m = true;
        }

    }

    public void b() {
        // Removes every sensor registered for b, stops the timer and calls a_2.a() when a_2.b() is
        // true.
        if (this.e) {
            this.e = false;

            try {
                this.d.unregisterListener(this.b);
            } catch (Exception e) {
            }

            this.a.cancel();
            this.a.purge();
            this.a = null;
            this.m = false;
            if (a_2.b()) {
                a_2.a();
            }
        }

    }

    public synchronized int c() {
        // Reports 1 until v reaches 20.
        return this.v < 20 ? 1 : this.o;
    }

    public synchronized int d() {
        // Reports -1 until v reaches 20.
        return this.v < 20 ? -1 : this.C;
    }

    public double e() {
        // Stays -1 until the first step is detected.
        return this.R;
    }

    public synchronized void f() {
        this.o = 0;
    }

    public boolean g() {
        return this.l;
    }

    protected String h() {
        return this.S;
    }

    public interface a {
        void a(double stepLength, double rawHeading, double heading, long time);
    }
}
