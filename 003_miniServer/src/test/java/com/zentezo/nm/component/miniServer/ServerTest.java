/*
 * Drives the server end to end over real sockets. Each test calls start, which writes a properties
 * file for a free port, registers several controlls, a filter and an around hook, and starts the
 * server. The helpers send raw HTTP/1.1 text and split each reply into status line, headers and
 * body. The static calls list records the order in which the filter and around hooks fire, so
 * tests clear it before the requests they check. Every started server is kept in servers and
 * released after each test.
 */
package com.zentezo.nm.component.miniServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zentezo.nm.component.miniServer.annotation.exception.AnnotationException;
import com.zentezo.nm.component.miniServer.annotation.filter.FilterRequest;
import com.zentezo.nm.component.miniServer.annotation.filter.FilterResponse;
import com.zentezo.nm.component.miniServer.annotation.method.ClientIp;
import com.zentezo.nm.component.miniServer.annotation.method.Header;
import com.zentezo.nm.component.miniServer.annotation.method.JSessionId;
import com.zentezo.nm.component.miniServer.annotation.method.Path;
import com.zentezo.nm.component.miniServer.annotation.method.Req;
import com.zentezo.nm.component.miniServer.annotation.method.ServerConfig;
import com.zentezo.nm.component.miniServer.annotation.method.Session;
import com.zentezo.nm.component.miniServer.aop.Around;
import com.zentezo.nm.component.miniServer.config.ConfigException;
import com.zentezo.nm.component.miniServer.handle.ViewModel;
import com.zentezo.nm.component.miniServer.protocol.Request;
import com.zentezo.nm.component.miniServer.protocol.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Test;

public class ServerTest {
	/**
	 * Holds every server started by start in the current test, so release can free each one.
	 */
	private List<Server> servers = new ArrayList<Server>();
	/**
	 * Filter and around callbacks append entries such as "request args/abc" or "before handle"
	 * here. It is synchronized because those callbacks may run on server threads while the test
	 * thread reads the list.
	 */
	private static List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Target type for the json controll; tests fill name and qty from a JSON body, a form body and
	 * a query string.
	 */
	public static class Bean {
		public String name;
		public int qty;
	}

	/**
	 * Wraps a single name entry in a ViewModel for the given template; the same class backs both
	 * the view.html and view.ftl routes.
	 */
	public static class ViewControll implements Controll {
		private String template;

		ViewControll(String template) {
			this.template = template;
		}

		public ViewModel view(@Req(key = "name") String name) {
			return new ViewModel(template, Collections.singletonMap("name", name));
		}
	}

	/**
	 * The request hook matches only paths under args/, and the response hook matches only resp.
	 * The response hook overwrites the location, which the resp check later finds in the headers.
	 */
	public static class TestFilter implements Filter {
		@FilterRequest(pathPattern = "args/.*")
		public void request(Request request) {
			calls.add("request " + request.getPath());
		}

		@FilterResponse(pathPattern = "resp")
		public void response(Request request, Response response) {
			calls.add("response " + request.getPath());
			response.setLocation("/filtered");
		}
	}

	@After
	public void release() {
		for (Server server : servers) {
			server.release();
		}
	}

	/**
	 * Binding port 0 gets a free port, and the socket is closed so the server can bind it. Extra
	 * arguments come in key, value pairs that add or override settings, e.g.
	 * start("sessionExpireSec", "1").
	 */
	private int start(String... keyValues) throws Exception {
		int port;
		ServerSocket socket = new ServerSocket(0);
		port = socket.getLocalPort();
		socket.close();
		Properties properties = new Properties();
		properties.setProperty("serverPort", String.valueOf(port));
		properties.setProperty("absoluteWebappDir", new File(getClass().getResource("/webapp").toURI()).getPath());
		properties.setProperty("forbiddenSourcePattern", "secret/.*");
		properties.setProperty("httpRespHeaderDefineFile", "miniServerHeaders.properties");
		properties.setProperty("annotationValueConfigFile", "miniServerAnnotation.properties");
		for (int i = 0; i < keyValues.length; i += 2) {
			properties.setProperty(keyValues[i], keyValues[i + 1]);
		}
		// The file is named after the port, so each started server reads its own settings. It is
		// written to the classpath root, and the server is given only its name.
		String name = "server" + port + ".properties";
		OutputStream out = new FileOutputStream(new File(new File(getClass().getResource("/").toURI()), name));
		properties.store(out, null);
		out.close();
		Server server = new Server(name);
		servers.add(server);
		// Capture group 1 of this pattern feeds @Path(groupIndex = 1), so args/abc yields "abc".
		// The result is a TreeMap so keys are sorted, matching the fixed JSON order asserted
		// later.
		server.addControll("args/(\\w+)", new Controll() {
			public Object handle(@Req Map<String, String> params, @Req(key = "s") String s, @Req(key = "i") Integer i,
					@Req(key = "d") Double d, @Path(groupIndex = 1) String path, @Header(key = "X-Test") String header,
					@ClientIp String ip, @JSessionId String jsessionid, @ServerConfig(key = "greeting") String greeting) {
				Map<String, Object> result = new TreeMap<String, Object>();
				result.put("params", params.size());
				result.put("s", s);
				// Adding 1 and doubling prove the values were parsed as numbers: i=41 gives 42,
				// and d=1.5 gives 3.0.
				result.put("i", i + 1);
				result.put("d", d * 2);
				result.put("path", path);
				result.put("header", header);
				result.put("ip", ip);
				// Only the id's presence is reported, since its value differs per session.
				result.put("jsessionid", jsessionid != null);
				result.put("greeting", greeting);
				return result;
			}
		});
		server.addControll("json", new Controll() {
			public String handle(@Req Bean bean) {
				return "name=" + bean.name + " qty=" + bean.qty;
			}
		});
		server.addControll("session", new Controll() {
			public String handle(@Session Map<String, Object> session) {
				// The first call finds no count and stores 1. Each later call that carries the
				// same JSESSIONID cookie adds one.
				Integer count = (Integer) session.get("count");
				session.put("count", count == null ? 1 : count + 1);
				return String.valueOf(session.get("count"));
			}
		});
		server.addControll("resp", new Controll() {
			// Returning a Response directly lets the controll set status 201 with the text
			// Created.
			public Response handle() {
				Response response = new Response();
				response.setHttpRespStatus(201);
				response.setHttpRespInfo("Created");
				return response;
			}
		});
		server.addControll("view", new ViewControll("view.html"));
		server.addControll("ftl", new ViewControll("view.ftl"));
		server.addFilter(new TestFilter());
		// Logs the method name before each controll call and the returned object after it. For
		// resp the object is a Response, whose default toString the test trims at the @.
		server.setAround(new Around() {
			public void before(Controll controllObj, Method method, Object[] args) {
				calls.add("before " + method.getName());
			}

			public void after(Controll controllObj, Method method, Object[] args, Object returnBackObj) {
				calls.add("after " + returnBackObj);
			}
		});
		server.start();
		return port;
	}

