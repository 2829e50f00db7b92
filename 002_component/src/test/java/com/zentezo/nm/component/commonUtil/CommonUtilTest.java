/*
 * Covers several utilities: FlowControl rate limiting in its rejecting and waiting modes,
 * PropertiesEx parsing and equality, SAX extraction of XML paths, log4j configuration from files
 * matched by name, and a console menu read from System.in. The flow tests record each batch passed
 * to invoke in invoked. A batch prints as its comma-joined elements, so the list shows how a call
 * was split.
 */
package com.zentezo.nm.component.commonUtil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zentezo.nm.component.commonUtil.commonMenu.Menu;
import com.zentezo.nm.component.commonUtil.commonMenu.MenuItem;
import com.zentezo.nm.component.commonUtil.commonMenu.base.IfTarget;
import com.zentezo.nm.component.commonUtil.flow.packageFlow.FlowControl;
import com.zentezo.nm.component.commonUtil.flow.packageFlow.Flowable;
import com.zentezo.nm.component.commonUtil.flow.packageFlow.InvokeFlow;
import com.zentezo.nm.component.commonUtil.flow.packageFlow.demo.Fbean;
import com.zentezo.nm.component.commonUtil.log.log4jpatternConfigure.Log4jPatternConfigure;
import com.zentezo.nm.component.commonUtil.properties.PropertiesEx;
import com.zentezo.nm.component.commonUtil.xml.parse.XmlParseUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Test;

public class CommonUtilTest {

	private final List<String> invoked = new ArrayList<String>();
	/**
	 * Records each batch it is handed and reports success.
	 */
	private final InvokeFlow invokeFlow = new InvokeFlow() {
		@Override
		public boolean invoke(Flowable flowable) {
			invoked.add(flowable.toString());
			return true;
		}
	};

	@Test
	public void flowControl() throws Exception {
		// The limit is 4 per second. Three elements fit, but the next 2 exceed the 1 left, so
		// tryForInvoke throws OverSpeedException and nothing from "4,5" is invoked.
		FlowControl flowControl = new FlowControl(4, FlowControl.UNIT.SECOND, invokeFlow);
		flowControl.tryForInvoke(new Fbean("1,2,3"));
		try {
			flowControl.tryForInvoke(new Fbean("4,5"));
			fail("over speed");
		} catch (FlowControl.OverSpeedException e) {
		}
		assertEquals("[1,2,3]", invoked.toString());

		invoked.clear();
		flowControl = new FlowControl(4, FlowControl.UNIT.SECOND, invokeFlow);
		// sleepForInvoke splits instead of refusing: 4 elements use the full quota, then after a
		// wait the remaining 3 go as a second batch.
		flowControl.sleepForInvoke(new Fbean("1,2,3,4,5,6,7"));
		assertEquals("[1,2,3,4, 5,6,7]", invoked.toString());
	}

	@Test
	public void flowControlSleepAfterTry() throws Exception {
		// 被拒绝的尝试不扣额度
		FlowControl flowControl = new FlowControl(3, FlowControl.UNIT.SECOND, invokeFlow);
		// This uses 2 of the 3; the four rejected tries below leave the last 1 in place.
		flowControl.tryForInvoke(new Fbean("a,b"));
		for (int i = 0; i < 4; i++) {
			try {
				flowControl.tryForInvoke(new Fbean("c,d"));
				fail("over speed");
			} catch (FlowControl.OverSpeedException e) {
			}
		}
		invoked.clear();
		flowControl.sleepForInvoke(new Fbean("1,2,3,4,5,6,7"));
		// The remaining 1 goes first, then a full batch of 3 after each wait: "1", then "2,3,4",
		// then "5,6,7".
		assertEquals("[1, 2,3,4, 5,6,7]", invoked.toString());

		// 进入时额度已用完：等待补满
		flowControl = new FlowControl(2, FlowControl.UNIT.SECOND, invokeFlow);
		// This uses both of the 2, so the sleepForInvoke below starts with no quota and waits
		// before sending "1,2".
		flowControl.tryForInvoke(new Fbean("a,b"));
		invoked.clear();
		flowControl.sleepForInvoke(new Fbean("1,2,3"));
		assertEquals("[1,2, 3]", invoked.toString());
	}

