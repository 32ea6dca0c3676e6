/*
 * Wraps a Sendable and forwards every getter to it except getUrl. getUrl returns the URL with a
 * leading /v1/ path segment switched to /v0/. FtmStandardSender uses it for restore and job-status
 * requests, so those go to the v0 path while headers, content, timeouts and proxy settings stay
 * those of the wrapped request.
 */
package oracle.cloudstorage.ftm.internal;

import oracle.cloudstorage.api.header.Map;
import oracle.cloudstorage.api.http.HttpProxyConfig;
import oracle.cloudstorage.api.request.Method;
import oracle.cloudstorage.api.request.Scope;
import oracle.cloudstorage.api.request.processor.IContent;
import oracle.cloudstorage.api.request.processor.IResponse;
import oracle.cloudstorage.api.request.processor.ISendable;
import oracle.cloudstorage.api.request.processor.Sendable;

public class FtmSendable implements ISendable {
	
	private Sendable sendable;
	private String url;

	public FtmSendable(Sendable sendable) {
		this.sendable = sendable;
		// The URL is rewritten once here, and getUrl returns this stored copy.
		this.url = FtmSendable.getV0Url(sendable.getUrl());
	}

	public int getChunk() {
		return sendable.getChunk();
	}

	public int getConnectTimeout() {
		return sendable.getConnectTimeout();
	}

	public IContent getContent() {
		return sendable.getContent();
	}

	@Override
	public Map getHeaders() {
		return sendable.getHeaders();
	}

	public Method getMethod() {
		return sendable.getMethod();
	}

	public oracle.cloudstorage.api.queryparam.Map getQueryParams() {
		return sendable.getQueryParams();
	}

	public int getReadTimeout() {
		return sendable.getReadTimeout();
	}

	public Object getRequestLogEvent() {
		return sendable.getRequestLogEvent();
	}

	public Object getResponseLogEvent(IResponse response) {
		return sendable.getResponseLogEvent(response);
	}

	public Scope getScope() {
		return sendable.getScope();
	}

	@Override
	public String getUrl() {
		return url;
	}

	private static String getV0Url(String v1Url) {
		String proto = v1Url.substring(0, v1Url.indexOf("://") + 3);
		String hostAndPath = v1Url.substring(v1Url.indexOf("://") + 3);
		String hostName = hostAndPath.substring(0, hostAndPath.indexOf("/"));
		String path = hostAndPath.substring(hostAndPath.indexOf("/"));
		if (path.startsWith("/v1/")) {
			path = path.replaceFirst("/v1/", "/v0/");
			return proto + hostName + path;
		} else
			return v1Url;
	}

	public HttpProxyConfig getHttpProxyConfig() {
		return sendable.getHttpProxyConfig();
	}

}
