/*
 * Handles HTTP/1.1 request and response traffic over one accepted socket. initSocket must run
 * first: it rejects a dead socket, sets socket options and opens the data streams that getReqest
 * and setResponse use. getReqest reads the header block up to the blank line, parses the request
 * line and headers into a Request, reads a non-GET body of Content-Length bytes, attaches the
 * session and logs the request. setResponse saves the session, writes the status line, headers and
 * body, then logs. close releases the streams and the socket.
 */
package com.zentezo.nm.component.miniServer.protocol;

import com.zentezo.nm.component.miniServer.Server;
import com.zentezo.nm.component.miniServer.protocol.exception.SocketUnavailableException;
import com.zentezo.nm.component.commonUtil.constants.ConstantConfig;
import com.zentezo.nm.component.commonUtil.log.dynamicLogger.DynamicLogger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;

public class Http11Process {
	private static final String logName = "Access";
	/**
	 * Each logging call below passes the server port as its first argument.
	 */
	private static final DynamicLogger logger = new DynamicLogger(logName,"#PORT#");
	// 请求头、请求体的最大字节数
	private static final int MAX_HEAD_LENGTH = 64 * 1024;
	/**
	 * getReqest checks Content-Length against this limit; a negative value or a value above about
	 * 10 MB makes it throw IOException.
	 */
	private static final int MAX_CONTENT_LENGTH = 10 * 1024 * 1024;
	/**
	 * Thread-local value that stays an empty string until initSocket stores the peer address for
	 * the current thread.
	 */
	public static ThreadLocal<String> clientIp = new ThreadLocal<String>(){
		protected String initialValue() {
			return "";
		}
	};
	private Server server;
	private Socket socket;
	private DataInputStream dataIn;
	private DataOutputStream dataOut;
	
	public Http11Process(Server server,Socket socket){
		this.server = server;
		this.socket = socket;
	}
	
	public void initSocket() throws IOException,SocketUnavailableException{
		if(socket.isClosed()||!socket.isConnected()||socket.isInputShutdown()||socket.isOutputShutdown()){
			throw new SocketUnavailableException();
		}
		// Close lingers up to 10 seconds so pending output can go out, and TCP_NODELAY sends small
		// writes at once.
		socket.setSoLinger(true, 10);
		socket.setTcpNoDelay(true);
		// Per the Socket API, 0x04 requests reliability and 0x10 requests low delay.
		socket.setTrafficClass(0X04|0x10);
		// A blocking read waits at most 5 seconds before throwing SocketTimeoutException, which
		// also covers reading the header and body.
		socket.setSoTimeout(5000);
		this.dataIn = new DataInputStream(socket.getInputStream());
		this.dataOut = new DataOutputStream(socket.getOutputStream());
		clientIp.set(socket.getInetAddress().getHostAddress());
	}

	public void close(){
		// This runs before any null checks, so it also runs when initSocket failed and the streams
		// were never opened.
		server.statusInfo.close();
		try {
			if(dataOut!=null){
				dataOut.close();
			}
			if(dataIn!=null){
				dataIn.close();
			}
			if(socket!=null){
				socket.close();
			}
			dataOut = null;
			dataIn = null;
			socket = null;
		} 
		catch (IOException e) {
			e.printStackTrace(System.out);
		}
		// The socket is cleared even after a failed close, so a second close skips it; dataIn and
		// dataOut stay set in that case.
		socket = null;
	}
	
