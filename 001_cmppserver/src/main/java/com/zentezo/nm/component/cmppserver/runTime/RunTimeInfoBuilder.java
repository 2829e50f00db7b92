/*
 * Assembles a plain-text runtime status report for the CMPP server from the injected
 * SysRunTimeService and a fresh SysInfo snapshot. build() writes its sections in a fixed order:
 * the start time, the host figures, and the server-wide illegal and legal traffic counters. It
 * then writes one block per registered user with that user's client configuration, counters and MO
 * queue size, followed by one sub-block per connection. Every line ends in CRLF, and nesting is
 * shown only by the number of leading tabs, so the hierarchy can be read back from indentation
 * alone.
 */
package com.zentezo.nm.component.cmppserver.runTime;

import com.zentezo.nm.component.cmppserver.ClientConfig;
import com.zentezo.nm.component.cmppserver.runTime.counter.FailDetailCounter;
import com.zentezo.nm.component.commonUtil.SystemInfo.SysInfo;
import com.zentezo.nm.component.commonUtil.SystemInfo.SysInfoBean;
import com.zentezo.nm.component.commonUtil.date.DateUtil;

import java.util.Iterator;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Service;

/***
 * 构建运行期信息
 */
@Service
public class RunTimeInfoBuilder extends  Thread implements InitializingBean {


    /**
     * Source of every figure in the report except the host figures: start time, forbidden-IP and
     * forbidden-CMPP counters, the server-wide MoMt counter, the resend total and the per-user map
     * that drives the user blocks.
     */
    @Resource
    private SysRunTimeService sysRunTimeService;

    /**
     * Appended after every report line, so the text uses CRLF breaks whatever the host operating
     * system is.
     */
    private final String _r_n = "\r\n";

    /**
     * One tab per nesting level. For example, a user's configuration line sits at three tabs and a
     * connection's failure-reason lines sit at six.
     */
    private final String _t = "\t";