	/** 发一个请求，返回 [状态行, 头部, 内容] */
	static String[] http(int port, String request) throws Exception {
		Socket socket = new Socket("127.0.0.1", port);
		try {
			socket.getOutputStream().write(request.getBytes("UTF-8"));
			InputStream in = socket.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			// Reads one byte at a time until the blank line that ends the headers, so no body byte
			// is consumed early. A stream that closes first fails the test.
			while (!head.toString("UTF-8").endsWith("\r\n\r\n")) {
				int b = in.read();
				assertTrue("closed without a response", b != -1);
				head.write(b);
			}
			// A limit of 2 keeps the status line apart and leaves all header lines together in the
			// second part.
			String[] lines = head.toString("UTF-8").split("\r\n", 2);
			// The body length comes from Content-Length. Without that header the regex leaves the
			// text unchanged, and parseInt throws.
			int length = Integer.parseInt(lines[1].replaceAll("(?s).*Content-Length: (\\d+).*", "$1"));
			byte[] body = new byte[length];
			for (int i = 0; i < length; i++) {
				// Reads exactly the declared number of bytes and decodes them as UTF-8, so
				// multibyte characters survive.
				body[i] = (byte) in.read();
			}
			return new String[] { lines[0], lines[1], new String(body, "UTF-8") };
		} finally {
			socket.close();
		}
	}

	static String[] get(int port, String path, String... headers) throws Exception {
		// Extra arguments are raw header lines. The final empty line ends the header block.
		StringBuilder request = new StringBuilder("GET /" + path + " HTTP/1.1\r\nHost: localhost\r\n");
		for (String header : headers) {
			request.append(header).append("\r\n");
		}
		return http(port, request.append("\r\n").toString());
	}

	static String[] post(int port, String path, String contentType, String body) throws Exception {
		// Content-Length counts UTF-8 bytes, not chars, so non-ASCII bodies get the right length.
		return http(port, "POST /" + path + " HTTP/1.1\r\nContent-Type: " + contentType + "\r\nContent-Length: "
				+ body.getBytes("UTF-8").length + "\r\n\r\n" + body);
	}

