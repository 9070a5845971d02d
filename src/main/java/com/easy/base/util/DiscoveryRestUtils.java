/*
 * Static helpers that make HTTP calls through a Spring RestTemplate and turn common failure
 * messages into hints. The onHttpPost overloads fill in defaults: an empty trace id, the session
 * JSON as the session URI variable, 1000 ms timeouts and a JSON content type. They all funnel into
 * onHttpRequest, which expands the URI template, installs a fresh request factory with the
 * timeouts and sends a POST or GET. On failure it passes the message through onErrorDiscovery
 * before rethrowing. onURLDecoder is a standalone decoding helper.
 */
package com.easy.base.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easy.base.entity.ServiceSession;

import java.net.URLDecoder;
import java.util.Collections;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriTemplate;

public class DiscoveryRestUtils {

	public static String onURLDecoder(String remoteURL, String charset) {
		String response = remoteURL;
		// Only UnsupportedEncodingException is caught, and in that case alone the input comes back
		// unchanged.
		try {
			response = URLDecoder.decode(remoteURL, charset);
			System.out.println(response);
			// After one decode pass, escapes still present for { " : , } (as left by double
			// encoding) become those characters, except that the quote becomes a single quote;
			// e.g. %257B%2522a%2522 decodes to %7B%22a%22 and ends as {'a'.
			java.util.regex.Pattern pattern = java.util.regex.Pattern
					.compile("(%7B)|(%22)|(%3A)|(%2C)|(%7D)");
			java.util.regex.Matcher matcher = pattern.matcher(response);
			StringBuffer buffer = new StringBuffer();
			while (matcher.find()) {
				if ("%7B".equalsIgnoreCase(matcher.group())) {
					matcher.appendReplacement(buffer, "{");
				} else if ("%22".equalsIgnoreCase(matcher.group())) {
					matcher.appendReplacement(buffer, "\'");
				} else if ("%3A".equalsIgnoreCase(matcher.group())) {
					matcher.appendReplacement(buffer, ":");
				} else if ("%2C".equalsIgnoreCase(matcher.group())) {
					matcher.appendReplacement(buffer, ",");
				} else if ("%7D".equalsIgnoreCase(matcher.group())) {
					matcher.appendReplacement(buffer, "}");
				}
			}
			// appendTail copies the text after the last match; without it the tail of the string
			// would be lost.
			matcher.appendTail(buffer);
			return buffer.toString();
		} catch (java.io.UnsupportedEncodingException e) {
			return response;
		}
	}

	/**
	 * 分析错误原因,给出提示信息
	 */
	public static String onErrorDiscovery(String name, String remoteURL, String message) {
		// message must not be null because startsWith is called on it directly; a message matching
		// none of the three shapes, or whose pattern does not find, is returned as given.
		if (message.startsWith("com.netflix.client.ClientException")) {
			// com.netflix.client.ClientException: Load balancer does not have
			// available server for client: <service>
			final String patternExpr = "com.netflix.client.ClientException:\\s+Load\\s+balancer\\s+does\\s+not\\s+have\\s+available\\s+server\\s+for\\s+client:\\s+(?<servicename>.+)";
			java.util.regex.Pattern pattern = java.util.regex.Pattern.compile(patternExpr);
			java.util.regex.Matcher matcher = pattern.matcher(message);
			if (matcher.find()) {
				return String.format("未发现可用的%1$s服务:%2$s", name,
						matcher.group("servicename"));
			}
		} else if (message.startsWith("Read timed out executing POST")) {
			// Read timed out executing POST <remoteURL>
			final String patternExpr = "Read\\s+timed\\s+out\\s+executing\\s+POST\\s*(?<remoteURL>.+)";
			java.util.regex.Pattern pattern = java.util.regex.Pattern.compile(patternExpr);
			java.util.regex.Matcher matcher = pattern.matcher(message);
			if (matcher.find()) {
				return String.format("执行%1$s远程POST请求【%2$s】超时", name,
						matcher.group("remoteURL"));
			}
		} else if (message.startsWith("java.lang.IllegalStateException") || message.startsWith("No instances available for")) {
			// java.lang.IllegalStateException: No instances available for <service>
			System.out.println("run where--->" + message);
			String eurekaServer = "";
			String servicename = "";
			// The leading .* lets any text, such as an exception class name, come before "No
			// instances available for", and the rest of the message becomes eurekaServer.
			String patternExpr = ".*No\\s+instances\\s+available\\s+for\\s*(?<eurekaServer>.+)";
			java.util.regex.Pattern pattern = java.util.regex.Pattern.compile(patternExpr);
			java.util.regex.Matcher matcher = pattern.matcher(message);
			if (matcher.find()) {
				eurekaServer = matcher.group("eurekaServer");
				patternExpr = "http://(?<servicename>.+)(?<URI>.+)";
				pattern = java.util.regex.Pattern.compile(patternExpr);
				matcher = pattern.matcher(remoteURL);
				if (matcher.find()) {
					servicename = matcher.group("servicename");
					int position = servicename.indexOf("/");
					if (position > 0) {
						servicename = servicename.substring(0, position);
					}
					return String.format("注册中心【%1$s】服务%2$s【%3$s】不可用", eurekaServer, name,
							servicename);
				}
			}
		}
		return message;
	}

