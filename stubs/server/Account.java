// Part of the backend stand-in (server.StubServer) for the app's own server: password recovery, log out, pages, feedback and the user's own data.
package server;

/**
 * 功能描述：后台替身 · password recovery, log out, pages, feedback and the user's own data
 */
public class Account {
	private final StubServer s;

	Account(StubServer s) {
		this.s = s;
	}
}
