// Stand-in for the object-storage client library: the reply class of all plain requests.
package oracle.cloudstorage.api.reply;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import oracle.cloudstorage.api.auth.IAuthReply;
import oracle.cloudstorage.api.copy.ICopyObjectReply;
import oracle.cloudstorage.api.delete.IDeleteContainerReply;
import oracle.cloudstorage.api.delete.IDeleteObjectReply;
import oracle.cloudstorage.api.get.IGetAccountReply;
import oracle.cloudstorage.api.get.IGetContainerReply;
import oracle.cloudstorage.api.head.IHeadAccountReply;
import oracle.cloudstorage.api.head.IHeadContainerReply;
import oracle.cloudstorage.api.head.IHeadObjectReply;
import oracle.cloudstorage.api.header.Header;
import oracle.cloudstorage.api.header.Map;
import oracle.cloudstorage.api.http.Status;
import oracle.cloudstorage.api.post.IPostContainerReply;
import oracle.cloudstorage.api.post.IPostObjectReply;
import oracle.cloudstorage.api.put.IPutContainerReply;
import oracle.cloudstorage.api.request.processor.IResponse;
import oracle.cloudstorage.api.request.processor.Sendable;

/**
 * A reply: status, headers and, for failures and listings, the body. One class serves every
 * reply type that needs nothing beyond that; the GET-object, PUT-object and extract-archive
 * replies extend it.
 */
public class Reply implements IAuthReply, IHeadAccountReply, IHeadContainerReply, IHeadObjectReply,
        IGetAccountReply, IGetContainerReply, IPutContainerReply, IPostObjectReply, IPostContainerReply,
        IDeleteContainerReply, IDeleteObjectReply, ICopyObjectReply {

    private final Sendable request;
    private final IResponse response;
    private final Status status;
    private final String storageUrl;

    public Reply(Sendable request, IResponse response, String storageUrl) {
        this.request = request;
        this.response = response;
        this.status = Status.fromCode(response.getStatusCode());
        this.storageUrl = storageUrl;
    }

    protected IResponse getResponse() {
        return response;
    }

    @Override
    public boolean isSuccessful() {
        int code = response.getStatusCode();
        return code >= 200 && code < 300;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public Map getHeaders() {
        return response.getHeaders();
    }

    @Override
    public String getHeader(String name) {
        return response.getHeaders().get(name);
    }

    @Override
    public String getHeader(Header header) {
        return response.getHeaders().get(header.key);
    }

    @Override
    public String getMessage() {
        if (!isSuccessful()) {
            String text = ReplyContext.oneLine(getBodyText());
            if (!text.isEmpty()) {
                return text;
            }
        }
        return getReasonPhrase();
    }

    protected String getReasonPhrase() {
        String reason = response.getReasonPhrase();
        return reason != null && !reason.isEmpty() ? reason : status.getReasonPhrase();
    }

    @Override
    public ReplyContext getContext() {
        return new ReplyContext(request.getMethod().name(), request.getUrl(), status.name(),
                getHeader(Header.transId), getMessage(), storageUrl);
    }

    /** The body as UTF-8 text; "" if there is none or it cannot be read. */
    protected String getBodyText() {
        try {
            return new String(response.getBody(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /** The non-empty lines of a successful text/plain body, in order. */
    protected Set<String> getBodyLines() {
        if (!isSuccessful()) {
            return Collections.emptySet();
        }
        Set<String> lines = new LinkedHashSet<>();
        for (String line : getBodyText().split("\r?\n")) {
            if (!line.isEmpty()) {
                lines.add(line);
            }
        }
        return lines;
    }

    @Override
    public Set<String> getContainerIds() {
        return getBodyLines();
    }

    @Override
    public Set<String> getObjectIds() {
        return getBodyLines();
    }

    @Override
    public String getReplicationPolicies() {
        return getBodyText();
    }

    @Override
    public String getContainerRepPolicy() {
        return getBodyText();
    }

    @Override
    public String toString() {
        return request.getMethod() + " " + request.getUrl() + " -> " + response.getStatusCode() + " "
                + getReasonPhrase();
    }
}
