/*
 * Stand-in for the object storage service (stubs/, for tests and local runs only).
 * An HTTP server on com.sun.net.httpserver that keeps everything in memory: sign-in, account,
 * container and replication calls here; objects, large objects, archive restore and
 * extract-archive in ObjectOps.
 *
 * Usage: StorageService <port> <user> <password> [replicationPoliciesFile] [restoreDelaySeconds]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonException;
import javax.json.JsonObject;
import javax.json.JsonValue;

import standin.Call.Fail;
import standin.Store.Account;
import standin.Store.Container;

/**
 * Dispatches each request by its path to sign-in, account, container or object handling over state
 * held in memory and guarded by the Store's lock. Unlike the real service, any account name is
 * accepted at sign-in with the one configured user and password, the account is created on first
 * sign-in, and issued tokens never expire.
 */
public final class StorageService {

    private final int requestedPort;
    private final String user;
    private final String password;
    private final JsonObject policies;
    final long restoreDelayMillis;
    final Store store = new Store();
    private final ObjectOps objects = new ObjectOps(this);
    private HttpServer server;
    private ExecutorService pool;

    public StorageService(int port, String user, String password, String replicationPoliciesJson,
            long restoreDelayMillis) {
        this.requestedPort = port;
        this.user = user;
        this.password = password;
        this.restoreDelayMillis = Math.max(0, restoreDelayMillis);
        String json = replicationPoliciesJson == null ? "{\"policies\":[]}" : replicationPoliciesJson;
        this.policies = Json.createReader(new StringReader(json)).readObject();
        for (JsonValue p : policies.getJsonArray("policies")) {
            if (((JsonObject) p).getJsonArray("replicas") == null) {
                throw new IllegalArgumentException("every replication policy needs a \"replicas\" array");
            }
        }
    }

