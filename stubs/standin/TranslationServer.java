// Stand-in, on this machine, for the two servers the app talks to, which can't be reached here:
// the key service (the api_key_url string resource) and the Yandex Translate v1.5 endpoint.
// Real translation would outgrow its callers, so it translates word by word from a small
// glossary, keeping words it does not know. Starting it also sends https://translate.yandex.net
// to it, for this JVM only; every other URL is left as it is.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.HashMap;
import java.util.Map;

public class TranslationServer {
    private static final String[][] GLOSSARY = {
            {"hej", "مرحبا"}, {"tack", "شكرا"}, {"ja", "نعم"}, {"nej", "لا"}, {"vatten", "ماء"},
            {"bok", "كتاب"}, {"hus", "بيت"}, {"god", "جيد"}, {"natt", "ليلة"}, {"vän", "صديق"}};

    private static HttpServer server;
    private static boolean redirected;

    /**
     * Listen on the port of keyUrl, handing out key at its path
     */
    public static synchronized void start(String keyUrl, final String key) throws IOException {
        URL url = new URL(keyUrl);
        server = HttpServer.create(new InetSocketAddress("localhost", url.getPort()), 0);
        server.createContext(url.getPath(), new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, 200, "key", key);
            }
        });
        server.createContext("/api/v1.5/tr.json/translate", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                String lang = String.valueOf(query.get("lang"));
                if (!key.equals(query.get("key"))) {
                    reply(exchange, 401, "code", 401, "message", "API key is invalid");
                } else if (!lang.equals("sv-ar") && !lang.equals("ar-sv")) {
                    reply(exchange, 501, "code", 501, "message", "The specified translation direction is not supported");
                } else {
                    String text = translate(String.valueOf(query.get("text")), lang.startsWith("sv") ? 0 : 1);
                    reply(exchange, 200, "code", 200, "lang", lang, "text", new JSONArray().put(text));
                }
            }
        });
        server.start();
        redirect(url.getPort());
    }

    public static synchronized void stop() {
        server.stop(0);
    }

    private static String translate(String text, int from) {
        StringBuilder out = new StringBuilder();
        for (String word : text.split(" ")) {
            String said = word;
            for (String[] pair : GLOSSARY) {
                if (pair[from].equalsIgnoreCase(word)) {
                    said = pair[1 - from];
                }
            }
            out.append(out.length() > 0 ? " " : "").append(said);
        }
        return out.toString();
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        for (String part : String.valueOf(rawQuery).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                query.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    /**
     * Answer with the status and a JSON object of the given names and values
     */
    private static void reply(HttpExchange exchange, int code, Object... fields) throws IOException {
        byte[] body;
        try {
            JSONObject json = new JSONObject();
            for (int i = 0; i < fields.length; i += 2) {
                json.put((String) fields[i], fields[i + 1]);
            }
            body = json.toString().getBytes("UTF-8");
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * Send https://translate.yandex.net to this server; the factory can be set once per JVM
     */
    private static void redirect(final int port) throws IOException {
        if (redirected) {
            return;
        }
        // Made before the factory is set, so it keeps the JVM's own https handler
        final URL https = new URL("https://localhost/");
        URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
            @Override
            public URLStreamHandler createURLStreamHandler(String protocol) {
                if (!"https".equals(protocol)) {
                    return null;
                }
                return new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL u) throws IOException {
                        if ("translate.yandex.net".equals(u.getHost())) {
                            return new URL("http", "localhost", port, u.getFile()).openConnection();
                        }
                        return new URL(https, u.toExternalForm()).openConnection();
                    }
                };
            }
        });
        redirected = true;
    }
}