	/**
	 * spring rest 远程调用
	 */
	public static <T> T onHttpPost(RestTemplate restTemplate, String templateURL,
			ServiceSession session, String value, final Class<T> responseType) {
		// Delegates with an empty trace id, and instanceType is null here as well.
		return onHttpPost(restTemplate, "", templateURL, session, value, responseType, null);
	}

	/**
	 * spring rest 远程调用
	 */
	public static <T> T onHttpPost(RestTemplate restTemplate, String traceID, String templateURL,
			ServiceSession session, String value, final Class<T> responseType) {
		// A null instanceType disables logging.
		return onHttpPost(restTemplate, traceID, templateURL, session, value, responseType, null);
	}

	/**
	 * spring rest 远程调用具备在Controller中跟踪日志特点,不适合做高频次调用
	 */
	public static <T, X> T onHttpPost(RestTemplate restTemplate, String traceID,
			String templateURL, ServiceSession session, String value, final Class<T> responseType,
			final Class<X> instanceType) {
		// session must be non-null; its JSON is bound only to the URI variable named session, so
		// it takes effect only where templateURL contains {session}.
		Map<String, String> paramsMap = Collections
				.singletonMap("session", session.toJSONString());
		return onHttpPost(restTemplate, traceID, templateURL, paramsMap, value, responseType,
				instanceType);
	}

	/**
	 * spring rest 远程调用具备在Controller中跟踪日志特点,不适合做高频次调用
	 */
	public static <T, X> T onHttpPost(RestTemplate restTemplate, String traceID,
			String templateURL, Map<String, String> paramsMap, String value, final Class<T> responseType,
			final Class<X> instanceType) {
		// Fixed 1000 ms connect and read timeouts and a UTF-8 JSON content type.
		int connectTimeout = 1000;
		int readTimeout = 1000;
		String mediaType = "application/json; charset=UTF-8";
		return onHttpPost(restTemplate, traceID, connectTimeout, readTimeout, mediaType,
				templateURL, paramsMap, value, responseType, instanceType);
	}

	/**
	 * rest 远程调用,不具备连接池功能
	 */
	public static <T, X> T onHttpPost(RestTemplate restTemplate, String traceID, int connectTimeout,
			int readTimeout, String mediaType, String templateURL, Map<String, String> paramsMap,
			String value, final Class<T> responseType, final Class<X> instanceType) {
		return onHttpRequest(restTemplate, "POST", traceID, connectTimeout, readTimeout, mediaType,
				templateURL, paramsMap, value, responseType, instanceType);
	}

	/**
	 * rest 远程调用,不具备连接池功能
	 */
	public static <T, X> T onHttpGet(RestTemplate restTemplate, String traceID, int connectTimeout,
			int readTimeout, String mediaType, String templateURL, Map<String, String> paramsMap,
			final Class<T> responseType, final Class<X> instanceType) {
		// GET passes null as the body, so no value is parsed.
		return onHttpRequest(restTemplate, "GET", traceID, connectTimeout, readTimeout, mediaType,
				templateURL, paramsMap, null, responseType, instanceType);
	}

