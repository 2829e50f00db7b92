/*
 * Routes each incoming CMPP submit to the configured ProcessSubmit plugin, either on the caller's
 * thread or on the submitExecutor pool, as cmppserver.syncProcessSubmit selects. When
 * cmppserver.splitSubmitMsg is on, a multi-recipient submit is cloned into one packet per
 * recipient with consecutive msgIds, and each clone is logged and processed separately. When
 * autoDeliver is on, each recipient of an accepted submit also gets a made-up deliver, queued on
 * the sending user's runtime through addMo. That deliver is a DELIVRD status report if a report
 * was requested, otherwise an upstream message echoing the content.
 */
package com.zentezo.nm.component.cmppserver.handler;

import com.zentezo.nm.component.cmppserver.CmppServer;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppDeliverPacket;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppSubmitPacket;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppSubmitRespPacket;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.Version;
import com.zentezo.nm.component.cmppserver.runTime.SysRunTimeService;
import com.zentezo.nm.component.cmppserver.runTime.UserRunTime;
import com.zentezo.nm.component.cmppserver.util.InvokeRateUtil;
import com.zentezo.nm.component.cmppserver.util.LogService;
import com.zentezo.nm.component.cmppserver.util.MessageIdGenerator;
import com.zentezo.nm.component.commonUtil.date.DateUtil;

import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

import javax.annotation.Resource;

