/*
 * Shows a resizable 550x550 window centred on the screen, with an OK button along its bottom edge
 * and caller content in the centre via setContent. Pressing OK or closing the window only hides
 * it, so the same instance can be shown again.
 */
package de.jalberex.cosyra.calculation;

import de.jalberex.AppFramework.Application;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class ResultDialog extends JFrame {
	private static final long	serialVersionUID	= 1L;


	public ResultDialog(JFrame aParent, String aTitle) {
		setTitle(aTitle);
		// Takes the icon from the application's main frame, so that frame must exist before this
		// is constructed.
		setIconImage(Application.getInstance().getMainFrame().getIconImage());
		initComponents();
		Dimension lDim = new Dimension(550, 550);
		setSize(lDim);
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		Dimension lScreenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// On a 1920x1080 screen, this puts the top-left corner at (685, 265).
		setLocation((lScreenSize.width / 2 - lDim.width / 2), (lScreenSize.height / 2 - lDim.height / 2));
		setResizable(true);
	}

	private void initComponents() {
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(getButtonCont(), BorderLayout.SOUTH);
	}

	public void setContent(Container aCont) {
		// BorderLayout holds one component per region, so a later call displaces the earlier
		// centre content.
		getContentPane().add(aCont, BorderLayout.CENTER);
	}

	protected Container getButtonCont() {
		JPanel lMP = new JPanel();
		GridBagConstraints lGC = new GridBagConstraints();
		lGC.gridx = 0;
		lGC.gridy = 0;
		lGC.insets = new Insets(3, 3, 3, 3);
		// The EAST anchor together with weightx 1 pushes the single button to the right edge of
		// the panel.
		lGC.anchor = GridBagConstraints.EAST;
		lGC.weightx = 1;
		lMP.setLayout(new GridBagLayout());
		JButton lBut = new JButton();
		lBut.setText("OK");
		lBut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		lMP.add(lBut, lGC);
		return lMP;
	}

}
