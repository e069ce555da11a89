/*
 * Asks for a block scale in a modal dialog with a slider from min to max and returns it through
 * getZoom. The slider's change listener keeps zoom and the "Scale :" label current while dragging,
 * and Ok reads the slider once more and hides the dialog. Because zoom follows the slider, closing
 * the window also leaves the last slider position in zoom.
 */
package de.jalberex.cosyra.view;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DIAZoomChooser extends JDialog {

	private static final long serialVersionUID = 1L;
	private JSlider jSlider = null;
	private JButton jButton = null;
	private JLabel zoomlabel = null;

	private int min;
	private int max;
	/**
	 * Current scale, kept in step with the slider.
	 */
	private int zoom;

	public DIAZoomChooser( int InitZoom, int min, int max ) {
		super();

		this.max = max;
		this.min = min;
		// an out-of-range zoom falls back to the middle of the range
		if ((InitZoom < min) || (InitZoom > max)){
			// Uses integer division, e.g. min 10, max 200 and InitZoom 250 give 105.
			InitZoom = (min+max)/2;
		}
		this.zoom = InitZoom;
		
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.CENTER;

		JPanel jPanel = new JPanel();
		jPanel.setLayout(new GridBagLayout());

		// The slider is built before zoomlabel; getJSlider adds its listener only after setValue,
		// so no change event reaches the label while it is still null.
		jPanel.add(getJSlider(), gridBagConstraints);
		
		jPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.anchor = GridBagConstraints.WEST;

		zoomlabel = new JLabel();
		zoomlabel.setText("Scale : "+Integer.toString(zoom));
				
		jPanel.add(zoomlabel,gridBagConstraints);
		
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridx = 1;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		
		jPanel.add(getJButton(), gridBagConstraints);
		
		getContentPane().add(jPanel);
		
		this.setSize(230, 120);
		
		this.setModal(true);
		this.setResizable(false);
 
		this.setTitle("Block Scale");
	}

	/**
	 * This method initializes jSlider
	 * 
	 * @return javax.swing.JSlider
	 */
	private JSlider getJSlider() {
		if (jSlider == null) {
			jSlider = new JSlider();
			jSlider.setMinimum(min);
			// Labelled major ticks every 10 units and minor ticks every unit.
			jSlider.setMajorTickSpacing(10);
			jSlider.setMinorTickSpacing(1);
			jSlider.setPaintLabels(true);
			jSlider.setPaintTicks(true);
			jSlider.setMaximum(max);
			jSlider.setValue(zoom);
			
			jSlider.addChangeListener(new ChangeListener() {

				public void stateChanged(ChangeEvent e) {
					zoom = jSlider.getValue();
					zoomlabel.setText("Scale : "+Integer.toString(zoom));					
				}

			});

			
		}
		return jSlider;
	}

	/**
	 * This method initializes jButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButton() {
		if (jButton == null) {
			jButton = new JButton();
			jButton.setText("Ok");
			jButton.addActionListener(new ActionListener() {
				 
				public void actionPerformed(ActionEvent e) {
					// Reads the slider again so that zoom matches it even when no change event
					// fired.
					zoom = jSlider.getValue();
					setVisible(false);
				}
			});
			
		}
		return jButton;
	}
	
	/**
	 * Returns the last slider value, or the start value if the slider was never moved.
	 */
	public int getZoom(){
		return zoom;
	}

}
