// A small stand-in for the ksoap2 library's HttpsTransportSE, written for this project's callers:
// the HTTP transport to https://host:port/path.
package org.ksoap2.transport;

public class HttpsTransportSE extends HttpTransportSE {
	public HttpsTransportSE(String host, int port, String file, int timeout) {
		super("https://" + host + ":" + port + file, timeout);
	}
}