	/**
	 * Example: "GET /a/b.html?x=1 HTTP/1.1" gives path "a/b.html", with the leading slash dropped,
	 * and params "x=1". Method names are matched case-sensitively, but Content-Length is matched
	 * in any case.
	 */
	public Request getReqest() throws IOException{
		Request request = new Request(server.config.getClientEncode());
		String requestContent = getRequestContentFromInputStream(dataIn);
		String[] params = requestContent.split("\r\n");
		for (String param : params) {
			if (param.startsWith("GET")) {
				if (param.indexOf("?") != -1) {
					request.setPath(param.substring("GET /".length(),param.indexOf("?")));
					request.setParams(param.substring(param.indexOf("?") + 1,param.indexOf(" HTTP/")));
				} 
				else {
					request.setPath(param.substring("GET /".length(),param.indexOf(" HTTP/")));
				}
				request.setGet(true);
			} 
			else if (param.startsWith("POST")) {
				if (param.indexOf("?") != -1) {
					request.setPath(param.substring("POST /".length(),param.indexOf("?")));
					request.setParams(param.substring(param.indexOf("?") + 1,param.indexOf(" HTTP/")));
				} 
				else {
					request.setPath(param.substring("POST /".length(),param.indexOf(" HTTP/")));
				}
				request.setGet(false);
			} 
			else if (param.regionMatches(true, 0, "Content-Length:", 0, "Content-Length:".length())) {
				// If the value is not a number, Integer.parseInt throws NumberFormatException.
				request.setContentLength(Integer.parseInt(param.substring("Content-Length:".length()).trim()));
				if (request.getContentLength() < 0 || request.getContentLength() > MAX_CONTENT_LENGTH) {
					throw new IOException("Content-Length " + request.getContentLength());
				}
			} 
			else if(param.indexOf(":")!=-1){
				// The line is split only at its first colon, so "Host: a:80" is stored as key
				// "Host" and value " a:80", keeping the leading space.
				String[] kv = param.split(":", 2);
				request.getHeaders().put(kv[0], kv[1]);
			}
		}
		request.setExtName();
		// Only a non-GET request fills this array from the stream. A GET keeps Content-Length zero
		// bytes, and any body it sent is left unread.
		byte contentByte[] = new byte[request.getContentLength()];

		if (!request.isGet() && (request.getContentLength() != 0)) {
			for (int i = 0; i < request.getContentLength(); i++) {
				// Reads one byte per call, so the socket timeout applies to each byte.
				contentByte[i] = (byte) dataIn.read();
			}
		}
		request.setPostdate(contentByte);
		// A session is attached only when a non-zero session expiry is configured.
		if(server.config.getSessionExpireSec()!=0){
			request.setSession(server.getPlugins().getSessionCacher());
		}
		String msg = requestContent+request.getPostdate();
		if(server.config.getAccessLogInLine()==1){
			logger.info(String.valueOf(server.config.getServerPort()),msg.replaceAll("\r\n", ","));
		}
		else{
			logger.info(String.valueOf(server.config.getServerPort()),msg);
		}
		return request;
	}
	
	//"\r\n\r\n"
	private byte[] HTTP_END_BYTES = new byte[]{0x0d,0x0a,0x0d,0x0a};
	/**
	 * Reads one byte at a time until the last four bytes are CRLF CRLF, and returns everything
	 * read, terminator included, decoded with the platform default charset. End of stream throws
	 * IOException, and so does a header longer than MAX_HEAD_LENGTH bytes.
	 */
	private String getRequestContentFromInputStream(DataInputStream dataIn) throws IOException {
		Vector<Byte> bytes = new Vector<Byte>();
		byte[] byteEnd = new byte[4];
		int byteEndIndex = 0;
		while(true){
			int read = dataIn.read();
			if(read == -1){
				throw new IOException("read -1");
			}
			byte b=(byte) read;
			bytes.add(b);
			if(bytes.size() > MAX_HEAD_LENGTH){
				throw new IOException("request head too long");
			}
			// The first four bytes only fill the window, so the terminator is first tested on the
			// fifth byte read.
			if(byteEndIndex < 4){
				byteEnd[byteEndIndex++] = b;
				continue;
			}
			// Shifts the four-byte window left by one and appends the new byte.
			byteEnd[0] = byteEnd[1];
			byteEnd[1] = byteEnd[2];
			byteEnd[2] = byteEnd[3];
			byteEnd[3] = b;
			if(byteEnd[0] == HTTP_END_BYTES[0]  &&  byteEnd[1] == HTTP_END_BYTES[1]&&  byteEnd[2] == HTTP_END_BYTES[2]&& byteEnd[3] == HTTP_END_BYTES[3]){
				break;
			}
		}
		byte[] result = new byte[bytes.size()];
		int index = 0;
		for (Byte byteValue : bytes) {
			result[index++] = byteValue;
		}
		return new String(result);
	}
	
