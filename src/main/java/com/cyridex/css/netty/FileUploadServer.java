/*
 * Starts the upload HTTP server: a one-thread boss group accepts connections, a default-sized
 * worker group serves them, and every accepted channel is set up by the one
 * UploadServerInitializer passed here. The listening port comes from the upload.port property.
 */
package com.cyridex.css.netty;

import com.cyridex.base.cloud.storage.util.PropertyUtil;
import com.cyridex.css.util.SysConstant;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import org.apache.log4j.Logger;

/**
 * @功能说明: netty 启动类
 */

public final class FileUploadServer {

    private static Logger logger = Logger.getLogger(FileUploadServer.class);

    /**
     * netty初始化
     */
    public static void initChannel() {
        EventLoopGroup bossGroup = new NioEventLoopGroup(1);
        EventLoopGroup workerGroup = new NioEventLoopGroup();
        // Read outside the try, so an exception here reaches the caller rather than the exit
        // below.
        int port = PropertyUtil.getPropertyAsInt(SysConstant.UPLOAD_PORT);
        try {
            ServerBootstrap b = new ServerBootstrap();
            b.group(bossGroup, workerGroup).channel(NioServerSocketChannel.class).childHandler(new
                    UploadServerInitializer());
            // sync() waits for the bind and rethrows its failure; the returned channel is not
            // kept, so the method returns while the non-daemon event loop threads go on serving.
            b.bind(port).sync().channel();
            logger.info("init upload netty success");
        } catch (Exception e) {
            logger.error("init netty error ", e);
            // Any failure while binding ends the whole process with a failure status.
            System.exit(1);
        }
    }
}
