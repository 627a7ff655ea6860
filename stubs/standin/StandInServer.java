// STAND-IN, NOT THE REAL SERVER: a loopback test double for the app's web API (https://api.example/WS/)
// and media host (http://media.example/), keeping its data in memory (loaded from seed.json).
// JDK only. Run: java stubs/standin/StandInServer.java DIR [SEED_JSON]  (or stubs/standin/with-standin.sh CMD...)
// DIR gets server.p12 / server.crt / truststore.p12 (keytool, password changeit) at first start; clients
// trust DIR/truststore.p12 and resolve both hosts to 127.0.0.1 through stubs/standin/hosts.
// HTTPS 127.0.0.1:443 serves /WS/...; HTTP 127.0.0.1:80 serves media, GET /__standin (probe), POST /__reset.
import com.sun.net.httpserver.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.*;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import static java.nio.charset.StandardCharsets.*;

@SuppressWarnings("unchecked")
public class StandInServer {
  static final String PASS = "changeit", MEDIA = "http://media.example/", JSON = "application/json; charset=utf-8";
  static final Object LOCK = new Object();
  static final Map<String, Long> tokens = new HashMap<>();      // token -> u_id (login tokens survive /__reset)
  static final Map<String, byte[]> uploads = new HashMap<>();   // "uploads/capture-3.jpg" -> bytes
  static int uploadSeq;
  static Path seedPath, dir;
  static Map<String, Object> db;                                // users, trucks, orders, bills

  record Part(String filename, byte[] data) {}
  static final class Fail extends RuntimeException {            // a {success:false} reply with this HTTP code
    final int code; Fail(int code, String msg) { super(msg); this.code = code; }
  }

