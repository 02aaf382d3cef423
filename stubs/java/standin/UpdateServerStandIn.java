/*
 * Stand-in for the app's update server behind https://updates.example/app/: a small HTTPS server
 * on this machine (127.0.0.1, port 443) that answers GET /app/<name> with that file of a folder,
 * and 404 otherwise. Its certificate for updates.example is made at build time by
 * tools/update-server-certificate.sh; the test JVM's settings (pom.xml) point updates.example at
 * 127.0.0.1 and trust that certificate, so the app's URL stays as written.
 */
package standin;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class UpdateServerStandIn {

    private final HttpsServer server;

    private UpdateServerStandIn(HttpsServer server) {
        this.server = server;
    }

    public static UpdateServerStandIn start(Path folder) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get("target/updates/server.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        Path root = folder.toAbsolutePath().normalize();
        server.createContext("/app/", exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring("/app/".length())).normalize();
            boolean found = exchange.getRequestMethod().equals("GET") && file.startsWith(root) && Files.isRegularFile(file);
            byte[] body = found ? Files.readAllBytes(file) : new byte[0];
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return new UpdateServerStandIn(server);
    }

    public void stop() {
        server.stop(0);
    }
}
