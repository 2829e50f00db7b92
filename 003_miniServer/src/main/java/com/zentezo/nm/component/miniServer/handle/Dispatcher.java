/*
 * Turns one request into one response. handle calls dispatch, which rejects a client IP that does
 * not fully match the allow pattern and a path that fully matches the forbidden pattern. It then
 * runs the request filters, tries the controll patterns in the order they were added, and calls
 * the single public method of the first match; with no match it reads a file under the webapp
 * directory. Its exceptions become 403, 404, 400 or 500 responses, and the response filters then
 * run on whichever response results. addControll and addFilter fill the maps that handle reads, so
 * they belong before requests arrive.
 */
package com.zentezo.nm.component.miniServer.handle;

import com.zentezo.nm.component.commonUtil.constants.ConstantConfig;
import com.zentezo.nm.component.miniServer.Controll;
import com.zentezo.nm.component.miniServer.Filter;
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
import com.zentezo.nm.component.miniServer.config.Config;
import com.zentezo.nm.component.miniServer.config.ConfigException;
import com.zentezo.nm.component.miniServer.handle.exception.ForbiddenSourceFilterException;
import com.zentezo.nm.component.miniServer.handle.exception.IpFilterException;
import com.zentezo.nm.component.miniServer.handle.exception.JsonFormatErrException;
import com.zentezo.nm.component.miniServer.handle.exception.NotFountException;
import com.zentezo.nm.component.miniServer.protocol.Http11Process;
import com.zentezo.nm.component.miniServer.protocol.Request;
import com.zentezo.nm.component.miniServer.protocol.Response;
import com.zentezo.nm.component.miniServer.render.RenderProvider;

import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import com.alibaba.fastjson.JSON;

/**
 * 把一个请求分派给过滤器、Controll或静态文件，得出响应
 */
public class Dispatcher {
	private static Logger logger = Logger.getLogger(Dispatcher.class);

	private Config config;
	/**
	 * Both patterns are compiled once from the config and tested with matches(), so they must
	 * cover the whole client IP or the whole path.
	 */
	private Pattern allowIpsPattern;
	private Pattern forbiddenSourcePattern;
	/**
	 * Insertion order is the lookup order, so the first added pattern that matches wins: with
	 * "/user/.*" added before "/user/list", a request for "/user/list" goes to the first controll.
	 */
	private Map<Pattern, Controll> controlls = new LinkedHashMap<Pattern, Controll>();
	/**
	 * Filled together with controlls so that invoke can find the one public method of the controll
	 * whose pattern matched.
	 */
	private Map<Controll, Method> controllMethods = new HashMap<Controll, Method>();
	/**
	 * Kept in insertion order, which is the order the filters run; each pattern is tested against
	 * the request path.
	 */
	private Map<FilterImplMethod, Pattern> requestFilters = new LinkedHashMap<FilterImplMethod, Pattern>();
	private Map<FilterImplMethod, Pattern> responseFilters = new LinkedHashMap<FilterImplMethod, Pattern>();
	/**
	 * Optional hook around controll calls; while null, invoke skips both before and after.
	 */
	private Around around;

	public Dispatcher(Config config) {
		this.config = config;
		allowIpsPattern = Pattern.compile(config.getAllowIpsPattern());
		forbiddenSourcePattern = Pattern.compile(config.getForbiddenSourcePattern());
	}

	public void setAround(Around around) {
		this.around = around;
	}

	/**
	 * 加入Controll，它必须有且只有一个public方法
	 */
	public void addControll(String pathPattern, Controll controll) throws ConfigException {
		// The method is looked up first, so a controll rejected with ConfigException is put into
		// neither map.
		controllMethods.put(controll, getControllMethod(controll));
		// Pattern does not override equals, so adding the same pattern text twice keeps both
		// entries and the earlier one is always reached first.
		controlls.put(Pattern.compile(pathPattern), controll);
	}

	/**
	 * Only methods declared by the controll's own class are counted, not inherited ones; zero or
	 * two or more public methods is a configuration error.
	 */
	private Method getControllMethod(Controll controll) throws ConfigException {
		Method found = null;
		for (Method method : controll.getClass().getDeclaredMethods()) {
			if (Modifier.isPublic(method.getModifiers())) {
				if (found != null) {
					throw new ConfigException(controll.getClass().getName() + " has more than one public method");
				}
				found = method;
			}
		}
		if (found == null) {
			throw new ConfigException(controll.getClass().getName() + " has no public method");
		}
		// Lets invoke call the method even when the controll class itself is not public.
		found.setAccessible(true);
		return found;
	}

