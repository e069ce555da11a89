package de.jalberex.cosyra.view;

import javax.swing.JDialog;
import javax.swing.JTextArea;

/**
 * DiaFeedbackMessage
 *
 * Simple message dialog for feedback messages.
 */
public class DiaFeedbackMessage extends JDialog {

	private static final long serialVersionUID = 1L;
	
	// TextArea to hold text
	private JTextArea textarea;
	
	// Variable to know if message was send or not
	private boolean send = false;
	
	/**
	 * Standard constructor
	 */
	public DiaFeedbackMessage(String title) {

		// Initiates components of this class
		this.textarea = new JTextArea();

		// Create surrounding scrollpane
		javax.swing.JScrollPane scrollpane = new javax.swing.JScrollPane();
		scrollpane.setViewportView(this.textarea);

		// Create main panel
		javax.swing.JPanel jPanel1 = new javax.swing.JPanel();
		jPanel1.setLayout(new java.awt.BorderLayout());

		// Add scrollpane to main panel
		jPanel1.add(scrollpane, java.awt.BorderLayout.CENTER);

		// Create send button
		javax.swing.JButton sendButton = new javax.swing.JButton();

		// Create button panel
		javax.swing.JPanel southPanel = new javax.swing.JPanel();
		southPanel.setLayout(new java.awt.FlowLayout(
				java.awt.FlowLayout.TRAILING));

		// Add send button
		southPanel.add(sendButton);

		// Add all to jPanel1 again
		jPanel1.add(southPanel, java.awt.BorderLayout.SOUTH);
		
		sendButton.setText("Send");
		sendButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				// Only the Send button sets this flag. Closing the window disposes the dialog and
				// leaves it false.
				DiaFeedbackMessage.this.send = true;
				DiaFeedbackMessage.this.dispose();
			}
		});

		// Finalise dialog
		getContentPane().add(jPanel1);
		setTitle(title);
		setSize(400, 300);
		
		// Dialog commands
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		// Because the dialog is modal, the constructor blocks until the dialog is closed; read
		// getMessage and isSend after construction.
		setModal(true);
		setVisible(true);
	}
	
	/**
	 * getMessage 
	 * 
	 * @return the entered message text
	 */
	public String getMessage() {

		// The text stays readable after the dialog has been disposed.
		return this.textarea.getText();
	}
	
	/**
	 * @return boolean if user send this message
	 */
	public boolean isSend() {
		return this.send;
	}
}
