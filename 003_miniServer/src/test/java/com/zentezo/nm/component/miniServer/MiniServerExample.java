/*
 * Starts a server configured from miniServerExample.properties. It registers a controll named
 * hello that answers "hello " plus the name request parameter, and a filter whose pattern .*
 * matches any path, which prints each request's path and parameters.
 */
package com.zentezo.nm.component.miniServer;

import com.zentezo.nm.component.miniServer.annotation.filter.FilterRequest;
import com.zentezo.nm.component.miniServer.annotation.method.Req;
import com.zentezo.nm.component.miniServer.protocol.Request;

/**
 * 例子：在8080端口启动一个Server，一个Controll和一个Filter
 * curl 'http://localhost:8080/hello?name=world'
 */
public class MiniServerExample {

	public static void main(String[] args) throws Exception {
		Server server = new Server("miniServerExample.properties");
		server.addControll("hello", new Controll() {
			public String hello(@Req(key = "name") String name) {
				return "hello " + name;
			}
		});
		server.addFilter(new Filter() {
			@FilterRequest(pathPattern = ".*")
			public void log(Request request) {
				System.out.println("request /" + request.getPath() + " " + request.getParams());
			}
		});
		server.start();
	}
}
