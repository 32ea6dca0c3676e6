/*
 * Stand-in for the object storage service (stubs/, for tests and local runs only).
 * Object calls of the stand-in: PUT/GET/HEAD/POST/DELETE, copy, static (SLO) and dynamic (DLO)
 * large objects, archive restore with its jobs, and extract-archive uploads.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonArrayBuilder;
import javax.json.JsonException;
import javax.json.JsonNumber;
import javax.json.JsonObject;
import javax.json.JsonString;
import javax.json.JsonValue;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;

import standin.Call.Fail;
import standin.Store.Container;
import standin.Store.Job;
import standin.Store.Obj;

final class ObjectOps {

    private static final String MUST_RESTORE = "the object is archived; you must first restore it: ";
    private static final long RESTORED_FOR_SECONDS = 24 * 3600;

    private final StorageService svc;
    private final Store store;

    ObjectOps(StorageService svc) {
        this.svc = svc;
        this.store = svc.store;
    }

    void handle(Call c) throws IOException {
        switch (c.method) {
            case "PUT":
                put(c);
                break;
            case "GET":
            case "HEAD":
                get(c);
                break;
            case "POST":
                if (c.has("restore")) {
                    restore(c);
                } else {
                    post(c);
                }
                break;
            case "DELETE":
                delete(c);
                break;
            default:
                throw new Fail(405, "Method Not Allowed: " + c.method + " on an object");
        }
    }

    // ---- PUT, copy, POST, DELETE ----

    private void put(Call c) throws IOException {
        byte[] data = c.readBody();
        synchronized (store) {
            Container ct = svc.container(c, c.container);
            String from = c.header("X-Copy-From");
            Obj o;
            if (from != null) {
                o = copy(c, from);
            } else if ("put".equals(c.param("multipart-manifest"))) {
                o = sloManifest(c, data);
            } else {
                o = new Obj();
                o.data = data;
                o.etag = Store.md5Hex(data);
                o.meta.putAll(StorageService.nonEmpty(c.prefixed("x-object-meta-")));
                String manifest = c.header("X-Object-Manifest");
                o.manifest = manifest == null || manifest.isEmpty() ? null : manifest;
            }
            // Of the request headers, a plain PUT reads only ETag, Content-Type,
            // X-Object-Manifest, X-Copy-From and x-object-meta-*. Content-Disposition,
            // Content-Encoding, X-Delete-At and X-Delete-After are dropped in this stub, whereas
            // the real service stores the first two and schedules deletion for the last two.
            String expected = c.header("ETag");
            if (expected != null && from == null && !Store.trimQuotes(expected).equalsIgnoreCase(o.etag)) {
                throw new Fail(422, "Unprocessable Entity: the ETag header " + expected + " does not match " + o.etag);
            }
            String type = c.header("Content-Type");
            if (type != null && !type.isEmpty()) {
                o.contentType = type;
            } else if (o.contentType == null) {
                o.contentType = "application/octet-stream";
            }
            o.created = store.stamp();
            o.modified = o.created;
            o.restoreStatus = ct.isArchive() ? "archived" : null;
            ct.objects.put(c.object, o);
            c.set("ETag", etag(c.account, o));
            c.set("Last-Modified", Store.httpDate(o.modified));
            c.set("X-Timestamp", Store.seconds(o.created));
            c.reply(201);
        }
    }

    /** PUT with X-Copy-From: /container/object (percent-encoded); X-Fresh-Metadata: true|false. */
    private Obj copy(Call c, String from) {
        String f = from.startsWith("/") ? from.substring(1) : from;
        int i = f.indexOf('/');
        if (i <= 0 || i == f.length() - 1) {
            throw new Fail(400, "Bad Request: X-Copy-From must be /<container>/<object>");
        }
        String srcContainer = Call.decode(f.substring(0, i), false);
        String srcName = Call.decode(f.substring(i + 1), false);
        Obj src = find(c.account, srcContainer, srcName);
        if (src == null) {
            throw new Fail(404, "Not Found: copy source " + srcContainer + "/" + srcName + " does not exist");
        }
        requireRestored(src, srcContainer + "/" + srcName);
        Obj o = src.copy();
        if ("true".equalsIgnoreCase(c.header("X-Fresh-Metadata"))) {
            o.meta.clear();
        }
        Store.merge(o.meta, c.prefixed("x-object-meta-"));
        String manifest = c.header("X-Object-Manifest");
        if (manifest != null && o.segments == null) {
            o.manifest = manifest.isEmpty() ? null : manifest;
        }
        return o;
    }

    private void post(Call c) {
        synchronized (store) {
            Obj o = object(c);
            o.meta = new TreeMap<>(StorageService.nonEmpty(c.prefixed("x-object-meta-")));
            String type = c.header("Content-Type");
            if (type != null && !type.isEmpty()) {
                o.contentType = type;
            }
            String manifest = c.header("X-Object-Manifest");
            if (manifest != null && o.segments == null) {
                o.manifest = manifest.isEmpty() ? null : manifest;
            }
            o.modified = store.stamp();
            c.reply(202);
        }
    }

    private void delete(Call c) {
        synchronized (store) {
            Obj o = object(c);
            svc.container(c, c.container).objects.remove(c.object);
            if (!"delete".equals(c.param("multipart-manifest")) || o.segments == null) {
                c.reply(204);
                return;
            }
            int deleted = 1;
            int notFound = 0;
            for (String[] s : o.segments) {
                Container sc = store.accounts.get(c.account).containers.get(s[0]);
                if (sc != null && sc.objects.remove(s[1]) != null) {
                    deleted++;
                } else {
                    notFound++;
                }
            }
            JsonObject reply = Json.createObjectBuilder().add("Number Deleted", deleted).add("Number Not Found", notFound)
                    .add("Response Status", "200 OK").add("Response Body", "").add("Errors", Json.createArrayBuilder()).build();
            c.reply(200, Call.JSON, reply.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- GET and HEAD ----

    private void get(Call c) {
        synchronized (store) {
            Obj o = object(c);
            refresh(o);
            boolean manifestGet = o.segments != null && "get".equals(c.param("multipart-manifest"));
            c.set("ETag", manifestGet ? Store.md5Hex(o.data) : etag(c.account, o));
            c.set("Last-Modified", Store.httpDate(o.modified));
            c.set("X-Timestamp", Store.seconds(o.created));
            c.set("X-Last-Modified-Timestamp", Store.seconds(o.modified));
            o.meta.forEach(c::set);
            if (o.segments != null) {
                c.set("X-Static-Large-Object", "True");
            }
            if (o.manifest != null) {
                c.set("X-Object-Manifest", o.manifest);
            }
            if (o.restoreStatus != null) {
                c.set("X-Archive-Restore-Status", o.restoreStatus);
                if (o.job != null) {
                    c.set("X-Archive-Restore-Tracking", StorageService.trackingPath(c.account, c.container, o.job.id));
                }
                if (o.restoreStatus.equals("restored")) {
                    c.set("X-Archive-Restore-Expiration", o.expiration);
                }
            }
            if (manifestGet) {
                c.reply(200, o.contentType, o.data);
            } else if (c.method.equals("HEAD")) {
                c.headLength(size(c.account, o));
                c.reply(200, o.contentType, new byte[0]);
            } else {
                requireRestored(o, c.container + "/" + c.object);
                List<byte[]> parts = new ArrayList<>();
                for (Obj leaf : leaves(c.account, o, true, 0)) {
                    parts.add(leaf.data);
                }
                c.reply(200, o.contentType, parts);
            }
        }
    }

    /**
     * The plain objects whose bytes make up an object: itself, its SLO segments or its DLO segments.
     * For a GET (check) a missing or unrestored segment fails; for sizes and ETags it is skipped.
     */
    private List<Obj> leaves(String account, Obj o, boolean check, int depth) {
        List<Obj> out = new ArrayList<>();
        if (depth > 10) {
            throw new Fail(409, "Conflict: large objects nested too deeply");
        }
        List<String[]> names = new ArrayList<>();
        if (o.segments != null) {
            names.addAll(o.segments);
        } else if (o.manifest != null) {
            int i = o.manifest.indexOf('/');
            String container = Call.decode(i < 0 ? o.manifest : o.manifest.substring(0, i), false);
            String prefix = i < 0 ? "" : Call.decode(o.manifest.substring(i + 1), false);
            Container sc = store.accounts.get(account).containers.get(container);
            for (Map.Entry<String, Obj> e : sc == null ? new TreeMap<String, Obj>().entrySet() : sc.objects.tailMap(prefix, true).entrySet()) {
                if (!e.getKey().startsWith(prefix)) {
                    break;
                }
                if (e.getValue() != o) {
                    names.add(new String[] {container, e.getKey()});
                }
            }
        } else {
            out.add(o);
        }
        for (String[] s : names) {
            Obj seg = find(account, s[0], s[1]);
            if (check && seg == null) {
                throw new Fail(409, "Conflict: segment /" + s[0] + "/" + s[1] + " is missing");
            }
            if (check) {
                requireRestored(seg, s[0] + "/" + s[1]);
            }
            if (seg != null) {
                out.addAll(leaves(account, seg, check, depth + 1));
            }
        }
        return out;
    }

    private long size(String account, Obj o) {
        if (o.segments != null) {
            return o.sloSize;
        }
        long n = 0;
        for (Obj leaf : leaves(account, o, false, 0)) {
            n += leaf.data.length;
        }
        return n;
    }

    /** Plain: MD5 of the bytes; SLO: MD5 of the concatenated segment ETags (set at PUT); DLO: the same over its segments now. */
    private String etag(String account, Obj o) {
        if (o.manifest == null || o.segments != null) {
            return o.etag;
        }
        StringBuilder sb = new StringBuilder();
        for (Obj leaf : leaves(account, o, false, 0)) {
            sb.append(leaf.etag);
        }
        return Store.md5Hex(sb.toString());
    }

    // ---- static large objects ----

    /** Checks the [{path, etag, size_bytes}] manifest against the stored segments and builds the object. */
    private Obj sloManifest(Call c, byte[] body) {
        JsonArray in;
        try {
            in = Json.createReader(new ByteArrayInputStream(body)).readArray();
        } catch (JsonException | IllegalStateException e) {
            throw new Fail(400, "Bad Request: the manifest is not a JSON array");
        }
        if (in.isEmpty()) {
            throw new Fail(400, "Bad Request: the manifest lists no segments");
        }
        JsonArrayBuilder stored = Json.createArrayBuilder();
        List<String[]> segments = new ArrayList<>();
        StringBuilder etags = new StringBuilder();
        long total = 0;
        for (JsonValue v : in) {
            JsonObject e = (JsonObject) v;
            // Only path, etag and size_bytes are read from each manifest entry. An optional range
            // key is ignored, so the whole segment is always used; the real service would take
            // just that byte range of the segment.
            String path = e.getString("path", "");
            String p = path.startsWith("/") ? path.substring(1) : path;
            int i = p.indexOf('/');
            if (i <= 0 || i == p.length() - 1) {
                throw new Fail(400, "Bad Request: invalid segment path '" + path + "'");
            }
            String[] s = {p.substring(0, i), p.substring(i + 1)};
            Obj seg = find(c.account, s[0], s[1]);
            if (seg == null) {
                throw new Fail(400, "Bad Request: segment /" + s[0] + "/" + s[1] + " does not exist");
            }
            String segEtag = etag(c.account, seg);
            long segSize = size(c.account, seg);
            JsonValue etag = e.get("etag");
            if (etag instanceof JsonString && !Store.trimQuotes(((JsonString) etag).getString()).equalsIgnoreCase(segEtag)) {
                throw new Fail(400, "Bad Request: etag mismatch for segment /" + s[0] + "/" + s[1]);
            }
            JsonValue bytes = e.get("size_bytes");
            if (bytes instanceof JsonNumber && ((JsonNumber) bytes).longValue() != segSize) {
                throw new Fail(400, "Bad Request: size mismatch for segment /" + s[0] + "/" + s[1]);
            }
            segments.add(s);
            etags.append(segEtag);
            total += segSize;
            stored.add(Json.createObjectBuilder().add("name", "/" + s[0] + "/" + s[1]).add("hash", segEtag)
                    .add("bytes", segSize).add("content_type", seg.contentType)
                    .add("last_modified", Store.format("yyyy-MM-dd'T'HH:mm:ss.SSS'000'", (long) (seg.modified * 1000))));
        }
        Obj o = new Obj();
        o.data = stored.build().toString().getBytes(StandardCharsets.UTF_8);
        o.etag = Store.md5Hex(etags.toString());
        o.segments = segments;
        o.sloSize = total;
        o.meta.putAll(StorageService.nonEmpty(c.prefixed("x-object-meta-")));
        return o;
    }

    // ---- archive restore ----

    /** POST object?restore: starts (or returns the running) restore job; an SLO's segments follow. */
    private void restore(Call c) {
        synchronized (store) {
            Obj o = object(c);
            Job job = startRestore(c.account, o);
            if (o.segments != null) {
                for (String[] s : o.segments) {
                    Obj seg = find(c.account, s[0], s[1]);
                    if (seg != null && "archived".equals(seg.restoreStatus)) {
                        startRestore(c.account, seg);
                    }
                }
            }
            c.set("X-Archive-Restore-JobId", job.id);
            if (o.restoreStatus != null) {
                c.set("X-Archive-Restore-Status", o.restoreStatus);
            }
            if (o.job != null) {
                c.set("X-Archive-Restore-Tracking", StorageService.trackingPath(c.account, c.container, o.job.id));
            }
            c.reply(202);
        }
    }

    private Job startRestore(String account, Obj o) {
        refresh(o);
        if ("inprogress".equals(o.restoreStatus)) {
            return o.job;
        }
        long now = System.currentTimeMillis();
        boolean archived = "archived".equals(o.restoreStatus);
        long end = archived ? now + svc.restoreDelayMillis : now;
        long expiration = archived ? end / 1000 + RESTORED_FOR_SECONDS : o.expiration;
        Job job = new Job(account, o, now, end, etag(account, o), expiration);
        store.jobs.put(job.id, job);
        if (archived) {
            o.restoreStatus = "inprogress";
            o.job = job;
            refresh(o);
        }
        return job;
    }

    /** An in-progress restore becomes restored once its job's time is up. */
    private static void refresh(Obj o) {
        if ("inprogress".equals(o.restoreStatus) && System.currentTimeMillis() >= o.job.end) {
            o.restoreStatus = "restored";
            o.expiration = o.job.expiration;
        }
    }

    private static void requireRestored(Obj o, String name) {
        refresh(o);
        if (o.restoreStatus != null && !o.restoreStatus.equals("restored")) {
            throw new Fail(409, "Conflict: " + MUST_RESTORE + name);
        }
    }

    /** GET container?jobs&jobId=id: one line of JSON; the job is found by its id alone. */
    void job(Call c) {
        synchronized (store) {
            String id = c.param("jobId");
            Job j = id == null ? null : store.jobs.get(id);
            if (j == null || !j.account.equals(c.account)) {
                throw new Fail(404, "Not Found: no restore job " + id);
            }
            long now = System.currentTimeMillis();
            boolean done = now >= j.end;
            int percent = done ? 100 : (int) Math.min(99, (now - j.start) * 100 / (j.end - j.start));
            int total = 0;
            int restored = 0;
            if (j.target.segments != null) {
                for (String[] s : j.target.segments) {
                    Obj seg = find(j.account, s[0], s[1]);
                    total++;
                    if (seg != null) {
                        refresh(seg);
                        restored += seg.restoreStatus == null || seg.restoreStatus.equals("restored") ? 1 : 0;
                    }
                }
            }
            javax.json.JsonObjectBuilder b = Json.createObjectBuilder().add("jobId", j.id)
                    .add("progress", done ? "SUCCESS" : "INPROGRESS").add("completedPercentage", percent)
                    .add("completed", done).add("startTime", Store.format("yyyy-MM-dd,HH:mm", j.start));
            if (done) {
                b.add("endTime", Store.format("yyyy-MM-dd,HH:mm", j.end));
            }
            b.add("jobDetails", Json.createObjectBuilder().add("objectEtag", j.etag)
                    .add("objectExpiration", done && j.expiration > 0 ? String.valueOf(j.expiration) : "")
                    .add("totalSegments", String.valueOf(total)).add("restoredSegments", String.valueOf(restored)));
            c.reply(200, Call.TEXT, (b.build().toString() + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- extract-archive ----

    /** PUT container[/prefix]?extract-archive=tar|tar.gz|tar.bz2: one object per regular file. */
    void extractArchive(Call c) throws IOException {
        String format = c.param("extract-archive");
        byte[] body = c.readBody();
        String prefix = c.object == null ? "" : c.object.replaceAll("/+$", "");
        synchronized (store) {
            if (store.accounts.get(c.account).containers.get(c.container) == null) {
                bulkReply(c, 404, "404 Not Found", "Container " + c.container + " does not exist", 0, null);
                return;
            }
        }
        if (!"tar".equals(format) && !"tar.gz".equals(format) && !"tar.bz2".equals(format)) {
            bulkReply(c, 400, "400 Bad Request", "Unsupported archive format: " + format, 0, null);
            return;
        }
        Map<String, byte[]> files = new TreeMap<>();
        try {
            byte[] tar = body;
            if (!format.equals("tar")) {
                InputStream in = new ByteArrayInputStream(body);
                tar = readAll(format.equals("tar.gz") ? new GzipCompressorInputStream(in) : new BZip2CompressorInputStream(in, true));
            }
            int entries = 0;
            try (TarArchiveInputStream in = new TarArchiveInputStream(new ByteArrayInputStream(tar))) {
                for (TarArchiveEntry e; (e = in.getNextEntry()) != null; ) {
                    entries++;
                    String name = e.getName().replaceAll("^(\\./|/)+", "");
                    if (e.isFile() && !e.isDirectory() && !e.isSymbolicLink() && !e.isLink() && !name.isEmpty()) {
                        files.put(prefix.isEmpty() ? name : prefix + "/" + name, readAll(in));
                    }
                }
            }
            if (entries == 0 && (tar.length < 1024 || !allZero(tar))) {
                throw new IOException("no tar entries found");
            }
        } catch (IOException | RuntimeException e) {
            bulkReply(c, 400, "400 Bad Request", "Invalid Tar File: " + e.getMessage(), 0, null);
            return;
        }
        synchronized (store) {
            Container ct = svc.container(c, c.container);
            JsonArrayBuilder errors = Json.createArrayBuilder();
            int created = 0;
            for (Map.Entry<String, byte[]> f : files.entrySet()) {
                if (f.getKey().length() > 1024) {
                    errors.add(Json.createArrayBuilder().add("/" + c.container + "/" + f.getKey()).add("400 Bad Request"));
                    continue;
                }
                Obj o = new Obj();
                o.data = f.getValue();
                o.etag = Store.md5Hex(o.data);
                o.contentType = "application/octet-stream";
                o.created = store.stamp();
                o.modified = o.created;
                o.restoreStatus = ct.isArchive() ? "archived" : null;
                ct.objects.put(f.getKey(), o);
                created++;
            }
            bulkReply(c, 201, "201 Created", "", created, errors);
        }
    }

    private static void bulkReply(Call c, int code, String status, String message, int created, JsonArrayBuilder errors) {
        JsonObject reply = Json.createObjectBuilder().add("Number Files Created", created).add("Response Status", status)
                .add("Response Body", message).add("Errors", errors != null ? errors : Json.createArrayBuilder()).build();
        c.reply(code, Call.JSON, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static boolean allZero(byte[] data) {
        for (byte b : data) {
            if (b != 0) {
                return false;
            }
        }
        return true;
    }

    // ---- lookups ----

    private Obj object(Call c) {
        Obj o = svc.container(c, c.container).objects.get(c.object);
        if (o == null) {
            throw new Fail(404, "Not Found: object " + c.container + "/" + c.object + " does not exist");
        }
        return o;
    }

    private Obj find(String account, String container, String name) {
        Container ct = store.accounts.get(account).containers.get(container);
        return ct == null ? null : ct.objects.get(name);
    }
}
