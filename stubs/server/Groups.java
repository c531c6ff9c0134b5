// Part of the backend stand-in (server.StubServer) for the app's own server: group buying and chirps.
package server;

/**
 * 功能描述：后台替身 · group buying and chirps
 */
public class Groups {
	private final StubServer s;

	Groups(StubServer s) {
		this.s = s;
	}
}
