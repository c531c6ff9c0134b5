// Part of the backend stand-in (server.StubServer) for the app's own server: sign-in, points, treasure chests, promotion, commission and withdrawal.
package server;

/**
 * 功能描述：后台替身 · sign-in, points, treasure chests, promotion, commission and withdrawal
 */
public class Points {
	private final StubServer s;

	Points(StubServer s) {
		this.s = s;
	}

	/** Called by StubServer.buy for each purchase. */
	void bought(StubServer.Purchase b) {
	}
}
