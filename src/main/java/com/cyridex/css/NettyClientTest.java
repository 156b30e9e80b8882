/*
 * Runs a Netty TCP client. main prints the current time in milliseconds and then calls initNetty.
 * initNetty builds a Bootstrap on an NIO event loop group, installs TestServerInitializer as the
 * channel handler and blocks until the connection is made.
 */
package com.cyridex.css;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

public class NettyClientTest {
	
	public static void initNetty(){
        EventLoopGroup workerGroup = new NioEventLoopGroup();
        try {
            Bootstrap b = new Bootstrap();
            b.group(workerGroup);
            b.channel(NioSocketChannel.class);
            // TCP_NODELAY turns off Nagle's algorithm, so small writes are sent at once rather
            // than batched.
            b.option(ChannelOption.TCP_NODELAY, true);
            b.handler(new TestServerInitializer());
            // Host and port are read from the host and port system properties, with built-in
            // defaults otherwise. sync() waits for the connect and rethrows its failure.
            b.connect(System.getProperty("host", "10.33.3.79"), Integer.getInteger("port", 8682)).sync();
            
        } catch (Exception e) {
            // Any failure, including a refused or unresolved connection, ends the JVM with status
            // 1.
            System.exit(1);
        }
	}
	
	public static void main(String[] args){
		System.out.println(System.currentTimeMillis());
		initNetty();
		
	}

}
