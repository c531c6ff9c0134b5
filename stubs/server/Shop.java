// Part of the backend stand-in (server.StubServer) for the app's own server: paying, topping up, the win's delivery and the shipping addresses.
package server;

/**
 * 功能描述：后台替身 · paying, topping up, the win's delivery and the shipping addresses
 */
public class Shop {
	private final StubServer s;

	Shop(StubServer s) {
		this.s = s;
	}
}
