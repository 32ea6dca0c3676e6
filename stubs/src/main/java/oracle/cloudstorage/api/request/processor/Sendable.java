// Stand-in for the object-storage client library: the request objects a session sends.
package oracle.cloudstorage.api.request.processor;

import oracle.cloudstorage.api.header.Map;
import oracle.cloudstorage.api.http.HttpProxyConfig;
import oracle.cloudstorage.api.request.Method;
import oracle.cloudstorage.api.request.Scope;

/** A request built by the session's request builders. */
public class Sendable implements ISendable {

    private final Method method;
    private final Scope scope;
    private final String url;
    private final Map headers;
    private final oracle.cloudstorage.api.queryparam.Map queryParams;
    private final IContent content;
    private final int chunk;
    private final int connectTimeout;
    private final int readTimeout;

    public Sendable(Method method, Scope scope, String url, Map headers,
            oracle.cloudstorage.api.queryparam.Map queryParams, IContent content, int chunk,
            int connectTimeout, int readTimeout) {
        this.method = method;
        this.scope = scope;
        this.url = url;
        this.headers = headers;
        this.queryParams = queryParams;
        this.content = content;
        this.chunk = chunk;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Map getHeaders() {
        return headers;
    }

    @Override
    public Method getMethod() {
        return method;
    }

    @Override
    public IContent getContent() {
        return content;
    }

    @Override
    public int getChunk() {
        return chunk;
    }

    @Override
    public int getConnectTimeout() {
        return connectTimeout;
    }

    @Override
    public int getReadTimeout() {
        return readTimeout;
    }

    public Scope getScope() {
        return scope;
    }

    /** The query parameters; they are already part of {@link #getUrl()}. */
    public oracle.cloudstorage.api.queryparam.Map getQueryParams() {
        return queryParams;
    }

    /** Requests go out directly; there is no proxy setting. */
    public HttpProxyConfig getHttpProxyConfig() {
        return null;
    }

    public Object getRequestLogEvent() {
        return method + " " + url;
    }

    public Object getResponseLogEvent(IResponse response) {
        return method + " " + url + " -> " + response;
    }

    @Override
    public String toString() {
        return method + " " + url;
    }
}
