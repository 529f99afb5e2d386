/*
 * OkHttp host resolver that runs the system lookup on a fresh daemon thread and waits at most
 * timeout seconds for the answer. A failed lookup and a timeout both come out as
 * UnknownHostException, the error type a Dns implementation may throw, with the underlying cause
 * attached.
 */
package com.sydanix.location.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.Dns;

/**
 * Host lookup that gives up after the given number of seconds.
 */
public class MyDns implements Dns {
    /**
     * In seconds, as lookup passes it with TimeUnit.SECONDS. At 0 or less, get times out at once
     * unless the lookup has already finished.
     */
    private final long timeout;

    public MyDns(long timeout) {
        this.timeout = timeout;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        FutureTask<List<InetAddress>> task = new FutureTask<>(() -> Arrays.asList(InetAddress.getAllByName(hostname)));
        Thread thread = new Thread(task, "dns-" + hostname);
        // Daemon, so a lookup still blocked after the timeout cannot keep the process alive.
        thread.setDaemon(true);
        thread.start();
        try {
            return task.get(timeout, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            // Attaches the lookup's own error, such as the UnknownHostException from getAllByName,
            // as the cause instead of the ExecutionException wrapper.
            UnknownHostException unknownHostException = new UnknownHostException("Broken system behaviour for dns lookup of " + hostname);
            unknownHostException.initCause(e.getCause());
            throw unknownHostException;
        } catch (TimeoutException | InterruptedException e) {
            // Interrupts the lookup thread. A blocking system lookup may still run to its end, but
            // its result is never read.
            task.cancel(true);
            UnknownHostException unknownHostException = new UnknownHostException("dns lookup of " + hostname + " timed out after " + timeout + "s");
            unknownHostException.initCause(e);
            throw unknownHostException;
        }
    }
}