import org.apache.mina.core.session.IoSession;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class ProcessSubmitManager {
	@Resource
	private CmppServer cmppServer;
	/**
	 * Pool for async submits; its rejection policy decides whether processAsync ever sees
	 * RejectedExecutionException.
	 */
	@Resource(name = "submitExecutor")
	private Executor submitExecutor;
	@Resource
	private SysRunTimeService sysRunTimeService;
	@Value("${cmppserver.splitSubmitMsg}")
	private boolean splitSubmitMsg;
	@Value("${cmppserver.syncProcessSubmit}")
	private boolean syncProcessSubmit;
	@Value("${autoDeliver}")
	private boolean autoDeliver;
	@Resource
	private LogService logService;
	public int process(IoSession session,
			CmppSubmitPacket cmppSubmitPacket,
			CmppSubmitRespPacket cmppSubmitRespPacket) {
		// Sync mode returns the plugin's real result code, while async mode answers RESULT_OK
		// without waiting for the plugin.
		if(syncProcessSubmit) {
			return processSync(session, cmppSubmitPacket, cmppSubmitRespPacket);
		}else {
			return processAsync(session, cmppSubmitPacket, cmppSubmitRespPacket);
		}
	}	
	public int processAsync(final IoSession session, final CmppSubmitPacket cmppSubmitPacket, final CmppSubmitRespPacket cmppSubmitRespPacket) {
		try {
			// The anonymous Thread serves only as a Runnable for the executor and is never started
			// itself; the response packet is shared with the worker, so anything the plugin writes
			// into it happens after this method has returned.
			submitExecutor.execute(new Thread() {
				@Override
				public void run() {					
					processSync(session, cmppSubmitPacket, cmppSubmitRespPacket);
				}
			});
		} catch(RejectedExecutionException re) {//线程池已满时仍返回RESULT_OK
			re.printStackTrace();
		}		
		return CmppSubmitRespPacket.RESULT_OK;
	}
	
	/**
	 * Returns the plugin's code, or RESULT_OK when no ProcessSubmit plugin is registered, in which
	 * case nothing is logged or delivered.
	 */
	private int processSync(final IoSession session, final CmppSubmitPacket cmppSubmitPacket, final CmppSubmitRespPacket cmppSubmitRespPacket) {
		String clientIp = ((InetSocketAddress)session.getRemoteAddress()).getAddress().getHostAddress();
		String user = sysRunTimeService.getUserRunTime(session).getUser();
		if(cmppServer.getProcessSubmit() != null) {
			if(splitSubmitMsg) {//按接收号码分成多条发送,每条使用递增的msgId
				// The base msgId is read from the response packet before the plugin runs.
				List<SubmitReqResp> submitReqResps = getSubmitReqResps(cmppSubmitPacket, cmppSubmitRespPacket, sysRunTimeService.getUserRunTime(session).getConnection(session).getVersion());
				// Combines per-recipient codes: RESULT_OK if any split succeeded, else the first
				// split's code, and -1 if the packet has no recipients; for example, codes 5, OK,
				// 7 give 5, then OK, then OK.
				int result = -1;
				for(SubmitReqResp submitReqResp : submitReqResps) {
					logService.processSubmit(session, submitReqResp.cmppSubmitPacket);
					int tmpresult = cmppServer.getProcessSubmit().process(submitReqResp.cmppSubmitPacket, submitReqResp.cmppSubmitRespPacket, user, clientIp);
					if(result == -1) {
						result = tmpresult;
					}
					if (tmpresult == CmppSubmitRespPacket.RESULT_OK) {
						result = CmppSubmitRespPacket.RESULT_OK;
					}

					// The deliver is made right after each successful split, so a recipient whose
					// split failed gets none.
					if(autoDeliver && tmpresult == CmppSubmitRespPacket.RESULT_OK) {
						autoDeliver(submitReqResp.cmppSubmitPacket, submitReqResp.cmppSubmitRespPacket, user, clientIp);
					}
				}
				return result;
			}else {
				logService.processSubmit(session, cmppSubmitPacket);
				int result = cmppServer.getProcessSubmit().process(cmppSubmitPacket, cmppSubmitRespPacket, user, clientIp);
				if(autoDeliver && result == CmppSubmitRespPacket.RESULT_OK) {
					// The plugin saw one packet, but auto-delivery still splits it here so each
					// recipient gets its own deliver, with msgIds counted from the response msgId
					// as it stands after the plugin ran.
					List<SubmitReqResp> submitReqResps = getSubmitReqResps(cmppSubmitPacket, cmppSubmitRespPacket, sysRunTimeService.getUserRunTime(session).getConnection(session).getVersion());
					for(SubmitReqResp submitReqResp : submitReqResps) {
						autoDeliver(submitReqResp.cmppSubmitPacket, submitReqResp.cmppSubmitRespPacket, user, clientIp);
					}
				}
				return result;
			}
		} else {
			return CmppSubmitRespPacket.RESULT_OK;
		}
	}
	/**
	 * Builds a deliver that mirrors the submit: the submit's source id becomes the destination and
	 * its recipients become the source terminals; the packet is queued only if the user has a
	 * runtime, otherwise it is dropped without notice.
	 */
	private void autoDeliver(CmppSubmitPacket cmppSubmitPacket, CmppSubmitRespPacket cmppSubmitRespPacket, String user, String clientIp) {
		//需要状态报告时生成状态报告,否则生成上行消息
		CmppDeliverPacket cmppDeliverPacket = new CmppDeliverPacket();	
		// Registered delivery 0x01 gets a status report; any other value gets an upstream message
		// carrying the submit's content.
		if (cmppSubmitPacket.getRegisteredDelivery() == 0x01) {
			cmppDeliverPacket.setDestId(cmppSubmitPacket.getSrcId());
			
			cmppDeliverPacket.setDestTerminalId(cmppSubmitPacket.getDestTerminateIds());
			
			cmppDeliverPacket.setRegisteredDelivery(true);
			cmppDeliverPacket.setSrcTerminalId(cmppSubmitPacket.getDestTerminateIds());
			                    
			cmppDeliverPacket.setSrcTerminalType((byte)0x00);	                    
			cmppDeliverPacket.setServiceId(cmppSubmitPacket.getServiceId());
			cmppDeliverPacket.setMsgId(MessageIdGenerator.getMessageIdGenerator().getMsgId((short)0));
			// Links the report to the submit through the msgId handed back for that recipient.
			cmppDeliverPacket.setIsmgMsgId(cmppSubmitRespPacket.getMsgId());
			cmppDeliverPacket.setStat("DELIVRD");//发送成功
			// Submit and done times are both the current time, at minute precision.
			cmppDeliverPacket.setSubmitTime(DateUtil.getCurDateTimeFormat("yyMMddHHmm"));
			cmppDeliverPacket.setDoneTime(DateUtil.getCurDateTimeFormat("yyMMddHHmm"));	
			try {
				cmppDeliverPacket.setLinkId("linkid");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			cmppDeliverPacket.setMsgFmt((byte)0x0F);
		}else {
			   cmppDeliverPacket.setDestId(cmppSubmitPacket.getSrcId());
				
				cmppDeliverPacket.setDestTerminalId(cmppSubmitPacket.getDestTerminateIds());
				
				cmppDeliverPacket.setRegisteredDelivery(false);
				cmppDeliverPacket.setSrcTerminalId(cmppSubmitPacket.getDestTerminateIds());
				                    
				cmppDeliverPacket.setSrcTerminalType((byte)0x00);	                    
				cmppDeliverPacket.setServiceId(cmppSubmitPacket.getServiceId());
				cmppDeliverPacket.setMsgContent(cmppSubmitPacket.getMsgContent());
				cmppDeliverPacket.setMsgId(MessageIdGenerator.getMessageIdGenerator().getMsgId((short)0));
				try {
					cmppDeliverPacket.setLinkId("linkid");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				cmppDeliverPacket.setMsgFmt((byte)0x0F);
		}
		
		
		
		 // Looked up by user name, not by session, since only the user is passed in here.
		 UserRunTime userRunTime = sysRunTimeService.getUserRunTime(user);
		 if(userRunTime != null) {
			 cmppDeliverPacket.autoDeliverSubmitTime = System.currentTimeMillis();
			 // A false from addMo is only counted toward the auto-deliver failure rate; the packet
			 // is not retried.
			 if(!userRunTime.addMo(cmppDeliverPacket, false)) {
				 InvokeRateUtil.invokeRate_auto_deliver_fail.count();
			 }
		 }
	}
	/**
	 * Clones the submit once per recipient by shallow-copying bean properties, then replacing the
	 * recipient list with that single number; the new response packet carries only the version and
	 * a msgId. For example, recipients A, B, C with response msgId 1000 give three pairs with
	 * msgIds 1000, 1001 and 1002, and an empty recipient list yields an empty list.
	 */
	private List<SubmitReqResp> getSubmitReqResps(CmppSubmitPacket cmppSubmitPacket, CmppSubmitRespPacket cmppSubmitRespPacket, Version version){
		String[] terminals = cmppSubmitPacket.getDestTerminalId();
		long msgId= cmppSubmitRespPacket.getMsgId();
		int index = 0;
		List<SubmitReqResp> submitReqResps = new ArrayList<>();
		for(String terminal : terminals) {
			CmppSubmitPacket cmppSubmitPacketSingle = new CmppSubmitPacket(version);
			BeanUtils.copyProperties(cmppSubmitPacket, cmppSubmitPacketSingle);
			cmppSubmitPacketSingle.setDestTerminalId(new String[] {terminal});
			CmppSubmitRespPacket cmppSubmitRespPacketSingle = new CmppSubmitRespPacket(version);
			cmppSubmitRespPacketSingle.setMsgId(msgId + index);
			index++;
			submitReqResps.add(new SubmitReqResp(cmppSubmitPacketSingle, cmppSubmitRespPacketSingle));
		}
		return submitReqResps;
	}
}