	/**
	 * rest 远程调用,不具备连接池功能
	 */
	public static <T, X> T onHttpRequest(RestTemplate restTemplate, String httpMethod,
			String traceID, int connectTimeout, int readTimeout, String mediaType,
			String templateURL, Map<String, String> paramsMap, String value,
			final Class<T> responseType, final Class<X> instanceType) {

		String remoteURL = templateURL;
		// Expansion happens only with a non-empty map; otherwise remoteURL stays equal to
		// templateURL.
		if (paramsMap != null && paramsMap.size() > 0) {
			UriTemplate template = new UriTemplate(templateURL);
			try {
				remoteURL = template.expand(paramsMap).toString();
			} catch (Exception e) {
				// Expansion failures are printed together with the template and params, then
				// rethrown unchanged.
				System.out.println(String.format("RemoteURL: %1$s params:%2$s onFaiure for expand:%3$s",
						templateURL, com.alibaba.fastjson.JSON.toJSONString(paramsMap),
						e.getMessage()));
				throw e;
			}

			// The URL debug line appears only when instanceType is set and params were expanded.
			if (instanceType != null) {
				Logger LOGGER = LoggerFactory.getLogger(instanceType);
				LOGGER.debug(String.format(
						"current transfer:\r\n===============\r\n%1$s\r\n===============\r\n",
						remoteURL));
			}
		}

		// Each call creates a new factory and replaces the RestTemplate's request factory, so
		// these timeouts stay on that shared template for later users until another call replaces
		// them; values of zero or less keep the factory default.
		SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();
		// 设置超时
		if (connectTimeout > 0) {
			requestFactory.setConnectTimeout(connectTimeout);
		}
		if (readTimeout > 0) {
			requestFactory.setReadTimeout(readTimeout);
		}

		restTemplate.setRequestFactory(requestFactory);

		// The headers, including the content type, are sent only with POST; GET uses getForObject
		// without them.
		HttpHeaders headers = new HttpHeaders();
		if (!StringUtils.isEmpty(mediaType)) {
			MediaType type = MediaType.parseMediaType(mediaType);
			headers.setContentType(type);
		}
		T response;
		long startTimeMillis = System.currentTimeMillis();
		// A new SimpleDateFormat is built on every call, so this non-thread-safe formatter is
		// never shared between threads.
		java.text.DateFormat formatter = new java.text.SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss:SSS");
		try {
			if ("POST".equalsIgnoreCase(httpMethod)) {
				Object paramsObject = null;
				try {
					// value must be valid JSON: fastjson parses and re-serializes it, so the body
					// sent is fastjson's normalized text rather than value byte for byte; parse
					// failures are printed and rethrown.
					paramsObject = JSONObject.parse(value);
				} catch (Exception ex) {
					System.out.println("请求参数格式问题:" + value);
					throw ex;
				}
				HttpEntity<String> requestEntity = new HttpEntity<String>(
						JSON.toJSONString(paramsObject), headers);
				response = restTemplate.postForObject(remoteURL, requestEntity, responseType);
			} else {
				response = restTemplate.getForObject(remoteURL, responseType);
			}
		} catch (Exception e) {
			System.out.println("远程请求:---->" + e.getMessage());
			// The friendly message is only printed; the caller receives the original exception.
			String message = onErrorDiscovery("远程请求:---->", remoteURL, e.getMessage());
			System.out.println("远程请求:---->parse---->" + message);
			throw e;
		} finally {
			long endTimeMillis = System.currentTimeMillis();
			// Runs on success and on failure; usetime is end minus start in ms, e.g. start
			// 10:00:00:000 and end 10:00:00:250 give 250.
			if (instanceType != null) {
				Logger LOGGER = LoggerFactory.getLogger(instanceType);
				LOGGER.info(String
						.format("onHttpPost:traceID->[%1$s] remoteURL->[%2$s] starttime->[%3$s] endtime->[%4$s] usetime->[%5$d] timestamp->[%6$s]",
								traceID, remoteURL,
								formatter.format(new java.util.Date(startTimeMillis)),
								formatter.format(new java.util.Date(endTimeMillis)),
								endTimeMillis - startTimeMillis,
								formatter.format(new java.util.Date())));
			}
		}
		return response;
	}
}
