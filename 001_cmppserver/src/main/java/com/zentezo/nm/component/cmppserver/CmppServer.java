/*
 * Runs the CMPP server over a MINA NIO acceptor: main builds the Spring context from
 * applicationContext.xml, and start() assembles the chain and binds the port. Inbound bytes pass
 * the address filter, then the CMPP codec, then a keep-alive filter, and finally reach
 * CmppServerHandler. stop() unbinds and disposes the acceptor. The client configs and plugin
 * objects (submit processing, deliver listener, keyword and terminal-id checks) are only held here
 * and exposed through getters and setters for other code to read.
 */
package com.zentezo.nm.component.cmppserver;

import com.zentezo.nm.component.cmppserver.deliverListenerDefault.DeliverListenerImpl;
import com.zentezo.nm.component.cmppserver.filter.AdressFilter;
import com.zentezo.nm.component.cmppserver.filter.coder.CmppCodecFactory;
import com.zentezo.nm.component.cmppserver.filter.keepAlive.CmppKeepAliveMessageFactory;
import com.zentezo.nm.component.cmppserver.filter.keepAlive.KeepAliveTimeOutHandler;
import com.zentezo.nm.component.cmppserver.handler.CmppServerHandler;
import com.zentezo.nm.component.cmppserver.plugins.DeliverListener;
import com.zentezo.nm.component.cmppserver.plugins.KeyWordVerify;
import com.zentezo.nm.component.cmppserver.plugins.ProcessSubmit;
import com.zentezo.nm.component.cmppserver.plugins.TerminalIdVerify;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.log4j.Logger;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * CMPP服务器，由applicationContext.xml配置并启动
 */
public class CmppServer {
	private static Logger logger = Logger.getLogger(CmppServer.class);

	@Resource
	private AdressFilter adressFilter;
	@Resource
	private CmppCodecFactory cmppCodecFactory;
	@Resource
	private CmppKeepAliveMessageFactory cmppKeepAliveMessageFactory;
	@Resource
	private KeepAliveTimeOutHandler keepAliveTimeOutHandler;
	@Resource
	private CmppServerHandler cmppServerHandler;

	/**
	 * Port passed to bind in start(); it must be set first, since the default 0 makes
	 * InetSocketAddress pick an ephemeral port.
	 */
	private int port;
	/**
	 * 用户(CONNECT的Source_Addr) - 接入配置
	 */
	private Map<String, ClientConfig> clientConfigs;
	private ProcessSubmit processSubmit;
	/**
	 * Preset to the shared DeliverListenerImpl instance, so a listener exists even when no setter
	 * call replaces it.
	 */
	private DeliverListener deliverListener = DeliverListenerImpl.instance;
	private KeyWordVerify keyWordVerify;
	private TerminalIdVerify terminalIdVerify;

	/**
	 * Stays null until start() runs, which is why stop() checks it.
	 */
	private NioSocketAcceptor acceptor;

	public static void main(String[] args) {
		// The shutdown hook closes the context when the JVM exits.
		new ClassPathXmlApplicationContext("applicationContext.xml").registerShutdownHook();
	}

	public void start() throws IOException {
		acceptor = new NioSocketAcceptor();
		// SO_REUSEADDR lets a restarted server rebind the port while old connections are still in
		// TIME_WAIT.
		acceptor.setReuseAddress(true);
		// Chain order matters: the address filter sees a session before any decoding, and the
		// codec sits ahead of keep-alive so that keep-alive sees decoded packets, not raw bytes.
		acceptor.getFilterChain().addLast("adressFilter", adressFilter);
		acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(cmppCodecFactory));
		acceptor.getFilterChain().addLast("keepAlive",
				new KeepAliveFilter(cmppKeepAliveMessageFactory, IdleStatus.BOTH_IDLE, keepAliveTimeOutHandler) {
					@Override
					public void messageReceived(NextFilter nextFilter, IoSession session, Object message) throws Exception {
						// The factory is told about every decoded message before the standard
						// keep-alive handling decides whether to pass it on.
						cmppKeepAliveMessageFactory.received(session, message);
						super.messageReceived(nextFilter, session, message);
					}
				});
		acceptor.setHandler(cmppServerHandler);
		// Filters and handler are set before bind, so the first accepted connection already goes
		// through the full chain.
		acceptor.bind(new InetSocketAddress(port));
		logger.info("cmppServer started on " + port);
	}

	public void stop() {
		// Calling stop() without start() only logs the message.
		if (acceptor != null) {
			acceptor.unbind();
			acceptor.dispose();
		}
		logger.info("cmppServer stopped");
	}

	public void setPort(int port) {
		this.port = port;
	}

	public Map<String, ClientConfig> getClientConfigs() {
		return clientConfigs;
	}

	public void setClientConfigs(Map<String, ClientConfig> clientConfigs) {
		this.clientConfigs = clientConfigs;
	}

	public ProcessSubmit getProcessSubmit() {
		return processSubmit;
	}

	public void setProcessSubmit(ProcessSubmit processSubmit) {
		this.processSubmit = processSubmit;
	}

	public DeliverListener getDeliverListener() {
		return deliverListener;
	}

	public void setDeliverListener(DeliverListener deliverListener) {
		this.deliverListener = deliverListener;
	}

	public KeyWordVerify getKeyWordVerify() {
		return keyWordVerify;
	}

	public void setKeyWordVerify(KeyWordVerify keyWordVerify) {
		this.keyWordVerify = keyWordVerify;
	}

	public TerminalIdVerify getTerminalIdVerify() {
		return terminalIdVerify;
	}

	public void setTerminalIdVerify(TerminalIdVerify terminalIdVerify) {
		this.terminalIdVerify = terminalIdVerify;
	}
}
