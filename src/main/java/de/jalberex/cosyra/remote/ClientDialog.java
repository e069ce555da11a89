/*
 * A Swing window for the client side of a calculation setup, holding a server list with Connect
 * and Disconnect buttons, two status fields and a styled console. The constructor builds every
 * component through lazy getters in initialize, then colours the status fields from the client's
 * registered and initialized flags. A 500 ms Swing timer keeps repeating that colouring until the
 * window is closed. Server names are pushed in through updateServerList from any thread.
 * getStyledOut hands out print streams that write into the console panel.
 */
package de.jalberex.cosyra.remote;

import de.jalberex.AppFramework.Application;
import de.jalberex.util.StyledStreams.StyledStreamPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;

/** This class is a dialog for the client side
 *  of a server client setup. It is a panel
 *  showing registered, initialized and
 *  a console panel where output from the
 *  client session can be made.
*/
public class ClientDialog extends JFrame
{
private static final long serialVersionUID = 1L;
/**
 * The client whose flags are polled by update and whose connect, disconnect and stop methods the
 * buttons and window listener call.
 */
CalculationClient_Impl client;
private JPanel jPanel = null;
private JPanel serverpanel = null;
private JTextField registeredTextField = null;
private JPanel statusPanel = null;
private JTextField initializedTextField = null;
private JScrollPane jScrollPane = null;
private JList jList = null;
private JPanel ButtonPanel = null;
/**
 * Created inside getJPanel, so it stays null until initialize has run.
 */
protected StyledStreamPanel styledstreampanel;

public ClientDialog(CalculationClient_Impl client)
{
	this.client = client;
	// initialize has to run before update, because update reads the two text fields and the status
	// panel that initialize creates.
	initialize();
	update();

	// A Swing Timer fires on the event thread, so update runs there every 500 ms without extra
	// synchronization.
	final Timer t = new Timer(500,new ActionListener(){ public void actionPerformed(ActionEvent e){ update(); } });
	t.start();
	addWindowListener(new WindowAdapter(){ public void windowClosed(WindowEvent e){ t.stop(); } });
}

/**
 * Each flag maps to a colour: green when the client reports it true, light gray otherwise.
 */
public void update()
{
	// Update the registered and initialized status
	// panel

	if(client.isRegistered())
		registeredTextField.setBackground(Color.green);
	else
		registeredTextField.setBackground(Color.lightGray);

	if(client.isInitialized())
		initializedTextField.setBackground(Color.green);
	else
		initializedTextField.setBackground(Color.lightGray);

	statusPanel.repaint();
}

private void initialize()
{
	this.setIconImage(Application.getIcon("cosyra16.gif").getImage());

	JPanel jmainpanel = new JPanel();
	jmainpanel.setLayout(new BorderLayout());
	// getServerPanel creates jList here, which updateServerList and the Connect button rely on.
	jmainpanel.add(getServerPanel(),BorderLayout.NORTH);
	jmainpanel.add(getJPanel(),BorderLayout.CENTER);
	this.setContentPane(jmainpanel);

	Dimension diasize = new Dimension(510,510);
	setSize(diasize);

	Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
	Dimension winsize = getSize();

	// Centres the window: on a 1920x1080 screen the 510x510 window lands at (705, 285).
	setLocation(screensize.width/2-winsize.width/2, screensize.height/2-winsize.height/2);

	setTitle("Calculation Client");

	// windowClosing fires when the user asks to close the frame, before any windowClosed event.
	addWindowListener(new WindowAdapter(){ public void windowClosing(WindowEvent e){ client.stop(); } });
}

/**
 * Entries are shown by their toString, in list order, so a row's selection index matches its
 * position in serverlist.
 */
public void updateServerList(final ArrayList serverlist)
{
	if(SwingUtilities.isEventDispatchThread())
	{
		// The cast holds because getJList installs a DefaultListModel.
		DefaultListModel listmodel = (DefaultListModel) jList.getModel();
		listmodel.removeAllElements();
		for(int i=0; i<serverlist.size(); i++)
		{
			listmodel.addElement(serverlist.get(i).toString());
		}
		repaint();
	}
	else
	{
		try
		{
			// Blocks the calling thread until the list is rebuilt; the nested call runs on the
			// event thread and takes the first branch.
			SwingUtilities.invokeAndWait(new Runnable(){ public void run() { updateServerList(serverlist); } });
		}
		catch(InvocationTargetException e)
		{
			// Both checked exceptions are rethrown unchecked, so callers see a RuntimeException
			// instead.
			throw new RuntimeException(e);
		}
		catch(InterruptedException e)
		{
			throw new RuntimeException(e);
		}
	}
}

/**
 * This method initializes jPanel
 *
 */
private JPanel getJPanel()
{
	if(jPanel == null)
	{
		jPanel = new JPanel();
		jPanel.setLayout(new BorderLayout());
		styledstreampanel = new StyledStreamPanel();
		jPanel.add(styledstreampanel,BorderLayout.CENTER);
		jPanel.add(getJPanel1(),BorderLayout.NORTH);
	}
	return jPanel;
}

private JTextField getJTextField()
{
	if (registeredTextField == null)
	{
		registeredTextField = new JTextField();
		registeredTextField.setText("registered");
		registeredTextField.setEditable(false);
		registeredTextField.setHorizontalAlignment(JTextField.CENTER);
	}
	return registeredTextField;
}

/**
 * This method initializes initializedTextField
 *
 */
private JTextField getJTextField3()
{
	if (initializedTextField == null)
	{
		initializedTextField = new JTextField();
		initializedTextField.setText("initialized");
		initializedTextField.setEditable(false);
		initializedTextField.setHorizontalAlignment(JTextField.CENTER);
	}
	return initializedTextField;
}

/**
 * This method initializes statusPanel
 *
 */
private JPanel getJPanel1()
{
	if (statusPanel == null)
	{
		statusPanel = new JPanel();
		GridLayout gridlayout = new GridLayout();
		// With rows set to 1, GridLayout computes the column count from the components added, so
		// the two fields each take half the width.
		gridlayout.setRows(1);
		gridlayout.setColumns(4);
		gridlayout.setHgap(5);
		gridlayout.setVgap(5);
		statusPanel.setLayout(gridlayout);
		statusPanel.add(getJTextField(), null);
		statusPanel.add(getJTextField3(), null);
		statusPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	}
	return statusPanel;
}

/**
 * This method initializes jScrollPane
 *
 */
private JScrollPane getJScrollPane()
{
	if (jScrollPane == null)
	{
		jScrollPane = new JScrollPane();
		jScrollPane.setViewportView(getJList());
		jScrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), BorderFactory.createBevelBorder(BevelBorder.LOWERED)));
	}
	return jScrollPane;
}

