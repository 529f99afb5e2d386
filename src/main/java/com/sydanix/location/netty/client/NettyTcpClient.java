/*
 * Line-based TCP client on Netty. connect builds a one-thread event loop and a pipeline that
 * splits input at line ends, decodes and encodes UTF-8 text, and hands each line to the listener.
 * With heartbeats on, an idle handler sends heartBeatData after heartBeatInterval seconds without
 * a write. A failed connect or a closed channel reschedules doConnect on the same loop every
 * reconnectIntervalTime seconds, up to maxReconnectTimes tries, and a successful connect resets
 * the count. Status changes reach the listener tagged with mIndex; a status arriving before any
 * listener is set is stored and delivered by setListener.
 */
package com.sydanix.location.netty.client;

import android.util.Log;

import com.sydanix.location.netty.client.listener.NettyClientListener;
import com.sydanix.location.netty.client.status.ConnectState;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LineBasedFrameDecoder;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.concurrent.DefaultThreadFactory;

/**
 * TCP 客户端：按行收发文本，断线重连，空闲时发送心跳
 */
public class NettyTcpClient {

    private static final String TAG = "NettyTcpClient";

    private final String host;
    private final int tcpPort;
    /**
     * Passed with every status and message, so one listener shared by several clients can tell
     * them apart.
     */
    private final int mIndex;
    private final int maxReconnectTimes;
    private final long reconnectIntervalTime;   //秒
    private final boolean isSendheartBeat;
    private final long heartBeatInterval;       //秒
    private final String heartBeatData;

    /**
     * Read and written only inside synchronized methods, so callbacks on the event-loop thread and
     * setListener on another thread see the same value.
     */
    private NettyClientListener<String> listener;
    /**
     * 状态在设置监听之前到达时先保存，设置监听时再通知
     */
    private Integer pendingStatus;

    private EventLoopGroup group;
    private Bootstrap bootstrap;
    /**
     * Volatile because it is written on the event-loop thread and read by sendMsgToServer on the
     * caller's thread.
     */
    private volatile Channel channel;
    /**
     * True only between channelActive and channelInactive; sendMsgToServer refuses to write
     * outside that span.
     */
    private volatile boolean isConnect = false;
    /**
     * Cleared by disconnect and when retries run out. doConnect and reconnect both check it first,
     * so an attempt already scheduled becomes a no-op.
     */
    private volatile boolean isNeedReconnect = true;
    /**
     * Changed only by callbacks on the event-loop thread. It counts retries since the last
     * successful connect.
     */
    private int reconnectNum = 0;

    /**
     * Copies every setting from the builder. Unset builder fields arrive as 0, false or null, so a
     * client built without setMaxReconnectTimes never retries: 0 < 0 is false, and the first
     * failure shuts the loop down.
     */
    private NettyTcpClient(Builder builder) {
        this.host = builder.host;
        this.tcpPort = builder.tcpPort;
        this.mIndex = builder.mIndex;
        this.maxReconnectTimes = builder.maxReconnectTimes;
        this.reconnectIntervalTime = builder.reconnectIntervalTime;
        this.isSendheartBeat = builder.isSendheartBeat;
        this.heartBeatInterval = builder.heartBeatInterval;
        this.heartBeatData = builder.heartBeatData;
    }