	/**
	 * 加入过滤器，@FilterRequest与@FilterResponse的方法各至多一个
	 */
	public void addFilter(Filter filter) throws AnnotationException {
		FilterImplMethod request = null;
		FilterImplMethod response = null;
		// One method may carry both annotations and then serves as both the request and the
		// response filter.
		for (Method method : filter.getClass().getDeclaredMethods()) {
			if (method.isAnnotationPresent(FilterRequest.class)) {
				if (request != null) {
					throw new AnnotationException(filter.getClass().getName() + " has more than one @FilterRequest method");
				}
				request = new FilterImplMethod(filter, method);
			}
			if (method.isAnnotationPresent(FilterResponse.class)) {
				if (response != null) {
					throw new AnnotationException(filter.getClass().getName() + " has more than one @FilterResponse method");
				}
				response = new FilterImplMethod(filter, method);
			}
		}
		// A filter with neither annotation is not registered at all; each kind is registered with
		// the path pattern from its own annotation.
		if (request != null) {
			request.method.setAccessible(true);
			requestFilters.put(request, Pattern.compile(request.method.getAnnotation(FilterRequest.class).pathPattern()));
		}
		if (response != null) {
			response.method.setAccessible(true);
			responseFilters.put(response, Pattern.compile(response.method.getAnnotation(FilterResponse.class).pathPattern()));
		}
	}

	/**
	 * Always returns a response: dispatch failures are mapped to status responses, and the
	 * response filters still run on them. If a response filter throws, the result is replaced with
	 * a bare 500, losing whatever was built.
	 */
	public Response handle(Request request) {
		// One response object is handed to the request filters and the controll so they write into
		// the same reply.
		Response response = new Response();
		try {
			response = dispatch(request, response);
		} catch (IpFilterException e) {
			response = error(403, "Forbidden", null);
		} catch (ForbiddenSourceFilterException e) {
			response = error(403, "Forbidden", null);
		} catch (NotFountException e) {
			response = error(404, "Not Found", null);
		} catch (JsonFormatErrException e) {
			// Only this error carries a body, the JSON-format message taken from the config.
			response = error(400, "Bad Request", config.getJsonFormatErr());
		} catch (Exception e) {
			logger.error("handle " + request.getPath() + " failed", e);
			response = error(500, "Internal Server Error", null);
		}
		try {
			filter(responseFilters, request, response);
		} catch (Exception e) {
			logger.error("filter response of " + request.getPath() + " failed", e);
			response = error(500, "Internal Server Error", null);
		}
		return response;
	}

	private Response dispatch(Request request, Response response) throws Exception {
		String path = request.getPath();
		// The IP and forbidden-path checks come before the filters so that a blocked request
		// reaches no user code.
		if (!allowIpsPattern.matcher(Http11Process.clientIp.get()).matches()) {
			throw new IpFilterException(Http11Process.clientIp.get());
		}
		if (forbiddenSourcePattern.matcher(path).matches()) {
			throw new ForbiddenSourceFilterException(path);
		}
		// Request filters may write into the response or throw to stop the request; their return
		// values are ignored.
		filter(requestFilters, request, response);
		for (Map.Entry<Pattern, Controll> entry : controlls.entrySet()) {
			Matcher matcher = entry.getKey().matcher(path);
			if (matcher.matches()) {
				return invoke(entry.getValue(), matcher, request, response);
			}
		}
		// Static files are looked up only when no controll pattern matched; the path is resolved
		// under the webapp directory.
		File file = new File(config.getAbsoluteWebappDir(), path);
		// False for directories and missing files, which end in NotFountException and a 404.
		if (file.isFile()) {
			// The type is guessed from the file name through the JDK's file name map, with a
			// binary type as fallback.
			String contentType = URLConnection.getFileNameMap().getContentTypeFor(file.getName());
			response.setContentType(contentType == null ? "application/octet-stream" : contentType);
			response.setContentBytes(Files.readAllBytes(file.toPath()));
			if (config.getResourceExpireSec() > 0) {
				// The 1000L makes the product long: a setting of 60 seconds gives now plus 60000
				// ms.
				response.setIfcacherExpireTime(System.currentTimeMillis() + config.getResourceExpireSec() * 1000L);
			}
			return response;
		}
		throw new NotFountException(path);
	}

	/**
	 * Each parameter typed Request or Response receives that object and every other parameter
	 * receives null.
	 */
	private void filter(Map<FilterImplMethod, Pattern> filters, Request request, Response response) throws Exception {
		for (Map.Entry<FilterImplMethod, Pattern> entry : filters.entrySet()) {
			if (entry.getValue().matcher(request.getPath()).matches()) {
				Method method = entry.getKey().method;
				Class<?>[] types = method.getParameterTypes();
				Object[] args = new Object[types.length];
				for (int i = 0; i < types.length; i++) {
					args[i] = types[i] == Request.class ? request : types[i] == Response.class ? response : null;
				}
				method.invoke(entry.getKey().filter, args);
			}
		}
	}

