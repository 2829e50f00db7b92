/*
 * Embeddable HTTP server. The constructor reads the configuration and builds the dispatcher, and
 * controllers, filters and an around hook are registered on it. start then launches plugins, a
 * bounded thread pool and an acceptor thread. Each accepted socket goes to the pool, where process
 * serves requests on that connection in a loop until an exception ends it. release closes the
 * listening socket, stops the pool and releases plugins.
 */
package com.zentezo.nm.component.miniServer;

import com.zentezo.nm.component.miniServer.annotation.exception.AnnotationException;
import com.zentezo.nm.component.miniServer.aop.Around;
import com.zentezo.nm.component.miniServer.config.Config;
import com.zentezo.nm.component.miniServer.config.ConfigException;
import com.zentezo.nm.component.miniServer.handle.Dispatcher;
import com.zentezo.nm.component.miniServer.plugin.Plugins;
import com.zentezo.nm.component.miniServer.protocol.Http11Process;
import com.zentezo.nm.component.miniServer.protocol.Request;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * 可嵌入的HTTP服务器
 */
public class Server {
	private static Logger logger = Logger.getLogger(Server.class);

	public Config config;
	public StatusInfo statusInfo = new StatusInfo();
	private Plugins plugins = new Plugins();
	private Dispatcher dispatcher;
	private ServerSocket serverSocket;
	private ThreadPoolExecutor executor;

	/**
	 * @param configPath 类路径下服务器的properties配置文件
	 */
	public Server(String configPath) {
		config = new Config(configPath);
		dispatcher = new Dispatcher(config);
	}

	public Plugins getPlugins() {
		return plugins;
	}

	public void addControll(String pathPattern, Controll controll) throws ConfigException {
		dispatcher.addControll(pathPattern, controll);
	}

	public void addFilter(Filter filter) throws AnnotationException {
		dispatcher.addFilter(filter);
	}

	public void setAround(Around around) {
		dispatcher.setAround(around);
	}

	/**
	 * 在serverPort上监听，每个连接交给线程池处理
	 */
	public void start() throws IOException {
		plugins.start();
		// Idle threads above the core size end after 60 seconds. Once maximumPoolSize threads are
		// busy and workQueueSize connections are waiting, execute throws and the connection is
		// refused.
		executor = new ThreadPoolExecutor(config.getCorePoolSize(), config.getMaximumPoolSize(), 60, TimeUnit.SECONDS,
				new ArrayBlockingQueue<Runnable>(config.getWorkQueueSize()));
		serverSocket = new ServerSocket(config.getServerPort());
		Thread acceptor = new Thread("miniServer-" + config.getServerPort()) {
			@Override
			public void run() {
				// Closing serverSocket in release makes accept throw, and this check then ends the
				// loop.
				while (!serverSocket.isClosed()) {
					try {
						final Socket socket = serverSocket.accept();
						statusInfo.open();
						try {
							executor.execute(new Runnable() {
								@Override
								public void run() {
									process(socket);
								}
							});
						} catch (RejectedExecutionException e) {
							logger.warn("too many connections, refuse " + socket);
							// A refused socket is closed at once through Http11Process, so it is
							// not left open.
							new Http11Process(Server.this, socket).close();
						}
					} catch (IOException e) {
						// An IOException after the socket is closed is the normal shutdown path
						// and is not logged.
						if (!serverSocket.isClosed()) {
							logger.error(e);
						}
					}
				}
			}
		};
		acceptor.start();
		logger.info("miniServer started on " + config.getServerPort());
	}

	/**
	 * 处理一个连接上的请求，直到客户端断开
	 */
	private void process(Socket socket) {
		Http11Process http11Process = new Http11Process(this, socket);
		try {
			http11Process.initSocket();
			// Keeps the connection open across requests; the loop ends only when reading a request
			// or writing a response throws.
			while (true) {
				Request request = http11Process.getReqest();
				http11Process.setResponse(dispatcher.handle(request), request);
			}
		} catch (Exception e) {
			// 客户端断开或超时
		} finally {
			// Runs on every exit, so each handled socket is closed.
			http11Process.close();
		}
	}

	public void release() {
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (IOException e) {
			logger.error(e);
		}
		if (executor != null) {
			// shutdownNow interrupts running workers and drops queued connections without
			// processing them.
			executor.shutdownNow();
		}
		plugins.release();
	}
}
