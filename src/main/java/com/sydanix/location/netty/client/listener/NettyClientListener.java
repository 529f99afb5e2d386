/*
 * Generic callback for connection status changes and received messages, each tagged with an int
 * type.
 */
package com.sydanix.location.netty.client.listener;

public interface NettyClientListener<T> {


    /**
     * 客户端连接会触发
     */
    void onClientStatusConnectChanged(int statusCode, int type);

    /**
     * 客户端收到信息
     */
    void onMessageResponseClient(T msg, int type);


}
