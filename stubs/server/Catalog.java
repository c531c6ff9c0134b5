// Part of the backend stand-in (server.StubServer) for the app's own server: a round's detail, past rounds, search, another user's page and the cart's lines.
package server;

/**
 * 功能描述：后台替身 · a round's detail, past rounds, search, another user's page and the cart's lines
 */
public class Catalog {
	private final StubServer s;

	Catalog(StubServer s) {
		this.s = s;
	}
}
