/*
 * Keeps an in-memory character trie of keywords and reports the first keyword found in a string. A
 * strategy supplies the keywords and a change stamp. The constructor loads once, then this thread
 * checks the stamp every REFRESH_SEC seconds and rebuilds only when it differs. Rebuilds swap root
 * under the write lock while check scans under the read lock, so a search never sees a half-built
 * trie.
 */
package com.zentezo.nm.component.common.keyword;

import com.zentezo.nm.component.common.keyword.Strategy.Impl.db.UpdateTimes;
import com.zentezo.nm.component.common.keyword.Strategy.LoadKeyWordStrategy;
import com.zentezo.nm.component.commonUtil.log.ReleaseLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * 海量关键字搜索
 */
public class KeyWordUtil extends Thread {
	private static Logger logger = Logger.getLogger(KeyWordUtil.class);
	private static Logger releaselogger = Logger.getLogger(ReleaseLogger.class);
	private static final int REFRESH_SEC = 60;// 更新时间间隔s
	/**
	 * 关键字最后更新时间
	 */
	private String updateKeyWordTime;
	/**
	 * Checked after each sleep; release sets it and interrupts the sleep so the loop ends without
	 * waiting out the interval.
	 */
	private boolean stop = false;// 是否停止
	private LoadKeyWordStrategy loadKeyWordStrategy;

	public KeyWordUtil(LoadKeyWordStrategy loadKeyWordStrategy) {
		this(loadKeyWordStrategy, true);
	}

	public KeyWordUtil(LoadKeyWordStrategy loadKeyWordStrategy,
			boolean availability) {
		this.loadKeyWordStrategy = loadKeyWordStrategy;
		// With availability false nothing is loaded and the thread never starts, so check finds no
		// match.
		if (availability)
			init();
	}

	private void init() {
		doRun();
		this.start();
	}

	@Override
	public void run() {
		while (true) {
			try {
				Thread.sleep(1000 * REFRESH_SEC);
			} catch (InterruptedException e) {
			}
			if (stop)
				break;// 停止
			doRun();
		}
	}

	private void doRun() {
		UpdateTimes updateTimes = loadKeyWordStrategy.getUpdateTimes();
		if (updateTimes == null)
			return;
		// A null stored stamp forces a load, which covers the first run and a failed earlier
		// rebuild.
		if ((updateKeyWordTime == null || !updateTimes.getUpdateKeyWordTime()
				.equals(updateKeyWordTime))) {
			updateKeyWordTime = updateTimes.getUpdateKeyWordTime();
			logger.debug("reLoadKeyWords...");
			ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();
			Map<Character, Object> oldRoot = root;
			try {
				writeLock.lock();
				root = new HashMap<Character, Object>();
				for (String keyword : loadKeyWordStrategy.loadKeyWords()) {
					parseWord(keyword);
				}
			} catch (Exception e) {
				// 保留原关键字，下次重新加载
				root = oldRoot;
				// Clearing the stamp makes the next cycle retry even if the source stamp stays the
				// same.
				updateKeyWordTime = null;
				logger.error("[更新关键字失败]" + root.size(), e);
				e.printStackTrace();
			} finally {
				writeLock.unlock();
			}
			logger.debug("reLoadKeyWords Done , size = " + root.size());
		}
	}

	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	/**
	 * Each value is either a child map for the next character or a plain Object marking the end of
	 * a keyword; a null value is only a placeholder until the next character's child map replaces
	 * it.
	 */
	private Map<Character, Object> root = new HashMap<Character, Object>();// 根节点，非关键字

	private void parseWord(String word) {
		if (word == null || word.length() == 0)
			return;
		parseWord(getCharArray(word));
	}

	/**
	 * parseChar returns null at the last character, or when an existing keyword already ends on
	 * this path, which stops the walk.
	 */
	private void parseWord(Character[] word) {
		if (word == null || word.length == 0)
			return;
		Character parentChar = null;
		Map<Character, Object> parentNode = null;
		for (int i = 0; i < word.length; i++) {
			parentNode = parseChar(parentChar, parentNode, word[i],
					i == word.length - 1);
			parentChar = word[i];
			if (parentNode == null)
				break;
		}
	}