    /**
     * 在后台连接服务器
     */
    public void connect() {
        isNeedReconnect = true;
        // One daemon thread runs all I/O, the handler callbacks and the scheduled retries, so
        // these never run at the same time, and the thread does not keep the process alive.
        group = new NioEventLoopGroup(1, new DefaultThreadFactory("netty-client", true));
        bootstrap = new Bootstrap()
                .group(group)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.TCP_NODELAY, true)
                .option(ChannelOption.SO_KEEPALIVE, true)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ChannelPipeline pipeline = ch.pipeline();
                        // Only writer idle is on; reader and all-idle are 0. With
                        // heartBeatInterval 30, a heartbeat goes out after each 30 seconds with no
                        // outgoing write.
                        if (isSendheartBeat) {
                            pipeline.addLast(new IdleStateHandler(0, heartBeatInterval, 0, TimeUnit.SECONDS));
                        }
                        // Splits at \n or \r\n and drops the delimiter. A line longer than 1024 *
                        // 1024 bytes raises an exception that reaches exceptionCaught.
                        pipeline.addLast(new LineBasedFrameDecoder(1024 * 1024));
                        pipeline.addLast(new StringDecoder(StandardCharsets.UTF_8));
                        pipeline.addLast(new StringEncoder(StandardCharsets.UTF_8));
                        // Last in the pipeline, so it receives lines that are already split and
                        // decoded to String.
                        pipeline.addLast(new ClientHandler());
                    }
                });
        doConnect();
    }

    private void doConnect() {
        if (!isNeedReconnect) {
            return;
        }
        // On success this only records the channel, and channelActive reports the status. A
        // failure reports an error and goes through the retry budget.
        bootstrap.connect(host, tcpPort).addListener((ChannelFuture future) -> {
            if (future.isSuccess()) {
                channel = future.channel();
            } else {
                notifyStatus(ConnectState.STATUS_CONNECT_ERROR);
                reconnect();
            }
        });
    }

    /**
     * 间隔 reconnectIntervalTime 秒后重连，最多 maxReconnectTimes 次
     */
    private void reconnect() {
        if (!isNeedReconnect) {
            return;
        }
        // Example: with maxReconnectTimes 3, the counter goes 1, 2, 3 on the first three failures,
        // and the fourth consecutive failure takes the else branch.
        if (reconnectNum < maxReconnectTimes) {
            reconnectNum++;
            // Scheduled on the loop itself, so the wait blocks no thread and the retry runs on the
            // same thread as the handler callbacks.
            group.schedule(this::doConnect, reconnectIntervalTime, TimeUnit.SECONDS);
        } else {
            // Giving up shuts this loop down. Only a new connect call starts again, because
            // connect builds a fresh group.
            isNeedReconnect = false;
            group.shutdownGracefully();
        }
    }

    /**
     * 断开连接，不再重连
     */
    public void disconnect() {
        // Cleared before closing, so the channelInactive caused by close returns from reconnect
        // without scheduling a retry.
        isNeedReconnect = false;
        if (channel != null) {
            channel.close();
        }
        if (group != null) {
            group.shutdownGracefully();
        }
    }

    /**
     * Delivers at most one stored status, the latest one noted while no listener was set. It is
     * delivered on the caller's thread while this object's lock is held.
     */
    public synchronized void setListener(NettyClientListener<String> listener) {
        this.listener = listener;
        if (listener != null && pendingStatus != null) {
            int status = pendingStatus;
            pendingStatus = null;
            listener.onClientStatusConnectChanged(status, mIndex);
        }
    }

    /**
     * Synchronized with setListener, so each status is either delivered or stored, never missed
     * between the check and the assignment.
     */
    private synchronized void notifyStatus(int status) {
        if (listener != null) {
            listener.onClientStatusConnectChanged(status, mIndex);
        } else {
            pendingStatus = status;
        }
    }

    /**
     * Unlike statuses, messages that arrive while no listener is set are dropped, not stored.
     */
    private synchronized void notifyMessage(String msg) {
        if (listener != null) {
            listener.onMessageResponseClient(msg, mIndex);
        }
    }

    /**
     * 发送一行消息，未连接时不发送
     */
    public boolean sendMsgToServer(String data) {
        // Reads the volatile field once, so the null check and the write use the same channel.
        Channel ch = channel;
        boolean flag = ch != null && isConnect;
        if (flag) {
            // The appended line separator lets the server split this out as one line. The write is
            // asynchronous, so a true result means only that it was started.
            ch.writeAndFlush(data + System.lineSeparator());
        }
        return flag;
    }

    private class ClientHandler extends SimpleChannelInboundHandler<String> {

        @Override
        public void channelActive(ChannelHandlerContext ctx) {
            // Records the channel from the handler as well as from doConnect's listener, so it is
            // set whichever of the two runs first.
            channel = ctx.channel();
            isConnect = true;
            // A successful connect restores the full retry budget.
            reconnectNum = 0;
            notifyStatus(ConnectState.STATUS_CONNECT_SUCCESS);
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            isConnect = false;
            // Also fires after disconnect; isNeedReconnect is false then, so reconnect returns at
            // once.
            notifyStatus(ConnectState.STATUS_CONNECT_CLOSED);
            reconnect();
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, String msg) {
            notifyMessage(msg);
        }

        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            // Only writer-idle events are consumed here; every other user event is passed on down
            // the pipeline.
            if (evt instanceof IdleStateEvent && ((IdleStateEvent) evt).state() == IdleState.WRITER_IDLE) {
                //写空闲时发送心跳
                ctx.writeAndFlush(heartBeatData + System.lineSeparator());
            } else {
                super.userEventTriggered(ctx, evt);
            }
        }

        /**
         * Logs the error and does not pass it on to any further handler.
         */
        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            //读写出错时 netty 自行关闭连接，随后 channelInactive 负责重连
            Log.e(TAG, "exceptionCaught", cause);
        }
    }

    /**
     * Each setter returns the builder for chaining. build does no checks, so host, port and
     * intervals are used exactly as given.
     */
    public static class Builder {

        private String host;
        private int tcpPort;
        private int mIndex;
        private int maxReconnectTimes;
        private long reconnectIntervalTime;
        private boolean isSendheartBeat;
        private long heartBeatInterval;
        private String heartBeatData;

        public Builder setHost(String host) {
            this.host = host;
            return this;
        }

        public Builder setTcpPort(int tcpPort) {
            this.tcpPort = tcpPort;
            return this;
        }

        public Builder setMaxReconnectTimes(int maxReconnectTimes) {
            this.maxReconnectTimes = maxReconnectTimes;
            return this;
        }

        public Builder setReconnectIntervalTime(long reconnectIntervalTime) {
            this.reconnectIntervalTime = reconnectIntervalTime;
            return this;
        }

        public Builder setSendheartBeat(boolean isSendheartBeat) {
            this.isSendheartBeat = isSendheartBeat;
            return this;
        }

        public Builder setHeartBeatInterval(long heartBeatInterval) {
            this.heartBeatInterval = heartBeatInterval;
            return this;
        }

        public Builder setHeartBeatData(String heartBeatData) {
            this.heartBeatData = heartBeatData;
            return this;
        }

        public Builder setIndex(int mIndex) {
            this.mIndex = mIndex;
            return this;
        }

        /**
         * Each call makes an independent client; nothing connects until connect is called on it.
         */
        public NettyTcpClient build() {
            return new NettyTcpClient(this);
        }
    }
}
