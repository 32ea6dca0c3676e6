// Stand-in for the object-storage client library: reply to an archive upload with extraction.
package oracle.cloudstorage.api.put;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.json.JsonValue;

import oracle.cloudstorage.api.http.Status;
import oracle.cloudstorage.api.reply.IReplyPartError;
import oracle.cloudstorage.api.reply.Reply;
import oracle.cloudstorage.api.request.processor.IResponse;
import oracle.cloudstorage.api.request.processor.Sendable;

/**
 * Reply to {@code PUT ?extract-archive}: the JSON body
 * {@code {"Number Files Created":N,"Response Status":"..","Response Body":"..","Errors":[[name,"<code> <reason>"]]}}.
 */
public class ExtractArchiveReply extends Reply implements IExtractArchiveReply {

    private final JsonObject json;

    public ExtractArchiveReply(Sendable request, IResponse response, String storageUrl) {
        super(request, response, storageUrl);
        this.json = parse(getBodyText());
    }

    @Override
    public int getCreated() {
        if (json == null) {
            return 0;
        }
        JsonValue created = json.get("Number Files Created");
        if (created == null) {
            return 0;
        }
        if (created.getValueType() == JsonValue.ValueType.NUMBER) {
            return json.getJsonNumber("Number Files Created").intValue();
        }
        try {
            return Integer.parseInt(json.getString("Number Files Created").trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    @Override
    public List<IReplyPartError> getErrors() {
        if (json == null || !(json.get("Errors") instanceof JsonArray)) {
            return Collections.emptyList();
        }
        List<IReplyPartError> errors = new ArrayList<>();
        for (JsonValue entry : json.getJsonArray("Errors")) {
            if (!(entry instanceof JsonArray) || ((JsonArray) entry).size() < 2) {
                continue;
            }
            JsonArray pair = (JsonArray) entry;
            String name = pair.getString(0, "");
            String statusText = pair.getString(1, "").trim();
            errors.add(new PartError(name, Status.fromCode(parseCode(statusText))));
        }
        return errors;
    }

    /** "Response Body" when it is not empty, else as for any reply. */
    @Override
    public String getMessage() {
        if (json != null && json.get("Response Body") != null
                && json.get("Response Body").getValueType() == JsonValue.ValueType.STRING) {
            String body = json.getString("Response Body").trim();
            if (!body.isEmpty()) {
                return body;
            }
        }
        return json != null ? getReasonPhrase() : super.getMessage();
    }

    private static int parseCode(String statusText) {
        int space = statusText.indexOf(' ');
        try {
            return Integer.parseInt(space < 0 ? statusText : statusText.substring(0, space));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject parse(String body) {
        if (body == null || !body.trim().startsWith("{")) {
            return null;
        }
        try (JsonReader reader = Json.createReader(new StringReader(body))) {
            return reader.readObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static final class PartError implements IReplyPartError {
        private final String objectId;
        private final Status status;

        PartError(String objectId, Status status) {
            this.objectId = objectId;
            this.status = status;
        }

        @Override
        public String getObjectId() {
            return objectId;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        @Override
        public String toString() {
            return objectId + ": " + status.getStatusCode() + " " + status;
        }
    }
}
