package de.jalberex.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import javax.swing.JOptionPane;

/**
 * For sending feedback via UDP.
 * 
 * 
 */
public class FeedbackUDP {

	/** host to send feedback to */
	private static final String maxip = "feedbackhost.example";

	/** port for UDP connection */
	public static final int UDPPORT = 50105;

	/**
	 * Send an information to the maxip host using UDP. If
	 * <tt>showresponse</tt> is true, errors are shown in a dialog box.
	 * @see java.net.DatagramSocket
	 * @param type some string that indicated the type of message
	 * @param content some detailed information
	 * @param showresponse whether to inform the user of a failure of sending
	 */
	public static void send(final String type, final String content,
			final boolean showresponse) {

		Runnable sendit = new Runnable() {
			public void run() {
				try {
					// helper Vars
					ByteArrayOutputStream baos;
					ObjectOutputStream oos;
					byte[] outbytes;
					DatagramSocket ds;

					// create Bytearrays from Object
					baos = new ByteArrayOutputStream();
					oos = new ObjectOutputStream(baos);
					// type and content are joined with a space and written as one serialized
					// String, so the receiver has to read the datagram with Java deserialization,
					// not as text.
					oos.writeObject(type + " " + content);
					oos.close();
					outbytes = baos.toByteArray();

					// create Packet and send it
					InetAddress ipaddr = InetAddress.getByName(maxip);
					DatagramPacket dp = new DatagramPacket(outbytes,
							outbytes.length, ipaddr, UDPPORT);

					// Create the socket finally send it
					ds = new DatagramSocket();
					// The message goes in a single datagram and no reply is read, so with
					// showresponse the user sees only local errors, such as an unknown host.
					ds.send(dp);

				} catch (IOException ioe) {
					String servermsg = "IOException: " + ioe.getMessage();
					if (showresponse)
						JOptionPane.showMessageDialog(null, servermsg, "Error",
								JOptionPane.ERROR_MESSAGE);
				}
			}
		};
		Thread sendit_th = new Thread(sendit);
		// A daemon thread, so a pending send does not block the caller or keep the JVM running at
		// exit.
		sendit_th.setDaemon(true);
		sendit_th.start();

	}

}