    public StorageService start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(requestedPort), 128);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "storage-standin");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://localhost:" + getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: StorageService <port> <user> <password> [replicationPoliciesFile] [restoreDelaySeconds]");
            System.exit(2);
        }
        String policies = args.length > 3 && !args[3].isEmpty()
                ? new String(Files.readAllBytes(Paths.get(args[3])), StandardCharsets.UTF_8) : null;
        long delay = args.length > 4 ? (long) (Double.parseDouble(args[4]) * 1000) : 5000;
        StorageService s = new StorageService(Integer.parseInt(args[0]), args[1], args[2], policies, delay).start();
        System.out.println(s.getUrl());
        System.out.flush();
    }

    private void handle(HttpExchange ex) {
        Call c = new Call(ex);
        try {
            route(c);
        } catch (Fail f) {
            c.error(f.code, f.getMessage());
        } catch (IllegalArgumentException | JsonException | ClassCastException e) {
            c.error(400, "Bad Request: " + e.getMessage());
        } catch (Exception e) {
            c.error(500, "Internal error in the storage stand-in: " + e);
        }
        try {
            c.send();
        } catch (IOException ignored) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    private void route(Call c) throws IOException {
        String path = c.ex.getRequestURI().getRawPath();
        if (path.equals("/auth/v1.0") || path.equals("/auth/v1.0/")) {
            auth(c);
            return;
        }
        if (!path.startsWith("/v1/") && !path.startsWith("/v0/")) {
            throw new Fail(404, "Not Found: " + path);
        }
        String[] p = path.substring(4).split("/", 3);
        c.account = Call.decode(p[0], false);
        c.container = p.length > 1 && !p[1].isEmpty() ? Call.decode(p[1], false) : null;
        c.object = p.length > 2 && !p[2].isEmpty() ? Call.decode(p[2], false) : null;
        String token = c.header("X-Auth-Token");
        String owner;
        synchronized (store) {
            owner = token == null ? null : store.tokens.get(token);
        }
        if (owner == null) {
            throw new Fail(401, "Unauthorized: missing or invalid X-Auth-Token");
        }
        // A token of any other account is refused here, so container read and write ACLs are only
        // stored and echoed back, never checked, whereas the real service lets another account in
        // through X-Container-Read and X-Container-Write.
        if (!owner.equals(c.account)) {
            throw new Fail(403, "Forbidden: the token is not valid for account " + c.account);
        }
        if (c.container == null && c.object != null) {
            throw new Fail(400, "Bad Request: empty container name");
        }
        if (c.has("extract-archive") && c.method.equals("PUT") && c.container != null) {
            objects.extractArchive(c);
        } else if (c.container == null) {
            account(c);
        } else if (c.object == null) {
            container(c);
        } else {
            objects.handle(c);
        }
    }

    private void auth(Call c) {
        String u = c.header("X-Storage-User") != null ? c.header("X-Storage-User") : c.header("X-Auth-User");
        String p = c.header("X-Storage-Pass") != null ? c.header("X-Storage-Pass") : c.header("X-Auth-Key");
        if (u == null || p == null) {
            throw new Fail(401, "Unauthorized: X-Storage-User and X-Storage-Pass are required");
        }
        int i = u.indexOf(':');
        String account = i < 0 ? u : u.substring(0, i);
        if (!u.substring(i + 1).equals(user) || !p.equals(password) || account.isEmpty()) {
            throw new Fail(401, "Unauthorized: wrong user or password");
        }
        String token = "AUTH_tk" + Store.newId();
        synchronized (store) {
            store.tokens.put(token, account);
            if (!store.accounts.containsKey(account)) {
                Account a = new Account();
                a.created = store.stamp();
                store.accounts.put(account, a);
            }
        }
        String host = c.header("Host") != null ? c.header("Host") : "localhost:" + getPort();
        c.set("X-Auth-Token", token);
        c.set("X-Storage-Token", token);
        c.set("X-Storage-Url", "http://" + host + "/v1/" + Call.encode(account));
        c.reply(200);
    }

    // ---- account ----

    private void account(Call c) {
        synchronized (store) {
            Account a = store.accounts.get(c.account);
            switch (c.method) {
                case "HEAD":
                case "GET":
                    if (c.method.equals("GET") && c.has("replicationPolicies")) {
                        c.reply(200, Call.JSON, policies.toString().getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    long objects = 0;
                    long bytes = 0;
                    for (Container ct : a.containers.values()) {
                        objects += ct.objects.size();
                        bytes += ct.bytes();
                    }
                    c.set("X-Account-Container-Count", a.containers.size());
                    c.set("X-Account-Object-Count", objects);
                    c.set("X-Account-Bytes-Used", bytes);
                    c.set("X-Timestamp", Store.seconds(a.created));
                    a.meta.forEach(c::set);
                    if (c.method.equals("GET")) {
                        listing(c, Store.list(a.containers.navigableKeySet(), c));
                    } else {
                        c.reply(204);
                    }
                    return;
                case "POST":
                    Store.merge(a.meta, c.prefixed("x-account-meta-"));
                    c.reply(204);
                    return;
                default:
                    throw new Fail(405, "Method Not Allowed: " + c.method + " on an account");
            }
        }
    }

    // ---- containers ----

    Container container(Call c, String name) {
        Container ct = store.accounts.get(c.account).containers.get(name);
        if (ct == null) {
            throw new Fail(404, "Not Found: container " + name + " does not exist");
        }
        return ct;
    }

    private void container(Call c) throws IOException {
        if (c.method.equals("GET") && c.has("jobs")) {
            objects.job(c);
            return;
        }
        byte[] body = c.has("repPolicy") && (c.method.equals("PUT") || c.method.equals("POST")) ? c.readBody() : null;
        String policy = body == null ? null : repPolicy(body);
        synchronized (store) {
            Account a = store.accounts.get(c.account);
            switch (c.method) {
                case "PUT": {
                    Container ct = a.containers.get(c.container);
                    boolean created = ct == null;
                    if (created) {
                        ct = new Container(c.container);
                        ct.storageClass = "Archive".equalsIgnoreCase(c.header("X-Storage-Class")) ? "Archive" : "Standard";
                        String sse = c.header("X-Server-Side-Encryption");
                        ct.sse = sse == null || sse.isEmpty() ? null : sse;
                        ct.created = store.stamp();
                        a.containers.put(c.container, ct);
                    }
                    update(c, ct, policy);
                    c.reply(created ? 201 : 202);
                    return;
                }
                case "POST":
                    update(c, container(c, c.container), policy);
                    c.reply(204);
                    return;
                case "HEAD":
                    containerHeaders(c, container(c, c.container));
                    c.reply(204);
                    return;
                case "GET": {
                    Container ct = container(c, c.container);
                    if (c.has("repPolicy")) {
                        c.reply(200, Call.JSON, policyReply(ct.repPolicy).getBytes(StandardCharsets.UTF_8));
                    } else {
                        containerHeaders(c, ct);
                        listing(c, Store.list(ct.objects.navigableKeySet(), c));
                    }
                    return;
                }
                case "DELETE": {
                    Container ct = container(c, c.container);
                    if (!ct.objects.isEmpty()) {
                        throw new Fail(409, "Conflict: container " + c.container + " is not empty");
                    }
                    a.containers.remove(c.container);
                    c.reply(204);
                    return;
                }
                default:
                    throw new Fail(405, "Method Not Allowed: " + c.method + " on a container");
            }
        }
    }

    /** Merges meta and ACLs from a container PUT or POST, and stores a sent replication policy. */
    private void update(Call c, Container ct, String policy) {
        Store.merge(ct.meta, c.prefixed("x-container-meta-"));
        String read = c.header("X-Container-Read");
        String write = c.header("X-Container-Write");
        if (read != null) {
            ct.read = read.isEmpty() ? null : read;
        }
        if (write != null) {
            ct.write = write.isEmpty() ? null : write;
        }
        if (policy != null) {
            ct.repPolicy = policy;
        }
        ct.modified = store.stamp();
    }

    private void containerHeaders(Call c, Container ct) {
        c.set("X-Container-Object-Count", ct.objects.size());
        c.set("X-Container-Bytes-Used", ct.bytes());
        c.set("X-Storage-Class", ct.storageClass);
        if (ct.sse != null) {
            c.set("X-Server-Side-Encryption", ct.sse);
        }
        if (ct.read != null) {
            c.set("X-Container-Read", ct.read);
        }
        if (ct.write != null) {
            c.set("X-Container-Write", ct.write);
        }
        ct.meta.forEach(c::set);
        c.set("X-Timestamp", Store.seconds(ct.created));
        c.set("X-Last-Modified-Timestamp", Store.seconds(ct.modified));
    }

    /**
     * Account and container listings always come back as plain text with status 200, even when
     * empty; the real service honours a format query or Accept header asking for JSON or XML, and
     * answers an empty plain-text listing with 204.
     */
    private static void listing(Call c, List<String> names) {
        StringBuilder sb = new StringBuilder();
        for (String n : names) {
            sb.append(n).append('\n');
        }
        c.reply(200, Call.TEXT, sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---- replication ----

    private static String repPolicy(byte[] body) {
        try {
            JsonObject o = Json.createReader(new StringReader(new String(body, StandardCharsets.UTF_8))).readObject();
            if (o.getJsonObject("sourceRegion") == null) {
                throw new Fail(400, "Bad Request: the replication policy needs a sourceRegion");
            }
            return o.toString();
        } catch (JsonException | ClassCastException e) {
            throw new Fail(400, "Bad Request: the replication policy is not a JSON object");
        }
    }

    /** The stored policy with every key filled in: region urls from the policies file, names "". */
    private String policyReply(String stored) {
        JsonObject in = Json.createReader(new StringReader(stored == null ? "{}" : stored)).readObject();
        JsonObject src = in.containsKey("sourceRegion") ? in.getJsonObject("sourceRegion") : JsonValue.EMPTY_JSON_OBJECT;
        String srcName = src.getString("name", "");
        String mode = "";
        for (JsonValue p : policies.getJsonArray("policies")) {
            for (JsonValue r : ((JsonObject) p).getJsonArray("replicas")) {
                if (!srcName.isEmpty() && srcName.equals(((JsonObject) r).getString("galaxyName", null)) && mode.isEmpty()) {
                    mode = ((JsonObject) p).getString("mode", "");
                }
            }
        }
        return Json.createObjectBuilder()
                .add("mode", mode)
                .add("sourceRegion", region(src))
                .add("targetRegions", regions(in, "targetRegions"))
                .add("externalSourceRegions", regions(in, "externalSourceRegions"))
                .add("externalTargetRegions", regions(in, "externalTargetRegions"))
                .build().toString();
    }

    private javax.json.JsonArrayBuilder regions(JsonObject in, String key) {
        javax.json.JsonArrayBuilder b = Json.createArrayBuilder();
        JsonArray list = in.containsKey(key) ? in.getJsonArray(key) : JsonValue.EMPTY_JSON_ARRAY;
        for (JsonValue v : list) {
            b.add(region((JsonObject) v));
        }
        return b;
    }

    private JsonObject region(JsonObject r) {
        String name = r.getString("name", "");
        String url = r.getString("url", "");
        if (url.isEmpty() && !name.isEmpty()) {
            for (JsonValue p : policies.getJsonArray("policies")) {
                for (JsonValue rep : ((JsonObject) p).getJsonArray("replicas")) {
                    if (url.isEmpty() && name.equals(((JsonObject) rep).getString("galaxyName", null))) {
                        url = ((JsonObject) rep).getString("endpoint", "");
                    }
                }
            }
        }
        return Json.createObjectBuilder().add("name", name).add("url", url).build();
    }

    /** Used by ObjectOps for the job tracking header. */
    static String trackingPath(String account, String container, String jobId) {
        return "/v0/" + Call.encode(account) + "/" + Call.encode(container) + "?jobs&jobId=" + jobId;
    }

    static Map<String, String> nonEmpty(Map<String, String> m) {
        m.values().removeIf(String::isEmpty);
        return m;
    }
}
