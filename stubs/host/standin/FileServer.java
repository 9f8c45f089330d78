package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the config and file server behind the https hosts app-config.example,
 * files.example, assets.example, config-bucket.example and app-policy.example: it serves the
 * files of its data folder, stubs/data/&lt;host&gt;/&lt;path&gt;, with GET and HEAD, and answers 404
 * for what the folder lacks.
 */
public class FileServer implements HttpHandler {
    private final Path root;

    public FileServer(Path root) {
        this.root = root;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String host = StandIns.host(exchange);
        Path file = root.resolve(host).resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        String method = exchange.getRequestMethod();
        if (!file.startsWith(root.resolve(host)) || !Files.isRegularFile(file)
                || !(method.equals("GET") || method.equals("HEAD"))) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        StandIns.send(exchange, 200, Files.readAllBytes(file), method.equals("HEAD"));
    }
}
