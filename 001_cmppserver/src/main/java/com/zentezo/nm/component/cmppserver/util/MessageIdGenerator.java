/*
 * Builds 64-bit message IDs by OR-ing the local month, day, hour, minute and second, a random seed
 * and a 16-bit sequence value into fixed bit fields. One shared instance is created at class load,
 * and getMsgId is synchronized because it reuses one Calendar and advances one sequence.
 */
package com.zentezo.nm.component.cmppserver.util;

import com.zentezo.nm.component.commonUtil.seq.SequenceGenerator;

import java.util.Calendar;
import java.util.Random;

/**
 * 生成64位的Msg_Id，内部格式(从高位到低位)如下
 * 1） 月份(4 个Bit，其取值1 ~ 12)
 * 2） 日 (5 个Bit，其取值1 ~ 31)
 * 3） 小时(5 个Bit，其取值0 ~ 23)
 * 4） 分 (6 个Bit，其取值0 ~ 59)
 * 5） 秒 (6 个Bit，其取值0 ~ 59)
 * 6） 种子码(随机取值1 ~ 1000，从第16位开始)
 * 7） 序列号(低16位，自由增长)
 */

public class MessageIdGenerator {
    private static int seed;

    private SequenceGenerator seq;

    private Calendar calender;

    public MessageIdGenerator() {
        // The seed is static, so constructing any instance redraws the seed shared by all of them.
        seed = Math.abs(new Random().nextInt()) % 1000 + 1;
        seq = SequenceGenerator.getSequenceGenerator(0, 0xFFFFL);
        
        calender = Calendar.getInstance();
    }

    private static MessageIdGenerator instance = new MessageIdGenerator();

    public synchronized static MessageIdGenerator getMessageIdGenerator() {
        return instance;
    }

    public synchronized long getMsgId(short skip) {
       calender.setTimeInMillis(System.currentTimeMillis());
        long MM = calender.get(Calendar.MONTH)+1;
        long dd = calender.get(Calendar.DAY_OF_MONTH);
        long hh = calender.get(Calendar.HOUR_OF_DAY);
        long mm = calender.get(Calendar.MINUTE);
        long SS = calender.get(Calendar.SECOND);
        long id =0;
        // Month 12 is binary 1100, which sets bit 63, so December IDs are negative as a signed
        // long.
        id |= (MM<<60);
        id |= (dd<<55);
        id |= (hh<<50);
        id |= (mm<<44);
        id |= (SS<<38);
        // Shifted as an int; the maximum 1000<<16 is 65,536,000, which fits and fills bits 16 to
        // 25, leaving bits 26 to 37 zero.
        id |= (seed<<16);
        id |= seq.next(skip);
         
        return id;
    }
}
