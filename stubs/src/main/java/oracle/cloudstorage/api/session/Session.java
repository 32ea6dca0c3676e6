// Stand-in for the object-storage client library: the session that builds, signs and sends
// requests.
package oracle.cloudstorage.api.session;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

import oracle.cloudstorage.api.ISession;
import oracle.cloudstorage.api.auth.AuthRequestBuilder;
import oracle.cloudstorage.api.auth.IAuthRequestBuilder;
import oracle.cloudstorage.api.auth.ReAuthOnResponseStatus;
import oracle.cloudstorage.api.cipher.ICipher;
import oracle.cloudstorage.api.copy.CopyRequestBuilder;
import oracle.cloudstorage.api.copy.ICopyRequestBuilder;
import oracle.cloudstorage.api.delete.DeleteRequestBuilder;
import oracle.cloudstorage.api.delete.IDeleteRequestBuilder;
import oracle.cloudstorage.api.get.GetRequestBuilder;
import oracle.cloudstorage.api.get.IGetRequestBuilder;
import oracle.cloudstorage.api.head.HeadRequestBuilder;
import oracle.cloudstorage.api.head.IHeadRequestBuilder;
import oracle.cloudstorage.api.header.Header;
import oracle.cloudstorage.api.http.Status;
import oracle.cloudstorage.api.post.IPostRequestBuilder;
import oracle.cloudstorage.api.post.PostRequestBuilder;
import oracle.cloudstorage.api.put.IPutRequestBuilder;
import oracle.cloudstorage.api.put.PutRequestBuilder;
import oracle.cloudstorage.api.reply.ReplyContext;
import oracle.cloudstorage.api.request.Method;
import oracle.cloudstorage.api.request.Scope;
import oracle.cloudstorage.api.request.processor.IContent;
import oracle.cloudstorage.api.request.processor.IResponse;
import oracle.cloudstorage.api.request.processor.Sendable;
import oracle.cloudstorage.api.request.processor.StandardSender;
import oracle.cloudstorage.api.retry.DefaultRetry;
import oracle.cloudstorage.api.retry.RetryException;

/**
 * Holds the sign-in (token and storage URL), the sender, timeouts, chunk size and cipher, and
 * runs every request through {@link #execute}: sending via the sender, signing in again on a
 * keep-alive status, and retrying as the request's policy says.
 */
public class Session implements ISession {

    private static final Logger LOGGER = LoggerFactory.getLogger(Session.class);
    private static final Marker MARKER = MarkerFactory.getMarker("cloudstorage-api");

    private final Object signInLock = new Object();
    private volatile StandardSender sender = new StandardSender();
    private volatile int connectTimeout = 30000;
    private volatile int readTimeout = 120000;
    private volatile int chunk = 64 * 1024;
    private volatile ICipher cipher;
    private volatile String token;
    private volatile String storageUrl;
    private volatile AuthRequestBuilder signIn;
    private volatile ReAuthOnResponseStatus keepAlive;

    public Session() {
    }

    /** The flag is accepted for compatibility and changes nothing in the stand-in. */
    public Session(boolean building) {
    }

    public void setSender(StandardSender sender) {
        this.sender = sender;
    }

    /** Milliseconds; 0 for no limit. */
    public void setConnectTimeout(long millis) {
        this.connectTimeout = (int) Math.min(Integer.MAX_VALUE, Math.max(0, millis));
    }

    /** Milliseconds; 0 for no limit. */
    public void setReadTimeout(long millis) {
        this.readTimeout = (int) Math.min(Integer.MAX_VALUE, Math.max(0, millis));
    }

    /** Chunk size of streamed request bodies. */
    public void setChunk(int chunk) {
        this.chunk = chunk;
    }

