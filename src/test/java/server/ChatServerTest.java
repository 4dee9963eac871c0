package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;

public class ChatServerTest {

	/** A web page's side of the socket: every message it receives is queued. */
	public static class Page extends WebSocketClient {
		/**
		 * A thread-safe queue, since onMessage runs on the client's own thread.
		 */
		public final BlockingQueue<String> replies = new LinkedBlockingQueue<String>();

		private Page(int port) throws Exception {
			super(new URI("ws://localhost:" + port));
		}

		/** Connects, retrying while the server is still binding; a client connects only once. */
		public static Page connect(int port) throws Exception {
			// Up to 51 tries, 50 sleeps of 100 ms, about 5 seconds. After the last try the page is
			// returned even when it is not connected.
			for (int i = 0;; i++) {
				Page page = new Page(port);
				if (page.connectBlocking() || i == 50) {
					return page;
				}
				Thread.sleep(100);
			}
		}

		public String next() throws InterruptedException {
			// Returns null if no message arrives within 60 seconds.
			return replies.poll(60, TimeUnit.SECONDS);
		}

		public void onOpen(ServerHandshake handshake) {
		}

		public void onMessage(String message) {
			replies.add(message);
		}

		public void onClose(int code, String reason, boolean remote) {
		}

		public void onError(Exception ex) {
			ex.printStackTrace();
		}
	}

	/** Starts the service through main, on the first of the given ports that is free. */
	public static void startService(int... ports) throws Exception {
		// Both fields are static, so they are set again for each start in this JVM. Resetting
		// attempts makes a second start try the list from the first port.
		ChatServer.ports = ports;
		ChatServer.attempts = 0;
		ChatServer.main(new String[0]);
	}

	public static int freePort() throws Exception {
		// Port 0 asks for any free port. The socket closes on return, so the port may be taken
		// again before the service binds it.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@Test
	public void servesOnTheNextPortWhenTheFirstIsTakenAndAnswersEveryRequest() throws Exception {
		// Held open so the first port stays busy and the service moves on to the next.
		try (ServerSocket taken = new ServerSocket(0)) {
			int next = freePort();
			startService(taken.getLocalPort(), next);
			Page page = Page.connect(next);
			assertEquals("status = success\nport = " + next + "\nversion = 2.0", page.next());

			// A request that the dialog cannot take is answered, and the server keeps serving.
			page.send("action = sign");
			String reply = page.next();
			assertTrue(reply, reply.startsWith("status = failed\nerror = "));
			// A fresh connection still gets the greeting after the failed request.
			assertTrue(Page.connect(next).next().startsWith("status = success"));
		}
	}
}
