// Replacement for the config server: serves FILE, read on each request, at /config on PORT (404 while
// missing). Run: java stubs/configserver/ConfigServer.java PORT FILE
package configserver;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ConfigServer {
    public static HttpServer start(int port, String file) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/config", exchange -> {
            try {
                byte[] body = Files.readAllBytes(Paths.get(file));
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } catch (java.nio.file.NoSuchFileException e) {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), args[1]);
    }
}
