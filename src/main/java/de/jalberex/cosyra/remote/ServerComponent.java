package de.jalberex.cosyra.remote;

import de.jalberex.AppFramework.Application;
import de.jalberex.AppFramework.commands.Command;
import de.jalberex.util.StyledStreams.StyledStreamPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.PrintStream;
import java.rmi.RemoteException;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class ServerComponent
{
	private JDialog dia;
	protected CalculationServer_Impl calcserver = null;

	public final Command startServerAction = new Command(){	public boolean run(){

	if(calcserver!=null)
		stopServer();
	// The address comes from the "broadcastip" preference and defaults to the loopback address.
	String ip = Application.getPreferences().get("broadcastip","127.0.0.1");
	try
	{
		calcserver = new CalculationServer_Impl(ip);
		// The output stream is set before start() so that server output reaches the panel from the
		// beginning.
		calcserver.setOutputStream(getStyledOut(1));
		setClientList(calcserver.getClientList());
		// The client list must already be set, because the update thread locks it.
		startUpdateThread();
		dia.setVisible(true);
		calcserver.start();
	}
	catch(RemoteException e)
	{
		// Clears the state so that a later start or stop does not touch a server that failed.
		calcserver = null;
		setClientList(null);
		throw new RuntimeException(e);
	}
	return true;
}};

	private void stopServer()
	{
		// Does nothing when no server is running.
		if(calcserver!=null)
		{
			calcserver.stop();
			calcserver = null;
			// This must run before setClientList(null), because it locks the current list.
			stopUpdateThread();
			setClientList(null);
		}
	}

	public final Command stopServerAction = new Command() { public boolean run(){ stopServer(); return true; }};
	public final Command showServerAction = new Command() { public boolean run(){ dia.setVisible(true); return true; }};

	public static final String name = "Calculation Server";
	public String getName(){ return name; }

	private static final long serialVersionUID = 1L;

	public ServerComponent()
	{
		dia = new JDialog();
		initComponents();
		repaintTimer = new Timer(500, new ActionListener(){ public void actionPerformed(ActionEvent e){ dia.repaint(); }});
		// The timer repaints only while the dialog is open.
		dia.addWindowListener(new WindowAdapter() { public void windowOpened(WindowEvent e) { repaintTimer.start(); } });
		dia.addWindowListener(new WindowAdapter() { public void windowClosed(WindowEvent e) { repaintTimer.stop(); } });
	}

	private DefaultListModel clientListModel = null;
	protected StyledStreamPanel styledstreampanel;

	/** Client list from the CalculationServer. */
	protected java.util.List clientlist;

	/** Repaints the Dialog boxes. */
	protected Timer repaintTimer;

	/** While stopupdate is false the thread
	 *  updating the client list keeps running.
	 *  It waits on the client list and then
	 *  updates the displayed list and starts
	 *  waiting again for the next change in
	 *  the client list.
	 */
	protected boolean stopupdate;

	/** Sets the list of clients and wakes up
	 *  everything waiting on the previous list.
	 */
	public void setClientList(java.util.List clientlist)
	{
		// The previous list is notified so a thread waiting on it wakes and moves on to the new
		// list. notifyAll needs its monitor held.
		java.util.List old = this.clientlist;
		this.clientlist = clientlist;
		if(old!=null)
			synchronized(old){ old.notifyAll(); }
	}

	public PrintStream getStyledOut(int style)
	{
		return styledstreampanel.getStyledOut(style);
	}

	/** Copy the client list (clientlist)
	 *  to the display element on the event
	 *  thread. Called from within the lock
	 *  of clientlist.
	 */
	public void updateClientList()
	{
		// The snapshot is taken on the calling thread while it holds the list's lock. The event
		// thread then rebuilds the model from this stable copy.
		final Object[] clients = clientlist.toArray();
		SwingUtilities.invokeLater(new Runnable(){ public void run(){
		clientListModel.removeAllElements();
		for(int i=0; i<clients.length; i++)
		{
			CalculationClient client = (CalculationClient) clients[i];
			clientListModel.addElement(client.toString());
		}
		dia.repaint();
		}});
	}

	/** Stops the update thread by unlocking
	 *  the client list.
	 */
	protected void stopUpdateThread()
	{
		// The flag is set before waking the thread, so the thread sees it on its next loop check
		// and exits.
		stopupdate = true;
		synchronized(clientlist)
		{
			clientlist.notifyAll();
		}
	}

	/** Creates a thread that updates the list of clients
	 *  The list of clients can change because of a new client,
	 *  an exiting client or a state change in a client. Each
	 *  part of the server should call notifyAll
	 *  on the client list (clientlist).
	 */
	protected void startUpdateThread()
	{
		stopupdate = false;

		Thread t = new Thread("Updates Client List"){ public void run()
			{
				while(!stopupdate)
				{
					// The lock is held from the snapshot until wait(), and wait() releases it. A
					// change notified after the snapshot therefore cannot be lost.
					synchronized(clientlist)
					{
						updateClientList();
						// An interrupt is ignored. The loop just checks the flag again.
						try{ clientlist.wait(); } catch(InterruptedException e){}
					}
				}
			}
		};
		// A daemon thread does not keep the JVM running.
		t.setDaemon(true);
		t.start();
	}

	public void terminate()
	{
		// Runs first while clientlist is still set, since stopping the update thread locks it.
		stopServer();
		calcserver = null;
		clientlist = null;
		repaintTimer.stop();
		clientListModel.removeAllElements();
		clientListModel = null;
	}

	private void initComponents()
	{
		JPanel mainpanel = new JPanel();
		mainpanel.setLayout(new BorderLayout());
		mainpanel.add(getClientPanel(),BorderLayout.NORTH);

		styledstreampanel = new StyledStreamPanel();
		mainpanel.add(styledstreampanel,BorderLayout.CENTER);

		dia.getContentPane().add(mainpanel);
		dia.setSize(400, 400);
		dia.setTitle("Calculation Server");

		Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension winsize = dia.getSize();

		dia.setLocation(screensize.width/2-winsize.width/2, screensize.height/2-winsize.height/2);
	}

	private JPanel getClientPanel()
	{
		JPanel clientpanel = new JPanel();
		JScrollPane clientscrollpane = new JScrollPane();
		clientpanel.setLayout(new BorderLayout());

		JLabel clientlabel = new JLabel();
		clientlabel.setText("Clients :");
		clientlabel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		clientpanel.add(clientlabel,BorderLayout.NORTH);

		clientListModel = new DefaultListModel();
		JList clientlist = new JList();
		clientlist.setModel(clientListModel);
		clientscrollpane.setViewportView(clientlist);
		clientpanel.add(clientscrollpane,BorderLayout.CENTER);
		return clientpanel;
	}

	public JDialog getDia() { return dia; }

	public CalculationServer_Impl getServer() { return calcserver; }

}
