package com.cyridex.css.netty;

import com.cyridex.base.cloud.storage.util.PropertyUtil;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import org.apache.log4j.Logger;

/**
 *
 * netty 启动加载类
 *
 */
public final class FileUploadServer {

    private static Logger logger = Logger.getLogger(FileUploadServer.class);

    public static void initChannel() {
        // One boss thread suffices, since it only accepts connections on one server channel.
        EventLoopGroup bossGroup = new NioEventLoopGroup(1);
        EventLoopGroup workerGroup = new NioEventLoopGroup();
        int port = PropertyUtil.getPropertyAsInt("upload.port");
        try {
            ServerBootstrap b = new ServerBootstrap();
            b.group(bossGroup, workerGroup).channel(NioServerSocketChannel.class)
                    .childHandler(new UploadServerInitializer());
            // sync() waits only for the bind, so this returns while the server keeps running.
            b.bind(port).sync();
            logger.info("init upload netty success");
        } catch (Exception e) {
            logger.error("init netty error ", e);
            // Any startup failure, such as a taken port, ends the whole process.
            System.exit(0);
        }
    }

}
