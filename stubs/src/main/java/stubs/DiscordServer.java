// Stand-in for Discord's webhook endpoint: listens on 127.0.0.1 at the port given as its argument,
// prints the body of each POST to /api/webhooks/<id>/<token> and answers 204; other paths get 404.
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

public class DiscordServer {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), System.out::println);
    }

    public static HttpServer start(int port, Consumer<String> onBody) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            boolean webhook = exchange.getRequestMethod().equals("POST")
                && exchange.getRequestURI().getPath().matches("/api/webhooks/[^/]+/[^/]+");
            // Any body is accepted; Discord rejects invalid payloads with 400.
            if (webhook) onBody.accept(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(webhook ? 204 : 404, -1);
            exchange.close();
        });
        server.start();
        return server;
    }
}
