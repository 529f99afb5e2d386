package com.baidu.location.indoor;

import java.util.TimerTask;

/**
 * Task of l's "UpdateData" timer: evaluates the latest sample every 30 ms.
 */
class n extends TimerTask {
    final l detector;

    n(l detector) {
        this.detector = detector;
    }

    @Override
    public void run() {
        this.detector.l();
    }
}
