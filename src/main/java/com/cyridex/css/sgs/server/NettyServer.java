/*
 * Starts the Netty HTTP listener on the port property and, through initNettyHttps, a second
 * listener on https.port with TLS in every pipeline. Each call creates its own one-thread accept
 * group and four-thread worker group. It returns once the bind has completed, leaving the server
 * running on those threads.
 */
package com.cyridex.css.sgs.server;

import com.cyridex.base.cloud.storage.util.PropertyUtil;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import org.apache.log4j.Logger;

/**
 * 启动netty网络库
 */
public class NettyServer
{
	private static Logger logger = Logger.getLogger(NettyServer.class);

	/**
	 * Binds the port property on all interfaces; the ip property appears only in log text. sync()
	 * waits for the bind, and any startup failure exits the process with status 1.
	 */
	public static void initNetty()
	{
		String ip = PropertyUtil.getProperty("ip");
		int port = PropertyUtil.getPropertyAsInt("port");
		// One thread accepts connections; four threads do the I/O for all accepted channels.
		EventLoopGroup bossGroup = new NioEventLoopGroup(1);
		EventLoopGroup workGroup = new NioEventLoopGroup(4);
		ServerBootstrap bootstrap = new ServerBootstrap();

		try
		{
			// The backlog of 128 applies to the listening socket; keep-alive and no-delay apply to
			// each accepted connection.
			bootstrap.group(bossGroup, workGroup).channel(NioServerSocketChannel.class)
					.childHandler(new SgsServerInitializer()).option(ChannelOption.SO_BACKLOG, 128)
					.childOption(ChannelOption.SO_KEEPALIVE, true).childOption(ChannelOption.TCP_NODELAY, true);
			bootstrap.bind(port).sync();
			logger.info("Sgs Server start succeed(" + ip + ":" + port + ").");
		}

		catch (Exception e)
		{
			logger.error("Sgs server start failed(" + ip + ":" + port + ")." + e.getMessage(), e);
			System.exit(1);
		}
	}

	/**
	 * Same setup as initNetty, but binds https.port and uses HttpsSgsServerInitializer; a startup
	 * failure also exits with status 1.
	 */
	public static void initNettyHttps()
	{
		String ip = PropertyUtil.getProperty("ip");
		int port = PropertyUtil.getPropertyAsInt("https.port");
		EventLoopGroup bossGroup = new NioEventLoopGroup(1);
		EventLoopGroup workGroup = new NioEventLoopGroup(4);
		ServerBootstrap bootstrap = new ServerBootstrap();

		try
		{
			bootstrap.group(bossGroup, workGroup).channel(NioServerSocketChannel.class)
					.childHandler(new HttpsSgsServerInitializer()).option(ChannelOption.SO_BACKLOG, 128)
					.childOption(ChannelOption.SO_KEEPALIVE, true).childOption(ChannelOption.TCP_NODELAY, true);
			bootstrap.bind(port).sync();
			logger.info("Sgs Server start succeed(" + ip + ":" + port + ").");
		} catch (Exception e)
		{
			logger.error("Sgs server start failed(" + ip + ":" + port + ")." + e.getMessage(), e);
			System.exit(1);
		}
	}

}