    /**
     * Rebuilds the whole report on each call and caches nothing. Any exception from a getter or
     * from SysInfo propagates, so the caller gets either the full text or no text. Each figure is
     * read through its own getter chain, so the numbers on one line come from separate reads
     * rather than from one snapshot.
     */
    public String build() throws Exception {

        StringBuffer sb = new StringBuffer();

        // The only unindented line before the statistics; the start time is joined by string
        // concatenation in whatever form the service returns it.
        sb.append("启动时间  :" + sysRunTimeService.getSystemStartTime());
        sb.append(_r_n);

        sb.append("服务器参数  ");
        sb.append(_r_n);
        // SysInfo.getSysInfo() is called once per build, so every host figure below comes from the
        // same SysInfoBean. The values are printed as returned, with no unit conversion or
        // formatting.
        SysInfoBean sysInfoBean = SysInfo.getSysInfo();
        sb.append(_t + "操作系统  : " + sysInfoBean.getOsName());
        sb.append(_r_n);

        sb.append(_t + "总的物理内存   :" + sysInfoBean.getTotalMemorySize());
        sb.append(_r_n);

        sb.append(_t + "最大可使用内存   :" + sysInfoBean.getMaxMemory());
        sb.append(_r_n);

        sb.append(_t + "可使用内存   :" + sysInfoBean.getTotalMemory());
        sb.append(_r_n);

        sb.append(_t + "剩余内存   :" + sysInfoBean.getFreeMemory());
        sb.append(_r_n);
        sb.append(_t + "剩余的物理内存  : " + sysInfoBean.getFreePhysicalMemorySize());
        sb.append(_r_n);
        sb.append(_t + "已使用的物理内存  : " + sysInfoBean.getUsedMemory());
        sb.append(_r_n);

        sb.append(_t + "线程总数  : " + sysInfoBean.getTotalThread());
        sb.append(_r_n);
        // The CPU ratio is printed as the bean returns it; no percent sign or rounding is added
        // here.
        sb.append(_t + "cpu使用率  : " + sysInfoBean.getCpuRatio());
        sb.append(_r_n);

        // Statistics are split into illegal requests first and legal requests second, each heading
        // one tab in and its lines two tabs in.
        sb.append("统计数据 ");
        sb.append(_r_n);
        sb.append(_t + "非法请求 ");
        sb.append(_r_n);

        // Total comes from the counter itself; today and yesterday come from its daily counter.
        // For example, total 5, today 2 and yesterday 1 render as two tabs followed by "拒绝IP:
        // 总数=5,今日=2,昨日=1".
        sb.append(_t + _t + "拒绝IP: 总数=" + sysRunTimeService.getForBiddenIpCount().getCount()
                + ",今日=" + sysRunTimeService.getForBiddenIpCount().getDailyCount().getCount() + ",昨日="
                + sysRunTimeService.getForBiddenIpCount().getDailyCount().getYesToDayCount());
        sb.append(_r_n);

        // Same three-figure shape as the rejected-IP line, read from the forbidden-CMPP counter
        // instead.
        sb.append(_t + _t + "非法的CMPP: 总数=" + sysRunTimeService.getForbiddenCmppCount().getCount()
                + ",今日=" + sysRunTimeService.getForbiddenCmppCount().getDailyCount().getCount() + ",昨日="
                + sysRunTimeService.getForbiddenCmppCount().getDailyCount().getYesToDayCount());
        sb.append(_r_n);



        sb.append(_t + "合法请求 ");
        sb.append(_r_n);

        // Legal-traffic lines share one pattern. The total is read from the speed counter's
        // getCount, today and yesterday from the daily count, and the instantaneous rate from
        // getCountPerSec with "/s" appended. The last time is the counter's getLastCountTimes
        // passed through DateUtil.getTimeFromCurrent.
        sb.append(_t + _t + "接收下行请求 : 总数=" + sysRunTimeService.getMoMtCounter().getMtCounter().getSpeedCounter().getCount()
                + "，今日=" + sysRunTimeService.getMoMtCounter().getMtCounter().getDailyCount().getCount()
                + "，昨日=" + sysRunTimeService.getMoMtCounter().getMtCounter().getDailyCount().getYesToDayCount()
                + ",即时速度=" + sysRunTimeService.getMoMtCounter().getMtCounter().getSpeedCounter().getCountPerSec()
                + "/s,最后时间="
                + DateUtil.getTimeFromCurrent(sysRunTimeService.getMoMtCounter().getMtCounter().getLastCountTimes()));
        sb.append(_r_n);


        // Successful MT responses follow the same speed-counter pattern as received MT requests.
        sb.append(_t + _t + "发送下行应答(成功) : 总数=" + sysRunTimeService.getMoMtCounter().getMtRespSucessCounter().getSpeedCounter().getCount()
                + "，今日=" + sysRunTimeService.getMoMtCounter().getMtRespSucessCounter().getDailyCount().getCount()
                + "，昨日=" + sysRunTimeService.getMoMtCounter().getMtRespSucessCounter().getDailyCount().getYesToDayCount()
                + ",即时速度=" + sysRunTimeService.getMoMtCounter().getMtRespSucessCounter().getSpeedCounter().getCountPerSec()
                + "/s,最后时间="
                + DateUtil.getTimeFromCurrent(sysRunTimeService.getMoMtCounter().getMtRespSucessCounter().getLastCountTimes()));
        sb.append(_r_n);

        // Failure lines differ from the success line: the total is read from the fail counter's
        // own getCount rather than from a speed counter, and no rate is printed.
        sb.append(_t + _t + "发送下行应答(失败) : 总数=" + sysRunTimeService.getMoMtCounter().getMtRespFailCounter().getCount()
                + "，今日=" + sysRunTimeService.getMoMtCounter().getMtRespFailCounter().getDailyCount().getCount()
                + "，昨日=" + sysRunTimeService.getMoMtCounter().getMtRespFailCounter().getDailyCount().getYesToDayCount()
                + ",最后时间=" + DateUtil.getTimeFromCurrent(
                sysRunTimeService.getMoMtCounter().getMtRespFailCounter().getLastCountTimes()));
        sb.append(_r_n);

        // Writes one line per failure reason in the detail map, one tab deeper than the failure
        // total. An empty map adds no lines, and the line order follows the map's iteration order.
        for (Map.Entry<String,FailDetailCounter> entry: sysRunTimeService.getMoMtCounter().getMtRespFailCounter().getDetailMap().entrySet()) {

            String detail = entry.getKey();
            FailDetailCounter c = entry.getValue();
            sb.append(_t + _t + _t + detail + " : 总数=" + c.getCount()
                    + "，今日=" + c.getDailyCount().getCount()
                    + "，昨日=" + c.getDailyCount().getYesToDayCount()
                    + ",最后时间=" + DateUtil.getTimeFromCurrent(
                    c.getLastCountTimes()));
            sb.append(_r_n);

        }



        // Sent MO messages, using the same total, daily, rate and last-time pattern.
        sb.append(_t + _t + "发送上行 : 总数=" + sysRunTimeService.getMoMtCounter().getMoCounter().getSpeedCounter().getCount()
                + "，今日=" + sysRunTimeService.getMoMtCounter().getMoCounter().getDailyCount().getCount()
                + "，昨日=" + sysRunTimeService.getMoMtCounter().getMoCounter().getDailyCount().getYesToDayCount()
                + ",即时速度=" + sysRunTimeService.getMoMtCounter().getMoCounter().getSpeedCounter().getCountPerSec()
                + "/s,最后时间="
                + DateUtil.getTimeFromCurrent(sysRunTimeService.getMoMtCounter().getMoCounter().getLastCountTimes()));
        sb.append(_r_n);




        // Sent status reports, read from the report counter in the same pattern.
        sb.append(_t + _t + "发送状态报告: 总数=" + sysRunTimeService.getMoMtCounter().getReportCounter().getSpeedCounter().getCount()
                + "，今日=" + sysRunTimeService.getMoMtCounter().getReportCounter().getDailyCount().getCount()
                + "，昨日=" + sysRunTimeService.getMoMtCounter().getReportCounter().getDailyCount().getYesToDayCount()
                + ",即时速度=" + sysRunTimeService.getMoMtCounter().getReportCounter().getSpeedCounter().getCountPerSec()
                + "/s,最后时间="
                + DateUtil.getTimeFromCurrent(sysRunTimeService.getMoMtCounter().getReportCounter().getLastCountTimes()));
        sb.append(_r_n);




        // Responses received for sent MO messages or status reports, read from one shared counter.
        sb.append(_t + _t + "接收上行或状态报告应答 : 总数=" + sysRunTimeService.getMoMtCounter().getMoReportRespCounter().getSpeedCounter().getCount()
                + "，今日=" + sysRunTimeService.getMoMtCounter().getMoReportRespCounter().getDailyCount().getCount()
                + "，昨日=" + sysRunTimeService.getMoMtCounter().getMoReportRespCounter().getDailyCount().getYesToDayCount()
                + ",即时速度=" + sysRunTimeService.getMoMtCounter().getMoReportRespCounter().getSpeedCounter().getCountPerSec()
                + "/s,最后时间="
                + DateUtil.getTimeFromCurrent(sysRunTimeService.getMoMtCounter().getMoReportRespCounter().getLastCountTimes()));
        sb.append(_r_n);


        // The server-wide resend count closes the statistics section.
        sb.append(_t + _t + "上行重发=" + sysRunTimeService.getResendTimes());
        sb.append(_r_n);


        // Walks the keys of the user map and fetches each user again through getUserRunTime. Each
        // user gets its own block, and the block order follows the key set's iteration order.
        Iterator<String> it = sysRunTimeService.getUserRunTimeHt().keySet().iterator();

        while (it.hasNext()) {

            String user = it.next();
            UserRunTime userRunTime = sysRunTimeService.getUserRunTime(user);

            // The configuration fields below are joined on one line with commas.
            ClientConfig clientConfig = userRunTime.getClientConfig();

            // The "接入详情" header is repeated at column zero for every user, not written once before
            // the loop.
            sb.append("接入详情");
            sb.append(_r_n);
            sb.append(_t + user);
            sb.append(_r_n);


            sb.append(_t + _t + "接入配置  ");
            sb.append(_r_n);
            sb.append(_t + _t + _t + "IP=" + clientConfig.getIp());
            sb.append(",");

            // The password is written as a fixed run of asterisks; the configuration's password
            // value is never read here.
            sb.append("接入密码=******");
            sb.append(",");

            sb.append("最大连接数 =" + clientConfig.getMaxConnNum());
            sb.append(",");

            sb.append("SRCID=" + clientConfig.getSrcid());
            sb.append(",");

            sb.append("每日下行限制=" + clientConfig.getDayMtLimit());
            sb.append(",");

            sb.append("每秒下行限制=" + clientConfig.getMtLimitInSec());
            sb.append(",");

            sb.append("每秒上行限制=" + clientConfig.getMoLimitInSec());
            sb.append(",");

            // The white-list and black-list values are concatenated as their string form, whatever
            // structure the getters return.
            sb.append("白名单=" + clientConfig.getWhileDestTerminalIds());
            sb.append(",");

            sb.append("黑名单=" + clientConfig.getBlackDestTerminalIds());
            sb.append(",");

            // The last configuration field ends with CRLF instead of a comma, which closes the
            // single configuration line.
            sb.append("客户端技术联系人=" + clientConfig.getUsername());
            sb.append(_r_n);


            sb.append(_t + _t + "综合统计 ");
            sb.append(_r_n);


            // Per-user counters repeat the server-wide pattern one level deeper, at three tabs,
            // and are read from the user's own MoMt counter.
            sb.append(_t + _t + _t + "接收下行请求:总数=" + userRunTime.getMoMtCounter().getMtCounter().getSpeedCounter().getCount()
                    + ",今日=" + userRunTime.getMoMtCounter().getMtCounter().getDailyCount().getCount()
                    + ",昨日=" + userRunTime.getMoMtCounter().getMtCounter().getDailyCount().getYesToDayCount()
                    + ",即时速度=" + userRunTime.getMoMtCounter().getMtCounter().getSpeedCounter().getCountPerSec()
                    + "/s,最后时间="
                    + DateUtil.getTimeFromCurrent(userRunTime.getMoMtCounter().getMtCounter().getLastCountTimes()));

            sb.append(_r_n);


            sb.append(_t + _t + _t + "发送下行应答(成功):总数=" + userRunTime.getMoMtCounter().getMtRespSucessCounter().getSpeedCounter().getCount()
                    + ",今日=" + userRunTime.getMoMtCounter().getMtRespSucessCounter().getDailyCount().getCount()
                    + ",昨日=" + userRunTime.getMoMtCounter().getMtRespSucessCounter().getDailyCount().getYesToDayCount()
                    + ",即时速度=" + userRunTime.getMoMtCounter().getMtRespSucessCounter().getSpeedCounter().getCountPerSec()
                    + "/s,最后时间="
                    + DateUtil.getTimeFromCurrent(userRunTime.getMoMtCounter().getMtRespSucessCounter().getLastCountTimes()));
            sb.append(_r_n);


            // As at server level, the per-user failure total comes straight from the fail counter
            // and carries no rate.
            sb.append(_t + _t + _t + "发送下行应答(失败):总数=" +userRunTime.getMoMtCounter().getMtRespFailCounter().getCount()
                    + ",今日=" + userRunTime.getMoMtCounter().getMtRespFailCounter().getDailyCount().getCount()
                    + ",昨日=" + userRunTime.getMoMtCounter().getMtRespFailCounter().getDailyCount().getYesToDayCount()
                    + ",最后时间="
                    + DateUtil.getTimeFromCurrent(userRunTime.getMoMtCounter().getMtRespFailCounter().getLastCountTimes()));
            sb.append(_r_n);

            // Per-user failure reasons are written at four tabs, one below the user's failure
            // total. An empty detail map adds nothing.
            for (Map.Entry<String,FailDetailCounter> entry: userRunTime.getMoMtCounter().getMtRespFailCounter().getDetailMap().entrySet()){
                String detail = entry.getKey();
                FailDetailCounter c = entry.getValue();
                sb.append(_t + _t + _t + _t + detail + " : 总数=" + c.getCount()
                        + "，今日=" + c.getDailyCount().getCount()
                        + "，昨日=" + c.getDailyCount().getYesToDayCount()
                        + ",最后时间=" + DateUtil.getTimeFromCurrent(
                        c.getLastCountTimes()));
                sb.append(_r_n);

        }



            sb.append(_t + _t + _t + "发送上行:总数=" + userRunTime.getMoMtCounter().getMoCounter().getSpeedCounter().getCount()
                    + ",今日=" +  userRunTime.getMoMtCounter().getMoCounter().getDailyCount().getCount()
                    + ",昨日=" +  userRunTime.getMoMtCounter().getMoCounter().getDailyCount().getYesToDayCount()
                    + ",即时速度=" + userRunTime.getMoMtCounter().getMoCounter().getSpeedCounter().getCountPerSec()
                    + "/s,最后时间="
                    + DateUtil.getTimeFromCurrent(userRunTime.getMoMtCounter().getMoCounter().getLastCountTimes()));

            sb.append(_r_n);

            sb.append(_t + _t + _t + "发送状态报告:总数=" + userRunTime.getMoMtCounter().getReportCounter().getSpeedCounter().getCount()
                    + ",今日=" + userRunTime.getMoMtCounter().getReportCounter().getDailyCount().getCount()
                    + ",昨日=" + userRunTime.getMoMtCounter().getReportCounter().getDailyCount().getYesToDayCount()
                    + ",即时速度=" + userRunTime.getMoMtCounter().getReportCounter().getSpeedCounter().getCountPerSec()
                    + "/s,最后时间="
                    + DateUtil.getTimeFromCurrent(userRunTime.getMoMtCounter().getReportCounter().getLastCountTimes()));

            sb.append(_r_n);


            sb.append(_t + _t + _t + "接收上行或状态报告应答:总数=" + userRunTime.getMoMtCounter().getMoReportRespCounter().getSpeedCounter().getCount()
                    + ",今日=" + userRunTime.getMoMtCounter().getMoReportRespCounter().getDailyCount().getCount()
                    + ",昨日=" + userRunTime.getMoMtCounter().getMoReportRespCounter().getDailyCount().getYesToDayCount()
                    + ",即时速度=" + userRunTime.getMoMtCounter().getMoReportRespCounter().getSpeedCounter().getCountPerSec()
                    + "/s,最后时间="
                    + DateUtil.getTimeFromCurrent(userRunTime.getMoMtCounter().getMoReportRespCounter().getLastCountTimes()));


            sb.append(_r_n);

            // Resend count for this user only.
            sb.append(_t + _t + _t + "上行重发=" + userRunTime.getResendTimes());
            sb.append(_r_n);




            // Size of the user's MO queue at the moment of this read, written at two tabs beside
            // the statistics heading.
            sb.append(_t + _t + "获取上行内存队列大小=" + userRunTime.getmOQueue().size());
            sb.append(_r_n);


            sb.append(_t + _t + "连接  ");
            sb.append(_r_n);



            // Writes one sub-block per connection: the id at three tabs, its attributes at four,
            // its counters at five and its failure reasons at six. A user with no connections gets
            // the "连接" heading and nothing under it.
            for (Connection connection : userRunTime.getConnections()) {

                sb.append(_t + _t + _t + connection.getId());
                sb.append(_r_n);


                // Connection start time is concatenated as returned, without passing through
                // DateUtil.
                sb.append(_t + _t + _t + _t + "建链时间 =" + connection.getConnStartTime());
                sb.append(_r_n);


                // Prints the description of the protocol version negotiated on this connection.
                sb.append(_t + _t + _t + _t + "建链版本 =" + connection.getVersion().getDescription());
                sb.append(_r_n);


                // The waiting-for-response queue size line appears only when getDeliveryRetryHt()
                // is non-null. Otherwise it is left out, so the number of lines per connection can
                // vary.
                if(connection.getMoSender().getDeliveryRetryHt()!=null) {
                    sb.append(_t + _t + _t + _t + "发送上行内存(等待应答)队列大小=:" + connection.getMoSender().getDeliveryRetryHt().size());
                    sb.append(_r_n);
                }


                sb.append(_t + _t + _t + _t + "综合统计 :");
                sb.append(_r_n);


                // Connection counters use the same total, daily, rate and last-time pattern as the
                // server and user levels, read from the connection's own MoMt counter.
                sb.append(_t + _t + _t + _t + _t + "接收下行请求:总数=" + connection.getMoMtCounter().getMtCounter().getSpeedCounter().getCount()
                        + ",今日=" + connection.getMoMtCounter().getMtCounter().getDailyCount().getCount()
                        + ",昨日=" + connection.getMoMtCounter().getMtCounter().getDailyCount().getYesToDayCount()
                        + ",即时速度=" + connection.getMoMtCounter().getMtCounter().getSpeedCounter().getCountPerSec()
                        + "/s,最后时间="
                        + DateUtil.getTimeFromCurrent(connection.getMoMtCounter().getMtCounter().getLastCountTimes()));

                sb.append(_r_n);


                sb.append(_t + _t + _t + _t + _t + "发送下行应答(成功):总数=" +connection.getMoMtCounter().getMtRespSucessCounter().getSpeedCounter().getCount()
                        + ",今日=" +connection.getMoMtCounter().getMtRespSucessCounter().getDailyCount().getCount()
                        + ",昨日=" +connection.getMoMtCounter().getMtRespSucessCounter().getDailyCount().getYesToDayCount()
                        + ",即时速度=" + connection.getMoMtCounter().getMtRespSucessCounter().getSpeedCounter().getCountPerSec()
                        + "/s,最后时间="
                        + DateUtil.getTimeFromCurrent(connection.getMoMtCounter().getMtRespSucessCounter().getLastCountTimes()));

                sb.append(_r_n);

                // The connection failure total is read directly from the fail counter, with no
                // rate, as at the other two levels.
                sb.append(_t + _t + _t + _t + _t + "发送下行请求 (失败):总数=" +connection.getMoMtCounter().getMtRespFailCounter().getCount()
                        + ",今日=" +connection.getMoMtCounter().getMtRespFailCounter().getDailyCount().getCount()
                        + ",昨日=" +connection.getMoMtCounter().getMtRespFailCounter().getDailyCount().getYesToDayCount()
                        + ",最后时间="
                        + DateUtil.getTimeFromCurrent(connection.getMoMtCounter().getMtRespFailCounter().getLastCountTimes()));

                sb.append(_r_n);

                // Failure reasons for this connection, one line each at six tabs; the map's
                // iteration order sets the line order.
                for (Map.Entry<String,FailDetailCounter> entry: connection.getMoMtCounter().getMtRespFailCounter().getDetailMap().entrySet()){

                    String detail = entry.getKey() ;
                    FailDetailCounter c = entry.getValue();
                    sb.append(_t + _t + _t + _t + _t + _t + detail + " : 总数=" + c.getCount()
                            + "，今日=" + c.getDailyCount().getCount()
                            + "，昨日=" + c.getDailyCount().getYesToDayCount()
                            + ",最后时间=" + DateUtil.getTimeFromCurrent(
                            c.getLastCountTimes()));
                    sb.append(_r_n);

                }



                sb.append(_t + _t + _t + _t + _t + "发送上行:总数=" + connection.getMoMtCounter().getMoCounter().getSpeedCounter().getCount()
                        + ",今日=" + connection.getMoMtCounter().getMoCounter().getDailyCount().getCount()
                        + ",昨日=" + connection.getMoMtCounter().getMoCounter().getDailyCount().getYesToDayCount()
                        + ",即时速度=" + connection.getMoMtCounter().getMoCounter().getSpeedCounter().getCountPerSec()
                        + "/s,最后时间="
                        + DateUtil.getTimeFromCurrent(connection.getMoMtCounter().getMoCounter().getLastCountTimes()));

                sb.append(_r_n);

                sb.append(_t + _t + _t + _t + _t + "发送状态报告:总数=" + connection.getMoMtCounter().getReportCounter().getSpeedCounter().getCount()
                        + ",今日=" + connection.getMoMtCounter().getReportCounter().getDailyCount().getCount()
                        + ",昨日=" + connection.getMoMtCounter().getReportCounter().getDailyCount().getYesToDayCount()
                        + ",即时速度=" + connection.getMoMtCounter().getReportCounter().getSpeedCounter().getCountPerSec()
                        + "/s,最后时间="
                        + DateUtil.getTimeFromCurrent(connection.getMoMtCounter().getReportCounter().getLastCountTimes()));

                sb.append(_r_n);

                sb.append(_t + _t + _t + _t + _t + "接收上行或状态报告应答:总数=" + connection.getMoMtCounter().getMoReportRespCounter().getSpeedCounter().getCount()
                        + ",今日=" + connection.getMoMtCounter().getMoReportRespCounter().getDailyCount().getCount()
                        + ",昨日=" + connection.getMoMtCounter().getMoReportRespCounter().getDailyCount().getYesToDayCount()
                        + ",即时速度=" + connection.getMoMtCounter().getMoReportRespCounter().getSpeedCounter().getCountPerSec()
                        + "/s,最后时间="
                        + DateUtil.getTimeFromCurrent(connection.getMoMtCounter().getMoReportRespCounter().getLastCountTimes()));
                sb.append(_r_n);



                // Resend count for this connection alone.
                sb.append(_t + _t + _t + _t + _t + "上行重发=" + connection.getResendTimes());
                sb.append(_r_n);



                // The heartbeat line reports only the last active time, converted by
                // DateUtil.getTimeFromCurrent like the other last-time fields.
                sb.append(_t + _t + _t + _t + _t + "发送(接收)心跳:最后时间=" + DateUtil.getTimeFromCurrent(connection.getActiveLastTime()));
                sb.append(_r_n);

            }

        }

        // Returns the accumulated text as one string.
        return sb.toString();

    }

    @Override
    public void afterPropertiesSet() throws Exception {

    }

    @Override
    public void run() {
        while (true){
            try {
                Thread.sleep(1*1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }
}
