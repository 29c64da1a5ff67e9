package fileserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the company's download site (where upgrade fetches the new version): serves the
 * files of a folder over HTTP on 127.0.0.1, with their length, and 404 for a missing one.
 * Run: java -cp target/test-classes fileserver.FileServer <folder> <port>
 */
public class FileServer {

	final HttpServer server;

	public FileServer(final File folder, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			File file = new File(folder, exchange.getRequestURI().getPath());
			if (!file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.sendResponseHeaders(200, file.length());
				try (OutputStream out = exchange.getResponseBody()) {
					Files.copy(file.toPath(), out);
				}
			}
			exchange.close();
		});
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new FileServer(new File(args[0]), Integer.parseInt(args[1]));
	}
}
