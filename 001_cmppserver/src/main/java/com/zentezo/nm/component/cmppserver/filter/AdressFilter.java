/*
 * MINA filter that drops connections whose remote IP is on an in-memory blacklist. add and remove
 * edit the list. When a session is created from a listed peer, the filter counts it, logs it and
 * closes it at once. Opened and closed events for listed peers are not passed down the chain, so
 * later filters never see those sessions.
 */
package com.zentezo.nm.component.cmppserver.filter;

import com.zentezo.nm.component.cmppserver.runTime.SysRunTimeService;
import com.zentezo.nm.component.cmppserver.util.LogService;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Resource;

import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.firewall.Subnet;
import org.springframework.stereotype.Service;

@Service
public class AdressFilter extends IoFilterAdapter{

	@Resource
	private LogService logService;

	@Resource
	private SysRunTimeService sysRunTimeService;

	/** The blocked InetAddresses list */
	private List<Subnet> blackList = new CopyOnWriteArrayList<Subnet>();

	/**
	 * Blacklist the provided address.
	 * 
	 * @param address
	 *            The address to block
	 */
	public void add(InetAddress address) {
		if (address == null) {
			throw new IllegalArgumentException("Adress to block can not be null");
		}

		// A 32-bit prefix covers exactly one IPv4 host; adding the same address twice stores two
		// entries.
		blackList.add(new Subnet(address, 32));
	}

	/**
	 * Un-blacklist the provided address.
	 * 
	 * @param address
	 *            The address to unblock
	 */
	public void remove(InetAddress address) {
		if (address == null) {
			throw new IllegalArgumentException("Adress to unblock can not be null");
		}

		// List.remove drops at most one equal entry, so an address that was added twice needs two
		// removes.
		blackList.remove(new Subnet(address, 32));
	}

	@Override
	public void sessionCreated(NextFilter nextFilter, IoSession session) {
		if (!isBlack(session)) {
			nextFilter.sessionCreated(session);
		} else {
			sysRunTimeService.getForBiddenIpCount().increment();
			logService.refuseIp(session);
			// true closes the session immediately instead of waiting for queued writes.
			session.close(true);
		} 

	}

	@Override
	public void sessionOpened(NextFilter nextFilter, IoSession session) throws Exception {
		if (!isBlack(session)) {
			nextFilter.sessionOpened(session);
		}
	}

	@Override
	public void sessionClosed(NextFilter nextFilter, IoSession session) throws Exception {
		// The list is read again on each event, so an address blacklisted while its session is
		// open also keeps that session's close from the next filter.
		if (!isBlack(session)) {
			nextFilter.sessionClosed(session);
		}
	}

	private boolean isBlack(IoSession session) {
		SocketAddress remoteAddress = session.getRemoteAddress();
		// Remote addresses that are not an InetSocketAddress are never blocked.
		if (remoteAddress instanceof InetSocketAddress) {

			InetAddress address = ((InetSocketAddress) remoteAddress).getAddress();

			for (Subnet subnet : blackList) {
				if (subnet.inSubnet(address)) {
					return true;
				}
			}
		}

		return false;
	}
}