	@Test
	public void flowControlTwoCallers() throws Exception {
		final List<String> slowInvoked = Collections.synchronizedList(new ArrayList<String>());
		// Each invoke holds for 200 ms, so the two callers overlap while they share a quota of 2.
		final FlowControl flowControl = new FlowControl(2, FlowControl.UNIT.SECOND, new InvokeFlow() {
			@Override
			public boolean invoke(Flowable flowable) {
				slowInvoked.add(flowable.toString());
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
				return true;
			}
		});
		final List<Throwable> errors = Collections.synchronizedList(new ArrayList<Throwable>());
		Thread[] callers = new Thread[2];
		for (int i = 0; i < callers.length; i++) {
			final String elements = i + "a," + i + "b";
			callers[i] = new Thread() {
				@Override
				public void run() {
					try {
						flowControl.sleepForInvoke(new Fbean(elements));
					} catch (Throwable e) {
						errors.add(e);
					}
				}
			};
			callers[i].start();
		}
		for (Thread caller : callers) {
			// join has a 5 s limit so a stuck caller shows up in the asserts instead of hanging
			// the test.
			caller.join(5000);
		}
		assertEquals("[]", errors.toString());
		// Both callers finish without error, with exactly two invocations for the four elements.
		assertEquals(2, slowInvoked.size());
	}

	@Test
	public void propertiesEx() {
		// A value may contain commas and '=' signs: the JSON array with its commas stays one value
		// under ROOTCA.
		PropertiesEx p = new PropertiesEx("MCCMNC=46000,ROOTCA=[{\"a\":\"1\",\"b\":\"2\"},{\"c\":\"3\"}]");
		assertEquals("46000", p.get("MCCMNC"));
		assertEquals("[{\"a\":\"1\",\"b\":\"2\"},{\"c\":\"3\"}]", p.get("ROOTCA"));
		// toString round-trips. equals is false in either direction when one side has an extra
		// key.
		assertTrue(p.equals(new PropertiesEx(p.toString())));
		assertFalse(p.equals(new PropertiesEx("MCCMNC=46000")));
		assertFalse(new PropertiesEx("MCCMNC=46000").equals(p));
		assertEquals("A=1", new PropertiesEx("A=1").toString());
		// Only the first '=' separates key from value, so the query string stays whole.
		assertEquals("http://h/p?a=1&b=2", new PropertiesEx("URL=http://h/p?a=1&b=2").get("URL"));
	}

	@Test
	public void xmlParseSax() {
		InputStream in = getClass().getClassLoader().getResourceAsStream("parse.xml");
		ArrayList<String[]> paths = new ArrayList<String[]>();
		paths.add(new String[] { "system.user.id", "system.user.name" });
		paths.add(new String[] { "system.area.code" });
		// Returns one result list per path group. Each row is a String array holding one value per
		// path in the group, in order.
		ArrayList[] tables = XmlParseUtil.parseSax(in, paths);
		assertEquals(2, tables[0].size());
		assertArrayEquals(new String[] { "1", "tom" }, (String[]) tables[0].get(0));
		assertArrayEquals(new String[] { "2", "jerry" }, (String[]) tables[0].get(1));
		assertEquals(2, tables[1].size());
		assertArrayEquals(new String[] { "020" }, (String[]) tables[1].get(1));
	}

	@Test
	public void log4jPatternConfigure() {
		// The argument is a regex over file names. The levels checked below come from the files
		// that match it.
		Log4jPatternConfigure.configureLog4j("test-log4j-.*\\.properties");
		assertEquals(Level.WARN, Logger.getRootLogger().getLevel());
		assertEquals(Level.ERROR, Logger.getLogger("merged.test").getLevel());
	}

	@Test
	public void menu() {
		final boolean[] ran = new boolean[1];
		Menu menu = new Menu(null);
		new MenuItem(menu, new IfTarget() {
			@Override
			public void process() {
				ran[0] = true;
			}
		}, "1", "run");
		InputStream in = System.in;
		try {
			// The menu reads its choice from System.in, so System.in is swapped for a fixed line
			// and restored in finally. Choosing 1 runs the item.
			System.setIn(new ByteArrayInputStream("1\n".getBytes()));
			menu.process();
			assertTrue(ran[0]);
			ran[0] = false;
			// Choosing 0 with a CRLF ending runs nothing, so the flag stays false.
			System.setIn(new ByteArrayInputStream("0\r\n".getBytes()));
			menu.process();
			assertFalse(ran[0]);
		} finally {
			System.setIn(in);
		}
	}
}
