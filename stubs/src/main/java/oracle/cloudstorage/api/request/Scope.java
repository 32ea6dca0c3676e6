// Stand-in for the object-storage client library: what a request addresses.
package oracle.cloudstorage.api.request;

/** What a request addresses: the auth endpoint, the account, a container or an object. */
public enum Scope {
    AUTH, ACCOUNT, CONTAINER, OBJECT
}
