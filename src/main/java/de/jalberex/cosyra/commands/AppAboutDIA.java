/*
 * Builds the fixed 600 by 450 about dialog: a header with the program's labels on the left and its
 * icon on the right, the license text in a scrolling centre area, and an OK button at the lower
 * right that disposes the dialog. Each part is made by a lazy getter that creates the component on
 * its first call, caches it in a field and returns the cached one afterwards, so the getters can
 * be called in any order. Only getLicenseTextPane is public, which lets the about command load the
 * license into the pane before showing the dialog.
 */
package de.jalberex.cosyra.commands;

import de.jalberex.AppFramework.Application;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;

public class AppAboutDIA extends JDialog {

	private JPanel diaPanel = null;

	private JPanel buttonPanel = null;

	private JPanel topPanel = null;

	private JLabel iconLabel = null;

	private JButton okButton = null;

	private JTextPane licenseTextPane = null;

	private JPanel topLeftPanel = null;

	private JLabel text1Label = null;

	private JLabel text2Label = null;

	private JLabel text3Label = null;

	private JScrollPane textScrollPane = null;

	private JLabel text4Label = null;

	private JPanel spacerPanel = null;

	public AppAboutDIA() {
		super();
		initialize();
	}

	private void initialize() {
		this.setTitle("About COSYRA");
		this.setSize(new Dimension(600, 450));
		this.setLocation(new java.awt.Point(94,0));
		this.setContentPane(getDiaPanel());
	}

	/**
	 * The scroll pane goes in the centre, so it takes whatever height the header and the button
	 * row leave over.
	 */
	private JPanel getDiaPanel() {
		if (diaPanel == null) {
			diaPanel = new JPanel();
			diaPanel.setLayout(new BorderLayout());
			diaPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			diaPanel.add(getButtonPanel(), BorderLayout.SOUTH);
			diaPanel.add(getTopPanel(), BorderLayout.NORTH);
			diaPanel.add(getTextScrollPane(), BorderLayout.CENTER);
		}
		return diaPanel;
	}

	private JPanel getButtonPanel() {
		if (buttonPanel == null) {
			FlowLayout layout = new FlowLayout();
			// Right alignment with 5 pixel gaps keeps the OK button at the dialog's lower right
			// corner.
			layout.setAlignment(FlowLayout.RIGHT);
			layout.setVgap(5);
			layout.setHgap(5);
			buttonPanel = new JPanel();
			buttonPanel.setLayout(layout);
			buttonPanel.add(getOkButton(), null);
		}
		return buttonPanel;
	}

	private JPanel getTopPanel() {
		if (topPanel == null) {
			BorderLayout layout = new BorderLayout();
			layout.setHgap(5);
			layout.setVgap(5);
			iconLabel = new JLabel();
			iconLabel.setText("");
			iconLabel.setIcon(Application.getIcon("cosyra64.gif"));
			topPanel = new JPanel();
			topPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			topPanel.setLayout(layout);
			topPanel.add(iconLabel, BorderLayout.EAST);
			topPanel.add(getTopLeftPanel(), BorderLayout.WEST);
		}
		return topPanel;
	}

	private JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton();
			okButton.setText("OK");
			okButton.setHorizontalAlignment(SwingConstants.CENTER);
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Disposing releases the dialog; the about command builds a new one on each
					// run.
					dispose();
				}
			});
		}
		return okButton;
	}

	public JTextPane getLicenseTextPane() {
		if (licenseTextPane == null) {
			// The same instance serves the scroll pane and outside callers, whichever of them
			// calls this first.
			licenseTextPane = new JTextPane();
			licenseTextPane.setEditable(false);
		}
		return licenseTextPane;
	}

	private JPanel getTopLeftPanel() {
		if (topLeftPanel == null) {
			text4Label = new JLabel();
			text4Label.setText("COSYRA is published under the following license:");
			text3Label = new JLabel();
			text3Label.setText("contact: info@mail.example");
			text2Label = new JLabel();
			text2Label.setText("Copyright Jane Doe");
			text1Label = new JLabel();
			text1Label.setFont(new Font("Arial", Font.BOLD, 12));
			text1Label.setHorizontalTextPosition(SwingConstants.LEFT);	
			text1Label.setHorizontalAlignment(SwingConstants.LEFT);
			text1Label.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
			text1Label.setText("COSYRA - Complex System Reliability Analysis");
			topLeftPanel = new JPanel();
			// topLeftPanel is assigned on the line above, so this nested call returns it instead
			// of recursing.
			topLeftPanel.setLayout(new BoxLayout(getTopLeftPanel(), BoxLayout.Y_AXIS));
			topLeftPanel.add(text1Label, null);
			topLeftPanel.add(text2Label, null);
			topLeftPanel.add(text3Label, null);
			// The spacer sits between the contact line and the license heading to add space
			// between them.
			topLeftPanel.add(getSpacerPanel(), null);
			topLeftPanel.add(text4Label, null);
		}
		return topLeftPanel;
	}

	private JScrollPane getTextScrollPane() {
		if (textScrollPane == null) {
			textScrollPane = new JScrollPane();
			// The 5 pixel side borders line the license text up with the header's 5 pixel border.
			textScrollPane.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
			textScrollPane.setViewportView(getLicenseTextPane());
		}
		return textScrollPane;
	}

	private JPanel getSpacerPanel() {
		if (spacerPanel == null) {
			spacerPanel = new JPanel();
		}
		return spacerPanel;
	}
}