  public static void main(String[] a) throws Exception {
    System.setProperty("java.awt.headless", "true");
    dir = Paths.get(a.length > 0 ? a[0] : ".standin").toAbsolutePath();
    seedPath = a.length > 1 ? Paths.get(a[1]) : defaultSeed();
    reset();
    ensureKeystores(dir);
    KeyStore ks = KeyStore.getInstance("PKCS12");
    try (InputStream in = Files.newInputStream(dir.resolve("server.p12"))) { ks.load(in, PASS.toCharArray()); }
    // SunJSSE named explicitly (never Conscrypt), its one-time static init run now, as in the reference.
    KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
    kmf.init(ks, PASS.toCharArray());
    SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
    ssl.init(kmf.getKeyManagers(), null, null);
    ssl.createSSLEngine();
    var pool = Executors.newCachedThreadPool();
    HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("standin.httpsPort", 443)), 0);
    HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("standin.httpPort", 80)), 0);
    https.setHttpsConfigurator(new HttpsConfigurator(ssl));
    https.createContext("/", StandInServer::api);
    http.createContext("/", StandInServer::media);
    for (HttpServer srv : List.of(https, http)) { srv.setExecutor(pool); srv.start(); }
    Runtime.getRuntime().addShutdownHook(new Thread(() -> { https.stop(0); http.stop(0); }));
    System.out.println("standin ready pid=" + ProcessHandle.current().pid() + " dir=" + dir + " seed=" + seedPath);
    Thread.currentThread().join();
  }

  /** seed.json beside this source file (found through the launcher's command line), else stubs/standin/seed.json. */
  static Path defaultSeed() {
    for (String w : System.getProperty("sun.java.command", "").split(" "))
      if (w.endsWith("StandInServer.java")) return Paths.get(w).toAbsolutePath().resolveSibling("seed.json");
    return Paths.get("stubs/standin/seed.json");
  }

  static void reset() throws IOException {
    synchronized (LOCK) {
      db = (Map<String, Object>) new JP(Files.readString(seedPath, UTF_8)).val();
      uploads.clear();
    }
  }

  /**
   * The certificate is made here by the JDK's keytool for both host names. The files are reused
   * only while all three exist; if any one is missing, all three are deleted and made again with a
   * new key, so clients must take the new truststore.p12.
   */
  static void ensureKeystores(Path dir) throws Exception {
    Path ks = dir.resolve("server.p12"), ts = dir.resolve("truststore.p12"), crt = dir.resolve("server.crt");
    if (Files.exists(ks) && Files.exists(ts) && Files.exists(crt)) return;
    Files.createDirectories(dir);
    for (Path p : new Path[] {ks, ts, crt}) Files.deleteIfExists(p);
    String kt = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
    keytool(kt, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
        "-dname", "CN=api.example", "-ext", "SAN=dns:api.example,dns:media.example", "-storetype", "PKCS12",
        "-keystore", ks, "-storepass", PASS, "-keypass", PASS);
    keytool(kt, "-exportcert", "-rfc", "-alias", "standin", "-keystore", ks, "-storepass", PASS, "-file", crt);
    keytool(kt, "-importcert", "-noprompt", "-alias", "standin", "-file", crt, "-storetype", "PKCS12",
        "-keystore", ts, "-storepass", PASS);
  }

  static void keytool(Object... args) throws Exception {
    List<String> cmd = Arrays.stream(args).map(String::valueOf).toList();
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes(), UTF_8);
    if (p.waitFor() != 0) throw new IOException("keytool failed: " + cmd + "\n" + out);
  }

  // ------------------------------------------------------------------ api.example (HTTPS)
  static void api(HttpExchange ex) throws IOException {
    int code = 200;
    Map<String, Object> out;
    try {
      byte[] body = ex.getRequestBody().readAllBytes();
      String path = ex.getRequestURI().getPath();
      if (!path.startsWith("/WS/")) throw new Fail(404, "الرابط غير موجود");
      List<String> segs = new ArrayList<>();
      for (String s : path.substring(4).split("/")) if (!s.isEmpty()) segs.add(s);
      Map<String, String> f = new HashMap<>();
      Map<String, Part> files = new HashMap<>();
      form(ex.getRequestURI().getRawQuery(), f);
      String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
      if (ct.startsWith("multipart/")) multipart(body, ex.getRequestHeaders().getFirst("Content-Type"), f, files);
      else if (ct.startsWith("application/x-www-form-urlencoded")) form(new String(body, UTF_8), f);
      String token = ex.getRequestHeaders().getFirst("token");
      synchronized (LOCK) { out = route(ex.getRequestMethod(), segs, f, files, token); }
    } catch (Fail e) {
      code = e.code; out = msg(false, e.getMessage());
    } catch (Exception e) {
      e.printStackTrace(); code = 500; out = msg(false, "خطأ في الخادم: " + e);
    }
    send(ex, code, JSON, write(out).getBytes(UTF_8));
  }

  static final Set<String> GETS = Set.of("newOrders", "currentOrders", "finishedOrders", "listTrucks", "loadBill");

  static Map<String, Object> route(String method, List<String> s, Map<String, String> f, Map<String, Part> files, String token) {
    String name = s.isEmpty() ? "" : s.get(0);
    int want = name.equals("userLogin") ? 1 : name.matches("loadBill|attachBill") ? 3   // path segments, id(s) included
        : name.matches("(new|current|finished)Orders|listTrucks|change(Order|Item)Status|updateOrderTruck|updateProfile") ? 2 : -1;
    if (want != s.size()) throw new Fail(404, "الرابط غير موجود");
    if (!method.equals(GETS.contains(name) ? "GET" : "POST")) throw new Fail(405, "طريقة الطلب غير مسموحة");
    if (name.equals("userLogin")) return login(f);
    Long uid = token == null ? null : tokens.get(token);
    Map<String, Object> user = uid == null ? null : find("users", "u_id", uid);
    if (user == null) throw new Fail(401, "يرجى تسجيل الدخول أولاً، الجلسة غير صالحة");
    if (want == 2 && pathNum(s.get(1)) != uid) throw new Fail(200, "لا يمكنك الوصول إلى بيانات مستخدم آخر");
    return switch (name) {
      case "newOrders" -> orders(o -> n(o.get("driver")) == 0 && n(o.get("status")) == 0);
      case "currentOrders" -> orders(o -> n(o.get("driver")) == uid && n(o.get("status")) >= 0 && n(o.get("status")) <= 2);
      case "finishedOrders" -> orders(o -> n(o.get("driver")) == uid && n(o.get("status")) >= 3 && n(o.get("status")) <= 5);
      case "listTrucks" -> ok("تم جلب الشاحنات بنجاح", "trucks", db.get("trucks"));
      case "changeOrderStatus" -> changeOrderStatus(uid, f);
      case "updateOrderTruck" -> updateOrderTruck(uid, f);
      case "changeItemStatus" -> changeItemStatus(uid, f, files);
      case "updateProfile" -> updateProfile(user, token, f, files);
      case "loadBill" -> loadBill(pathNum(s.get(1)), pathNum(s.get(2)));
      default -> attachBill(pathNum(s.get(1)), pathNum(s.get(2)), files);
    };
  }

  static Map<String, Object> login(Map<String, String> f) {
    String mobile = req(f, "mobile").trim(), pw = req(f, "password");
    for (Map<String, Object> u : list("users"))
      if (mobile.equals(u.get("mobile")) && pw.equals(u.get("password"))) {
        String t = UUID.randomUUID().toString().replace("-", "");   // a fresh random token per login
        tokens.put(t, n(u.get("u_id")));
        return ok("تم تسجيل الدخول بنجاح", "token", t, "user_details", userDetails(u));
      }
    throw new Fail(200, "رقم الجوال أو كلمة المرور غير صحيحة");
  }

  static Map<String, Object> userDetails(Map<String, Object> u) {   // the user without the password
    Map<String, Object> d = new LinkedHashMap<>(u); d.remove("password"); return d;
  }

  static Map<String, Object> orders(Predicate<Map<String, Object>> p) {
    List<Object> r = new ArrayList<>();
    for (Map<String, Object> o : list("orders")) if (p.test(o)) r.add(o);
    return ok(r.isEmpty() ? "لا توجد طلبات" : "تم جلب الطلبات بنجاح", "orders", r);
  }

  static Map<String, Object> changeOrderStatus(long uid, Map<String, String> f) {
    long oid = num(f, "order"), st = num(f, "status");
    String truckId = f.get("truck_id");
    Map<String, Object> o = order(oid);
    if (st < 0 || st > 5) throw new Fail(200, "حالة الطلب غير صالحة");
    if (n(o.get("driver")) == 0) {            // a new order: only receiving it (status 1 + truck) is allowed
      if (n(o.get("status")) != 0) throw new Fail(200, "هذا الطلب غير متاح");
      if (st != 1) throw new Fail(200, "لاستلام طلب جديد يجب إرسال الحالة 1 مع رقم الشاحنة");
      o.put("by_truck", truck(num(f, "truck_id")));
      o.put("driver", uid);
    } else if (n(o.get("driver")) != uid) throw new Fail(200, "هذا الطلب مسند إلى سائق آخر");
    else if (truckId != null && !truckId.isEmpty()) o.put("by_truck", truck(num(f, "truck_id")));
    o.put("status", st);
    return msg(true, "تم تغيير حالة الطلب بنجاح");
  }

  static Map<String, Object> updateOrderTruck(long uid, Map<String, String> f) {
    long oid = num(f, "order"), tid = num(f, "truck_id");
    Map<String, Object> o = order(oid);
    if (n(o.get("driver")) != uid) throw new Fail(200, "هذا الطلب ليس من طلباتك");
    o.put("by_truck", truck(tid));
    return msg(true, "تم تغيير الشاحنة بنجاح");
  }

  static Map<String, Object> order(long id) { return must(find("orders", "id", id), "الطلب غير موجود"); }
  static long truck(long id) { must(find("trucks", "id", id), "الشاحنة غير موجودة"); return id; }
  static Map<String, Object> changeItemStatus(long uid, Map<String, String> f, Map<String, Part> files) {
    long iid = num(f, "item"), st = num(f, "status");
    Map<String, Object> set = map("model", req(f, "model"), "vin_num", req(f, "vin_num"), "plate_num", req(f, "plate_num"),
        "est_time", req(f, "est_time"), "status", st);
    for (Map<String, Object> o : list("orders"))
      for (Map<String, Object> it : (List<Map<String, Object>>) o.get("items"))
        if (n(it.get("id")) == iid) {
          if (n(o.get("driver")) != uid) throw new Fail(200, "هذه السيارة في طلب ليس من طلباتك");
          if (st != 0 && st != 1 && st != 3) throw new Fail(200, "حالة السيارة غير صالحة");
          it.putAll(set);
          if (files.get("capture") != null) it.put("capture", store("capture", files.get("capture")));
          return msg(true, st == 3 ? "تم رفض السيارة" : "تم حفظ حالة السيارة بنجاح");
        }
    throw new Fail(200, "السيارة غير موجودة");
  }

  static Map<String, Object> updateProfile(Map<String, Object> u, String token, Map<String, String> f, Map<String, Part> files) {
    Map<String, Object> set = map("ar_name", req(f, "name"), "email", req(f, "email"), "mobile", req(f, "mobile").trim(),
        "birth_date", req(f, "birth_date"), "id_num", req(f, "id_num"));
    for (Map<String, Object> o : list("users"))
      if (o != u && set.get("mobile").equals(o.get("mobile"))) throw new Fail(200, "رقم الجوال مستخدم من قبل");
    u.putAll(set);
    if (files.get("photo") != null) u.put("photo", MEDIA + store("photo", files.get("photo")));
    String pw = f.get("password");
    if (pw != null && !pw.isEmpty()) u.put("password", pw);
    return ok("تم تحديث الملف الشخصي بنجاح", "token", token, "user_details", userDetails(u));
  }

  /** The bill of (order, customer); made on first use when the order has cars of that customer. */
  static Map<String, Object> bill(Map<String, Object> o, long cust) {
    long max = 0;
    for (Map<String, Object> b : list("bills")) {
      if (n(b.get("order")) == n(o.get("id")) && n(b.get("customer")) == cust) return b;
      max = Math.max(max, n(b.get("bill_id")));
    }
    if (cars(o, cust).isEmpty()) throw new Fail(200, "لا توجد فاتورة لهذا العميل في هذا الطلب");
    Map<String, Object> b = map("order", o.get("id"), "customer", cust, "bill_id", max + 1, "bill_exist", false, "bill_photo", "");
    list("bills").add(b);
    return b;
  }

  static List<Map<String, Object>> cars(Map<String, Object> o, long cust) {
    List<Map<String, Object>> r = new ArrayList<>();
    for (Map<String, Object> it : (List<Map<String, Object>>) o.get("items")) if (n(it.get("customer")) == cust) r.add(it);
    return r;
  }

  static Map<String, Object> loadBill(long oid, long cust) {
    Map<String, Object> o = order(oid), b = bill(o, cust), d = new LinkedHashMap<>();
    List<Map<String, Object>> items = cars(o, cust);
    for (String k : List.of("id", "status", "city_name", "from_location", "order_time", "photo", "quantity", "voice", "by_truck"))
      d.put(k, o.get(k));
    d.putAll(map("active", 1, "ar_name", items.get(0).get("cust_name"), "created_at", o.get("order_time"), "deleted", 0,
        "dest", 0, "driver_id", n(o.get("driver")), "from_city", 0, "updated_at", o.get("order_time"), "user_id", cust,
        "dest_location", o.get("city_name"), "bill_id", b.get("bill_id"), "bill_exist", b.get("bill_exist"),
        "bill_photo", b.get("bill_photo"), "customer", String.valueOf(cust)));
    List<Object> cars = new ArrayList<>();
    for (Map<String, Object> it : items)
      cars.add(map("id", it.get("id"), "model", it.get("model"), "plate_num", it.get("plate_num"),
          "cust_name", it.get("cust_name"), "vin_num", it.get("vin_num")));
    return ok("تم جلب الفاتورة بنجاح", "details", d, "cars", cars);
  }

  static Map<String, Object> attachBill(long oid, long cust, Map<String, Part> files) {
    Map<String, Object> b = bill(order(oid), cust);
    b.put("bill_photo", MEDIA + store("bill", must(files.get("photo"), "الحقل photo (ملف صورة الفاتورة) مطلوب")));
    b.put("bill_exist", true);
    return msg(true, "تم إرفاق الفاتورة بنجاح");
  }

  /** Keeps an uploaded file; returns its media path, e.g. "uploads/capture-3.jpg". */
  static String store(String prefix, Part p) {
    // Uploaded bytes are kept only in memory. uploadSeq is not rewound by /__reset, so each name,
    // such as uploads/photo-4.png, is unique within one run, while a reset drops the bytes behind
    // earlier names and they then give 404.
    String fn = p.filename().toLowerCase(), ext = fn.substring(fn.lastIndexOf('.') + 1);
    if (!Set.of("jpg", "jpeg", "png", "gif", "webp").contains(ext)) ext = "jpg";
    String path = "uploads/" + prefix + "-" + (++uploadSeq) + "." + ext;
    uploads.put(path, p.data());
    return path;
  }

  // ------------------------------------------------------------------ helpers
  static List<Map<String, Object>> list(String k) { return (List<Map<String, Object>>) db.get(k); }
  static Map<String, Object> find(String listName, String key, long id) {
    for (Map<String, Object> m : list(listName)) if (n(m.get(key)) == id) return m;
    return null;
  }
  static long n(Object o) {
    if (o instanceof Number x) return x.longValue();
    try { return o == null ? 0 : Long.parseLong(o.toString().trim()); } catch (NumberFormatException e) { return 0; }
  }
  static <T> T must(T v, String msg) { if (v == null) throw new Fail(200, msg); return v; }
  static String req(Map<String, String> f, String k) { return must(f.get(k), "الحقل " + k + " مطلوب"); }  // names the field
  static long num(Map<String, String> f, String k) {
    String v = req(f, k).trim();
    try { return v.contains(".") ? (long) Double.parseDouble(v) : Long.parseLong(v); }
    catch (NumberFormatException e) { throw new Fail(200, "قيمة الحقل " + k + " غير صالحة"); }
  }
  static long pathNum(String s) {
    try { return Long.parseLong(s); } catch (NumberFormatException e) { throw new Fail(200, "رقم غير صالح في الرابط: " + s); }
  }
  static Map<String, Object> map(Object... kv) {
    Map<String, Object> r = new LinkedHashMap<>();
    for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
    return r;
  }
  static Map<String, Object> msg(boolean ok, String m) { return map("success", ok, "message", m); }
  static Map<String, Object> ok(String m, Object... kv) { Map<String, Object> r = msg(true, m); r.putAll(map(kv)); return r; }
  static void form(String s, Map<String, String> f) {
    if (s != null) for (String kv : s.split("&")) {
      int e = kv.indexOf('=');
      if (!kv.isEmpty()) f.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), UTF_8),
          e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), UTF_8));
    }
  }
  static final Pattern BOUNDARY = Pattern.compile("boundary=(?:\"([^\"]+)\"|([^;\\s]+))", Pattern.CASE_INSENSITIVE),
      NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE),
      FILENAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

  /** multipart/form-data: text parts (UTF-8) into f, parts with a filename into files as raw bytes. */
  static void multipart(byte[] body, String ct, Map<String, String> f, Map<String, Part> files) {
    Matcher bm = BOUNDARY.matcher(ct);
    if (!bm.find()) throw new Fail(400, "طلب multipart بدون boundary");
    byte[] delim = ("--" + (bm.group(1) != null ? bm.group(1) : bm.group(2))).getBytes(ISO_8859_1);
    for (int p = indexOf(body, delim, 0), s, next, h; p >= 0; p = next) {
      s = p + delim.length;
      if (s + 1 < body.length && body[s] == '-' && body[s + 1] == '-') break;   // closing delimiter
      while (s < body.length && (body[s] == '\r' || body[s] == '\n')) s++;
      next = indexOf(body, delim, s);
      h = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), s);
      if (next < 0 || h < 0 || h > next) break;
      int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
      String headers = new String(body, s, h - s, UTF_8);
      byte[] data = Arrays.copyOfRange(body, h + 4, Math.max(h + 4, end));
      Matcher nm = NAME.matcher(headers), fm = FILENAME.matcher(headers);
      if (nm.find() && fm.find()) files.put(nm.group(1), new Part(fm.group(1), data));
      else if (nm.find(0)) f.put(nm.group(1), new String(data, UTF_8));
    }
  }
  static int indexOf(byte[] a, byte[] b, int from) {
    for (int i = from; i <= a.length - b.length; i++) if (Arrays.equals(a, i, i + b.length, b, 0, b.length)) return i;
    return -1;
  }
  static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    boolean head = ex.getRequestMethod().equals("HEAD");
    ex.sendResponseHeaders(code, head ? -1 : b.length);
    if (!head) ex.getResponseBody().write(b);
    ex.close();
  }

  // ------------------------------------------------------------------ media.example (HTTP)
  static final Map<String, String> TYPES = Map.of("png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg",
      "gif", "image/gif", "webp", "image/webp");

  static void media(HttpExchange ex) throws IOException {
    try {
      ex.getRequestBody().readAllBytes();
      String path = ex.getRequestURI().getPath(), ext = path.substring(path.lastIndexOf('.') + 1);
      byte[] b;
      synchronized (LOCK) { b = uploads.get(path.substring(1)); }
      // The probe reports the absolute folder holding server.p12 and truststore.p12 in the
      // X-Standin-Dir header.
      if (path.equals("/__standin")) {
        ex.getResponseHeaders().set("X-Standin-Dir", dir.toString());
        send(ex, 200, "text/plain; charset=utf-8", "standin".getBytes(UTF_8));
      } else if (path.equals("/__reset")) {
        // Only POST reloads the seed, which replaces db and clears uploads under LOCK; tokens and
        // uploadSeq are kept, and any other method gets 405 with nothing changed.
        boolean post = ex.getRequestMethod().equals("POST");
        if (post) reset();
        send(ex, post ? 200 : 405, JSON, write(post ? msg(true, "تمت إعادة تحميل البيانات الأولية")
            : msg(false, "استخدم POST")).getBytes(UTF_8));
      } else if (path.matches("/seed/[^/]+\\.png")) send(ex, 200, "image/png", png(path));
      else if (path.matches("/seed/[^/]+\\.wav")) send(ex, 200, "audio/wav", wav(path));
      else if (b != null) send(ex, 200, TYPES.getOrDefault(ext, "application/octet-stream"), b);
      else send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF_8));
    } catch (Exception e) {
      e.printStackTrace();
      send(ex, 500, "text/plain; charset=utf-8", e.toString().getBytes(UTF_8));
    }
  }

  /** A 64x48 PNG of one colour, derived from the name. */
  static byte[] png(String name) throws IOException {
    BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
    // Nothing under /seed/ is stored; each request paints the picture afresh from the path alone.
    // The hash times the constant, shifted right by 8 without sign, leaves a 24-bit RGB value. OR
    // with 0x202020 sets bit 5 of each channel, so no channel is below 0x20 and the picture is
    // never pure black, and the same path always gives the same colour.
    int rgb = (name.hashCode() * 0x9E3779B1) >>> 8 | 0x202020;
    for (int x = 0; x < 64; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, rgb);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(img, "png", out);
    return out.toByteArray();
  }

  /** A 0.5 s mono 16-bit 8 kHz sine tone (pitch derived from the name); RIFF header written by hand. */
  static byte[] wav(String name) {
    // 0.5 s at 8000 samples per second is 4000 samples of 2 bytes each. That makes 8000 data
    // bytes, and 8044 bytes in all with the 44-byte header.
    int rate = 8000, samples = rate / 2, dataLen = samples * 2;
    // floorMod keeps the remainder in 0..499 even for a negative hash, so the pitch is always 300
    // to 799 Hz and fixed for a given path.
    double hz = 300 + Math.floorMod(name.hashCode(), 500);
    ByteBuffer b = ByteBuffer.allocate(44 + dataLen).order(ByteOrder.LITTLE_ENDIAN);
    // The fields follow the 44-byte PCM WAV header. The RIFF size 36 + dataLen counts everything
    // after its first 8 bytes. It is followed by a 16-byte fmt chunk with format 1, one channel,
    // byte rate rate*2 = 16000, block align 2 and 16 bits per sample.
    b.put("RIFF".getBytes(ISO_8859_1)).putInt(36 + dataLen).put("WAVEfmt ".getBytes(ISO_8859_1)).putInt(16)
        .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
        .put("data".getBytes(ISO_8859_1)).putInt(dataLen);
    // A peak of 8000 is about a quarter of the 16-bit limit 32767, so the cast to short never
    // overflows.
    for (int i = 0; i < samples; i++) b.putShort((short) (8000 * Math.sin(2 * Math.PI * hz * i / rate)));
    return b.array();
  }

  // ------------------------------------------------------------------ JSON: maps, lists, strings, numbers, booleans, null
  static final class JP {
    final String s;
    int i;
    JP(String s) { this.s = s; }
    char peek() { while (Character.isWhitespace(s.charAt(i))) i++; return s.charAt(i); }

    Object val() {
      char c = peek();
      if (c == '{') {
        Map<String, Object> m = new LinkedHashMap<>();
        if (s.charAt(i++) == '{' && peek() == '}') { i++; return m; }
        do {
          String k = peek() == '"' ? str() : null;
          if (k == null || peek() != ':') throw new IllegalArgumentException("JSON: bad object at " + i);
          i++; m.put(k, val());
        } while (sep('}'));
        return m;
      }
      if (c == '[') {
        List<Object> l = new ArrayList<>();
        if (s.charAt(i++) == '[' && peek() == ']') { i++; return l; }
        do l.add(val()); while (sep(']'));
        return l;
      }
      if (c == '"') return str();
      for (String w : new String[] {"true", "false", "null"})
        if (s.startsWith(w, i)) { i += w.length(); return w.equals("null") ? null : w.equals("true"); }
      int st = i;
      while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
      String num = s.substring(st, i);
      return num.matches("-?\\d+") ? (Object) Long.parseLong(num) : (Object) Double.parseDouble(num);
    }
    boolean sep(char close) {
      char c = peek(); i++;
      if (c == ',' || c == close) return c == ',';
      throw new IllegalArgumentException("JSON: ',' or '" + close + "' expected at " + (i - 1));
    }
    String str() {
      StringBuilder b = new StringBuilder();
      for (i++; s.charAt(i) != '"'; i++) {
        char c = s.charAt(i);
        if (c != '\\') b.append(c);
        else if ((c = s.charAt(++i)) == 'u') { b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; }
        else b.append("nrtbf".indexOf(c) < 0 ? c : "\n\r\t\b\f".charAt("nrtbf".indexOf(c)));
      }
      i++;
      return b.toString();
    }
  }
  static String write(Object o) { StringBuilder b = new StringBuilder(); write(b, o); return b.toString(); }
  static void write(StringBuilder b, Object o) {
    if (o instanceof Map<?, ?> m) {
      String sep = "{";
      for (Map.Entry<?, ?> e : m.entrySet()) {
        b.append(sep); sep = ",";
        write(b, String.valueOf(e.getKey())); b.append(':'); write(b, e.getValue());
      }
      b.append(m.isEmpty() ? "{}" : "}");
    } else if (o instanceof List<?> l) {
      b.append('[');
      for (int k = 0; k < l.size(); k++) { if (k > 0) b.append(','); write(b, l.get(k)); }
      b.append(']');
    } else if (o instanceof String str) {
      b.append('"');
      for (char c : str.toCharArray())
        if (c == '"' || c == '\\') b.append('\\').append(c);
        else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
        else b.append(c);
      b.append('"');
    } else b.append(o); // Number, Boolean or null
  }
}