    public void setCipher(ICipher cipher) {
        this.cipher = cipher;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getChunk() {
        return chunk;
    }

    public ICipher getCipher() {
        return cipher;
    }

    public String getToken() {
        return token;
    }

    /** The account URL from the sign-in; IllegalStateException before it. */
    public String getStorageUrl() {
        String url = storageUrl;
        if (url == null) {
            throw new IllegalStateException("The session is not signed in");
        }
        return url;
    }

    /** Called by a successful auth request. */
    public void signedIn(String token, String storageUrl, AuthRequestBuilder request,
            ReAuthOnResponseStatus keepAlive) {
        synchronized (signInLock) {
            this.token = token;
            this.storageUrl = storageUrl;
            this.signIn = request;
            this.keepAlive = keepAlive;
        }
    }

    @Override
    public IAuthRequestBuilder auth() {
        return new AuthRequestBuilder(this);
    }

    @Override
    public IHeadRequestBuilder head() {
        return new HeadRequestBuilder(this);
    }

    @Override
    public IGetRequestBuilder get() {
        return new GetRequestBuilder(this);
    }

    @Override
    public IPutRequestBuilder put() {
        return new PutRequestBuilder(this);
    }

    @Override
    public IPostRequestBuilder post() {
        return new PostRequestBuilder(this);
    }

    @Override
    public IDeleteRequestBuilder delete() {
        return new DeleteRequestBuilder(this);
    }

    @Override
    public ICopyRequestBuilder copy() {
        return new CopyRequestBuilder(this);
    }

    @Override
    public void close() {
        synchronized (signInLock) {
            token = null;
            signIn = null;
            keepAlive = null;
        }
    }

    /**
     * Sends a request until it has a reply to return. A reply whose status the policy does not
     * list is returned; a listed status or exception is retried while attempts and time last.
     * A keep-alive status (not on the sign-in itself) leads to one new sign-in and a resend that
     * does not count as an attempt. Giving up, or an exception that is not listed, ends in a
     * RetryException. Bodies are read here, except the data of a successful object GET.
     */
    public IResponse execute(Sendable request, DefaultRetry retry) throws RetryException, InterruptedException {
        DefaultRetry policy = retry != null ? retry : DefaultRetry.none();
        boolean isAuth = request.getScope() == Scope.AUTH;
        boolean streamBody = request.getMethod() == Method.GET && request.getScope() == Scope.OBJECT;
        long start = System.currentTimeMillis();
        boolean signedInAgain = false;
        int attempt = 0;
        while (true) {
            attempt++;
            IResponse response = null;
            Throwable error = null;
            try {
                response = sender.send(LOGGER, MARKER, request);
                if (!streamBody) {
                    response.getBody();
                }
            } catch (UncheckedIOException e) {
                error = e.getCause();
                response = null;
            } catch (IOException e) {
                error = e;
                response = null;
            }

            if (error != null) {
                if (!policy.isRetryable(error)) {
                    throw failure(request, null, error);
                }
            } else {
                Status status = Status.fromCode(response.getStatusCode());
                ReAuthOnResponseStatus reAuth = keepAlive;
                if (!isAuth && !signedInAgain && reAuth != null && reAuth.isReAuthStatus(status)) {
                    signedInAgain = true;
                    String fresh = signInAgain(request.getHeaders().get(Header.authToken.key));
                    if (fresh != null) {
                        request.getHeaders().put(Header.authToken.key, fresh);
                        rewind(request, response);
                        attempt--;
                        continue;
                    }
                }
                if ((isAuth && status == Status.UNAUTHORIZED) || !policy.isRetryable(status)) {
                    return response;
                }
            }

            if (attempt >= policy.getMaxAttempts()) {
                throw failure(request, response, error);
            }
            long delay = policy.getDelayMillis(attempt);
            long maxElapsed = policy.getMaxElapsedMillis();
            if (maxElapsed >= 0 && System.currentTimeMillis() - start + delay > maxElapsed) {
                throw failure(request, response, error);
            }
            LOGGER.debug(MARKER, "{} {} failed ({}), attempt {} of {}, retrying in {} ms", request.getMethod(),
                    request.getUrl(), response != null ? response.getStatusCode() : error, attempt,
                    policy.getMaxAttempts(), delay);
            Thread.sleep(delay);
            rewind(request, response);
        }
    }

    /**
     * Signs in again unless another request already did since staleToken was used. Returns the
     * token to resend with, or null if signing in failed or is not possible.
     */
    private String signInAgain(String staleToken) throws RetryException, InterruptedException {
        synchronized (signInLock) {
            String current = token;
            if (current != null && !current.equals(staleToken)) {
                return current;
            }
            AuthRequestBuilder request = signIn;
            if (request == null) {
                return null;
            }
            LOGGER.debug(MARKER, "signing in again");
            return request.send().isSuccessful() ? token : null;
        }
    }

    /** Makes the body ready to be sent again, or gives up. */
    private void rewind(Sendable request, IResponse last) throws RetryException {
        IContent content = request.getContent();
        if (content == null) {
            return;
        }
        try {
            content.rewind();
        } catch (IOException e) {
            throw failure(request, last, e);
        }
    }

    private static RetryException failure(Sendable request, IResponse last, Throwable error) {
        String statusName = null;
        String transId = null;
        String message;
        if (last != null) {
            statusName = Status.fromCode(last.getStatusCode()).name();
            transId = last.getHeaders().get(Header.transId.key);
            message = messageOf(last);
            if (error != null) {
                message = message + "; the request body cannot be sent again: " + rootMessage(error);
            }
        } else {
            message = rootMessage(error);
        }
        return new RetryException(ReplyContext.format(request.getMethod().name(), request.getUrl(),
                statusName, transId, message), error);
    }

    private static String messageOf(IResponse response) {
        try {
            String body = ReplyContext.oneLine(new String(response.getBody(), StandardCharsets.UTF_8));
            if (!body.isEmpty()) {
                return body;
            }
        } catch (IOException e) {
            // fall back to the reason phrase
        }
        String reason = response.getReasonPhrase();
        return reason != null ? reason : Status.fromCode(response.getStatusCode()).getReasonPhrase();
    }

    private static String rootMessage(Throwable error) {
        Throwable root = error;
        while (root != null && root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        if (root == null) {
            return "";
        }
        return root.getMessage() != null ? root.toString() : root.getClass().getName();
    }
}
