// Stand-in for the web services the plug-in calls by URL: the Spigot update check (api.spigotmc.org/legacy/update.php) and the Mojang profile lookup (api.mojang.com/users/profiles/minecraft/<name>).
package standin.web;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * HTTPS on 127.0.0.1 with a self-signed certificate for both host names, made with keytool into the keystore file when it is
 * missing (password {@link #PASSWORD}; the JVM of the plug-in trusts it through -Djavax.net.ssl.trustStore and resolves the
 * host names to 127.0.0.1 through -Djdk.net.hosts.file). Answers:
 * GET /legacy/update.php?resource=&lt;id&gt; with the configured version (one line), and
 * GET /users/profiles/minecraft/&lt;name&gt; with {"id": uuid without dashes, "name"} when the profiles file (lines "name uuid")
 * lists the name (any case), else 204 as for a name nobody has. Run: {@code WebStandIn <keystore> <version> <profiles> [port]}.
 */
public final class WebStandIn {

    public static final String PASSWORD = "standin";
    public static final String HOSTS = "api.spigotmc.org,api.mojang.com";

    private WebStandIn() {
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 3 ? Integer.parseInt(args[3]) : 443, new File(args[0]), args[1], new File(args[2]));
    }

    public static HttpsServer start(int port, File keystore, String version, File profiles) throws Exception {
        if (!keystore.isFile()) {
            keystore.getAbsoluteFile().getParentFile().mkdirs();
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair", "-alias", "web",
                    "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=web stand-in", "-ext", "SAN=dns:" + HOSTS.replace(",", ",dns:"),
                    "-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass", PASSWORD).inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed for " + keystore);
            }
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/legacy/update.php", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            boolean valid = query != null && query.matches("resource=\\d+");
            answer(exchange, valid ? 200 : 400, valid ? version : "Invalid resource");
        });
        server.createContext("/users/profiles/minecraft/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/users/profiles/minecraft/".length());
            for (String line : profiles.isFile() ? Files.readAllLines(profiles.toPath()) : java.util.List.<String>of()) {
                String[] entry = line.trim().split("\\s+");
                if (entry.length == 2 && entry[0].equalsIgnoreCase(name)) {
                    JsonObject profile = new JsonObject();
                    profile.addProperty("id", UUID.fromString(entry[1]).toString().replace("-", ""));
                    profile.addProperty("name", entry[0]);
                    answer(exchange, 200, profile.toString());
                    return;
                }
            }
            answer(exchange, 204, null);
        });
        server.start();
        System.out.println("[web] stand-in for " + HOSTS + " on https://127.0.0.1:" + port + ", update version " + version);
        return server;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        System.out.println("[web] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status + (body == null ? "" : " " + body));
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
