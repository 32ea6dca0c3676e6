/*
 * Stand-in for the object storage service (stubs/, for tests and local runs only).
 * The in-memory state of the stand-in: accounts, containers, objects and restore jobs,
 * plus small helpers for checksums, time stamps and listings. Guarded by the Store's lock.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableSet;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Holds all accounts, tokens and restore jobs in plain maps and sorted trees that callers lock on
 * the Store itself; the sorted name trees let list() page through names from a marker.
 */
final class Store {

    static final class Account {
        final TreeMap<String, Container> containers = new TreeMap<>();
        final TreeMap<String, String> meta = new TreeMap<>();
        double created;
    }

    static final class Container {
        final String name;
        String storageClass = "Standard";
        String sse;
        String read;
        String write;
        String repPolicy;
        double created;
        double modified;
        final TreeMap<String, String> meta = new TreeMap<>();
        final TreeMap<String, Obj> objects = new TreeMap<>();

        Container(String name) {
            this.name = name;
        }

        boolean isArchive() {
            return "Archive".equals(storageClass);
        }

        long bytes() {
            long n = 0;
            for (Obj o : objects.values()) {
                n += o.data.length;
            }
            return n;
        }
    }

    /** A stored object. For an SLO, data is the manifest JSON and segments lists "container/object". */
    static final class Obj {
        byte[] data;
        String etag;
        String contentType;
        TreeMap<String, String> meta = new TreeMap<>();
        String manifest;
        List<String[]> segments;
        long sloSize;
        double created;
        double modified;
        String restoreStatus;
        Job job;
        long expiration;

        Obj copy() {
            Obj o = new Obj();
            o.data = data;
            o.etag = etag;
            o.contentType = contentType;
            o.meta = new TreeMap<>(meta);
            o.manifest = manifest;
            o.segments = segments;
            o.sloSize = sloSize;
            return o;
        }
    }

    static final class Job {
        final String id = newId();
        final String account;
        final Obj target;
        final long start;
        final long end;
        final String etag;
        final long expiration;

        Job(String account, Obj target, long start, long end, String etag, long expiration) {
            this.account = account;
            this.target = target;
            this.start = start;
            this.end = end;
            this.etag = etag;
            this.expiration = expiration;
        }
    }

    final Map<String, Account> accounts = new HashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, Job> jobs = new HashMap<>();
    private double lastStamp;

    /** Epoch seconds, strictly increasing, so a later write never looks older than an earlier one. */
    double stamp() {
        lastStamp = Math.max(System.currentTimeMillis() / 1000.0, lastStamp + 0.00001);
        return lastStamp;
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String seconds(double t) {
        return String.format(Locale.ROOT, "%.5f", t);
    }

    static String httpDate(double t) {
        return format("EEE, dd MMM yyyy HH:mm:ss 'GMT'", (long) (t * 1000));
    }

    static String format(String pattern, long millis) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(millis));
    }

    static String md5Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5Hex(String s) {
        return md5Hex(s.getBytes(StandardCharsets.UTF_8));
    }

    static String trimQuotes(String s) {
        return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
    }

    /** Sets or, for an empty value, removes each sent entry. */
    static void merge(Map<String, String> target, Map<String, String> sent) {
        for (Map.Entry<String, String> e : sent.entrySet()) {
            if (e.getValue().isEmpty()) {
                target.remove(e.getKey());
            } else {
                target.put(e.getKey(), e.getValue());
            }
        }
    }

    /** One listing page: prefix, marker and end_marker (both exclusive), delimiter, path, limit. */
    static List<String> list(NavigableSet<String> names, Call c) {
        String prefix = c.param("prefix");
        String marker = c.param("marker");
        String endMarker = c.param("end_marker");
        String delimiter = c.param("delimiter");
        String path = c.has("path") ? c.param("path") : null;
        String limitText = c.param("limit");
        // A limit above 10000 is cut down to 10000 here, while the real service rejects it with
        // 412 Precondition Failed.
        int limit = limitText == null ? 10000 : Math.max(0, Math.min(10000, Integer.parseInt(limitText)));
        if (prefix == null) {
            prefix = "";
        }
        if (path != null) {
            prefix = path.isEmpty() || path.endsWith("/") ? path : path + "/";
            delimiter = "/";
        }
        List<String> out = new ArrayList<>();
        String lastSubdir = null;
        for (String n : marker == null ? names : names.tailSet(marker, false)) {
            if (out.size() >= limit || endMarker != null && n.compareTo(endMarker) >= 0) {
                break;
            }
            if (!n.startsWith(prefix)) {
                if (n.compareTo(prefix) > 0) {
                    break;
                }
                continue;
            }
            int i = delimiter == null ? -1 : n.indexOf(delimiter, prefix.length());
            if (i < 0) {
                out.add(n);
            } else if (path == null) {
                String subdir = n.substring(0, i + delimiter.length());
                if (!subdir.equals(lastSubdir) && (marker == null || subdir.compareTo(marker) > 0)
                        && (endMarker == null || subdir.compareTo(endMarker) < 0)) {
                    out.add(subdir);
                }
                lastSubdir = subdir;
            }
        }
        return out;
    }
}
