// A small stand-in for the ksoap2 library's HttpResponseException, written for this project's callers: an HTTP answer that carries no SOAP envelope.
package org.ksoap2.transport;

import java.io.IOException;

public class HttpResponseException extends IOException {
	private final int statusCode;

	public HttpResponseException(String message, int statusCode) {
		super(message);
		this.statusCode = statusCode;
	}

	public int getStatusCode() { return statusCode; }
}
