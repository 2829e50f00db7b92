/*
 * Mutable settings record for one client: strings for service id, source id, allowed IP, user name
 * and password, int limits, a connection cap and two lists of destination terminal ids, each with
 * a getter and setter. clone gives a shallow copy, and the two ids methods turn the lists into
 * comma-separated strings.
 */
package com.zentezo.nm.component.cmppserver;

import java.util.List;

public class ClientConfig implements Cloneable{
    /**
     * Object.clone copies field values only, so the clone and the original share the same two List
     * instances; set a new list through the setter if the copies must differ.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
	}
	private String serviceId;
    private int moLimitInSec;
    private int mtLimitInSec;
    private List<String> whileDestTerminalId;
    private List<String> blackDestTerminalId;
    private int dayMtLimit;
	private String srcid;
	/**
	 * Unlike the other String fields, which start as null, ip starts as an empty string.
	 */
	private String ip ="";
	private int maxConnNum;
	private String pass;
	private String username;
	
	public String getServiceId() {
		return serviceId;
	}
	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

    public int getMoLimitInSec() {
        return moLimitInSec;
    }

    public void setMoLimitInSec(int moLimitInSec) {
        this.moLimitInSec = moLimitInSec;
    }

    public int getMtLimitInSec() {
        return mtLimitInSec;
    }

    public void setMtLimitInSec(int mtLimitInSec) {
        this.mtLimitInSec = mtLimitInSec;
    }

    public List<String> getWhileDestTerminalId() {
        return whileDestTerminalId;
    }

    public void setWhileDestTerminalId(List<String> whileDestTerminalId) {
        this.whileDestTerminalId = whileDestTerminalId;
    }

    public List<String> getBlackDestTerminalId() {
        return blackDestTerminalId;
    }

    public void setBlackDestTerminalId(List<String> blackDestTerminalId) {
        this.blackDestTerminalId = blackDestTerminalId;
    }

    public int getDayMtLimit() {
        return dayMtLimit;
    }

    public void setDayMtLimit(int dayMtLimit) {
        this.dayMtLimit = dayMtLimit;
    }
    public String getSrcid() {
		return srcid;
	}
	public void setSrcid(String srcid) {
		this.srcid = srcid;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public int getMaxConnNum() {
		return maxConnNum;
	}
	public void setMaxConnNum(int maxConnNum) {
		this.maxConnNum = maxConnNum;
	}
	
	public String getPass() {
		return pass;
	}
	public void setPass(String pass) {
		this.pass = pass;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
    /**
     * Returns null for a null or empty list; otherwise it returns every entry followed by a comma,
     * so ["a","b"] gives "a,b," with a trailing comma, and a null entry appears as "null,".
     */
    public String getBlackDestTerminalIds() {
        if (blackDestTerminalId == null || blackDestTerminalId.size() == 0) {
            return null;
        }
        String result = "";
        for (String blackDestTerminalIdStr : blackDestTerminalId) {
            result = result + blackDestTerminalIdStr +",";    
        }
        return result;
    }

    /**
     * Joins the other list the same way as getBlackDestTerminalIds: null when the list is null or
     * empty, else for example ["x"] gives "x,".
     */
    public String getWhileDestTerminalIds() {
        if (whileDestTerminalId == null || whileDestTerminalId.size() == 0) {
            return null;
        }
        String result = "";
        for (String whileDestTerminalIdStr : whileDestTerminalId) {
            result = result + whileDestTerminalIdStr +",";    
        }
        return result;
    }

}
