/*
 * Modal dialog that asks for the time range and step used to plot a reliability distribution. The
 * constructor loads T min, delta T and T max from the application preferences, builds the fields,
 * places the dialog near the given point and shows it. Because the dialog is modal, the
 * constructor returns only after the dialog is closed. Each field checks its text when it loses
 * focus and records any problem in parseError, which stops OK from closing the dialog. OK stores
 * the values back to the preferences, while Cancel sets the data to null, which getData hands back
 * so the caller skips plotting.
 */
package de.jalberex.cosyra.Event;

import de.jalberex.AppFramework.Application;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class DiaPlotSteps extends JDialog {

	/**
	 * Holds the values being edited; Cancel sets it to null.
	 */
	private EventPanel.PlotData data;
	/**
	 * Non-empty while the last checked input was rejected. Each focus-lost handler clears it
	 * before checking its own field, so only the most recently left field's error counts.
	 */
	final StringBuffer parseError = new StringBuffer();

	public DiaPlotSteps(Point pos) throws HeadlessException {
		// A null owner with the modal flag set to true, so setVisible at the end of the
		// constructor blocks until dispose is called.
		super((Frame) null, "Data", true);
		
		data = new EventPanel.PlotData();
		data.tmin = Application.getPreferences().getDouble("PlotDataTmin", 1);
		data.tmax = Application.getPreferences().getDouble("PlotDataTmax", 10000);
		data.deltat = Application.getPreferences().getDouble("PlotDatadeltaT", 500);
		
		this.setSize( 340, 120 );
		this.setResizable(false);
		this.setContentPane( getPanel() );
		// Widens the dialog if its content needs more than 340 pixels, while keeping the height of
		// 120.
		this.setSize( Math.max( getWidth(), getPreferredSize().width ), getHeight() );

		int x = pos.x;
		int y = pos.y;
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialog = getPreferredSize();
		// Shifts the dialog left or up so it stays on screen. For example, with a 1920-pixel-wide
		// screen, a 340-pixel-wide dialog and x = 1700, x becomes 1580.
		if( x + dialog.width > screen.width ) x = screen.width - dialog.width;
		if( y + dialog.height > screen.height ) y = screen.height - dialog.height;
		setLocation( x, y );
		
		setVisible( true );
	}

	/**
	 * Saves the accepted values so the next dialog starts with them.
	 */
	private void onOK() {
		Application.getPreferences().putDouble("PlotDataTmin", data.tmin);
		Application.getPreferences().putDouble("PlotDataTmax", data.tmax);
		Application.getPreferences().putDouble("PlotDatadeltaT", data.deltat);
	}



	public JPanel getPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.setBorder( new EmptyBorder(5, 5, 5, 5) );
		
		
		JPanel messagePanel = new JPanel();
		messagePanel.setLayout( new FlowLayout( FlowLayout.LEFT, 5, 5));
		final JLabel messageLabel = new JLabel();
		messageLabel.setForeground(Color.red);
		messagePanel.add( messageLabel );
		panel.add(messagePanel, BorderLayout.CENTER);
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout( new FlowLayout( FlowLayout.RIGHT, 5, 0) );
		
		JButton buttonCancel = new JButton("Cancel");
		buttonCancel.addActionListener(new ActionListener() {
			public void actionPerformed( ActionEvent e )
			{
				data=null;
				dispose();
			}} );
		buttonPanel.add(buttonCancel);
		
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		JButton buttonOK = new JButton("OK");
		buttonOK.addActionListener(new ActionListener() {
			public void actionPerformed( ActionEvent e )
			{
				// Checked only when OK is pressed, because neither field can see the other on its
				// own. With T min 100 and T max 50 the dialog stays open and shows an error.
				if (data.tmin > data.tmax) {
					messageLabel.setText("Value out of range: T min. > T max.");
					parseError.append("T min. > T max.");
				}
				if( parseError.length() > 0 ) return;
				
				// Reached only when no error is pending.
				dispose();
				onOK();
			}
		} );
		buttonPanel.add(buttonOK);
		
		panel.add(buttonPanel, BorderLayout.SOUTH);
		
		JPanel fieldPanel = new JPanel();
		fieldPanel.setLayout( new FlowLayout( FlowLayout.LEFT, 5, 5 ) );
		
		fieldPanel.add( new JLabel("T min.:") );
		final JTextField tminField = new JTextField();
		// All three fields share the preferred height of a default text field and a width of 50
		// pixels.
		int h = (int)tminField.getPreferredSize().getHeight();
		tminField.setPreferredSize(new Dimension(50,h));
		tminField.setText(Double.toString(data.tmin));
		tminField.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				messageLabel.setText("");
				parseError.delete( 0, parseError.length() );
				double t;
				try {
					t = Double.parseDouble(tminField.getText());
				} catch (NumberFormatException ne) {
					messageLabel.setText("T min. must be a double value.");
					// Text that cannot be parsed is replaced by the last accepted value, so the
					// field never shows something that data does not hold.
					tminField.setText(Double.toString(data.tmin));
					parseError.append(ne.getMessage());
					return;
				}
				
				// Zero is allowed for T min. A negative value is rejected, and the old value is
				// kept and shown again.
				if (t < 0) {
					messageLabel.setText("Value out of range: T min. < 0.");
					parseError.append("T min. < 0");
				} else data.tmin = t;
				
				tminField.setText(Double.toString(data.tmin));
			}
		});
		fieldPanel.add( tminField );
		
		fieldPanel.add(new JLabel("   delta T:"));
		final JTextField deltaTField = new JTextField();
		int w = 50;
		deltaTField.setPreferredSize(new Dimension(w,h));
		deltaTField.setText(Double.toString(data.deltat));
		deltaTField.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				messageLabel.setText("");
				parseError.delete( 0, parseError.length() );
				double t;
				try {
					t = Double.parseDouble(deltaTField.getText());
				} catch (NumberFormatException ne) {
					messageLabel.setText("delta T must be a double value.");
					deltaTField.setText(Double.toString(data.deltat));
					parseError.append(ne.getMessage());
					return;
				}
				
				// a step of zero would never advance the plot loop
				if (t <= 0) {
					messageLabel.setText("Value out of range: delta T <= 0.");
					parseError.append("delta T <= 0");
				} else data.deltat = t;
				
				deltaTField.setText(Double.toString(data.deltat));
			}
		});
		fieldPanel.add( deltaTField );
		
		fieldPanel.add(new JLabel("   T max.:"));
		final JTextField tmaxField = new JTextField();
		tmaxField.setPreferredSize(new Dimension(w,h));
		tmaxField.setText(Double.toString(data.tmax));
		tmaxField.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				messageLabel.setText("");
				parseError.delete( 0, parseError.length() );
				double t;
				try {
					t = Double.parseDouble(tmaxField.getText());
				} catch (NumberFormatException ne) {
					messageLabel.setText("T max. must be a double value.");
					tmaxField.setText(Double.toString(data.tmax));
					parseError.append(ne.getMessage());
					return;
				}
				// T max follows the same rule as T min; its relation to T min is checked only when
				// OK is pressed.
				if (t < 0) {
					messageLabel.setText("Value out of range: T max. < 0.");
					parseError.append("T max. < 0");
				} else data.tmax = t;
				
				tmaxField.setText(Double.toString(data.tmax));
			}
		});
		fieldPanel.add( tmaxField );
		panel.add(fieldPanel, BorderLayout.NORTH);
		
		return panel;
	}

	/**
	 * Called after the modal constructor has returned; null means Cancel was pressed.
	 */
	public EventPanel.PlotData getData()
	{
		return data;
	}



}
