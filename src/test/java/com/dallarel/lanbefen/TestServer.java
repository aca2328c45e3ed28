/*
 * Starts one SurveyServer the first time it is called and publishes its address and public key as
 * system properties. Every later call returns that cached server without setting the properties
 * again.
 */
package com.dallarel.lanbefen;

import stub.SurveyServer;

/**
 * Starts the replacement server (stubs/) once per class loader on a free port, and points the
 * app at it through lanbefen.server and lanbefen.rsaPublicKey. Call start() before any app class
 * reads Global (e.g. first thing in @BeforeClass). Robolectric's sandbox loads its own copy of
 * this class and of Global, so it gets its own server, seen by its own Global.
 */
public class TestServer {

	private static SurveyServer server;

	/**
	 * synchronized so that two first calls cannot both find server null and start two servers.
	 */
	public static synchronized SurveyServer start() throws Exception {
		if (server == null) {
			server = SurveyServer.start(0);
			System.setProperty("lanbefen.server", server.baseUrl());
			System.setProperty("lanbefen.rsaPublicKey", server.publicKey());
		}
		return server;
	}
}
