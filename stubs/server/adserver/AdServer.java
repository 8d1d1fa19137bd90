// Stand-in for the ad server: for a GET it answers 200 with <folder>/<invh>.json for the request's
// invh, 204 when there is no such file, and hands each request's query on (main prints it).
// Run: java stubs/server/adserver/AdServer.java <port> <folder>
package adserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.function.Consumer;

public class AdServer {
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]), System.out::println);
        System.out.println("ad server stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    public static HttpServer start(int port, File folder, Consumer<String> requests) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            requests.accept(query == null ? "" : query);
            String invh = param(query, "invh");
            File ad = new File(folder, invh + ".json");
            if (invh == null || !ad.isFile()) {
                exchange.sendResponseHeaders(204, -1);
            } else {
                byte[] body = Files.readAllBytes(ad.toPath());
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    /**
     * The decoded value of name in a raw query, or null.
     */
    public static String param(String query, String name) throws UnsupportedEncodingException {
        if (query != null)
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (URLDecoder.decode(kv[0], "UTF-8").equals(name))
                    return kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
            }
        return null;
    }
}
