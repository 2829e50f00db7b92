/*
 * Holds a comma-separated list of destination terminal IDs as a Flowable, whose flow count is the
 * number of IDs. splitForRemain clones the bean twice and rebuilds each copy's ID string with
 * getTerminalIds.
 */
package com.zentezo.nm.component.commonUtil.flow.packageFlow.demo;

import com.zentezo.nm.component.commonUtil.flow.packageFlow.Flowable;

public class Fbean implements Flowable,Cloneable
{
    public String destTerminalIds;
    public Fbean(String destTerminalIds){
        this.destTerminalIds=destTerminalIds;
    }
    @Override
    public Fbean[] splitForRemain(int times) {
        Fbean fbeanInvoke=null;
        Fbean fbeanLeft=null;
        try {
            fbeanInvoke=(Fbean) super.clone();
            fbeanLeft=(Fbean) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
        // For "a,b,c" with times 2, the first copy gets "a,b" and the second gets "c". times must
        // lie between 0 and the number of IDs.
        String[] terminals=this.destTerminalIds.split(",");
        String[] invokeTerminals=new String[times];
        System.arraycopy(terminals,0,invokeTerminals,0,times);
        String[] leftTerminals=new String[terminals.length-times];
        System.arraycopy(terminals,times,leftTerminals,0,terminals.length-times);
        fbeanInvoke.destTerminalIds=this.getTerminalIds(invokeTerminals);
        fbeanLeft.destTerminalIds=this.getTerminalIds(leftTerminals);
        return new Fbean[]{fbeanInvoke,fbeanLeft};
    }

    @Override
    public Fbean clone() throws CloneNotSupportedException {
        return (Fbean)super.clone() ;
    }

    @Override
    public String toString(){
        return destTerminalIds;
    }

    @Override
    public int flowTimes() {
        // An empty string still splits into one element, so it counts as 1.
        String[] terminals=this.destTerminalIds.split(",");
        return terminals.length;
    }

    /**
     * Joins the IDs with commas and drops the trailing comma. An empty array gives "".
     */
    private String getTerminalIds(String[] terminalIds){
        String result="";
        for(String terminalId:terminalIds){
            result=result+terminalId+",";
        }
        if(result.endsWith(",")){
            result=result.substring(0,result.length()-1);
        }
        return result;
    }
}
