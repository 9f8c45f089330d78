package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Starts the stand-in servers on this machine, once a run: one HTTPS listener on
 * 127.0.0.1:443, which the run's hosts file (stubs/hosts) makes the address of every host name
 * that the code calls, hands each request to the server for its host: OssServer for the Aliyun
 * names, FileServer for the others. Its certificate (made by scripts/tls.sh) names all of them,
 * and the run trusts it through javax.net.ssl.trustStore. The servers run in a process of their
 * own, away from the security providers that Robolectric installs in the app's process.
 */
public final class StandIns {
    private static Process process;

    private StandIns() {
    }

    /** Starts the servers' process, unless they already listen, and waits until they do. */
    public static synchronized void start() throws Exception {
        if (process != null || listening()) {
            return;
        }
        process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"),
                "-Dstandin.tls=" + System.getProperty("standin.tls", "target/tls"),
                "-Dstandin.work=" + System.getProperty("standin.work", "target"),
                StandIns.class.getName()).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        for (int i = 0; i < 100 && !listening(); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket("127.0.0.1", 443)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static void main(String[] args) throws Exception {
        Path tls = Paths.get(System.getProperty("standin.tls", "target/tls"));
        Path oss = Paths.get(System.getProperty("standin.work", "target")).resolve("oss");
        copy(Paths.get("stubs/oss"), oss);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(tls.resolve("server.p12"))) {
            keys.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keys, "standin".toCharArray());
        SSLContext tlsContext = SSLContext.getInstance("TLS", "SunJSSE");
        tlsContext.init(kmf.getKeyManagers(), null, null);
        FileServer files = new FileServer(Paths.get("stubs/data").toAbsolutePath());
        OssServer objects = new OssServer(oss.toAbsolutePath());
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tlsContext));
        server.createContext("/", exchange -> {
            if (host(exchange).endsWith(".aliyuncs.com")) {
                objects.handle(exchange);
            } else {
                files.handle(exchange);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    static String host(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
    }

    static void send(HttpExchange exchange, int status, byte[] body, boolean headOnly) throws IOException {
        if (headOnly) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
