/*
 * Writes CMPP session events to one named DynamicLogger per event kind, and prefixes each entry
 * with the session's user and remote address. The user is looked up through SysRunTimeService on
 * every call, so it is null when the session has no runtime entry. The address prefix is null when
 * the session reports no remote address. The loggers are static, so every instance of the service
 * writes through the same ones.
 */
package com.zentezo.nm.component.cmppserver.util;

import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppActiveTestPacket;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppActiveTestRespPacket;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppConnectPacket;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppConnectRespPacket;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppDeliverPacket;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppDeliverRespPacket;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppSubmitPacket;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppSubmitRespPacket;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppTerminatePacket;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppTerminateRespPacket;
import com.zentezo.nm.component.cmppserver.runTime.SysRunTimeService;
import com.zentezo.nm.component.cmppserver.runTime.UserRunTime;
import com.zentezo.nm.component.commonUtil.log.dynamicLogger.DynamicLogger;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

import javax.annotation.Resource;

import org.apache.mina.core.session.IoSession;
import org.springframework.stereotype.Service;

@Service
public class LogService {
    /**
     * Source of the session-to-UserRunTime mapping that getUser reads; every session-based method
     * goes through it, so it must be injected before any logging call.
     */
    @Resource
    private SysRunTimeService sysRunTimeService;

    // cmpp端
    private static DynamicLogger warnFromlogger = new DynamicLogger("Warn", "unKnowUser"); // 发生了一些不期望发生的事情，但是这些事情却是无法满足消息的发送的
    private static DynamicLogger activeTologger = new DynamicLogger("ActiveTo", "unKnowUser");// CMPP_ACTIVE_TEST消息发给ISMGA
    private static DynamicLogger activeToResplogger = new DynamicLogger("ActiveToResp", "unKnowUser");// 接收到ISMGA的CMPP_ACTIVE_TEST_RESP消息
    private static DynamicLogger activeFromlogger = new DynamicLogger("ActiveFrom", "unKnowUser");// cmppServer接收到了ISMGA发来的CMPP_ACTIVE_TEST消息
    private static DynamicLogger activeFromResplogger = new DynamicLogger("ActiveFromResp", "unKnowUser");// cmppServer返回的ISMGA的CMPP_ACTIVE_TEST_RESP消息
    private static DynamicLogger processSubmitlogger = new DynamicLogger("ProcessSubmit", "unKnowUser");// 用户侧提交短信，发送给ISMGA的短信
    private static DynamicLogger submitlogger = new DynamicLogger("Submit", "unKnowUser");// 用户侧提交短信
    private static DynamicLogger submitResplogger = new DynamicLogger("SubmitResp", "unKnowUser");// 给用户的消息回执
    private static DynamicLogger connectlogger = new DynamicLogger("Connect", "unKnowUser");// 登录记录
    private static DynamicLogger deliverlogger = new DynamicLogger("Deliver", "unKnowUser");// 下发给用户的短信
    private static DynamicLogger deliverResplogger = new DynamicLogger("DeliverResp", "unKnowUser");// 收到用户的短信状态报告
    private static DynamicLogger terminatelogger = new DynamicLogger("Terminate", "unKnowUser"); // cmppServer请求断开
    private static DynamicLogger terminateResplogger = new DynamicLogger("TerminateResp", "unKnowUser");// 用户侧请求断开
    private static DynamicLogger closelogger = new DynamicLogger("Close", "unKnowUser"); // 关闭session
    private static DynamicLogger ioExceptionlogger = new DynamicLogger("IoException", "unKnowUser");// IOException.class，一般是网络异常
    private static DynamicLogger exceptionlogger = new DynamicLogger("CmppException", "unKnowUser");// 其他异常
    private static DynamicLogger debuglogger = new DynamicLogger("CmppDebug", "unKnowUser");// 测试用内容


    // 用户ip被拒绝访问
    public void refuseIp(IoSession session) {
        // Logged without a user argument, unlike the other warnings. With no remote address the
        // text reads nullisRefuseIp, because Java string concatenation turns null into the word
        // null.
        warnFromlogger.debug(getRemoteAddress(session) + "isRefuseIp");
    }

    // 登录命令版本错误
    public void versionErr(IoSession session) {
        // The four warning methods share warnFromlogger, so a trailing tag such as versionErr is
        // the only thing that tells their entries apart.
        warnFromlogger.debug(getUser(session), getRemoteAddress(session) + "versionErr");
    }

    // 用户重复登录
    public void reSendCmppConnectPacket(IoSession session) {
        warnFromlogger.debug(getUser(session), getRemoteAddress(session) + "reSendCmppConnectPacket");
    }

    // 用户没有登录，却去发送其他的命令
    public void sendCmppPacketWithUnConnected(IoSession session) {
        warnFromlogger.debug(getUser(session), getRemoteAddress(session) + "sendCmppPacketWithUnConnected");
    }

    // CMPP_ACTIVE_TEST消息发给ISMGA
    public void activeTo(IoSession session, CmppActiveTestPacket cmppActiveTestPacket) {
        // toString is called explicitly here, so a null packet throws NullPointerException;
        // activeToResp concatenates its packet instead and would log the word null.
        activeTologger.debug(getUser(session), getRemoteAddress(session) + cmppActiveTestPacket.toString());
    }