	private Response invoke(Controll controll, Matcher matcher, Request request, Response response) throws Exception {
		Method method = controllMethods.get(controll);
		Class<?>[] types = method.getParameterTypes();
		Annotation[][] annotations = method.getParameterAnnotations();
		Object[] args = new Object[types.length];
		// An unannotated parameter stays null; with several annotations the value from the last
		// one is kept.
		for (int i = 0; i < types.length; i++) {
			for (Annotation annotation : annotations[i]) {
				args[i] = getArg(annotation, types[i], matcher, request);
			}
		}
		if (around != null) {
			// The hook sees the arguments before the call and, in after, the result as well.
			around.before(controll, method, args);
		}
		Object result = method.invoke(controll, args);
		if (around != null) {
			around.after(controll, method, args, result);
		}
		// A returned Response is used as is, and the response passed in, with anything request
		// filters wrote, is dropped.
		if (result instanceof Response) {
			return (Response) result;
		}
		String encode = config.getServerEncode();
		if (result instanceof ViewModel) {
			ViewModel viewModel = (ViewModel) result;
			// A render provider is created by class name from the config for each view result.
			RenderProvider provider = (RenderProvider) Class.forName(config.getRenderFactoryClassName()).newInstance();
			String html = provider.getRender().render(viewModel.getModelMap(),
					new File(config.getAbsoluteWebappDir(), viewModel.getViewTemplate()).getPath(), encode);
			response.setContentType("text/html; charset=" + encode);
			response.setContentBytes(html.getBytes(encode));
		} else if (result instanceof String) {
			response.setContentType("text/plain; charset=" + encode);
			response.setContentBytes(((String) result).getBytes(encode));
		} else {
			// Every other result, including null, is serialized to JSON.
			response.setContentType("application/json; charset=" + encode);
			response.setContentBytes(JSON.toJSONString(result).getBytes(encode));
		}
		return response;
	}

	private Object getArg(Annotation annotation, Class<?> type, Matcher matcher, Request request) throws Exception {
		if (annotation instanceof Req) {
			String key = ((Req) annotation).key();
			// String, Integer and Double read one parameter by key and give null when it is
			// missing. A malformed number throws outside the try below, so it ends as a 500, not a
			// 400.
			if (type == String.class) {
				return request.getParams().get(key);
			}
			if (type == Integer.class) {
				String value = request.getParams().get(key);
				return value == null ? null : Integer.valueOf(value);
			}
			if (type == Double.class) {
				String value = request.getParams().get(key);
				return value == null ? null : Double.valueOf(value);
			}
			// An empty key on a Map parameter receives the whole parameter map.
			if (key.length() == 0 && Map.class.isAssignableFrom(type)) {
				return request.getParams();
			}
			// Otherwise the value is bound to the parameter type: without a JSON content type the
			// parameter map is turned into JSON and parsed into that type; with one, the request
			// body is parsed. Parse failures become a 400.
			String contentType = request.getHeaders().get("Content-Type");
			try {
				if (contentType == null || !contentType.startsWith("application/json")) {
					return JSON.parseObject(JSON.toJSONString(request.getParams()), type);
				}
				return JSON.parseObject(request.getPostdate(), type);
			} catch (Exception e) {
				throw new JsonFormatErrException(e.getMessage());
			}
		}
		if (annotation instanceof Path) {
			// The group comes from the controll's matcher: pattern "/user/(\d+)" with path
			// "/user/42" and group index 1 gives the String "42"; group 0 is the whole path.
			return matcher.group(((Path) annotation).groupIndex());
		}
		if (annotation instanceof Header) {
			return request.getHeaders().get(((Header) annotation).key());
		}
		if (annotation instanceof ClientIp) {
			return Http11Process.clientIp.get();
		}
		if (annotation instanceof JSessionId) {
			return request.getJsessionid();
		}
		if (annotation instanceof Session) {
			return request.getSession();
		}
		if (annotation instanceof ServerConfig) {
			// The value is read by key from the properties file named in the config.
			return ConstantConfig.getPropertiesValue(config.getAnnotationValueConfigFile(), ((ServerConfig) annotation).key());
		}
		return null;
	}

	/**
	 * Builds a fresh response, so nothing written before the error survives; only a non-null
	 * content gets a plain text body.
	 */
	private Response error(int status, String info, String content) {
		Response response = new Response();
		response.setHttpRespStatus(status);
		response.setHttpRespInfo(info);
		if (content != null) {
			try {
				response.setContentType("text/plain; charset=" + config.getServerEncode());
				response.setContentBytes(content.getBytes(config.getServerEncode()));
			} catch (Exception e) {
				// When encoding fails, the status is still sent, only without a body.
				logger.error(e);
			}
		}
		return response;
	}
}
