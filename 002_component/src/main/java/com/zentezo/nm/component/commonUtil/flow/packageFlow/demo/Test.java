/*
 * Builds a FlowControl with 4, FlowControl.UNIT.SECOND and a callback that prints each Flowable
 * and returns true. It first calls tryForInvoke until 11 calls succeed, then loops forever on
 * sleepForInvoke.
 */
package com.zentezo.nm.component.commonUtil.flow.packageFlow.demo;

import com.zentezo.nm.component.commonUtil.flow.packageFlow.FlowControl;
import com.zentezo.nm.component.commonUtil.flow.packageFlow.Flowable;
import com.zentezo.nm.component.commonUtil.flow.packageFlow.InvokeFlow;

public class Test
{
    public static void main(String[] args)
    {
        Fbean fbean1 = new Fbean("10000000001,10000000002,10000000003,10000000004,10000000005,10000000006,10000000007");
        Fbean fbean2 = new Fbean("20000000001,20000000002");
        FlowControl flowControl = new FlowControl(4, FlowControl.UNIT.SECOND, new InvokeFlow()
        {
            @Override
            public boolean invoke(Flowable flowable)
            {
                System.out.println(flowable);
                return true;
            }
        });
        //非阻塞
        for (int i = 0; i <= 10;){
            try
            {
                flowControl.tryForInvoke(fbean2);
                // i only advances when no OverSpeedException is thrown, so rejected calls are
                // retried.
                i++;
            }
            catch (FlowControl.OverSpeedException e)
            { }
        }

        //阻塞
        while(true){
            // No exception is caught here, and this loop has no exit.
            flowControl.sleepForInvoke(fbean1);
            flowControl.sleepForInvoke(fbean2);
        }
    }
}