	/**
	 * Finds the node under prevChar (root for the first character) and records curChar there.
	 * Example: adding "ab" to an empty trie puts 'a'->null in root, then the next call finds that
	 * null, builds {b=marker} and stores it under 'a'.
	 */
	private Map<Character, Object> parseChar(Character prevChar,
			Map<Character, Object> prevNode, Character curChar,
			boolean isEndChar) {
		Map<Character, Object> curNode = root;// 前一个节点
		if (prevChar != null) {
			Object current = prevNode.get(prevChar);
			if (current == null) {
				curNode = null;
			} else if (current instanceof Map) {
				@SuppressWarnings("unchecked")
				Map<Character, Object> currentMap = (Map<Character, Object>) current;
				curNode = currentMap;
			} else {// 关键字
				return null;
			}
		}
		if (curNode == null) {// 不存在
			curNode = new HashMap<Character, Object>();
			if (isEndChar) {// 为结束的分词，设为关键字
				curNode.put(curChar, new Object());
			} else {// 不为关键字
				curNode.put(curChar, null);
			}
			prevNode.put(prevChar, curNode);
		} else {// 存在
			Object nextNode = curNode.get(curChar);
			if (nextNode != null && !(nextNode instanceof Map)) {// 关键字
				return null;
			} else {
				if (nextNode == null) {
					if (isEndChar) {
						curNode.put(curChar, new Object());
					} else {
						curNode.put(curChar, null);
					}
				} else {
					// A shorter keyword ending here replaces the existing branch, so longer
					// keywords sharing this prefix are dropped.
					if (isEndChar) {
						curNode.put(curChar, new Object());
					}
				}
			}
		}
		return isEndChar ? null : curNode;
	}

	private Character[] getCharArray(String s) {
		if (s == null) {
			return null;
		}
		if (s.length() == 0) {
			return new Character[] {};
		}
		Character[] result = new Character[s.length()];
		for (int i = 0; i < s.length(); i++) {
			result[i] = s.charAt(i);
		}
		return result;
	}

	/**
	 * 
	 * @param pos
	 *            匹配的位置
	 */
	private String match(Map<Character, Object> node, Character[] chars,
			int pos) {
		// Returns the keyword starting at pos by following the trie recursively, or null when
		// input ends or a character is missing before a keyword end. Example: with keyword "ab",
		// matching "xab" at 1 gives "a" + "b".
		if (pos == chars.length) {// 到了结尾
			return null;
		}
		Object findResult = node.get(chars[pos]);
		if (findResult == null) {
			return null;
		}
		if (findResult instanceof Map) {
			@SuppressWarnings("unchecked")
			String keyword = match((Map<Character, Object>) findResult, chars,
					pos + 1);
			return keyword == null ? null : chars[pos].toString() + keyword;
		} else {
			return chars[pos].toString();
		}
	}

	public Result check(String s) {
		if (StringUtils.isEmpty(s))
			return new Result(-1, null);
		int index = -1;
		String keyword = null;
		Character[] chars = getCharArray(s);
		ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
		try {
			readLock.lock();
			// Tries each start position in order and stops at the first hit, so the result is the
			// leftmost match; index -1 with a null keyword means none.
			for (int i = 0; i < chars.length; i++) {
				keyword = match(root, chars, i);
				if (keyword != null) {
					index = i;
					break;
				}
			}
		} finally {
			if (readLock != null){
				readLock.unlock();
			}	
		}
		return index == -1 ? new Result(-1, null) : new Result(index, keyword);
	}

	public void release() {
		stop = true;
		this.interrupt();
		releaselogger.debug("release KeyWordUtil SUCESS");
	}

	public static class Result {
		private int index;
		private String keyword;

		private Result(int index, String keyword) {
			this.index = index;
			this.keyword = keyword;
		}

		public int getIndex() {
			return index;
		}

		public String getKeyword() {
			return keyword;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("Result [index=").append(index).append(", keyword=")
					.append(keyword).append("]");
			return builder.toString();
		}
	}
}