/**
 * This method initializes serverpanel
 *
 */
private JPanel getServerPanel()
{
	if(serverpanel==null)
	{
		serverpanel = new JPanel();
		serverpanel.setLayout(new BorderLayout());
		serverpanel.add(getJScrollPane(),BorderLayout.CENTER);
		serverpanel.add(getButtonPanel(),BorderLayout.EAST);
	}
	return serverpanel;
}

/**
 * This method initializes jList
 *
 */
private JList getJList()
{
	if(jList == null)
	{
		jList = new JList();
		jList.setModel(new DefaultListModel());
	}
	return jList;
}

/**
 * This method initializes ButtonPanel
 *
 */
private JPanel getButtonPanel()
{
	if(ButtonPanel==null)
	{
		ButtonPanel = new JPanel();
		ButtonPanel.setLayout(new GridBagLayout());

		JButton button = new JButton();
		button.setText("Connect");
		button.setPreferredSize(new Dimension(90, 26));
		button.addActionListener(new ActionListener()
		{ public void actionPerformed(ActionEvent e)
			{
				// getSelectedIndex returns -1 when no row is selected, and that value is passed to
				// connect unchanged.
				int ind = jList.getSelectedIndex();
				client.connect(ind);
			}
		});

		JButton button1 = new JButton();
		button1.setText("Disconnect");
		button1.setPreferredSize(new Dimension(90, 26));
		button1.addActionListener(new ActionListener()
		{ public void actionPerformed(ActionEvent e)
			{
				client.disconnect();
			}
		});

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		// These constraints are reused for the second button; only gridy and weighty change below.
		gbc.insets = new Insets(2, 0, 2, 0);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.NORTH;
		ButtonPanel.add(button,gbc);

		gbc.gridy = 1;
		// The weight lets the second row absorb spare height, and with the NORTH anchor both
		// buttons stay at the top of the panel.
		gbc.weighty = 1.0;
		ButtonPanel.add(button1,gbc);

		ButtonPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		// This preferred width sets the width of the east column beside the server list.
		ButtonPanel.setPreferredSize(new Dimension(100,50));
	}
	return ButtonPanel;
}

public PrintStream getStyledOut(int style)
{
	// Usable only after the constructor has run, since styledstreampanel is null before
	// initialize.
	return styledstreampanel.getStyledOut(style);
}


}
