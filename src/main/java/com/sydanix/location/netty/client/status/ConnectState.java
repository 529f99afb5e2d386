/*
 * Integer connection status codes: success is 1, closed is 0 and error is -1.
 */
package com.sydanix.location.netty.client.status;

public class ConnectState {
    public static final int STATUS_CONNECT_SUCCESS = 1;

    public static final int STATUS_CONNECT_CLOSED = 0;

    public static final int STATUS_CONNECT_ERROR = -1;
}