    // 接收到ISMGA的CMPP_ACTIVE_TEST_RESP消息
    public void activeToResp(IoSession session, CmppActiveTestRespPacket cmppActiveTestRespPacket) {
        activeToResplogger.debug(getUser(session), getRemoteAddress(session) + cmppActiveTestRespPacket);
    }

    // cmppServer接收到了ISMGA发来的CMPP_ACTIVE_TEST消息
    public void activeFrom(IoSession session, CmppActiveTestPacket cmppActiveTestPacket) {
        activeFromlogger.debug(getUser(session), getRemoteAddress(session) + cmppActiveTestPacket.toString());
    }

    // cmppServer返回的ISMGA的CMPP_ACTIVE_TEST_RESP消息
    public void activeFromResp(IoSession session, CmppActiveTestRespPacket cmppActiveTestRespPacket) {
        activeFromResplogger.debug(getUser(session), getRemoteAddress(session) + cmppActiveTestRespPacket);
    }

    // 用户侧提交短信，发送给ISMGA的短信
    public void processSubmit(IoSession session, CmppSubmitPacket cmppSubmitPacket) {
        // processSubmit and submit take the same packet type but write to separate logs,
        // ProcessSubmit and Submit.
        processSubmitlogger.debug(getUser(session), getRemoteAddress(session) + cmppSubmitPacket.toString());
    }

    // 用户侧提交短信
    public void submit(IoSession session, CmppSubmitPacket cmppSubmitPacket) {
        submitlogger.debug(getUser(session), getRemoteAddress(session) + cmppSubmitPacket.toString());
    }

    // 给用户的消息回执
    public void submitResp(IoSession session, CmppSubmitRespPacket cmppSubmitRespPacket) {
        submitResplogger.debug(getUser(session), getRemoteAddress(session) + cmppSubmitRespPacket.toString());
    }

    // 登录
    public void connect(IoSession session, CmppConnectPacket cmppConnectPacket) {
        connectlogger.debug(getUser(session), getRemoteAddress(session) + cmppConnectPacket.toString());
    }

    // 登录回执
    public void connectResp(IoSession session, CmppConnectRespPacket cmppConnectRespPacket) {
        // Shares connectlogger with connect, so login requests and their replies land in the same
        // log in call order.
        connectlogger.debug(getUser(session), getRemoteAddress(session) + cmppConnectRespPacket.toString());
    }

    // 下发给用户的短信
    public void deliver(String user, CmppDeliverPacket cmppDeliverPacket) {
        // Takes the user name directly instead of a session, so there is no runtime lookup and no
        // address prefix in the entry.
        deliverlogger.debug(user, cmppDeliverPacket.toString());
    }
    
    // 收到用户的短信状态报告
    public void deliverResp(IoSession session, CmppDeliverRespPacket cmppDeliverRespPacket) {
        deliverResplogger.debug(getUser(session), getRemoteAddress(session) + cmppDeliverRespPacket.toString());
    }

    // cmppServer请求断开
    public void terminate(IoSession session, CmppTerminatePacket cmppTerminatePacket) {
        terminatelogger.debug(getUser(session), getRemoteAddress(session) + cmppTerminatePacket.toString());
    }

    // 用户侧请求断开
    public void terminateResp(IoSession session, CmppTerminateRespPacket cmppTerminateRespPacket) {
        terminateResplogger.debug(getUser(session), getRemoteAddress(session) + cmppTerminateRespPacket.toString());
    }

    // 关闭session
    public void close(IoSession session) {
        // Only the user and the address are logged; no packet goes with a close.
        closelogger.debug(getUser(session), getRemoteAddress(session));
    }

    // 处理异常，IOException与其他异常分别记录
    public void throwAble(IoSession session, Throwable cause) {
        // IOException and all its subclasses go to the IoException log; every other Throwable,
        // including Errors and runtime exceptions, goes to CmppException.
        if (cause instanceof IOException) {
            ioExceptionlogger.debug(getUser(session), getRemoteAddress(session) + getStackTrace(cause));
        } else {
            exceptionlogger.debug(getUser(session), getRemoteAddress(session) + getStackTrace(cause));
        }
    }

    // 测试用
    public void debug(IoSession session, Class<?> c, Object obj, String message) {
        // obj may be null and prints as null, but c is dereferenced for its name, so a null class
        // throws.
        debuglogger.debug(getUser(session), getRemoteAddress(session) + "  " + c.getName() + " " + obj + " " + message);
    }

    private String getUser(IoSession session) {
        UserRunTime userRunTime = sysRunTimeService.getUserRunTime(session);
        // A session with no registered runtime yields a null user, which is handed to the
        // DynamicLogger unchanged.
        if (userRunTime == null) {
            return null;
        }
        return userRunTime.getUser();
    }

    private String getRemoteAddress(IoSession session) {
        SocketAddress socketAddress = session.getRemoteAddress();
        if (socketAddress != null) {
            String ip = ((InetSocketAddress) socketAddress).getAddress().getHostAddress();
            int port = ((InetSocketAddress) socketAddress).getPort();
            return "【" + ip + ":" + port + "】" + "   ";
        } else {
            return null;
        }
    }

    private String getStackTrace(Throwable ex) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // Prints the trace into the string buffer instead of to standard error.
        ex.printStackTrace(pw);
        // The line breaks before and after put the trace on its own lines, apart from the address
        // prefix and from the next entry.
        return "\r\n"+sw.toString()+"\r\n";
    }
}
