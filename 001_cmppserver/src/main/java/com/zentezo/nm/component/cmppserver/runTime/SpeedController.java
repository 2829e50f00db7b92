/*
 * Counts sends within a one-second window and reports when a caller-given limit is reached before
 * that second ends; prototype scope gives each injection point its own window and count.
 */
package com.zentezo.nm.component.cmppserver.runTime;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Scope("prototype")
@Component
public class SpeedController {
    private long secondStartTime = System.currentTimeMillis();
    private int sendCount=0;
    
    
    public boolean isTimeLimitInSecond(int maxSendInSecond,boolean sleep) {  
        sendCount++;
        // With limit 100, a 100th call at 400 ms sleeps 600 ms if asked and returns true without
        // resetting the count.
        if (sendCount >= maxSendInSecond) {
            long elapsed = System.currentTimeMillis() - secondStartTime;
            if (elapsed < 1000) {
                try {
                    if(sleep){
                        Thread.sleep( 1000-elapsed);
                    }
                    return true;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            sendCount=1;
            secondStartTime = System.currentTimeMillis();
        }
        return false;
    }
}
