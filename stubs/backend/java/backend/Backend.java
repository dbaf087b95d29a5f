/*
 * Serves the app's HTTP calls and its push websocket from one NanoWSD server, with every data
 * request handed to a single Shop object. The Shop is given this server as its Shop.PaidListener,
 * and paid sends a JSON push to each open socket whose five-character uid belongs to the order's
 * merchant. QR codes, advert images, the payment tone and the update download are built on each
 * request, not read from disk. The static test hooks find the one running instance through
 * handOver and lock on the class; lastSmsCode also locks the Shop.
 */
package backend;

// Stand-in for the merchant backend the app talks to: HTTP (login, SMS code, password reset, the
// signed gateway, the old POS API, the update check, images and files) and the push websocket,
// all on one port (8089 unless -Dbackend.port or a first argument says otherwise).

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;

import fi.iki.elonen.NanoWSD;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class Backend extends NanoWSD implements Shop.PaidListener {

    private static Backend running;
    private final Shop shop = new Shop(this);
    private final Set<Socket> sockets = new CopyOnWriteArraySet<>();

    private Backend(int port) {
        super(port);
    }

    /** Runs the stand-in until the process is stopped. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 8089);
        new Backend(port).start(0, false);
        log("listening on http://localhost:" + port + "/");
    }

    /**
     * Starts the stand-in in this JVM unless it already runs. Robolectric loads test classes again in
     * each sandbox, so the call is handed to the copy of this class on the application class path:
     * there is one server per JVM. A port already answered by a stand-in (another process) counts as
     * started; the test hooks below then see nothing.
     */
    public static void ensureStarted() {
        if (handOver("ensureStarted") != SELF) return;
        synchronized (Backend.class) {
            if (running != null) return;
            int port = Integer.getInteger("backend.port", 8089);
            Backend b = new Backend(port);
            try {
                b.start(0, true);
                running = b;
                log("listening on http://localhost:" + port + "/");
            } catch (IOException e) {
                if (!answers(port)) throw new IllegalStateException("port " + port + " is taken", e);
            }
        }
    }

    /** Test hook: the last SMS code "sent" to this phone number, or null. */
    public static String lastSmsCode(String tel) {
        Object r = handOver("lastSmsCode", tel);
        if (r != SELF) return (String) r;
        synchronized (Backend.class) {
            if (running == null) return null;
            synchronized (running.shop) {
                return running.shop.lastSms.get(tel);
            }
        }
    }

    /** Test hook: how many push sockets of this uid are open (pushes reach only open ones). */
    public static int sockets(String uid) {
        Object r = handOver("sockets", uid);
        if (r != SELF) return (Integer) r;
        synchronized (Backend.class) {
            return running == null ? 0 : (int) running.sockets.stream().filter(s -> s.uid.equals(uid)).count();
        }
    }

    /** Test hook: back to the data file (passwords), no orders, no codes. */
    public static void reset() {
        if (handOver("reset") != SELF) return;
        synchronized (Backend.class) {
            if (running != null) running.shop.load();
        }
    }

    private static final Object SELF = new Object();

    /**
     * Calls the same method on the application class path's copy of this class and returns its
     * result, or SELF when this is that copy (or there is none).
     */
    private static Object handOver(String name, String... args) {
        Class<?> c;
        try {
            c = Class.forName(Backend.class.getName(), true, ClassLoader.getSystemClassLoader());
        } catch (ClassNotFoundException e) {
            return SELF;
        }
        if (c == Backend.class) return SELF;
        try {
            Class<?>[] types = new Class<?>[args.length];
            Arrays.fill(types, String.class);
            return c.getMethod(name, types).invoke(null, (Object[]) args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean answers(int port) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + "/").openConnection();
            c.setConnectTimeout(2000);
            c.setReadTimeout(2000);
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("backend stand-in");
        } catch (IOException e) {
            return false;
        }
    }

    static void log(String s) {
        System.out.println("[backend] " + s);
    }

    // ---- HTTP ----

    @Override
    protected Response serveHttp(IHTTPSession s) {
        String uri = s.getUri(), base = "http://" + s.getHeaders().getOrDefault("host", "localhost:" + getListeningPort()) + "/";
        try {
            if (s.getMethod() == Method.GET) {
                if (uri.startsWith("/files/")) return file(uri.substring(7));
                if (uri.equals("/pos/payQr")) return json(uri, shop.payQr(s.getParms().get("orderNo"), s.getParms().get("payType")));
                if (uri.equals("/")) return json(uri, Shop.map("code", 100, "msg", "backend stand-in"));
            } else if (s.getMethod() == Method.POST) {
                String body = body(s);
                switch (uri) {
                    case "/api/login": return json(uri, shop.login(base, form(body)));
                    case "/api/user/passVerify": return json(uri, shop.passVerify(form(body)));
                    case "/api/user/restPassword": return json(uri, shop.restPassword(form(body)));
                    case "/api/gateway": {
                        JsonObject req = JsonParser.parseString(body).getAsJsonObject();
                        return json(uri + " " + req.get("method"), shop.gateway(base, req));
                    }
                    case "/api/update": return json(uri, shop.update(base, JsonParser.parseString(body).getAsJsonObject()));
                    case "/pos/queryOrderPos": case "/pos/refund": case "/pos/createOrderPos":
                        return json(uri, shop.pos(base, uri.substring(5), form(body)));
                }
            }
            return status(Response.Status.NOT_FOUND, Shop.err(404, "not found: " + uri));
        } catch (Exception e) {
            log(uri + " failed: " + e);
            return status(Response.Status.BAD_REQUEST, Shop.err(400, "bad request: " + e.getMessage()));
        }
    }

    private static String body(IHTTPSession s) throws IOException {
        byte[] b = new byte[Integer.parseInt(s.getHeaders().getOrDefault("content-length", "0"))];
        new DataInputStream(s.getInputStream()).readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> f = new HashMap<>();
        for (String kv : body.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) f.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return f;
    }

    private static Response json(String what, Map<String, Object> reply) {
        log(what + " -> " + reply.getOrDefault("code", reply.get("status")) + " " + reply.getOrDefault("msg", ""));
        return status(Response.Status.OK, reply);
    }

    private static Response status(Response.Status status, Map<String, Object> reply) {
        return newFixedLengthResponse(status, "application/json; charset=utf-8", new GsonBuilder().disableHtmlEscaping().create().toJson(reply));
    }

    private Response file(String name) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String mime = "image/png";
        if (name.startsWith("qr/") && name.endsWith(".png")) {
            Shop.Order o;
            synchronized (shop) {
                o = shop.orders.get(name.substring(3, name.length() - 4));
            }
            if (o == null) return status(Response.Status.NOT_FOUND, Shop.err(404, "no such order"));
            qr(o.base + "pos/payQr?orderNo=" + o.no, out);
        } else if (name.matches("store/\\d+\\.png")) {
            qr("store:" + name.substring(6, name.length() - 4), out);
        } else if (name.matches("ad/\\d+-[1-5]\\.png")) {
            int n = name.charAt(name.length() - 5) - '0';
            BufferedImage img = new BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor(n / 5f, 0.6f, 0.85f));
            g.fillRect(0, 0, 640, 360);
            g.setColor(Color.WHITE);
            g.fillRect(60, 60 * n, 520, 40);
            g.dispose();
            ImageIO.write(img, "png", out);
        } else if (name.equals("paid.wav")) {
            mime = "audio/wav";
            // 8000 bytes of 16-bit mono PCM at 8000 Hz are 4000 samples, so the 880 Hz tone lasts
            // 0.5 s.
            byte[] pcm = new byte[8000];
            for (int i = 0; i < pcm.length / 2; i++) {
                short v = (short) (8000 * Math.sin(2 * Math.PI * 880 * i / 8000.0));
                pcm[2 * i] = (byte) v;
                pcm[2 * i + 1] = (byte) (v >> 8);
            }
            AudioFormat format = new AudioFormat(8000f, 16, 1, true, false);
            AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, pcm.length / 2), AudioFileFormat.Type.WAVE, out);
        } else if (name.equals(shop.data.update.file)) {
            mime = "application/vnd.android.package-archive";
            // The update download is a zip that holds only placeholder.txt, so although it is
            // served with the Android package type, it is not an installable APK.
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("placeholder.txt"));
                zip.write(("Placeholder update " + shop.data.update.version + " from the backend stand-in\n").getBytes(StandardCharsets.UTF_8));
            }
        } else {
            return status(Response.Status.NOT_FOUND, Shop.err(404, "not found: " + name));
        }
        return newFixedLengthResponse(Response.Status.OK, mime, new ByteArrayInputStream(out.toByteArray()), out.size());
    }

    private static void qr(String text, ByteArrayOutputStream out) throws Exception {
        Map<EncodeHintType, Object> hints = Map.of(EncodeHintType.CHARACTER_SET, "UTF-8", EncodeHintType.MARGIN, 1);
        MatrixToImageWriter.writeToStream(new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300, hints), "PNG", out);
    }

    // ---- websocket: /ws/<uid><androidId> ----

    @Override
    protected WebSocket openWebSocket(IHTTPSession s) {
        return new Socket(s);
    }

    /** Pushes a paid order to every device logged in with one of the merchant's accounts. */
    @Override
    public void paid(Shop.Order o) {
        String owner = "" + o.m.accounts.get(0).uid;
        for (Socket s : sockets) {
            if (shop.merchantOfUid(s.uid) != o.m) continue;
            Map<String, Object> bean = Shop.map("audio", o.base + "files/paid.wav", "orderNo", o.no, "payType", o.service,
                    "orderMeny", String.format("%d.%02d", o.total / 100, o.total % 100), "orderMenyVnd", "" + o.total,
                    "clerkUserId", s.uid, "clerkLeaderUserId", owner, "merchantUserId", owner, "payEnv", o.env);
            s.sendText(new GsonBuilder().disableHtmlEscaping().create().toJson(Shop.map("secret", "server", "data", bean)));
            log("pushed " + o.no + " to " + s.uid);
        }
    }

    private class Socket extends WebSocket {
        final String uid;

        Socket(IHTTPSession s) {
            super(s);
            String id = s.getUri().startsWith("/ws/") ? s.getUri().substring(4) : "";
            uid = id.length() > 5 ? id.substring(0, 5) : id;
        }

        void sendText(String text) {
            try {
                send(text);
            } catch (IOException e) {
                sockets.remove(this);
            }
        }

        @Override
        protected void onOpen() {
            sockets.add(this);
            log("socket open for " + uid + (shop.merchantOfUid(uid) == null ? " (unknown user, no pushes)" : ""));
        }

        @Override
        protected void onClose(WebSocketFrame.CloseCode code, String reason, boolean byRemote) {
            sockets.remove(this);
        }

        @Override
        protected void onMessage(WebSocketFrame frame) {
            try {
                JsonObject m = JsonParser.parseString(frame.getTextPayload()).getAsJsonObject();
                if (m.has("secret") && m.get("secret").getAsString().equals("ping")) sendText("{\"type\":\"1\",\"secret\":\"pong\"}");
            } catch (RuntimeException e) {
                log("socket " + uid + ": not a message: " + frame.getTextPayload());
            }
        }

        @Override
        protected void onPong(WebSocketFrame pong) {
        }

        @Override
        protected void onException(IOException e) {
            sockets.remove(this);
        }
    }
}
