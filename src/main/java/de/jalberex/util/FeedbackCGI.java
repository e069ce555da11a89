package de.jalberex.util;

import de.jalberex.AppFramework.Application;

import java.awt.Color;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * for communication with a cgi server, to send feedback and check for updates.
 * 
 * 
 */
public class FeedbackCGI {

	/** URL of the cgi feedback script */
	private static final String myfeedbackurl = "http://feedback.example/cgi-bin/";

	/** in which encoding are we sending (and getting) the data strings */
	private static final String encoding = "UTF-8";

	/**
	 * send a feedback-string to the server. If showresponse is true, the
	 * server's response will be displayed or warnings given in a dialog box.
	 * 
	 * @param type
	 *            some label displayed on the server
	 * @param str
	 *            the text
	 * @param showresponse
	 *            whether to show the response and errors
	 */
	public static void send(String type, String str, boolean showresponse) {
		String machname;
		try {
			// The host lookup runs on the calling thread before the worker starts. If it fails,
			// "unknown" is sent instead.
			InetAddress local = InetAddress.getLocalHost();
			machname = local.getHostName() + " (" + local.getHostAddress() + ")";
		} catch (UnknownHostException uhe) {
			machname = "unknown";
		}

		final String msgtext = " From " + machname + " : " + str;

		final String name = type;

		// The request runs on a separate daemon thread, so the caller does not wait for the
		// network and an unfinished request does not keep the JVM running at exit.
		Runnable sendit = new Runnable() {
			public void run() {
				StringBuffer servermsg = new StringBuffer();
				try {
					// Construct data
					URL url = new URL(myfeedbackurl + "feedback.cgi");
					URLConnection conn = url.openConnection();

					conn.setDoInput(true);
					// Turning output on makes this a POST that carries the form body below.
					conn.setDoOutput(true);
					conn.setUseCaches(false);
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");

					// Send data
					DataOutputStream printout = new DataOutputStream(conn
							.getOutputStream());
					// After URL encoding the content is pure ASCII, so writeBytes, which keeps
					// only the low byte of each char, loses nothing.
					String content = "Type=" + URLEncoder.encode(name, encoding)
							+ "&Text=" + URLEncoder.encode(msgtext, encoding);
					printout.writeBytes(content);
					printout.flush();
					printout.close();

					// Get response data
					BufferedReader input = new BufferedReader(
							new InputStreamReader(conn.getInputStream()));
					// get all lines returned
					String line;
					// Each line gets a "\n", the last line included.
					while (null != ((line = input.readLine()))) {
						servermsg.append(line + "\n");
					}
					input.close();
					if (showresponse) {
						// The success dialog is built on the event thread, and the reply is shown
						// as HTML.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								JEditorPane ep = new JEditorPane("text/html",
										servermsg.toString());
								ep.setEditable(false);
								ep.setBackground(Color.gray);
								final JScrollPane sp = new JScrollPane();
								sp.setViewportView(ep);
								sp.setPreferredSize(new Dimension(400, 300));
								JOptionPane.showMessageDialog(null, sp,
										"Response",
										JOptionPane.INFORMATION_MESSAGE);
							}
						});
					}
				} catch (MalformedURLException mue) {
					servermsg.append(" MalformedURLException: " + mue);
					if (showresponse)
						JOptionPane.showMessageDialog(null, servermsg, "Error",
								JOptionPane.ERROR_MESSAGE);
				} catch (IOException ioe) {
					servermsg.append(" IOException: " + ioe.getMessage());
					if (showresponse)
						JOptionPane.showMessageDialog(null, servermsg, "Error",
								JOptionPane.ERROR_MESSAGE);
				}
			}
		};
		Thread sendit_th = new Thread(sendit);
		sendit_th.setDaemon(true);
		sendit_th.start();

	}

	/**
	 * ask the server for the latest version number and tell the user in a
	 * dialog box if it is newer than the given one. Errors are shown in a
	 * dialog box as well.
	 * 
	 * @param myversion
	 *            the version currently running
	 */
	public static void checkUpdates(double myversion) {
		String machname;
		try {
			InetAddress local = InetAddress.getLocalHost();
			machname = local.getHostName() + " (" + local.getHostAddress() + ")";
		} catch (UnknownHostException uhe) {
			machname = "unknown";
		}

		// Here name becomes the Text field of the form and type the Type field.
		final String name = " checking updates " + machname + " : "
				+ "checking for updates";

		final String type = "Update";

		Runnable sendit = new Runnable() {
			public void run() {
				StringBuffer servermsg = new StringBuffer();
				try {
					// Construct data
					URL url = new URL(myfeedbackurl + "feedback.cgi");
					URLConnection conn = url.openConnection();

					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setUseCaches(false);
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");

					// Send data
					DataOutputStream printout = new DataOutputStream(conn
							.getOutputStream());
					String content = "Type=" + URLEncoder.encode(type, encoding)
							+ "&Text=" + URLEncoder.encode(name, encoding);
					printout.writeBytes(content);
					printout.flush();
					printout.close();

					// Get response data
					BufferedReader input = new BufferedReader(
							new InputStreamReader(conn.getInputStream()));
					// get all lines returned
					String line;
					while (null != ((line = input.readLine()))) {
						servermsg.append(line + "\n");
					}
					input.close();
					// make a double out of that string
					double ver = -1;
					try {
						// The whole reply must be one number. parseDouble ignores the trailing
						// "\n", so "1.3\n" gives 1.3. If parsing fails, ver stays -1, so no update
						// notice follows for any myversion of -1 or more.
						ver = Double.parseDouble(servermsg.toString());
					} catch (NumberFormatException nfe) {
						JOptionPane.showMessageDialog(Application.getInstance()
								.getMainFrame(),
								"Could not check for updates.",
								"Server Error", JOptionPane.ERROR_MESSAGE);
					}
					// Versions are compared as doubles, so "1.10" is 1.1 and counts as older than
					// 1.9.
					if (ver > myversion) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								JOptionPane.showMessageDialog(Application
										.getInstance().getMainFrame(),
										"New version available.\n"
												+ "Please visit www.updates.example",
										"Updates",
										JOptionPane.INFORMATION_MESSAGE);
							}
						});
					}
				} catch (MalformedURLException mue) {
					JOptionPane.showMessageDialog(Application.getInstance()
							.getMainFrame(), "Could not check for updates.",
							"Connection Error", JOptionPane.ERROR_MESSAGE);
				} catch (IOException ioe) {
					JOptionPane.showMessageDialog(Application.getInstance()
							.getMainFrame(), "Could not check for updates.",
							"Connection Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		};
		Thread sendit_th = new Thread(sendit);
		sendit_th.setDaemon(true);
		sendit_th.start();

	}
}
