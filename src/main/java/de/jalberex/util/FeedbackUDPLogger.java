/*
 * Shows feedback messages sent over UDP in a small window and appends each one to a log file. The
 * constructor builds the window, opens the file in append mode and starts a background listener
 * thread. That thread receives one datagram at a time, reads a single serialized String from it
 * and passes a "host :   message" line to out(). out() updates the text area and the file on the
 * Swing event thread. The writer is shared by out() and the window-closing handler, and both skip
 * it when it is null.
 */
package de.jalberex.util;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.InvocationTargetException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;

/**
 * FeedBack Logger for UDP packages.
 * 
 *  This little logger takes all UDP packages arriving on port 50105 and displays them in a little window.
 *  
 *  The messages are appended to the log file.
 */
public class FeedbackUDPLogger extends JFrame {

	private static final long serialVersionUID = 1L;
	private JTextArea textarea = new JTextArea();
	private static final String filename = "f:/max/FeedBack.log";
	/**
	 * Stays null if the file could not be opened; messages then appear only in the window.
	 */
	private FileWriter writer;

	/**
	 * Startfunktion.
	 * 
	 * Nimmt das UI-Look and Feel des Betriebssystems an.
	 */
	public static void main(String[] args) {
		// Swing GUI look and feel annehmen
		try {
			// Any look-and-feel failure ends main before the window is built.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedLookAndFeelException e) {
			throw new RuntimeException(e);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}

		try {
			new FeedbackUDPLogger().setVisible(true);
		} catch (RuntimeException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Creates UI.
	 */
	public FeedbackUDPLogger() {
		// TextArea zum Anzeigen der Server-Ausgaben
		textarea.setEditable(false);
		JScrollPane scrollpane = new JScrollPane();
		scrollpane.setViewportView(textarea);

		// ContentPane initialisieren
		JPanel contentpanel = new JPanel();
		contentpanel.setLayout(new BorderLayout());
		contentpanel.add(scrollpane, BorderLayout.CENTER);

		// Hide-Button initialisieren
		JButton hidebutton = new JButton();
		hidebutton.setText("Hide");
		hidebutton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Only hides the frame; windowClosing is not fired, so the listener keeps running
				// and the file stays open.
				setVisible(false);
			}
		});
		JPanel buttonpanel = new JPanel();
		buttonpanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonpanel.add(hidebutton);

		contentpanel.add(buttonpanel, BorderLayout.SOUTH);

		// ContentPane zuweisen
		getContentPane().add(contentpanel);
		setTitle("FeedBackLogger");

		setSize(300, 300);

		// Fenster freigeben und Logdatei schliessen, wenn Fenster geschlossen wird
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException e1) {
					}
				}
			}
		});

		// Datei anlegen, bzw anfuegen
		try {
			// Passing true appends to existing content; on failure the text area shows a notice
			// instead.
			writer = new FileWriter(filename, true);
		} catch (IOException e) {
			textarea.append("\n Could not initialize log file.\n");
		}

		// Logger initialisieren
		listen();
	}

	/**
	 * Schreibt Nachricht in das TextFeld und schreibt sie in die Datei.
	 * 
	 * Wird aus anderen Threads aufgerufen.
	 */
	private void out(final String msg) {
		// Runs on the event thread so the text area and writer are touched from one thread only.
		Runnable r = new Runnable() {
			public void run() {
				textarea.append(msg);
				repaint();
				// ggf in File schreiben und bei Fehler weiter
				if (writer != null) {
					try {
						writer.write(msg);
						writer.flush();
					} catch (IOException e1) {
						textarea.append("\n Could not write to log file.\n");
					}
				}
			}
		};

		try {
			// Blocks the listener until the line is shown and written, so lines keep their arrival
			// order; out() is only called from the listener thread.
			SwingUtilities.invokeAndWait(r);
		} catch (InvocationTargetException e) {
			// Not caught by the listener loop, so this ends the listener thread.
			throw new RuntimeException(e);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Startet im Hintergrundthread den UDP-Listener.
	 */
	public void listen() {
		Runnable r = new Runnable() {
			public void run() {
				while (true) {
					try {
						byte buf[] = new byte[65536];
						// One byte less than the buffer is offered, so a packet can fill at most
						// 65535 bytes.
						DatagramPacket packet = new DatagramPacket(buf, buf.length - 1);
						// A new socket is bound for every packet and closed after one receive; a
						// bind failure lands in the IOException handler below.
						DatagramSocket socket = new DatagramSocket(FeedbackUDP.UDPPORT);

						socket.receive(packet);
						socket.close();

						InetAddress address = packet.getAddress();

						ByteArrayInputStream bais = new ByteArrayInputStream(buf);
						ObjectInputStream ois = new ObjectInputStream(bais) {
							protected Class<?> resolveClass(ObjectStreamClass desc)
									throws IOException, ClassNotFoundException {
								// Any class descriptor other than String's is rejected before its
								// class is loaded.
								if (!String.class.getName().equals(desc.getName())) {
									throw new InvalidClassException(desc.getName(), "Feedback messages must be strings");
								}
								return super.resolveClass(desc);
							}

							protected Class<?> resolveProxyClass(String[] interfaces)
									throws IOException, ClassNotFoundException {
								throw new InvalidClassException("Feedback messages must be strings");
							}
						};

						String message = null;
						try {
							// Only one object is read, so the unused zero bytes after it in the
							// buffer are ignored.
							Object obj = ois.readObject();
							if (obj instanceof String) {
								message = (String) obj;
							}
						} catch (ClassNotFoundException e) {
						} catch (InvalidClassException e) {
						}
						// A stream that is not serialized data fails with an IOException, which
						// reaches the outer handler rather than the ones above.
						ois.close();

						// For example, the text "hi" from host H becomes "H :   hi\n"; a rejected
						// object gives "H :   null\n".
						StringBuffer text = new StringBuffer();
						text.append(address.getHostAddress() + " :   ");
						if (message != null) {
							text.append(message);
						} else {
							text.append("null");
						}
						text.append("\n");
						out(text.toString());

					} catch (IOException e) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e1) {
						}
						// After a 500 ms pause the failure is rethrown, which stops the listener;
						// no later packets are received.
						throw new RuntimeException(e);
					}
				}
			}
		};
		Thread T = new Thread(r);
		// Daemon, so this thread does not keep the JVM running once the window is gone.
		T.setDaemon(true);
		T.start();
	}
}
