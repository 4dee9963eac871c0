package server;

import java.net.UnknownHostException;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import emas.WebsignerRequest;

/**
 * The service's window: shows what the server does, and ends the program when closed.
 */
public class ServerUI extends JFrame {

	private final JTextArea textArea = new JTextArea(15, 50);

	public ServerUI() {
		super("Web Signer");
		textArea.setEditable(false);
		add(new JScrollPane(textArea));
		// Closing the window ends the process and with it the server.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		pack();
	}

	public void println(final String line) {
		// Called from server threads, so the append runs on the Swing event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				textArea.append(line + "\n");
			}
		});
	}

	public void writeLog(String line) {
		WebsignerRequest.getMyLogger().info(line);
	}

	// Starts the server on the given port; a failed bind comes back through ChatServer.onError.
	public void restartServer(int port) {
		try {
			// start runs the server on its own thread. This returns before the bind result is
			// known, so the start message is logged even if the bind fails.
			new ChatServer(port, this).start();
			println("Starting Web Signer service on port " + port);
			writeLog("Starting Web Signer service on port " + port);
		} catch (UnknownHostException e) {
			println("Failed to start server in port " + port + ": " + e);
			writeLog("Failed to start server in port " + port + ": " + e);
		}
	}
}
