/*
 * Classifies phone numbers by carrier and answers blacklist and segment lookups, using data loaded
 * through a LoadStrategy. The constructor loads everything once on the caller's thread, then this
 * thread wakes every 60 seconds and reloads each dataset whose marker from getUpdateTimes differs
 * from the one last applied. Each reload builds a new store locally and swaps the reference under
 * the MobileUtil.class lock, so readers get the old or the new store, never one being filled.
 * release sets the stop flag and interrupts the sleep to end the loop.
 */
package com.zentezo.nm.component.common.mobile;

import com.zentezo.nm.component.common.mobile.Strategy.Impl.db.black.Black;
import com.zentezo.nm.component.common.mobile.Strategy.Impl.db.black.TerminalStore;
import com.zentezo.nm.component.common.mobile.Strategy.Impl.db.legalPerfix.LegalPerfix;
import com.zentezo.nm.component.common.mobile.Strategy.Impl.db.segment.SegMent;
import com.zentezo.nm.component.common.mobile.Strategy.Impl.db.segment.SegMentsStore;
import com.zentezo.nm.component.common.mobile.Strategy.Impl.db.switchs.Swithchs;
import com.zentezo.nm.component.common.mobile.Strategy.Impl.db.update.UpdateTimes;
import com.zentezo.nm.component.common.mobile.Strategy.LoadStrategy;
import com.zentezo.nm.component.commonUtil.log.ReleaseLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class MobileUtil extends Thread {
	private static Logger logger = Logger.getLogger(MobileUtil.class);
	private static Logger releaselogger = Logger.getLogger(ReleaseLogger.class);
	private static final int LEN_LEGAL_MOBILEPHONE = 11;//手机号的合法长度
	private static final int REFRESH_SEC = 60;//秒
	//段存储
	private SegMentsStore segMentsStore = new SegMentsStore();
	/**
	 * Marker of the last applied load for each dataset; null until the first successful load,
	 * which forces doRun to load that dataset.
	 */
	private String updateSegMentTime;
	//黑名单存储
	private TerminalStore blackTerminalStore = new TerminalStore();
	private String updateBlackTime;
	//号码转换存储
	private TerminalStore switchTerminalStore;
	private String updateSwitchTime;
	//手机号规则存储
	private LegalPerfix legalPerfix = new LegalPerfix();
	private String updateLegalPerfixTime;

	private LoadStrategy loadStrategy;

	/**
	 * Set by release and read by run only after each sleep.
	 */
	private boolean stop = false;

	private SegMentsStore getSegMentsStore() {
		// The lock is the class object, so it is shared by every MobileUtil instance, not just
		// this one.
		synchronized (MobileUtil.class) {
			return this.segMentsStore;
		}
	}

	private void setSegMentsStore(SegMentsStore segMentsStore) {
		synchronized (MobileUtil.class) {
			this.segMentsStore = segMentsStore;
		}
	}

	private TerminalStore getBlackTerminalStore() {
		synchronized (MobileUtil.class) {
			return this.blackTerminalStore;
		}
	}

	private void setBlackTerminalStore(TerminalStore blackTerminalStore) {
		synchronized (MobileUtil.class) {
			this.blackTerminalStore = blackTerminalStore;
		}
	}

	private TerminalStore getSwitchTerminalStore() {
		synchronized (MobileUtil.class) {
			return this.switchTerminalStore;
		}
	}

	private void setSwitchTerminalStore(TerminalStore switchTerminalStore) {
		synchronized (MobileUtil.class) {
			this.switchTerminalStore = switchTerminalStore;
		}
	}

	/**
	 * 获取手机号规则存储
	 * 
	 * @return 手机号规则存储
	 */
	private LegalPerfix getLegalPerfix() {
		synchronized (MobileUtil.class) {
			return this.legalPerfix;
		}
	}

	/**
	 * 设置手机号规则存储
	 * 
	 * @param legalPerfix
	 */
	private void setLegalPerfix(LegalPerfix legalPerfix) {
		synchronized (MobileUtil.class) {
			this.legalPerfix = legalPerfix;
		}
	}

	/**
	 * 判断是否是中国移动的手机号
	 */
	private boolean isCMCCMobile(String mobilePhone) {
		// True if the trimmed number starts with any non-null CMCC prefix; a blank number or a
		// null prefix array gives false. isCTCCMobile and isCUCCMobile repeat this logic with
		// their own lists.
		boolean result = false;

		if (mobilePhone == null || "".equals(mobilePhone.trim())) {
			return false;
		}

		String[] legalPerfix_cmcc_mobile = getLegalPerfix().getPerfix_legal_cmcc_mobile();

		if (legalPerfix_cmcc_mobile == null) {
			return false;
		}

		for (int i = 0; i < legalPerfix_cmcc_mobile.length; i++) {
			if (legalPerfix_cmcc_mobile[i] == null) {
				continue;
			}

			if (mobilePhone.trim().startsWith(legalPerfix_cmcc_mobile[i])) {

				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * 判断是否是中国电信的手机号
	 */
	private boolean isCTCCMobile(String mobilePhone) {
		boolean result = false;

		if (mobilePhone == null || "".equals(mobilePhone.trim())) {
			return false;
		}

		String[] legalPerfix_ctcc_mobile = getLegalPerfix().getPerfix_legal_ctcc_mobile();

		if (legalPerfix_ctcc_mobile == null) {
			return false;
		}

		for (int i = 0; i < legalPerfix_ctcc_mobile.length; i++) {
			if (legalPerfix_ctcc_mobile[i] == null) {
				continue;
			}

			if (mobilePhone.trim().startsWith(legalPerfix_ctcc_mobile[i])) {
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * 判断是否是中国联通的手机号 
	 */
	private boolean isCUCCMobile(String mobilePhone) {
		boolean result = false;

		if (mobilePhone == null || "".equals(mobilePhone.trim())) {
			return false;
		}

		String[] legalPerfix_cucc_mobile = getLegalPerfix().getPerfix_legal_cucc_mobile();

		if (legalPerfix_cucc_mobile == null) {
			return false;
		}

		for (int i = 0; i < legalPerfix_cucc_mobile.length; i++) {
			if (legalPerfix_cucc_mobile[i] == null) {
				continue;
			}


			if (mobilePhone.trim().startsWith(legalPerfix_cucc_mobile[i])) {
				result = true;
				break;
			}
		}
		return result;

	}

	private void doRun() {
		// A null result skips the whole refresh, and every current store stays as it is.
		UpdateTimes updateTimes = loadStrategy.getUpdateTimes();
		if (updateTimes == null)
			return;

		//DB中手机号相关触发
		if (this.updateLegalPerfixTime == null
				|| (!updateTimes.getUpdateLegalPerfixTime().equals(updateLegalPerfixTime))) {
			logger.debug("reLoadLegalPerfix...");
			LegalPerfix tmpLegalPerfix = loadStrategy.loadLegalPerfix();
			// The marker is recorded only when the load returns non-null, so a failed load is
			// retried on the next cycle.
			if (tmpLegalPerfix != null) {
				this.updateLegalPerfixTime = updateTimes.getUpdateLegalPerfixTime();
				this.setLegalPerfix(tmpLegalPerfix);
			}
			logger.debug("reLoadLegalPerfix Done ,  " + tmpLegalPerfix);
		}

		if (this.updateSegMentTime == null
				|| (!updateTimes.getUpdateSegmentTime().equals(updateSegMentTime))) {
			logger.debug("reLoadSegMents...");
			List<SegMent> segMents = loadStrategy.loadSegMents();
			if (segMents != null) {
				this.updateSegMentTime = updateTimes.getUpdateSegmentTime();
				// A fresh store is filled off to the side and published with one set call, so a
				// lookup never sees it half built.
				SegMentsStore tmpStore = new SegMentsStore();
				Iterator<SegMent> iterator = segMents.iterator();
				while (iterator.hasNext()) {
					SegMent segMent = iterator.next();
					tmpStore.add(segMent);
				}
				this.setSegMentsStore(tmpStore);
			}
			logger.debug("reLoadSegMents Done , size = " + (getSegMentsStore() == null ? 0 : getSegMentsStore().size()));
		}

		if (this.updateBlackTime == null
				|| (!updateTimes.getUpdateBlackTime().equals(updateBlackTime))) {
			logger.debug("reLoadBlacks...");
			List<Black> blacks = loadStrategy.loadBlacks();
			if (blacks != null) {
				this.updateBlackTime = updateTimes.getUpdateBlackTime();
				TerminalStore tmpStore = new TerminalStore();
				Iterator<Black> iterator = blacks.iterator();
				while (iterator.hasNext()) {
					Black black = iterator.next();
					// Entries are keyed by each record's terminal value.
					tmpStore.add(black.getTerminal(), black);
				}
				this.setBlackTerminalStore(tmpStore);
			}
			logger.debug("reLoadBlacks Done , size = " + (getBlackTerminalStore() == null ? 0 : getBlackTerminalStore().size()));
		}

		if (this.updateSwitchTime == null
				|| (!updateTimes.getUpdateSwitchTime().equals(updateSwitchTime))) {
			logger.debug("reLoadSwitchs...");
			List<Swithchs> swithchs = loadStrategy.loadSwithchs();
			if (swithchs != null) {
				this.updateSwitchTime = updateTimes.getUpdateSwitchTime();
				TerminalStore tmpStore = new TerminalStore();
				Iterator<Swithchs> iterator = swithchs.iterator();
				while (iterator.hasNext()) {
					Swithchs swithch = iterator.next();
					tmpStore.add(swithch.getTerminal(), swithch);
				}
				this.setSwitchTerminalStore(tmpStore);
			}
			logger.debug("reLoadSwitchs Done , size = " + (getSwitchTerminalStore() == null ? 0 : getSwitchTerminalStore().size()));
		}
	}

	public MobileUtil(LoadStrategy loadStrategy) {
		// Loads and starts the refresh thread at once.
		this(loadStrategy,true);
	}
	/**
	 * With availability false nothing is loaded and the thread is not started: the switch store
	 * stays null and the others keep their initial values.
	 */
	public MobileUtil(LoadStrategy loadStrategy, boolean availability) {
		this.loadStrategy = loadStrategy;
		if(availability) {
			init();
		}
	}

	private void init() {
		// The first load runs before start, so data is in place when the constructor returns, and
		// an exception from it propagates out of the constructor.
		doRun();
		this.start();
	}

	@Override
	public void run() {
		while (true) {
			try {
				// The loop sleeps first because init has already loaded. An interrupt only cuts
				// the sleep short, and an exception thrown by doRun ends the thread, with no
				// further refreshes.
				Thread.sleep(REFRESH_SEC * 1000);
			} catch (InterruptedException e) {
				//no deal
			}
			// If release interrupts during doRun, the pending interrupt makes the next sleep
			// return at once and the loop exits here.
			if (this.stop) {
				break;
			}
			doRun();
		}
	}

	public void release() {
		// The flag is set before interrupting so that the woken loop sees it.
		this.stop = true;
		interrupt();
		releaselogger.debug("release MobileUtil SUCESS");
	}

	public SegMent getSegMent(String segment) {
		return getSegMentsStore().get(segment);
	}
	
	public boolean isBlackDesc(String mobile,String desc){
		// True only if the number, as given without trimming or prefix stripping, is stored as a
		// Black whose desc equals desc.
		if(getBlackTerminalStore().getObj(mobile)==null) return false;
		if(!(getBlackTerminalStore().getObj(mobile) instanceof Black)) return false;
		return ((Black)getBlackTerminalStore().getObj(mobile)).getDesc().equals(desc);
	}
	/**
	 * The switch table's type values 0, 1 and 2 map to these constants in that order.
	 */
	public enum Type{
		CMCC,CTCC,CUCC
	}
	public Map<Type,List<String>> getTypeMap(String mobiles){
		// Groups comma-separated numbers by carrier, keeping input order within each group and
		// storing numbers as given. If any element has no carrier the whole result is null, not
		// partial; an empty element in the middle does this, while trailing commas add nothing
		// because split drops trailing empty strings.
		Map<Type,List<String>> result=new HashMap<Type,List<String>>();
		for(String mobile:mobiles.split(",")){
			Type type=getType(mobile);
			if(type==null){
				return null;
			}
			if(result.get(type)==null){
				result.put(type, new ArrayList<String>());
			}
			result.get(type).add(mobile);
		}
		return result;
	}
	public Type getType(String mobile) {
		// Illegal numbers get null before any carrier check.
		if(!this.isLegalMobile(mobile)) {
			return null;
		}
		// Removes a leading 86 or +86 only at the start, so "+86" followed by 11 digits becomes
		// the 11 digits used for lookup.
		mobile = mobile.trim().replaceFirst("^\\+?86", "");
		// The switch table overrides the prefix rules: a listed number takes its stored type, and
		// a type other than 0, 1 or 2 falls through to the prefix checks.
		if(getSwitchTerminalStore()!=null){
			Object obj = getSwitchTerminalStore().getObj(mobile);
			if(obj != null && obj instanceof Swithchs) { 
				if(((Swithchs)obj).getType() == 0){
					return Type.CMCC;
				}else if(((Swithchs)obj).getType() == 1){
					return Type.CTCC;
				}else if(((Swithchs)obj).getType() == 2){
					return Type.CUCC;
				}
			}
		}

		// The prefix checks run in a fixed order, so if lists overlap, CMCC wins, then CTCC.
		if(this.isCMCCMobile(mobile)) {
			return Type.CMCC;
		}
		if(this.isCTCCMobile(mobile)) {
			return Type.CTCC;
		}
		if(this.isCUCCMobile(mobile)) {
			return Type.CUCC;
		}
		return null;
	}
	
	/**
	 * 判断mobile是合法手机号
	 * 合法的标准：11位，不含非数字
	 * 满足合法的前缀
	 * @param mobile
	 * @return
	 */
	public boolean isLegalMobile(String mobile){
		// Legal means that, after a leading 86 or +86 is dropped, the rest is all digits, starts
		// with a prefix from the general legal list, and is exactly 11 characters long.
		boolean result = true;
		
		if (mobile == null || "".equals(mobile.trim())) {
			return false;
		}
		
		// A null prefix list makes every number illegal.
		String[] legalPerfix_mobile = getLegalPerfix().getPerfix_legal_mobile();

		if (legalPerfix_mobile == null) {
			return false;
		}
		
		//号码处理
		if (mobile.trim().startsWith("86")) {
			mobile = mobile.trim().substring(2);
		}else if(mobile.trim().startsWith("+86")){
			mobile = mobile.trim().substring(3);
		}else{
			mobile = mobile.trim();
		}
		
		// isNumeric is false for an empty string, so input of just "86" is rejected here, as are
		// spaces, signs or dashes left after the prefix.
		if(!StringUtils.isNumeric(mobile)){
			return false;
		}
		
		boolean prefixLegal = false; 
		for(int i=0;i<legalPerfix_mobile.length;i++){
			if(legalPerfix_mobile[i]==null){
				continue;
			}
			
			if(mobile.trim().startsWith(legalPerfix_mobile[i])){
				prefixLegal = true;
				break;
			}
		}
		
		// The prefix and the length must both hold; either alone is not enough.
		if(prefixLegal && mobile.trim().length() == LEN_LEGAL_MOBILEPHONE){
			result = true;
		}else{
			result = false;
		}
		return result;
	}
}
