// Part of the backend stand-in (server.StubServer) for the app's own server: show-orders, likes, comments and replies.
package server;

/**
 * 功能描述：后台替身 · show-orders, likes, comments and replies
 */
public class Shows {
	private final StubServer s;

	Shows(StubServer s) {
		this.s = s;
	}
}
