// Stand-in for the object-storage client library: proxy settings type.
package oracle.cloudstorage.api.http;

/**
 * Proxy settings of a request. The stand-in always connects directly, so this carries nothing;
 * it exists because ISendable implementations expose it.
 */
public class HttpProxyConfig {
}
