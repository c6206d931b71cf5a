// Stand-in (stubs/) for the e-procurement portal that the client talks to; it does the real work of each
// endpoint on its own stored data.
//
// Run from the repository root:
//   java stubs/portal/Portal.java [--port N] [--data DIR] [--jars DIR] [--version TEXT]
//     --port     port on 127.0.0.1 (only that address), default 8480
//     --data     runtime data: drafts, submissions and their files, audit records, sessions; default target/portal-data
//     --jars     the signed client jars to serve (c4t-tool.jar, lib/*.jar); default target/webstart
//     --version  tool version reported by /ldaepps/tptVersion; default tpt.version of src/main/resources/packing.properties
//   java stubs/portal/Portal.java --hash PASSWORD   prints a "salt;hash" pair for stubs/portal/data/users.properties
// Stored data read at start, from stubs/portal/data/: users.properties, organisations.properties, calls.properties
// (deadlines), cfts/<id>.xml (tender specification, the template tenderServlet sends) with cfts/<id>.key (PKCS#8 private key).
// Runtime records are one .properties file each under --data: drafts/, submissions/ (+ the received file),
// audit/, sessions/; a restart keeps them. Open http://127.0.0.1:8480/ldaepps/ for an index.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.Duration;
import java.time.Instant;
import java.util.*;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Portal {

    static final String CTX = "/ldaepps", DPS = "cft.procedure.type.dps";
    static final Path STORED = Paths.get("stubs/portal/data");
    static final long MAX_UPLOAD = 100L * 1024 * 1024, MAX_SERIALIZED = 1024 * 1024;
    static final Set<String> SERVLETS = Set.of("tenderServlet", "uploadPathServlet", "authenticateUserServlet", "tenderExistCheckServlet",
            "tenderExistCheckWebstartServlet", "auditSubmitStartServlet", "autoUploadTenderPackageServlet", "autoUploadTenderPackageWebstartServlet");
    static final Duration SESSION_LIFE = Duration.ofHours(12);
    /** Requests may carry only java.lang, java.util and java.math objects. */
    static final ObjectInputFilter FILTER = ObjectInputFilter.Config.createFilter(
            "maxdepth=10;maxrefs=1000;maxarray=10000;maxbytes=1048576;java.lang.*;java.util.*;java.math.*;!*");

    record User(long id, String name, byte[] salt, String hash, String first, String last, String org, boolean active) {
        boolean password(String p) {
            return p != null && MessageDigest.isEqual(hash.getBytes(StandardCharsets.US_ASCII),
                    sha256(concat(salt, p.getBytes(StandardCharsets.UTF_8))).getBytes(StandardCharsets.US_ASCII));
        }
    }

    record Call(long id, Path xml, Path key, String procedure, boolean manyForOne, boolean twoPhase, long maxBytes,
                Instant deadline, Map<String, String> lots) {
        boolean open() { return deadline == null || Instant.now().isBefore(deadline); }
        boolean dps() { return DPS.equals(procedure); }
    }

    /** One kind of runtime record, one properties file per record, all read at start. */
    static final class Table {
        final Path dir;
        final Map<String, Properties> rows = new TreeMap<>();
        Table(Path dir) throws IOException {
            this.dir = Files.createDirectories(dir);
            try (Stream<Path> files = Files.list(dir)) {
                for (Path f : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".properties"))::iterator) {
                    rows.put(f.getFileName().toString().replace(".properties", ""), load(f));
                }
            }
        }
        Properties get(String id) { return id == null ? null : rows.get(id); }
        void save(String id, Properties p) throws IOException {
            Path tmp = dir.resolve(id + ".tmp");
            try (Writer w = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) { p.store(w, null); }
            Files.move(tmp, dir.resolve(id + ".properties"), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            rows.put(id, p);
        }
        long maxId() { return rows.keySet().stream().filter(k -> k.matches("\\d+")).mapToLong(Long::parseLong).max().orElse(0); }
        Stream<Properties> all() { return rows.values().stream(); }
    }

    /** One request: the exchange, its body, and what the log line will say. */
    static final class Req {
        final HttpExchange ex; byte[] body = new byte[0]; boolean tooBig; int status; long bytes; String note = "";
        Req(HttpExchange ex) { this.ex = ex; }
        String path() { return ex.getRequestURI().getPath(); }
        Map<String, String> query() { return form(ex.getRequestURI().getRawQuery()); }
    }

    static int port = 8480;
    static Path data = Paths.get("target/portal-data"), jars = Paths.get("target/webstart");
    static String version, marker;
    static final Map<String, User> users = new TreeMap<>();
    static final Map<Long, User> usersById = new HashMap<>();
    static final Map<String, String> orgs = new HashMap<>();
    static final Map<Long, Call> calls = new TreeMap<>();
    static Table drafts, submissions, audit, sessions;
    static long lastId;
    static final Object LOCK = new Object();
    static final SecureRandom RANDOM = new SecureRandom();

    public static void main(String[] args) throws Exception {
        Properties packing = load(Paths.get("src/main/resources/packing.properties"));
        version = packing.getProperty("tpt.version");
        marker = packing.getProperty("latest.tpt.version.marker", "LATEST_TPT_VERSION:");
        for (int i = 0; i < args.length; i++) {
            String v = i + 1 < args.length ? args[i + 1] : null;
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(v);
                case "--data" -> data = Paths.get(v);
                case "--jars" -> jars = Paths.get(v);
                case "--version" -> version = v;
                case "--hash" -> {
                    byte[] salt = new byte[16];
                    RANDOM.nextBytes(salt);
                    System.out.println(hex(salt) + ";" + sha256(concat(salt, v.getBytes(StandardCharsets.UTF_8))));
                    return;
                }
                default -> throw new IllegalArgumentException("unknown option " + args[i]);
            }
            i++;
        }
        if (version == null) throw new IllegalStateException("no tool version: pass --version");
        loadStoredData();
        drafts = new Table(data.resolve("drafts"));
        submissions = new Table(data.resolve("submissions"));
        audit = new Table(data.resolve("audit"));
        sessions = new Table(data.resolve("sessions"));
        lastId = Math.max(1000, Math.max(drafts.maxId(), submissions.maxId()));

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), port), 50);
        server.createContext("/", Portal::handle);
        server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("Portal stand-in on " + base() + "  data=" + data.toAbsolutePath() + "  jars=" + jars.toAbsolutePath()
                + "  version=" + version + "  users=" + users.keySet() + "  calls=" + calls.keySet());
    }

    static void loadStoredData() throws Exception {
        load(STORED.resolve("organisations.properties")).forEach((k, v) -> orgs.put((String) k, (String) v));
        Properties u = load(STORED.resolve("users.properties"));
        for (String name : u.stringPropertyNames()) {
            String[] f = u.getProperty(name).split(";", -1);
            User user = new User(Long.parseLong(f[0].trim()), name, unhex(f[1].trim()), f[2].trim(), f[3], f[4], f[5].trim(),
                    Boolean.parseBoolean(f[6].trim()));
            users.put(name, user);
            usersById.put(user.id(), user);
        }
        Properties deadlines = load(STORED.resolve("calls.properties"));
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        try (DirectoryStream<Path> xmls = Files.newDirectoryStream(STORED.resolve("cfts"), "*.xml")) {
            for (Path xml : xmls) {
                Element root = dbf.newDocumentBuilder().parse(xml.toFile()).getDocumentElement();
                long id = Long.parseLong(root.getAttribute("cftid"));
                Map<String, String> lots = new LinkedHashMap<>();
                for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n instanceof Element lot && "lot".equals(lot.getTagName())) {
                        Node title = lot.getElementsByTagName("title").getLength() > 0 ? lot.getElementsByTagName("title").item(0) : null;
                        lots.put(lot.getAttribute("id"), title == null ? "Lot " + lot.getAttribute("id") : title.getTextContent().trim());
                    }
                }
                String max = root.getAttribute("tender-package-max-size"), deadline = deadlines.getProperty(id + ".deadline");
                calls.put(id, new Call(id, xml, STORED.resolve("cfts/" + id + ".key"), root.getAttribute("procedure"),
                        "true".equals(root.getAttribute("many-for-one")), "true".equals(root.getAttribute("offset-24")),
                        max.isEmpty() ? MAX_UPLOAD : Long.parseLong(max) * 1024 * 1024,
                        deadline == null ? null : Instant.parse(deadline.trim()), lots));
            }
        }
    }

    // ------------------------------------------------------------------ dispatch

    static void handle(HttpExchange ex) {
        long t0 = System.nanoTime();
        Req r = new Req(ex);
        try {
            String path = r.path(), m = ex.getRequestMethod();
            if (path.equals(CTX)) path = CTX + "/";
            if (!path.startsWith(CTX + "/")) { text(r, 404, "not found"); return; }
            String s = path.substring(CTX.length() + 1);
            if (s.startsWith("jars/")) { jar(r, s.substring(5)); return; }
            boolean post = m.equals("POST");
            if (post) readBody(r, s.startsWith("autoUploadTenderPackage") ? MAX_UPLOAD + 1024 * 1024 : MAX_SERIALIZED);
            synchronized (LOCK) {
                switch (post ? "POST " + s : m.equals("GET") || m.equals("HEAD") ? "GET " + s : m + " " + s) {
                    case "POST tenderServlet" -> tender(r);
                    case "POST uploadPathServlet" -> uploadPath(r);
                    case "POST authenticateUserServlet" -> authenticate(r);
                    case "POST tenderExistCheckWebstartServlet" -> existCheck(r, false);
                    case "POST tenderExistCheckServlet" -> existCheck(r, true);
                    case "POST auditSubmitStartServlet" -> auditStart(r);
                    case "POST autoUploadTenderPackageWebstartServlet" -> upload(r, false);
                    case "POST autoUploadTenderPackageServlet" -> upload(r, true);
                    case "GET tptVersion" -> send(r, 200, "text/plain; charset=UTF-8", (marker + version + "\n").getBytes(StandardCharsets.UTF_8));
                    case "GET " -> index(r);
                    case "GET login" -> loginPage(r);
                    case "POST login" -> login(r);
                    case "GET webstart.jnlp" -> webstartJnlp(r);
                    case "GET applet.jnlp" -> appletJnlp(r);
                    default -> text(r, SERVLETS.contains(s) ? 405 : 404, SERVLETS.contains(s) ? "POST only" : "not found");
                }
            }
        } catch (Exception e) {
            r.note += " " + e;
            if (r.status == 0) try { text(r, 500, "internal error: " + e); } catch (IOException ignored) { }
        } finally {
            ex.close();
            System.out.printf("%s %s %s %s -> %d %dB %dms%s%n", Instant.now(), ex.getRemoteAddress().getAddress().getHostAddress(),
                    ex.getRequestMethod(), ex.getRequestURI(), r.status, r.bytes, (System.nanoTime() - t0) / 1_000_000,
                    r.note.isEmpty() ? "" : "  " + r.note.trim());
        }
    }

    static void readBody(Req r, long limit) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        try (InputStream in = r.ex.getRequestBody()) {
            for (int n; (n = in.read(buf)) > 0; ) {
                if (out.size() + n > limit) r.tooBig = true; else out.write(buf, 0, n);  // over the limit: drain only
            }
        }
        r.body = out.toByteArray();
    }

    static void send(Req r, int status, String type, byte[] body) throws IOException {
        r.ex.getResponseHeaders().set("Content-Type", type);
        r.status = status;
        if (r.ex.getRequestMethod().equals("HEAD")) {
            r.ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            r.ex.sendResponseHeaders(status, -1);
            return;
        }
        r.ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        r.ex.getResponseBody().write(body);
        r.bytes = body.length;
    }

    static void text(Req r, int status, String msg) throws IOException {
        r.note += " " + msg;
        send(r, status, "text/plain; charset=UTF-8", (msg + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /** The one serialized object a servlet answers with. */
    static void answer(Req r, Object o, String note) throws IOException {
        r.note += " " + note + " => " + o;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(b)) { out.writeObject(o); }
        send(r, 200, "application/x-java-serialized-object", b.toByteArray());
    }

    static ArrayList<String> list(String... s) { return new ArrayList<>(Arrays.asList(s)); }

    /** The objects the client wrote, in order, through one ObjectOutputStream; null when the body is short or refused. */
    static Object[] objects(Req r, int n) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(r.body))) {
            in.setObjectInputFilter(FILTER);
            Object[] o = new Object[n];
            for (int i = 0; i < n; i++) o[i] = in.readObject();
            return o;
        } catch (Exception e) {
            r.note += " unreadable body (" + e + ")";
            return null;
        }
    }

    static Long lng(Object o) { return o instanceof Long l ? l : null; }
    static String str(Object o) { return o instanceof String s ? s : null; }

    // ------------------------------------------------------------------ tenderServlet

    static void tender(Req r) throws Exception {
        Object[] o = objects(r, 6);
        if (o == null || lng(o[0]) == null || lng(o[1]) == null || lng(o[2]) == null) { text(r, 400, "malformed request"); return; }
        long tenderId = lng(o[2]), copyFrom = lng(o[4]) == null ? -1 : lng(o[4]);
        boolean specific = Boolean.TRUE.equals(o[5]);
        Call call = calls.get(lng(o[0]));
        User user = usersById.get(lng(o[1]));
        if (call == null) { text(r, 404, "unknown call for tenders " + o[0]); return; }
        if (user == null || !user.active()) { text(r, 404, "unknown or inactive user " + o[1]); return; }
        if (copyFrom == -1 && !specific && tenderId == -1) {
            r.note += "template of call " + call.id();
            send(r, 200, "application/xml", Files.readAllBytes(call.xml()));
        } else if (copyFrom == -1 && !specific) {
            Properties d = drafts.get(String.valueOf(tenderId));
            if (d == null || !d.getProperty("cftId").equals(String.valueOf(call.id())) || !d.getProperty("userId").equals(String.valueOf(user.id()))) {
                text(r, 404, "no draft " + tenderId + " of user " + user.id() + " for call " + call.id());
            } else answer(r, d.getProperty("path"), "draft " + tenderId);
        } else if (copyFrom != -1) {
            Properties s = submissions.get(String.valueOf(copyFrom));
            if (s == null || !s.getProperty("cftId").equals(String.valueOf(call.id())) || !s.getProperty("orgId").equals(user.org())) {
                text(r, 404, "no submission " + copyFrom + " of organisation " + user.org() + " for call " + call.id());
                return;
            }
            Map<String, byte[]> files = openPackage(s, call);
            if (files == null) { text(r, 404, "submission " + copyFrom + " cannot be copied (not a one-part tender package)"); return; }
            r.note += "copy of submission " + copyFrom;
            send(r, 200, "application/zip", zip(files));
        } else {
            r.note += "specific contract of call " + call.id();
            send(r, 200, "application/zip", zip(Map.of("specific_contract_" + call.id() + ".xml", Files.readAllBytes(call.xml()))));
        }
    }

    /** The tender inside a stored one-part package, decrypted with the call's private key, laid out as X.xml + X/attachments. */
    static Map<String, byte[]> openPackage(Properties s, Call call) throws Exception {
        Path file = submissions.dir.resolve(s.getProperty("stored"));
        if (!file.toString().endsWith(".zip")) return null;
        try (ZipFile z = new ZipFile(file.toFile())) {
            Properties manifest = new Properties();
            manifest.load(new ByteArrayInputStream(entry(z, "tender.properties")));
            if (!"1".equals(manifest.getProperty("parts"))) return null;
            PrivateKey pk = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
                    Base64.getMimeDecoder().decode(Files.readString(call.key()).trim())));
            Cipher rsa = Cipher.getInstance("RSA/ECB/NoPadding");  // the client wraps the AES key with raw RSA
            rsa.init(Cipher.DECRYPT_MODE, pk);
            byte[] key = rsa.doFinal(Base64.getMimeDecoder().decode(new String(entry(z, "part1/key"), StandardCharsets.US_ASCII).trim()));
            int lead = 0;
            while (lead < key.length && key[lead] == 0) lead++;
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");  // = the client's AES/CBC/PKCS7Padding, zero IV
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOfRange(key, lead, key.length), "AES"), new IvParameterSpec(new byte[16]));
            String name = "tender_" + s.getProperty("id");
            Map<String, byte[]> files = new LinkedHashMap<>();
            files.put(name + ".xml", aes.doFinal(entry(z, "part1/tender.xml")));
            for (ZipEntry e : Collections.list(z.entries())) {
                if (e.getName().startsWith("part1/attachments/") && !e.isDirectory() && !e.getName().contains("..")) {
                    files.put(name + "/" + e.getName().substring("part1/attachments/".length()), aes.doFinal(entry(z, e.getName())));
                }
            }
            return files;
        }
    }

    static byte[] entry(ZipFile z, String name) throws IOException {
        ZipEntry e = z.getEntry(name);
        if (e == null) throw new IOException("package has no " + name);
        try (InputStream in = z.getInputStream(e)) { return in.readAllBytes(); }
    }

    static byte[] zip(Map<String, byte[]> files) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(b)) {
            for (Map.Entry<String, byte[]> f : files.entrySet()) {
                z.putNextEntry(new ZipEntry(f.getKey()));
                z.write(f.getValue());
                z.closeEntry();
            }
        }
        return b.toByteArray();
    }

    // ------------------------------------------------------------------ uploadPathServlet

    static void uploadPath(Req r) throws IOException {
        Object[] o = objects(r, 4);
        if (o == null || lng(o[0]) == null || lng(o[1]) == null || lng(o[2]) == null || str(o[3]) == null || str(o[3]).isBlank()) {
            answer(r, -1L, "malformed request");
            return;
        }
        Call call = calls.get(lng(o[0]));
        User user = usersById.get(lng(o[1]));
        if (call == null || user == null || !user.active()) { answer(r, -1L, "unknown call or unknown/inactive user"); return; }
        String now = Instant.now().toString();
        Properties d = drafts.get(String.valueOf(lng(o[2])));
        boolean update = d != null && d.getProperty("cftId").equals(String.valueOf(call.id())) && d.getProperty("userId").equals(String.valueOf(user.id()));
        if (!update) d = rec("id", String.valueOf(++lastId), "cftId", String.valueOf(call.id()), "userId", String.valueOf(user.id()), "created", now);
        d.setProperty("path", str(o[3]));
        d.setProperty("updated", now);
        drafts.save(d.getProperty("id"), d);
        answer(r, Long.valueOf(d.getProperty("id")), (update ? "draft updated " : "draft registered ") + str(o[3]));
    }

    // ------------------------------------------------------------------ authenticateUserServlet

    /** The user for these credentials, or the answer the client expects for why there is none. */
    static Object check(Object name, Object password) {
        User u = name instanceof String n ? users.get(n) : null;
        if (u == null || !u.password(str(password))) return "prompt.wrong.credentials";
        if (!u.active()) return "prompt.wrong.credentials.deactivated";
        return u;
    }

    static void authenticate(Req r) throws IOException {
        Object[] o = objects(r, 3);
        if (o == null) { answer(r, list("Malformed login request"), "malformed"); return; }
        Object who = check(o[1], o[2]);
        if (who instanceof String failure) answer(r, list(failure), "login refused for " + o[1]);
        else if (lng(o[0]) == null || !calls.containsKey(lng(o[0]))) answer(r, list("Unknown call for tenders " + o[0]), "login");
        else {
            User u = (User) who;
            answer(r, list("success", u.first(), u.last(), orgs.getOrDefault(u.org(), "organisation " + u.org())), "login of " + u.name());
        }
    }

    // ------------------------------------------------------------------ tender-exists check

    static List<Properties> liveSubmissions(Call call, String org) {
        return submissions.all().filter(s -> s.getProperty("cftId").equals(String.valueOf(call.id())) && s.getProperty("orgId").equals(org)
                && !s.containsKey("replacedBy")).sorted(Comparator.comparingLong(s -> Long.parseLong(s.getProperty("id")))).toList();
    }

    static void existCheck(Req r, boolean applet) throws IOException {
        Object[] o = objects(r, applet ? 1 : 3);
        if (o == null) { answer(r, list("error in TenderExistCheckServlet"), "malformed"); return; }
        User user;
        if (applet) {
            user = sessionUser(r);
            if (user == null) { answer(r, list("no session"), "cookie " + r.ex.getRequestHeaders().getFirst("Cookie")); return; }
        } else {
            Object who = check(o[1], o[2]);
            if (who instanceof String failure) { answer(r, list(failure), "credentials of " + o[1]); return; }
            user = (User) who;
        }
        Call call = lng(o[0]) == null ? null : calls.get(lng(o[0]));
        if (call == null) { answer(r, list("wrong cftId from applet"), "unknown call " + o[0]); return; }
        List<Properties> live = liveSubmissions(call, user.org());
        Properties last = live.isEmpty() ? null : live.get(live.size() - 1);
        ArrayList<String> a = list(last == null ? "false" : "true");
        if (call.dps()) {  // [uploaded, qualification, qualified lot names..., id]
            String q = last == null ? "false" : last.getProperty("qualification", "false");
            a.add(q);
            if ("true".equals(q)) {
                for (String lot : last.getProperty("qualifiedLots", "").split(",")) if (call.lots().containsKey(lot.trim())) a.add(call.lots().get(lot.trim()));
            }
            a.add(last == null ? "-1" : last.getProperty("id"));
        } else if (last != null) a.add(last.getProperty("id"));
        answer(r, a, "user " + user.name() + " call " + call.id());
    }

    // ------------------------------------------------------------------ auditSubmitStartServlet

    static void auditStart(Req r) throws IOException {
        Object[] o = objects(r, 6);
        if (o == null || lng(o[0]) == null || !(o[1] instanceof String || o[1] instanceof Long)) {
            answer(r, "audit not recorded: malformed request", "malformed");
            return;
        }
        String id = String.valueOf(audit.maxId() + 1);
        Properties a = rec("id", id, "time", Instant.now().toString(), "remote", r.ex.getRemoteAddress().getAddress().getHostAddress(),
                "cftId", String.valueOf(o[0]), o[1] instanceof Long ? "userId" : "username", String.valueOf(o[1]),
                "knownCall", String.valueOf(calls.containsKey(lng(o[0]))), "os.name", String.valueOf(o[2]), "os.arch", String.valueOf(o[3]),
                "os.version", String.valueOf(o[4]), "java.version", String.valueOf(o[5]));
        audit.save(id, a);
        answer(r, "audit " + id + " recorded", "submit start of " + o[1] + " for call " + o[0]);
    }

    // ------------------------------------------------------------------ upload of the packed tender

    static void upload(Req r, boolean applet) throws IOException {
        Map<String, String> fields = new HashMap<>();
        Map<String, byte[]> file = new HashMap<>();
        String error = r.tooBig ? "The upload is larger than " + MAX_UPLOAD + " bytes." : multipart(r, fields, file);
        if (error != null) { answer(r, list("errorMessage", error), "refused"); return; }
        User user;
        if (applet) {
            user = sessionUser(r);
            if (user == null) { answer(r, list("errorMessage", "Your session has expired. Please log in to the portal again."), "no session"); return; }
        } else {
            Object who = check(fields.get("username"), fields.get("password"));
            if (who instanceof String failure) {
                answer(r, list("errorMessage", failure.endsWith("deactivated") ? "Your account has been deactivated."
                        : "Wrong username or password."), failure);
                return;
            }
            user = (User) who;
        }
        error = uploadError(fields, file, user);
        if (error != null) { answer(r, list("errorMessage", error), "refused upload of " + user.name()); return; }
        Call call = calls.get(Long.valueOf(fields.get("resourceId").trim()));
        String name = file.keySet().iterator().next(), replaces = replaced(fields);
        byte[] bytes = file.get(name);
        String id = String.valueOf(++lastId), ext = name.substring(name.lastIndexOf('.') + 1), now = Instant.now().toString(), sha = sha256(bytes);
        Files.write(submissions.dir.resolve(id + "." + ext), bytes);
        Properties s = rec("id", id, "cftId", String.valueOf(call.id()), "userId", String.valueOf(user.id()), "username", user.name(),
                "orgId", user.org(), "groupId", fields.getOrDefault("groupId", "null"), "fileName", name, "stored", id + "." + ext,
                "size", String.valueOf(bytes.length), "sha256", sha, "time", now, "editedProofDoc", fields.getOrDefault("editedProofDoc", ""));
        if (call.dps()) s.setProperty("qualification", "false");  // set by the evaluation: false | evalInProgress | true (+ qualifiedLots=id,...)
        if (replaces != null) s.setProperty("replaces", replaces);
        submissions.save(id, s);
        if (replaces != null) {
            Properties old = submissions.get(replaces);
            old.setProperty("replacedBy", id);
            submissions.save(replaces, old);
        }
        answer(r, list("submTenderId", id, now, sha, name, String.valueOf(bytes.length)),
                "submission " + id + (replaces == null ? "" : " replaces " + replaces) + " by " + user.name());
    }

    static String replaced(Map<String, String> fields) {
        String v = fields.getOrDefault("submTenderId", "").trim();
        return v.isEmpty() || v.equals("null") || v.equals("-1") ? null : v;
    }

    /** Why this upload is refused, or null. */
    static String uploadError(Map<String, String> fields, Map<String, byte[]> file, User user) {
        Call call;
        try { call = calls.get(Long.valueOf(fields.getOrDefault("resourceId", "").trim())); } catch (NumberFormatException e) { call = null; }
        if (call == null) return "Unknown call for tenders " + fields.get("resourceId") + ".";
        if (!call.open()) return "The deadline of call for tenders " + call.id() + " passed at " + call.deadline() + ".";
        if (file.size() != 1) return "The request carries no tender file.";
        String name = file.keySet().iterator().next();
        byte[] bytes = file.get(name);
        boolean hf = name.toLowerCase().endsWith(".hf");
        if (!name.toLowerCase().endsWith(".zip") && !hf) return "Only .zip tender packages and .hf digital prints are accepted, not " + name + ".";
        if (hf && !call.twoPhase()) return "Call for tenders " + call.id() + " is not a two-phase call: upload the _TENDER.zip.";
        if (bytes.length == 0) return "The tender file " + name + " is empty.";
        if (!String.valueOf(bytes.length).equals(fields.getOrDefault("zipLength", "").trim()))
            return "The tender file arrived incomplete: " + bytes.length + " bytes received, " + fields.get("zipLength") + " announced.";
        if (!hf && bytes.length > call.maxBytes()) return "The tender package exceeds the call's limit of " + call.maxBytes() / 1024 / 1024 + " MB.";
        String cft = packageCall(bytes, hf);
        if (!String.valueOf(call.id()).equals(cft)) return "The file " + name + " is not a tender package for call for tenders " + call.id() + ".";
        List<Properties> live = liveSubmissions(call, user.org());
        String replaces = replaced(fields);
        if (replaces != null) {
            if (live.stream().noneMatch(s -> s.getProperty("id").equals(replaces)))
                return "Submission " + replaces + " is not a current submission of your organisation for call for tenders " + call.id() + ".";
        } else if (!call.manyForOne() && !live.isEmpty()) {
            return "Your organisation has already submitted tender " + live.get(live.size() - 1).getProperty("id") + " for call for tenders "
                    + call.id() + ", which accepts one tender per organisation.";
        }
        return null;
    }

    /** The cftid a package names: tender.properties in a _TENDER.zip, or the digital print's own lines. */
    static String packageCall(byte[] bytes, boolean hf) {
        try {
            Properties p = new Properties();
            if (hf) p.load(new ByteArrayInputStream(bytes));
            else try (ZipInputStream z = new ZipInputStream(new ByteArrayInputStream(bytes))) {
                for (ZipEntry e; (e = z.getNextEntry()) != null; ) if (e.getName().equals("tender.properties")) { p.load(z); break; }
            }
            return p.getProperty("cftid", "").trim();
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    /** Parses the body as ZipAppletUtilUpload writes it; returns an error text or null. */
    static String multipart(Req r, Map<String, String> fields, Map<String, byte[]> file) {
        String type = r.ex.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (type == null || !type.startsWith("multipart/form-data") || at < 0) return "The upload is not a multipart request.";
        String boundary = type.substring(at + 9).split(";")[0].trim().replace("\"", "");
        byte[] b = r.body, first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        if (!startsWith(b, first, 0)) return "The upload is empty or malformed.";
        int pos = first.length;
        while (true) {
            if (startsWith(b, "--".getBytes(), pos)) return file.isEmpty() ? "The request carries no tender file." : null;
            if (!startsWith(b, "\r\n".getBytes(), pos)) return "The upload is malformed.";
            int headEnd = indexOf(b, "\r\n\r\n".getBytes(), pos + 2), end = headEnd < 0 ? -1 : indexOf(b, delim, headEnd + 4);
            if (end < 0) return "The upload is truncated.";
            String head = new String(b, pos + 2, headEnd - pos - 2, StandardCharsets.UTF_8);
            String name = attr(head, "name"), filename = attr(head, "filename");
            byte[] value = Arrays.copyOfRange(b, headEnd + 4, end);
            if (name == null) return "The upload has a part without a name.";
            if (filename != null) file.put(Paths.get(filename.replace('\\', '/')).getFileName().toString(), value);
            else fields.put(name, new String(value, StandardCharsets.UTF_8));  // the client writes text in its platform charset
            pos = end + delim.length;
        }
    }

    static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    static boolean startsWith(byte[] b, byte[] p, int at) {
        if (at < 0 || at + p.length > b.length) return false;
        for (int i = 0; i < p.length; i++) if (b[at + i] != p[i]) return false;
        return true;
    }

    static int indexOf(byte[] b, byte[] p, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (b[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ sessions, pages, JNLPs, jars

    /** The valid session this request names: the JSESSIONID cookie, else a sessionId query parameter (javaws sends no cookie). */
    static String sessionId(Req r) {
        for (String id : new String[]{cookie(r, "JSESSIONID"), r.query().get("sessionId")}) {
            Properties s = id == null ? null : sessions.get(id);
            if (s != null && id.matches("[0-9A-F]{32}") && Instant.parse(s.getProperty("created")).plus(SESSION_LIFE).isAfter(Instant.now())) return id;
        }
        return null;
    }

    static User sessionUser(Req r) {
        String id = sessionId(r);
        User u = id == null ? null : users.get(sessions.get(id).getProperty("username"));
        return u != null && u.active() ? u : null;
    }

    static String cookie(Req r, String name) {
        for (String h : r.ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String c : h.split(";")) if (c.trim().startsWith(name + "=")) return c.trim().substring(name.length() + 1);
        return null;
    }

    static void loginPage(Req r) throws IOException {
        User u = sessionUser(r);
        if (u != null) home(r, u, sessionId(r));
        else html(r, 200, "Log in", loginForm(""));
    }

    static String loginForm(String msg) {
        return (msg.isEmpty() ? "" : "<p><b>" + esc(msg) + "</b></p>") + "<form method='post' action='login'>"
                + "<p>Username <input name='username'> Password <input name='password' type='password'> <button>Log in</button></p></form>";
    }

    static void login(Req r) throws IOException {
        Map<String, String> f = form(new String(r.body, StandardCharsets.UTF_8));
        Object who = check(f.get("username"), f.get("password"));
        if (who instanceof String failure) {
            r.note += failure;
            html(r, 401, "Log in", loginForm(failure.endsWith("deactivated") ? "Your account has been deactivated." : "Wrong username or password."));
            return;
        }
        User u = (User) who;
        byte[] raw = new byte[16];
        RANDOM.nextBytes(raw);
        String id = hex(raw).toUpperCase();
        sessions.save(id, rec("id", id, "username", u.name(), "created", Instant.now().toString()));
        r.ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=" + CTX + "; HttpOnly");
        r.note += "session for " + u.name();
        home(r, u, id);
    }

    static void home(Req r, User u, String session) throws IOException {
        StringBuilder b = new StringBuilder("<p>Logged in as " + esc(u.first() + " " + u.last()) + " (" + esc(orgs.get(u.org())) + ").</p><ul>");
        for (Call c : calls.values()) {
            String q = "applet.jnlp?cftId=" + c.id() + "&sessionId=" + session;
            b.append("<li>Call ").append(c.id()).append(" (").append(esc(c.procedure())).append("): <a href='").append(esc(q)).append("'>applet</a>");
            if (c.dps()) b.append(", <a href='").append(esc(q + "&specific=true")).append("'>specific contract</a>");
            for (Properties d : userDrafts(c, u)) b.append(", <a href='").append(esc(q + "&tenderId=" + d.getProperty("id"))).append("'>draft ")
                    .append(d.getProperty("id")).append("</a>");
            for (Properties s : liveSubmissions(c, u.org())) b.append(", submitted ").append(s.getProperty("id")).append(" at ").append(s.getProperty("time"));
            b.append("</li>");
        }
        b.append("</ul><script>function ajaxListDraftTenders(){location.href='login';} function ajaxListSubmittedTenders(){location.href='login';}</script>");
        html(r, 200, "Your calls for tenders", b.toString());
    }

    static void index(Req r) throws IOException {
        StringBuilder b = new StringBuilder("<table border='1'><tr><th>call</th><th>procedure</th><th>many-for-one</th><th>two-phase</th>"
                + "<th>lots</th><th>deadline</th><th>Web Start</th></tr>");
        for (Call c : calls.values()) {
            b.append("<tr><td>").append(c.id()).append("</td><td>").append(esc(c.procedure())).append("</td><td>").append(c.manyForOne())
                    .append("</td><td>").append(c.twoPhase()).append("</td><td>").append(c.lots().size()).append("</td><td>")
                    .append(c.deadline() == null ? "none" : c.deadline()).append(c.open() ? " (open)" : " (closed)").append("</td><td>");
            for (User u : users.values()) {
                if (!u.active()) continue;
                String q = "webstart.jnlp?user=" + u.name() + "&cftId=" + c.id();
                b.append("<a href='").append(esc(q)).append("'>").append(esc(u.name())).append("</a> ");
                if (c.dps()) b.append("(<a href='").append(esc(q + "&specific=true")).append("'>specific</a>) ");
            }
            b.append("</td></tr>");
        }
        b.append("</table><p><a href='login'>Log in</a> for the applet. Tool version: <a href='tptVersion'>tptVersion</a>.</p>");
        html(r, 200, "Stand-in e-procurement portal", b.toString());
    }

    static void html(Req r, int status, String title, String body) throws IOException {
        send(r, status, "text/html; charset=UTF-8", ("<!DOCTYPE html><html><head><meta charset='UTF-8'><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>\n").getBytes(StandardCharsets.UTF_8));
    }

    static List<Properties> userDrafts(Call c, User u) {
        return drafts.all().filter(d -> d.getProperty("cftId").equals(String.valueOf(c.id())) && d.getProperty("userId").equals(String.valueOf(u.id())))
                .sorted(Comparator.comparing(d -> d.getProperty("updated"))).toList();
    }

    /** The launch parameters, computed from the stored user, call, drafts and submissions. */
    static LinkedHashMap<String, String> launch(Req r, User u, Call c) {
        Map<String, String> q = r.query();
        List<Properties> ds = userDrafts(c, u), live = liveSubmissions(c, u.org());
        String tenderId = q.getOrDefault("tenderId", ds.isEmpty() ? "-1" : ds.get(ds.size() - 1).getProperty("id"));
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("cftId", String.valueOf(c.id()));
        p.put("accountId", String.valueOf(u.id()));
        p.put("tenderId", tenderId.matches("-?\\d+") ? tenderId : "-1");
        p.put("isSpecificContract", String.valueOf("true".equals(q.get("specific"))));
        p.put("submTenderId", live.isEmpty() ? "-1" : live.get(live.size() - 1).getProperty("id"));
        p.put("cftProcedure", c.procedure());
        p.put("hasActiveDPS", String.valueOf(c.dps() && c.open()));
        p.put("groupId", u.org());  // the bidding organisation; the upload stores it with the submission
        p.put("firstLoad", String.valueOf(p.get("tenderId").equals("-1")));
        p.put("defaultContextPath", CTX.substring(1));
        p.put("defaultLang", "en");
        return p;
    }

    static void webstartJnlp(Req r) throws IOException {
        Map<String, String> q = r.query();
        User u = users.get(q.getOrDefault("user", ""));
        Call c = calls.get(parseLong(q.get("cftId")));
        if (u == null || c == null) { text(r, 404, "unknown user or call for tenders"); return; }
        if (!u.active()) { text(r, 403, "account " + u.name() + " is deactivated"); return; }
        LinkedHashMap<String, String> p = launch(r, u, c);
        p.put("permissions", "all-permissions");
        StringBuilder b = new StringBuilder("  <application-desc main-class=\"com.renriren.eprocurement.tools.c4tNew.C4TJavaWebStart\">\n");
        p.values().forEach(v -> b.append("    <argument>").append(esc(v)).append("</argument>\n"));
        jnlp(r, b.append("  </application-desc>\n").toString(), "Web Start " + p);
    }

    static void appletJnlp(Req r) throws IOException {
        User u = sessionUser(r);
        Call c = calls.get(parseLong(r.query().get("cftId")));
        if (u == null) { text(r, 403, "no session: log in at " + base() + "login"); return; }
        if (c == null) { text(r, 404, "unknown call for tenders"); return; }
        LinkedHashMap<String, String> p = launch(r, u, c);
        String copy = r.query().getOrDefault("copyFromTenderId", "-1");
        p.put("copyFromTenderId", copy.matches("-?\\d+") ? copy : "-1");
        p.put("sessionId", sessionId(r));
        StringBuilder b = new StringBuilder("  <applet-desc main-class=\"com.renriren.eprocurement.tools.c4tNew.C4TApplet\""
                + " name=\"C4T\" width=\"1000\" height=\"700\">\n");
        p.forEach((k, v) -> b.append("    <param name=\"").append(k).append("\" value=\"").append(esc(v)).append("\"/>\n"));
        jnlp(r, b.append("  </applet-desc>\n").toString(), "applet " + p);
    }

    static void jnlp(Req r, String desc, String note) throws IOException {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<jnlp spec=\"1.0+\" codebase=\"" + base() + "\">\n"
                + "  <information>\n    <title>C4T tender preparation tool</title>\n    <vendor>Stand-in e-procurement portal</vendor>\n  </information>\n"
                + "  <security>\n    <all-permissions/>\n  </security>\n  <resources>\n    <j2se version=\"1.8+\"/>\n"
                + "    <jar href=\"jars/c4t-tool.jar\" main=\"true\"/>\n");
        Path lib = jars.resolve("lib");
        if (Files.isDirectory(lib)) try (Stream<Path> l = Files.list(lib)) {
            for (String n : l.map(f -> f.getFileName().toString()).filter(n -> n.endsWith(".jar")).sorted().toList())
                b.append("    <jar href=\"jars/lib/").append(esc(n)).append("\"/>\n");
        }
        Path options = Paths.get("jvm.options");
        if (Files.exists(options)) for (String o : Files.readString(options).trim().split("\\s+")) {
            int eq = o.indexOf('=');
            if (o.startsWith("-D") && eq > 2) {  // each -Dname=value of the client's JVM options
                b.append("    <property name=\"").append(esc(o.substring(2, eq))).append("\" value=\"").append(esc(o.substring(eq + 1))).append("\"/>\n");
            }
        }
        r.note += note;
        send(r, 200, "application/x-java-jnlp-file", b.append("  </resources>\n").append(desc).append("</jnlp>\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    static void jar(Req r, String rel) throws IOException {
        Path root = jars.toAbsolutePath().normalize(), f = root.resolve(URLDecoder.decode(rel, StandardCharsets.UTF_8)).normalize();
        if (!f.startsWith(root) || !f.toString().endsWith(".jar") || !Files.isRegularFile(f)) { text(r, 404, "no jar " + rel); return; }
        r.ex.getResponseHeaders().set("Last-Modified", java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME.format(
                Files.getLastModifiedTime(f).toInstant().atZone(java.time.ZoneOffset.UTC)));
        send(r, 200, "application/java-archive", Files.readAllBytes(f));
    }

    // ------------------------------------------------------------------ helpers

    static String base() { return "http://127.0.0.1:" + port + CTX + "/"; }

    static Long parseLong(String s) {
        try { return s == null ? null : Long.valueOf(s.trim()); } catch (NumberFormatException e) { return null; }
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null) for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) m.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    static Properties rec(String... kv) {
        Properties p = new Properties();
        for (int i = 0; i < kv.length; i += 2) p.setProperty(kv[i], kv[i + 1]);
        return p;
    }

    static Properties load(Path f) throws IOException {
        Properties p = new Properties();
        try (Reader in = Files.newBufferedReader(f, StandardCharsets.UTF_8)) { p.load(in); }
        return p;
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    static String sha256(byte[] b) {
        try { return hex(MessageDigest.getInstance("SHA-256").digest(b)); } catch (NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static byte[] unhex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }
}
