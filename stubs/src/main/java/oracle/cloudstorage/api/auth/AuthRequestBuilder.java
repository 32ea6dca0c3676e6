// Stand-in for the object-storage client library: builds and sends the sign-in request.
package oracle.cloudstorage.api.auth;

import oracle.cloudstorage.api.header.Header;
import oracle.cloudstorage.api.header.Map;
import oracle.cloudstorage.api.reply.Reply;
import oracle.cloudstorage.api.request.Method;
import oracle.cloudstorage.api.request.Scope;
import oracle.cloudstorage.api.request.processor.IResponse;
import oracle.cloudstorage.api.request.processor.Sendable;
import oracle.cloudstorage.api.retry.DefaultRetry;
import oracle.cloudstorage.api.retry.RetryException;
import oracle.cloudstorage.api.session.Session;

/** All steps of the sign-in request. The session keeps it to sign in again later. */
public class AuthRequestBuilder implements IAuthRequestBuilder, IAuthRequestBuilder.KeepAlive,
        IAuthRequestBuilder.Url, IAuthRequestBuilder.User, IAuthRequestBuilder.Password,
        IAuthRequestBuilder.Auth {

    private static final String AUTH_PATH = "/auth/v1.0";

    private final Session session;
    private DefaultRetry retry;
    private ReAuthOnResponseStatus keepAlive;
    private String serviceUrl;
    private String user;
    private String password;

    public AuthRequestBuilder(Session session) {
        this.session = session;
    }

    @Override
    public KeepAlive retry(DefaultRetry retry) {
        this.retry = retry;
        return this;
    }

    @Override
    public Url keepAlive(ReAuthOnResponseStatus keepAlive) {
        this.keepAlive = keepAlive;
        return this;
    }

    @Override
    public User url(String serviceUrl) {
        this.serviceUrl = serviceUrl;
        return this;
    }

    @Override
    public Password user(String user) {
        this.user = user;
        return this;
    }

    @Override
    public Password user(String serviceName, String identityDomain, String user) {
        this.user = serviceName + "-" + identityDomain + ":" + user;
        return this;
    }

    @Override
    public Auth password(String password) {
        this.password = password;
        return this;
    }

    @Override
    public IAuthReply send() throws RetryException, InterruptedException {
        String url = serviceUrl == null ? "" : serviceUrl.trim();
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        if (!url.endsWith(AUTH_PATH)) {
            url = url + AUTH_PATH;
        }
        Map headers = new Map();
        headers.put(Header.storageUser.key, user);
        headers.put(Header.storagePass.key, password);
        Sendable request = new Sendable(Method.GET, Scope.AUTH, url, headers,
                new oracle.cloudstorage.api.queryparam.Map(), null, 0, session.getConnectTimeout(),
                session.getReadTimeout());
        IResponse response = session.execute(request, retry);
        String storageUrl = response.getHeaders().get(Header.storageUrl.key);
        Reply reply = new Reply(request, response, storageUrl);
        if (reply.isSuccessful()) {
            String token = response.getHeaders().get(Header.authToken.key);
            if (token == null) {
                token = response.getHeaders().get(Header.storageToken.key);
            }
            session.signedIn(token, storageUrl, this, keepAlive);
        }
        return reply;
    }
}
