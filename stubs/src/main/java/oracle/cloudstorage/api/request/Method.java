// Stand-in for the object-storage client library: HTTP methods of requests.
package oracle.cloudstorage.api.request;

/** The HTTP methods the stand-in sends (a copy is a PUT with X-Copy-From). */
public enum Method {
    GET, HEAD, PUT, POST, DELETE
}
