/*
 * Callback that reports whether a message send succeeded, as a boolean.
 */
package com.sydanix.location.netty.client.listener;

public interface MessageStateListener {
    void isSendSuccss(boolean isSuccss);

}
