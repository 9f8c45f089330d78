package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for Aliyun OSS on the endpoints oss-cn-shenzhen.aliyuncs.com and
 * oss-accelerate.aliyuncs.com (buckets usbdata, ota-public, example-bucket): GET, HEAD and PUT
 * of objects, kept as files &lt;folder&gt;/&lt;bucket&gt;/&lt;key&gt;. The bucket comes from the virtual
 * host name &lt;bucket&gt;.&lt;endpoint&gt;, or from the first segment of the path on the bare
 * endpoint. Signatures are not checked. The folder is a copy of stubs/oss made for the run, so
 * that a PUT does not change the tree.
 */
public class OssServer implements HttpHandler {
    private final Path root;

    public OssServer(Path root) {
        this.root = root;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String host = StandIns.host(exchange);
        String path = exchange.getRequestURI().getPath().substring(1);
        String bucket;
        if (host.contains(".oss-")) {
            bucket = host.substring(0, host.indexOf(".oss-"));
        } else {
            bucket = path.substring(0, Math.max(path.indexOf('/'), 0));
            path = path.substring(Math.min(bucket.length() + 1, path.length()));
        }
        Path object = root.resolve(bucket).resolve(path).normalize();
        if (bucket.isEmpty() || path.isEmpty() || !object.startsWith(root.resolve(bucket))) {
            StandIns.send(exchange, 400, new byte[0], true);
            return;
        }
        switch (exchange.getRequestMethod()) {
            case "PUT":
                Files.createDirectories(object.getParent());
                try (InputStream in = exchange.getRequestBody()) {
                    Files.write(object, in.readAllBytes());
                }
                StandIns.send(exchange, 200, new byte[0], true);
                break;
            case "GET":
            case "HEAD":
                if (Files.isRegularFile(object)) {
                    StandIns.send(exchange, 200, Files.readAllBytes(object),
                            exchange.getRequestMethod().equals("HEAD"));
                } else {
                    StandIns.send(exchange, 404, new byte[0], true);
                }
                break;
            default:
                StandIns.send(exchange, 405, new byte[0], true);
        }
    }
}
