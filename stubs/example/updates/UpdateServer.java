/*
 * Stand-in for the update server (https://updates.example), which can't be had here. It answers
 * GET /version/<name>.json with the version JSON that common/VersionChecker reads, e.g.
 * {"versionCode":2,"versionName":"1_0_1_G"}, over HTTPS on this machine's port 443. Its key is the
 * store named by javax.net.ssl.trustStore (made by build-android.sh), which the test JVM trusts;
 * the test JVM maps updates.example to 127.0.0.1 (jdk.net.hosts.file, see pom.xml).
 */
package example.updates;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class UpdateServer {
	private final HttpsServer server;

	/** Serves body at path until stop(). */
	public UpdateServer(String path, final String body) throws Exception {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext(path, exchange -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}
}
