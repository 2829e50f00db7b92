/*
 * Checks KeyWordUtil matching with keywords taken from a string, from keyword.txt and from a
 * custom strategy. It also checks that a failed first load is retried once interrupt() cuts the
 * wait short.
 */
package com.zentezo.nm.component.common.keyword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zentezo.nm.component.common.keyword.Strategy.Impl.LoadCommonCode;
import com.zentezo.nm.component.common.keyword.Strategy.Impl.LoadFromFile;
import com.zentezo.nm.component.common.keyword.Strategy.Impl.db.UpdateTimes;
import com.zentezo.nm.component.common.keyword.Strategy.LoadKeyWordStrategy;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class KeyWordUtilTest {

	@Test
	public void checkWithCommonCodeAndFileInOneJvm() {
		KeyWordUtil common = new KeyWordUtil(new LoadCommonCode("bad,worse,evil"));
		KeyWordUtil other = new KeyWordUtil(new LoadCommonCode("spam"));
		KeyWordUtil file = new KeyWordUtil(new LoadFromFile("keyword.txt"));
		try {
			// 同一JVM中的第二个实例也加载自己的关键字
			assertEquals("spam", other.check("no spam").getKeyword());
			// Each util keeps its own keyword set. other knows only "spam", so "evil" is not found
			// and the index is -1.
			assertEquals(-1, other.check("evil").getIndex());

			// The earliest match in the text wins, not the first listed keyword. "evil" starts at
			// 11 and "worse" comes later, so the result is index 11 with "evil".
			KeyWordUtil.Result result = common.check("a good and evil day, worse");
			assertEquals(11, result.getIndex());
			assertEquals("evil", result.getKeyword());

			assertEquals("banana", file.check("one banana").getKeyword());
			assertEquals(4, file.check("one banana").getIndex());
			// Multi-byte keywords from the file match as well.
			assertEquals("关键字", file.check("含有关键字的短信").getKeyword());

			// No match, including empty text, gives index -1 and a null keyword.
			assertEquals(-1, common.check("nothing here").getIndex());
			assertNull(common.check("nothing here").getKeyword());
			assertEquals(-1, common.check("").getIndex());
			assertNull(common.check("").getKeyword());
		} finally {
			common.release();
			other.release();
			file.release();
		}
	}

	@Test
	public void reloadAfterFailedLoad() throws Exception {
		// An array cell lets the anonymous strategy count its loads. The first call returns null,
		// so the first check finds nothing.
		final int[] loads = { 0 };
		KeyWordUtil keyWordUtil = new KeyWordUtil(new LoadKeyWordStrategy() {
			@Override
			public List<String> loadKeyWords() {
				// 第一次加载失败
				return loads[0]++ == 0 ? null : Arrays.asList("bad", "evil");
			}

			@Override
			public UpdateTimes getUpdateTimes() {
				UpdateTimes updateTimes = new UpdateTimes();
				updateTimes.setUpdateKeyWordTime("2026-01-01 00:00:00");
				return updateTimes;
			}
		});
		try {
			assertEquals(-1, keyWordUtil.check("an evil text").getIndex());
			// 中断休眠，立即重新加载
			keyWordUtil.interrupt();
			// Polls up to 50 times 20 ms, about one second, for the second load before checking
			// again.
			for (int i = 0; i < 50 && loads[0] < 2; i++) {
				Thread.sleep(20);
			}
			assertEquals("evil", keyWordUtil.check("an evil text").getKeyword());
		} finally {
			keyWordUtil.release();
		}
	}
}
