// Stand-in for the outside servers the app calls (channel server, media API, iTunes, ip-api, last.fm and
// the radio streams): one HTTP (port 80) and HTTPS (port 443) server that builds every answer from the
// request and the data files in stubs/data.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public final class StandInServer {

    // the key the app decrypts the channel files with (sharing.AESCrypt uses its first 16 bytes)
    private static final String CHANNEL_KEY = "AES_KEY_16_CHARS";
    private static final int SAMPLE_RATE = 8000;
    private static final int BYTE_RATE = SAMPLE_RATE * 2;
    private static final int CHUNK = BYTE_RATE / 10;
    private static final int META_INT = 8000;

    private static Path data;

    private StandInServer() {
    }

    /**
     * Starts both servers once per JVM and returns when they listen. The mark is a system property, so a
     * second copy of this class (another Robolectric sandbox class loader) sees it too.
     */
    public static synchronized void start() throws Exception {
        Properties properties = System.getProperties();
        synchronized (properties) {
            if (properties.getProperty("standin.started") != null) {
                return;
            }
            data = Paths.get(System.getProperty("standin.data", "stubs/data"));
            ExecutorService pool = Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "standin-server");
                thread.setDaemon(true);
                return thread;
            });
            // the keystore is read before any port is bound: a server that never ran keeps its port
            HttpsConfigurator tls = new HttpsConfigurator(sslContext());
            HttpServer http = HttpServer.create(new InetSocketAddress(80), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
            https.setHttpsConfigurator(tls);
            for (HttpServer server : new HttpServer[] {http, https}) {
                server.createContext("/", StandInServer::handle);
                server.setExecutor(pool);
            }
            // A thread inherits its daemon flag from the thread that creates it: starting from a daemon
            // thread makes the servers' dispatcher threads daemons, so they never keep the JVM alive.
            Thread starter = new Thread(() -> {
                http.start();
                https.start();
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
            properties.setProperty("standin.started", "true");
        }
    }

    /**
     * TLS with the key in the keystore the build makes (alias "standin"), the file the JVM also trusts. Each
     * connection gets its engine from the TLS provider that comes first at that moment: inside Robolectric
     * that is Conscrypt (installed before each test), and the JDK's own engine fails beside it.
     */
    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("javax.net.ssl.trustStore")))) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        Map<Provider, SSLContext> contexts = new ConcurrentHashMap<>();
        Supplier<SSLContext> current = () -> contexts.computeIfAbsent(Security.getProviders("SSLContext.TLS")[0], first -> {
            try {
                SSLContext context = SSLContext.getInstance("TLS", first);
                context.init(keys.getKeyManagers(), null, null);
                return context;
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        });
        current.get();
        return new SSLContext(new SSLContextSpi() {
            protected void engineInit(KeyManager[] k, TrustManager[] t, SecureRandom r) {
                // each provider's context is set up on first use
            }

            protected SSLSocketFactory engineGetSocketFactory() {
                return current.get().getSocketFactory();
            }

            protected SSLServerSocketFactory engineGetServerSocketFactory() {
                return current.get().getServerSocketFactory();
            }

            protected SSLEngine engineCreateSSLEngine() {
                return current.get().createSSLEngine();
            }

            protected SSLEngine engineCreateSSLEngine(String host, int port) {
                return current.get().createSSLEngine(host, port);
            }

            protected SSLSessionContext engineGetServerSessionContext() {
                return current.get().getServerSessionContext();
            }

            protected SSLSessionContext engineGetClientSessionContext() {
                return current.get().getClientSessionContext();
            }
        }, null, "TLS") {
        };
    }

    private static void handle(HttpExchange exchange) {
        try {
            route(exchange, exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery()));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
                // the headers were already sent
            }
        } finally {
            exchange.close();
        }
    }

    @SuppressWarnings("unchecked")
    private static void route(HttpExchange exchange, String path, Map<String, String> query) throws Exception {
        // The Host header is never read, so every host the app calls is served the same routes
        // from one place: an /images/ path, /json or /2.0/ answers alike on any of them, where the
        // real services each sit on their own host.
        Matcher m;
        if ((m = match("/jsons/([\\w-]+)/([\\w-]+)\\.json", path)) != null) {
            Object json = readJson("jsons/" + m.group(1) + "/" + m.group(2) + ".json");
            send(exchange, json == null ? null : encrypt(Json.write(json)), "application/octet-stream");
        } else if (path.equals("/api/categories/v1/tree")) {
            sendJson(exchange, readJson("api/categories.json"));
        } else if ((m = match("/api/category/v1/tree/(\\d+)", path)) != null) {
            sendJson(exchange, readJson("api/category/" + m.group(1) + ".json"));
        } else if (path.equals("/api/podcast/get") && query.getOrDefault("id", "").matches("\\d+")) {
            sendJson(exchange, episodes(Long.parseLong(query.get("id"))));
        } else if (path.equals("/WebObjects/MZStoreServices.woa/ws/genres")) {
            Map<?, ?> genres = (Map<?, ?>) readJson("itunes/genres.json");
            String id = query.getOrDefault("id", "");
            sendJson(exchange, genres.containsKey(id) ? Map.of(id, genres.get(id)) : null);
        } else if ((m = match("/([a-zA-Z]{2})/rss/toppodcasts/limit=(\\d+)/genre=(\\d+)/json", path)) != null) {
            // the same list for every country; limit caps the entries
            Map<String, Object> top = (Map<String, Object>) readJson("itunes/toppodcasts/" + m.group(3) + ".json");
            if (top != null) {
                Map<String, Object> feed = (Map<String, Object>) top.get("feed");
                List<?> entries = (List<?>) feed.get("entry");
                feed.put("entry", entries.subList(0, Math.min(entries.size(), Integer.parseInt(m.group(2)))));
            }
            sendJson(exchange, top);
        } else if (path.equals("/json")) {
            // ip-api locates the address a request comes from, but here every field except query
            // comes unchanged from ipapi.json, so each caller gets the same place and only its own
            // address in query.
            Map<String, Object> answer = (Map<String, Object>) readJson("ipapi.json");
            answer.put("query", exchange.getRemoteAddress().getAddress().getHostAddress());
            sendJson(exchange, answer);
        } else if (path.equals("/2.0/") || path.equals("/2.0")) {
            sendJson(exchange, lastFm(query));
        } else if ((m = match("/stream/([\\w-]+)", path)) != null) {
            stream(exchange, m.group(1));
        } else {
            // /images/<name> on every host, and any other address (category icons on media.example)
            send(exchange, Files.readAllBytes(data.resolve("images/placeholder.png")), "image/png");
        }
    }

    // the podcast's own episode file, or the shared template with ids made from the podcast id
    @SuppressWarnings("unchecked")
    private static Object episodes(long podcastId) throws IOException {
        Object own = readJson("api/podcast/" + podcastId + ".json");
        if (own != null) {
            return own;
        }
        List<Map<String, Object>> episodes = (List<Map<String, Object>>) readJson("api/podcast/template.json");
        for (Map<String, Object> episode : episodes) {
            episode.put("id", podcastId * 100 + ((Number) episode.get("id")).longValue());
            episode.put("fetch_id", podcastId);
        }
        return episodes;
    }

    // artist.getinfo from lastfm/artists.json; errors carry the messages of lastfm/errors.json
    @SuppressWarnings("unchecked")
    private static Object lastFm(Map<String, String> query) throws IOException {
        Map<?, ?> messages = (Map<?, ?>) readJson("lastfm/errors.json");
        // Only method and artist are read; no api_key is checked, unlike last.fm, which refuses a
        // request without a valid API key.
        if (!"artist.getinfo".equalsIgnoreCase(query.get("method"))) {
            return Map.of("error", 3, "message", messages.get("3"));
        }
        Map<String, Object> artists = (Map<String, Object>) readJson("lastfm/artists.json");
        String wanted = query.getOrDefault("artist", "").trim();
        for (Map.Entry<String, Object> artist : artists.entrySet()) {
            if (artist.getKey().equalsIgnoreCase(wanted)) {
                // The answer holds only the matched name and the image value from artists.json,
                // where last.fm's artist.getinfo also returns fields such as the biography, tags
                // and listener counts.
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("name", artist.getKey());
                info.put("image", artist.getValue());
                return Map.of("artist", info);
            }
        }
        return Map.of("error", 6, "message", messages.get("6"));
    }

    /**
     * An endless 16-bit mono PCM WAV: the RIFF header, then a sine tone (a different note per stream) sent
     * at its byte rate. With "Icy-MetaData: 1" a StreamTitle block follows every META_INT bytes, the
     * header counted as audio. Ends when the client goes away.
     */
    private static void stream(HttpExchange exchange, String name) throws IOException {
        Map<?, ?> titles = (Map<?, ?>) readJson("streams.json");
        if (!(titles.get(name) instanceof String)) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        boolean icy = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        if (icy) {
            exchange.getResponseHeaders().set("icy-metaint", String.valueOf(META_INT));
        }
        exchange.sendResponseHeaders(200, 0);
        byte[] title = ("StreamTitle='" + titles.get(name) + "';").getBytes(StandardCharsets.UTF_8);
        byte[] meta = new byte[1 + Math.min(255, (title.length + 15) / 16) * 16];
        meta[0] = (byte) ((meta.length - 1) / 16);
        System.arraycopy(title, 0, meta, 1, Math.min(title.length, meta.length - 1));
        double frequency = 220 * Math.pow(2, new ArrayList<>(titles.keySet()).indexOf(name) % 12 / 12.0);

        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(Integer.MAX_VALUE)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(BYTE_RATE).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(Integer.MAX_VALUE - 36);
        OutputStream out = exchange.getResponseBody();
        int[] untilMeta = {META_INT};
        try {
            write(out, header.array(), icy ? meta : null, untilMeta);
            long begin = System.nanoTime();
            ByteBuffer chunk = ByteBuffer.allocate(CHUNK).order(ByteOrder.LITTLE_ENDIAN);
            for (long sample = 0, sent = 0; ; sent++) {
                chunk.clear();
                while (chunk.hasRemaining()) {
                    chunk.putShort((short) (9000 * Math.sin(2 * Math.PI * frequency * sample++ / SAMPLE_RATE)));
                }
                write(out, chunk.array(), icy ? meta : null, untilMeta);
                out.flush();
                long wait = begin + (sent + 1) * 1_000_000_000L * CHUNK / BYTE_RATE - System.nanoTime();
                if (wait > 0) {
                    Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
                }
            }
        } catch (IOException | InterruptedException e) {
            // the client closed the stream
        }
    }

    private static void write(OutputStream out, byte[] audio, byte[] meta, int[] untilMeta) throws IOException {
        if (meta == null) {
            out.write(audio);
            return;
        }
        for (int offset = 0; offset < audio.length; ) {
            int n = Math.min(untilMeta[0], audio.length - offset);
            out.write(audio, offset, n);
            offset += n;
            untilMeta[0] -= n;
            if (untilMeta[0] == 0) {
                out.write(meta);
                untilMeta[0] = META_INT;
            }
        }
    }

    // base64 of the UTF-8 JSON, then AES/ECB with PKCS#5/7 padding: what sharing.AESCrypt.decrypt undoes
    private static byte[] encrypt(String json) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding", "SunJCE");
        byte[] key = Arrays.copyOf(CHANNEL_KEY.getBytes(StandardCharsets.UTF_8), 16);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(Base64.getEncoder().encode(json.getBytes(StandardCharsets.UTF_8)));
    }

    private static void sendJson(HttpExchange exchange, Object json) throws IOException {
        // one line, ASCII only: last.fm's reader keeps only the first line
        send(exchange, json == null ? null : Json.write(json).getBytes(StandardCharsets.US_ASCII),
                "application/json; charset=utf-8");
    }

    // a null body is a missing data file: 404
    private static void send(HttpExchange exchange, byte[] body, String type) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }

    private static Object readJson(String name) throws IOException {
        Path file = data.resolve(name);
        return Files.isRegularFile(file) ? Json.parse(Files.readString(file, StandardCharsets.UTF_8)) : null;
    }

    private static Matcher match(String regex, String path) {
        Matcher matcher = Pattern.compile(regex).matcher(path);
        return matcher.matches() ? matcher : null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    /** A small JSON reader and writer: objects are LinkedHashMaps, arrays ArrayLists, numbers Long or Double. */
    private static final class Json {
        private final String text;
        private int at;

        private Json(String text) {
            this.text = text;
        }

        static Object parse(String text) {
            Json json = new Json(text);
            Object value = json.value();
            if (json.skip() < text.length()) {
                throw new IllegalArgumentException("text after the value at " + json.at);
            }
            return value;
        }

        private Object value() {
            char c = text.charAt(skip());
            if (c == '{' || c == '[') {
                at++;
                Map<String, Object> object = new LinkedHashMap<>();
                List<Object> array = new ArrayList<>();
                char close = c == '{' ? '}' : ']';
                while (!next(close)) {
                    if (!object.isEmpty() || !array.isEmpty()) {
                        expect(',');
                    }
                    if (c == '[') {
                        array.add(value());
                    } else {
                        String key = string();
                        expect(':');
                        object.put(key, value());
                    }
                }
                return c == '{' ? object : array;
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[] {"true", "false", "null"}) {
                if (text.startsWith(word, at)) {
                    at += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = at;
            while (at < text.length() && "+-0123456789.eE".indexOf(text.charAt(at)) >= 0) {
                at++;
            }
            String number = text.substring(start, at);
            return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : Double.valueOf(number);
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            for (char c = text.charAt(at++); c != '"'; c = text.charAt(at++)) {
                if (c == '\\') {
                    c = text.charAt(at++);
                    int simple = "nrtbf".indexOf(c);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(text.substring(at, at += 4), 16);
                    } else if (simple >= 0) {
                        c = "\n\r\t\b\f".charAt(simple);
                    }
                }
                b.append(c);
            }
            return b.toString();
        }

        private int skip() {
            while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
                at++;
            }
            return at;
        }

        private boolean next(char c) {
            boolean found = skip() < text.length() && text.charAt(at) == c;
            at += found ? 1 : 0;
            return found;
        }

        private void expect(char c) {
            if (!next(c)) {
                throw new IllegalArgumentException("expected '" + c + "' at " + at);
            }
        }

        // compact, on one line, ASCII only (other characters escaped)
        static String write(Object value) {
            if (value instanceof Map<?, ?> map) {
                StringJoiner joiner = new StringJoiner(",", "{", "}");
                map.forEach((key, item) -> joiner.add(write(String.valueOf(key)) + ":" + write(item)));
                return joiner.toString();
            }
            if (value instanceof List<?> list) {
                StringJoiner joiner = new StringJoiner(",", "[", "]");
                list.forEach(item -> joiner.add(write(item)));
                return joiner.toString();
            }
            if (value instanceof String string) {
                StringBuilder b = new StringBuilder("\"");
                for (char c : string.toCharArray()) {
                    b.append(c == '"' || c == '\\' ? "\\" + c
                            : c < 0x20 || c > 0x7e ? String.format("\\u%04x", (int) c) : String.valueOf(c));
                }
                return b.append('"').toString();
            }
            return String.valueOf(value);
        }
    }
}
