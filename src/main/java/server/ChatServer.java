/*
 * Runs a WebSocket server that passes each text message to a parser and sends the parser's result
 * back on the same connection, logging each step to a ServerUI console. main shows the console and
 * asks it to start the server on the first port of a fixed list. Errors not tied to a connection
 * make closeUI advance the shared static attempts counter and restart on the next port, exiting
 * once the list runs out.
 */
package server;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

import javax.swing.JOptionPane;

import org.emudhra.emsignerParser;
import org.java_websocket.WebSocket;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class ChatServer extends WebSocketServer {

	/**
	 * Index into ports; it is static, so each restart continues from the last port that failed.
	 */
	static int attempts=0;
	static int[] ports=new int[]{1565,2085,2454,2757,4375};
	ServerUI console;
	int portNumber;

	static String version="2.0";
	public ChatServer(int portNumber, ServerUI console) throws UnknownHostException {
		super(new InetSocketAddress(portNumber));

		this.console = console;
		this.portNumber = portNumber;

	}

	/**
	 * Leaves console and portNumber at their default values.
	 */
	public ChatServer(InetSocketAddress address) {
		super(address);
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		// Every new connection first gets the status, the bound port and the version as
		// newline-separated key = value lines.
		conn.send("status = success"+"\n"+"port = "+portNumber+"\n"+"version = "+version);
		console.println(conn.getRemoteSocketAddress().getAddress().getHostAddress() + " connected to the server");
		console.writeLog(conn.getRemoteSocketAddress().getAddress().getHostAddress() + " connected to the server");
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		console.println(conn + " disconnected from server.");
		console.writeLog(conn + " disconnected from server.");
	}

	@Override
	public void onMessage(WebSocket conn, String message) {
		emsignerParser parser=new emsignerParser();
		console.println("Request started");
		console.writeLog("Initiating signing request");
		// The parser runs on the callback thread, and the reply is sent only after it returns.
		String result = parser.ParseRequest(message);
		console.println(result);
		console.writeLog("Request completed");
		conn.send(result);
	}

	public void onFragment(WebSocket conn, Framedata fragment) {
		console.println("received fragment: " + fragment);
	}

	public static void main(String[] args) throws InterruptedException, IOException {
		ServerUI console = new ServerUI();
		console.setVisible(true);
		console.restartServer(ports[attempts]);
	}
	@Override
	public void onError(WebSocket conn, Exception ex) {
		ex.printStackTrace();
		if( conn != null ) {
			console.writeLog("some errors like port binding failed may not be assignable to a specific websocket"+ex);
			console.println("some errors like port binding failed may not be assignable to a specific websocket");
		} else {
			// A null connection is taken as a server-level failure such as a bind error, so
			// startup is retried on another port.
			closeUI();
		}
	}

	// Retries on the next fallback port; gives up once all ports are exhausted.
	public void closeUI() {

		try{
			// With attempts at 4, the increment gives 5, which is past the last index of the five
			// ports. The lookup then throws, and the catch below shows the failure dialog and
			// exits.
			if(ChatServer.attempts<=4)
			{
				System.out.println("Failed to start server in port "+portNumber);
				ChatServer.attempts++;
				console.restartServer(ChatServer.ports[ChatServer.attempts]);
			}
			else
			{
				JOptionPane.showMessageDialog(console, "Failed to start emSigner service","emSigner",JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			}
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
			JOptionPane.showMessageDialog(console, "Failed to start emSigner service","emSigner",JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}
	}

}