	/**
	 * Built once per instance and then reused; the method is synchronized so the build runs only
	 * once.
	 */
	private String customDefineHeaderString = null;
	private synchronized String getCustomDefineHeader(){
		if(customDefineHeaderString==null){
			if(!StringUtils.isEmpty(server.config.getHttpRespHeaderDefineFile())){
				StringBuilder bld = new StringBuilder();
				// Each property in the configured file becomes "key: value\r\n". The headers that
				// setResponse writes itself are skipped, matched by exact case. If no file is set
				// or every key is skipped, the result is an empty string.
				Iterator<Map.Entry<Object, Object>> it = ConstantConfig.getProperties(server.config.getHttpRespHeaderDefineFile()).entrySet().iterator();
				while(it.hasNext()){
					Map.Entry<Object, Object> entry = it.next();
					Object key = entry.getKey();
					if(key.equals("Content-Disposition")||
							key.equals("Content-Type")||
							key.equals("Set-Cookie")||
							key.equals("Cache-Control")||
							key.equals("location")||
							key.equals("Content-Length")||
							key.equals("Connection")){
						continue;
					}
					Object value = entry.getValue();
					bld.append(key+": "+value+"\r\n");
					customDefineHeaderString = bld.toString();
				}
			}
			if(customDefineHeaderString==null){
				customDefineHeaderString="";
			}
		}
		return customDefineHeaderString;
	}
	
	public void setResponse(Response response,Request request) throws IOException{
		StringBuilder bld = new StringBuilder();
		bld.append("HTTP/1.1 "+response.getHttpRespStatus()+" "+response.getHttpRespInfo()+"\r\n");
		if(response.getContentDisposition()!=null){
			bld.append("Content-Disposition: "+response.getContentDisposition()+"\r\n");
		}
		if(response.getContentType()!=null){
			bld.append("Content-Type: "+response.getContentType()+"\r\n");
		}
		// The session is saved under its id with the configured expiry before the cookie is sent.
		if(request!=null&&request.getJsessionid()!=null){
			server.getPlugins().getSessionCacher().put(request.getJsessionid(), request.getSession(), server.config.getSessionExpireSec());
			bld.append("Set-Cookie:\tJSESSIONID="+request.getJsessionid()+"; Path=/\r\n");
		}
		if(response.getIfcacherExpireTime()!=0){
			// The expiry time is absolute and in milliseconds. For example, an expiry 60000 ms
			// from now gives max-age=60, and an expiry already past gives a negative value.
			bld.append("Cache-Control: max-age="+((response.getIfcacherExpireTime()-System.currentTimeMillis())/1000)+"\r\n");
		}
		else{
			bld.append("Cache-Control: no-cache\r\n");
		}
		if(response.getLocation()!=null){
			bld.append("location: "+response.getLocation()+"\r\n");
		}
		if(response.getContentBytes()!=null){
			bld.append(String.format("Content-Length: %d\r\n", response.getContentBytes().length));
		}
		else{
			bld.append(String.format("Content-Length: %d\r\n", 0));
		}
		bld.append("Connection: keep-alive\r\n");
		// Custom headers come next, then the blank line that ends the header block; with no custom
		// headers this adds only "\r\n".
		bld.append(getCustomDefineHeader()+"\r\n");
		dataOut.write(bld.toString().getBytes());
		if(response.getContentBytes()!=null){
			dataOut.write(response.getContentBytes());
		}
		// The log always holds the headers. It adds the body decoded as text only for the listed
		// content types; for other types it adds just the byte count.
		if(response.getContentBytes()==null){
			String msg = bld.toString();
			if(server.config.getAccessLogInLine()==1){
				logger.info(String.valueOf(server.config.getServerPort()),msg.replaceAll("\r\n", ","));
			}
			else{
				logger.info(String.valueOf(server.config.getServerPort()),msg);
			}
		}
		else if(response.getContentType().startsWith("text/html")||
				response.getContentType().startsWith("text/plain")||
				response.getContentType().startsWith("text/xml")||
				response.getContentType().startsWith("text/vnd.wap.wml")||
				response.getContentType().startsWith("text/asp")||
				response.getContentType().startsWith("java/*")){
			String msg = bld.toString()+new String(response.getContentBytes());
			if(server.config.getAccessLogInLine()==1){
				logger.info(String.valueOf(server.config.getServerPort()),msg.replaceAll("\r\n", ","));
			}
			else{
				logger.info(String.valueOf(server.config.getServerPort()),msg);
			}
		}
		else{
			String msg = "(bytes.lenth = "+response.getContentBytes().length+")";
			if(server.config.getAccessLogInLine()==1){
				logger.info(String.valueOf(server.config.getServerPort()),bld.toString()+msg.replaceAll("\r\n", ","));
			}
			else{
				logger.info(String.valueOf(server.config.getServerPort()),bld.toString()+msg);
			}
		}
		dataOut.flush();
	}

}