	@Test
	public void controllArgumentsAndResults() throws Exception {
		int port = start();
		calls.clear();
		// The header value is sent with surrounding spaces, and the expected "value" shows it
		// arrives trimmed. The three query parameters give params 3.
		String[] r = get(port, "args/abc?s=str&i=41&d=1.5", "X-Test:  value ");
		assertEquals("HTTP/1.1 200 OK", r[0]);
		assertTrue(r[1].contains("Content-Type: application/json"));
		assertTrue(r[1].contains("X-Powered-By: miniServer"));
		assertEquals("{\"d\":3.0,\"greeting\":\"hi\",\"header\":\"value\",\"i\":42,\"ip\":\"127.0.0.1\",\"jsessionid\":true,"
				+ "\"params\":3,\"path\":\"abc\",\"s\":\"str\"}", r[2]);
		// The request filter fires before the around hook. Only two entries are compared exactly,
		// because the after entry contains the map's text.
		assertEquals("[request args/abc, before handle]", calls.subList(0, 2).toString());
		assertTrue(calls.get(2).startsWith("after {"));

		// 头部名不分大小写，值可含冒号或为空
		r = get(port, "args/abc?s=str&i=41&d=1.5", "x-test: a:b", "X-Empty:");
		assertTrue(r[2], r[2].contains("\"header\":\"a:b\""));

		// %E4%BD%A0 is percent-encoded UTF-8 and decodes to 你.
		r = post(port, "args/x", "application/x-www-form-urlencoded", "s=%E4%BD%A0&i=1&d=2");
		assertTrue(r[2], r[2].contains("\"s\":\"你\""));

		// The same Bean is bound from a JSON body, a form body and a query string.
		assertEquals("name=tom qty=2", post(port, "json", "application/json", "{\"name\":\"tom\",\"qty\":2}")[2]);
		assertEquals("name=pen qty=3", post(port, "json", "application/x-www-form-urlencoded", "name=pen&qty=3")[2]);
		assertEquals("name=cup qty=4", get(port, "json?name=cup&qty=4")[2]);
		// Malformed JSON gives a 400 whose body is "json format error".
		r = post(port, "json", "application/json", "{name:");
		assertEquals("HTTP/1.1 400 Bad Request", r[0]);
		assertEquals("json format error", r[2]);

		calls.clear();
		r = get(port, "resp");
		assertEquals("HTTP/1.1 201 Created", r[0]);
		assertTrue(r[1].contains("location: /filtered"));
		// resp is not under args/, so no request filter entry appears; only the around entries are
		// listed in order.
		assertEquals("[before handle, after " + "com.zentezo.nm.component.miniServer.protocol.Response", calls.toString().replaceAll("@.*", ""));
		assertTrue(calls.contains("response resp"));
	}

	@Test
	public void viewsSessionsAndFiles() throws Exception {
		int port = start();
		assertEquals("<p>Hello native</p>\n", get(port, "view?name=native")[2]);
		String[] r = get(port, "session");
		assertEquals("1", r[2]);
		// Pulls the session id out of the Set-Cookie header; the regex expects a semicolon after
		// the value.
		String jsessionid = r[1].replaceAll("(?s).*JSESSIONID=(\\w+);.*", "$1");
		assertEquals("2", get(port, "session", "Cookie: JSESSIONID=" + jsessionid)[2]);
		// Without the cookie a new session starts, so the count is back to 1.
		assertEquals("1", get(port, "session")[2]);
		// A second server with one-second sessions: after the 2.5 second sleep, the same id starts
		// again at 1.
		int shortPort = start("sessionExpireSec", "1");
		jsessionid = get(shortPort, "session")[1].replaceAll("(?s).*JSESSIONID=(\\w+);.*", "$1");
		assertEquals("2", get(shortPort, "session", "Cookie: JSESSIONID=" + jsessionid)[2]);
		Thread.sleep(2500);
		assertEquals("1", get(shortPort, "session", "Cookie: JSESSIONID=" + jsessionid)[2]);

		r = get(port, "hello.html");
		assertTrue(r[1].contains("Content-Type: text/html"));
		assertTrue(r[1], r[1].matches("(?s).*Cache-Control: max-age=(3600|3599)\r\n.*"));
		assertEquals("<html><body>static hello</body></html>\n", r[2]);

		assertEquals("HTTP/1.1 404 Not Found", get(port, "nothing.html")[0]);
		// secret/a.txt matches the configured forbiddenSourcePattern secret/.*. The 403 reply
		// still carries the extra header.
		r = get(port, "secret/a.txt");
		assertEquals("HTTP/1.1 403 Forbidden", r[0]);
		assertTrue(r[1].contains("X-Powered-By: miniServer"));

		// Switching renderFactoryClassName to the FreeMarker factory renders view.ftl for the ftl
		// route.
		int ftlPort = start("renderFactoryClassName", "com.zentezo.nm.component.miniServer.render.freeMaker.FreeMakerRenderFactory");
		assertEquals("<p>Hello ftl!</p>\n", get(ftlPort, "ftl?name=ftl")[2]);
		int closedPort = start("allowIpsPattern", "10\\..*");
		assertEquals("HTTP/1.1 403 Forbidden", get(closedPort, "hello.html")[0]);
	}

	@Test
	public void badControllsAndFilters() throws Exception {
		// This server is never started; only the checks made while registering are exercised.
		Server server = new Server("none.properties");
		try {
			// A filter with two @FilterRequest methods makes addFilter throw AnnotationException.
			server.addFilter(new Filter() {
				@FilterRequest(pathPattern = ".*")
				public void one(Request request) {
				}

				@FilterRequest(pathPattern = ".*")
				public void two(Request request) {
				}
			});
			fail("two @FilterRequest");
		} catch (AnnotationException e) {
		}
		try {
			// A controll with zero public methods, and below one with two, both make addControll
			// throw ConfigException.
			server.addControll(".*", new Controll() {
			});
			fail("no public method");
		} catch (ConfigException e) {
		}
		try {
			server.addControll(".*", new Controll() {
				public void one() {
				}

				public void two() {
				}
			});
			fail("two public methods");
		} catch (ConfigException e) {
		}
	}
}
