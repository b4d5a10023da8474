/*
 * Stand-in for the resource server: serves the files of a folder on the host and port that the
 * bundled config.xml's RESSERVER_URL names (127.0.0.1). A missing file answers 404.
 */
package stubs;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tq.we.lib.WEAppInfo;
import com.tq.we.lib.WEConfig;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;

public class ResourceServer {
	public static HttpServer start(Context context, final File folder) throws IOException {
		URL url = new URL(new WEConfig(context).loadFromAssets(WEAppInfo.mAssetsConfigFile)
				.getNodeValue(WEAppInfo.RESSERVER_URL_TAG));
		HttpServer server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(folder, exchange.getRequestURI().getPath());
				if (file.isFile()) {
					byte[] body = Files.readAllBytes(file.toPath());
					exchange.sendResponseHeaders(200, body.length);
					exchange.getResponseBody().write(body);
				} else {
					exchange.sendResponseHeaders(404, -1);
				}
				exchange.close();
			}
		});
		server.start();
		return server;
	}
}
