package com.evvitix.yuexin;

import java.io.IOException;

import backend.Server;

/** Starts the backend stand-in once, on a free port, and points the app's HTTP traffic at it. */
public final class Backend {
	private static Server server;

	public static synchronized Server start() throws IOException {
		if (server == null) {
			server = Server.start(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
		return server;
	}
}
