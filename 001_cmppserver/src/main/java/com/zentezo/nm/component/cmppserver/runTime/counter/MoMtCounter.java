/*
 * Holds six injected counters for mo, report and mt traffic and exposes them through read-only
 * getters; @Resource resolves beans by field name first, so renaming a field can change which bean
 * it receives.
 */
package com.zentezo.nm.component.cmppserver.runTime.counter;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Scope("prototype")
@Component
public class MoMtCounter {
    @Resource
    private Counter moCounter;
    
    @Resource
    private Counter reportCounter;
    
    @Resource
    private Counter moReportRespCounter;
    
    @Resource
    private Counter mtCounter;
    
    @Resource
    private Counter mtRespSucessCounter;
    
    /**
     * This is the only field typed FailCounter, and its getter returns that type rather than
     * Counter.
     */
    @Resource
    private FailCounter mtRespFailCounter;
    

    public Counter getMoReportRespCounter() {
        return moReportRespCounter;
    }

    public Counter getMoCounter() {
        return moCounter;
    }

    public Counter getMtCounter() {
        return mtCounter;
    }

    public Counter getMtRespSucessCounter() {
        return mtRespSucessCounter;
    }

    public FailCounter getMtRespFailCounter() {
        return mtRespFailCounter;
    }

    public Counter getReportCounter() {
        return reportCounter;
    }
    
}
