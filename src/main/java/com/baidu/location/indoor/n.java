package com.baidu.location.indoor;

import java.util.TimerTask;

/**
 * Task of l's "UpdateData" timer: evaluates the latest sample every 30 ms.
 */
class n extends TimerTask {
    final l a;

    n(l sensor) {
        this.a = sensor;
    }

    @Override
    public void run() {
        this.a.l();
    }
}
