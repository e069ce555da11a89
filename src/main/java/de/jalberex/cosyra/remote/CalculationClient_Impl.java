/*
 * A worker process with a dialog. It listens for UDP server announcements, keeps a list of the
 * announced servers, and connects by RMI to the one chosen by index. The server then sends the
 * input through initialize and requests single paths through calculate. Each path runs as a
 * CalculationAction on the CommandExecuter, while calculate waits on resultBlocker until the
 * action notifies it. lockInitList keeps the input fields steady while an action reads them.
 */
package de.jalberex.cosyra.remote;

import de.jalberex.AppFramework.CommandExecuter;
import de.jalberex.AppFramework.CommandInterruptedException;
import de.jalberex.AppFramework.commands.LongCommand;
import de.jalberex.cosyra.calculation.calcCombinationList;
import de.jalberex.cosyra.calculation.calcPathList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

public class CalculationClient_Impl extends UnicastRemoteObject implements
		CalculationClient {

	static final long serialVersionUID = 1L;
	int path = -1;
	private transient calcCombinationList initlist;
	private transient Boolean lockInitList=new Boolean(true);
	private transient String[] Index2Str;
	private transient int[] EventIndex2Str;
	private transient CalculationServer server = null;
	private transient ClientDialog dia = null;
	private transient ArrayList<ServerEntry> serverlist;
	
	protected transient PrintStream outputstream;
	private transient CommandExecuter executer;

	public static void main(String[] args) throws RemoteException {
		new CalculationClient_Impl();
	}

	/**
	 * The dialog must exist before its styled stream and the executer are taken from it, and
	 * listening starts last so updates reach a ready dialog.
	 */
	public CalculationClient_Impl() throws RemoteException {
		super();
		serverlist = new ArrayList<ServerEntry>();
		dia = new ClientDialog(this);
		outputstream = dia.getStyledOut(1);
		dia.setVisible(true);
		executer=new CommandExecuter(dia);
		this.listen();
	}

	/**
	 * One announced server, matched by address and port in addServer and removeServer; clientcount
	 * and running only feed toString.
	 */
	class ServerEntry{
		String serveraddress;
		int port;
		int clientcount;
		boolean running;
		
		public ServerEntry(String serveraddress,int port,int clientcount,boolean running){
			this.serveraddress=serveraddress;
			this.port=port;
			this.clientcount=clientcount;
			this.running=running;
		}

		@Override
		public String toString(){
			String sRunning;
			if (running) {
				sRunning=", running";
			}else{
				sRunning=", not running";
			}
			return "Address: "+serveraddress+" port: "+Integer.toString(port)+" Clients: "+			
			Integer.toString(clientcount)+sRunning;
		}

		public int getPort() {
			return port;
		}

		public String getServeraddress() {
			return serveraddress;
		}

	}

	/**
	 * A daemon thread receives one datagram at a time. Available true adds or refreshes the entry
	 * and false removes it. On an IOException the thread sleeps 500 ms, starts a fresh listener
	 * through listen, and ends.
	 */
	public void listen(){
		Runnable broadcastlistener= new Runnable(){

			@Override
			public void run() {
				try {
					//TODO: stop listening
					while (true) {
						byte[] receivebuffer=new byte[100];
						int receivebufferlengh=receivebuffer.length-1;
						DatagramPacket datagram=new DatagramPacket(receivebuffer,receivebufferlengh);
						// The socket is bound for a single packet and closed right after it.
						DatagramSocket receiver=new DatagramSocket(UDPPORT);
						receiver.receive(datagram);
						receiver.close();

						InetAddress srvaddress=datagram.getAddress();
						ByteArrayInputStream bais=new ByteArrayInputStream(receivebuffer);
						ObjectInputStream objnis= new ObjectInputStream(bais);
						
						// These reads must match broadcast's write order and types: available,
						// running, port, client count.
						boolean available=objnis.readBoolean();
						boolean running=objnis.readBoolean();
						int port=objnis.readInt();
						int clientcount=objnis.readInt();
						
						objnis.close();
						
						if(available){
							addServer(new ServerEntry(srvaddress.getHostAddress(), port, clientcount, running));
						}else{
							removeServer(new ServerEntry(srvaddress.getHostAddress(), port, clientcount, running));
						}
						dia.updateServerList(serverlist);
					}
				} catch (IOException e) {
					System.err.println(e.getMessage());
					try {
						Thread.sleep(500);
					} catch (InterruptedException e1) {}
					listen(); // listen on in a new thread
				}
			}

		};
		Thread broadcastthread = new Thread(broadcastlistener);
		broadcastthread.setDaemon(true);
		broadcastthread.start();
	}

	/**
	 * An out-of-range index does nothing. disconnect runs first, so server is null and the lookup
	 * goes ahead. The URL is //address:port/ followed by the server's bound name. On any failure
	 * the entry is dropped from the list and the dialog refreshed.
	 */
	public void connect(int index) {
		if(index>=0&&index<serverlist.size()){
		this.disconnect();
		ServerEntry e=serverlist.get(index);
		String nameURI="//" + e.getServeraddress() + ":" + Integer.toString(e.getPort())
				+ "/";
		out("Expecting server on: " + nameURI + "\n");
			if (server == null) {
				try {
					out("Connecting to server.\n");
					server = (CalculationServer) Naming.lookup(nameURI+CalculationServer.NAME);
					// While this call runs, the server may already call initialize on this worker
					// if a calculation is under way.
					server.setRegistered(true, this);
				} catch (MalformedURLException e1) {
					server=null;
					removeServer(e);
					out("Could not connect to server (MalformedURLException).\n");
					dia.updateServerList(serverlist);
					System.err.println(e1.getMessage());
				} catch (NotBoundException e2) {
					server=null;
					removeServer(e);
					out("Could not connect to server (NotBoundException).\n");
					dia.updateServerList(serverlist);
					System.err.println(e2.getMessage());
				} catch (RemoteException e3) {
					server=null;
					removeServer(e);
					out("Could not connect to server (RemoteException).\n");
					dia.updateServerList(serverlist);
					System.err.println(e3.getMessage());
				}
			}
		}
	}

	/**
	 * Local state is reset even if the remote call fails; isRegistered may itself clear server
	 * when the server no longer answers.
	 */
	public synchronized void disconnect() {
		try {
			if (isRegistered()) {
				server.setRegistered(false, this);
			}
		} catch (RemoteException e) {
			out("Could not unconnect from server.");
			System.err.println(e.getMessage());
		}
		initlist = null;
		server = null;
		path = -1;
	}

	/**
	 * Removing first keeps one entry per address and port, so a new announcement replaces the old
	 * counts.
	 */
	private void addServer(ServerEntry entry){
		this.removeServer(entry);
		synchronized(serverlist){
			serverlist.add(entry);
		}
	}
	
	/**
	 * After a removal, i steps back so the element shifted into slot i is still checked.
	 */
	private void removeServer(ServerEntry entry){
		synchronized(serverlist){
			for(int i=0;i<serverlist.size();i++){
				ServerEntry e=serverlist.get(i);
				if(e.getServeraddress().equals(entry.getServeraddress())&&
						e.getPort()==entry.getPort()){
						serverlist.remove(i);
						i--;
				}
			}
		}
	}
	
	/**
	 * The server calls this when it drops the worker; value is ignored and server is cleared in
	 * every case.
	 */
	public synchronized void setRegistered(boolean value) throws RemoteException {
		server = null;
	}

	/**
	 * Holding lockInitList stops a running CalculationAction, which reads these fields under the
	 * same lock, from seeing them change partway.
	 */
	public void initialize(calcCombinationList initlist,String[] index2Str,int[] eventIndex2Str)
	throws RemoteException {
		synchronized (lockInitList){
			this.initlist = initlist;
			this.Index2Str=index2Str;
			this.EventIndex2Str=eventIndex2Str;
		}
	}
	
	public void clearInitialization()
	throws RemoteException {
		synchronized (lockInitList){
			initlist=null;
		}
	}

	/**
	 * The action notifies this monitor when it is done, and result carries its list back to
	 * calculate.
	 */
	private final Boolean resultBlocker=new Boolean(true);
	private calcPathList result;

	/**
	 * Synchronized, so a worker handles one path at a time. The action is queued from the Swing
	 * thread. wait then releases resultBlocker so the action's run can enter its own block on it.
	 * An interrupted action or a failed hand-off yields null.
	 */
	public synchronized calcPathList calculate(int i)
	throws RemoteException {
		out("\nCalculating path: " + Integer.toString(i) + ".\n");
		synchronized(this.resultBlocker){
			final CalculationAction calcAction=new CalculationAction(i);
		
			try {
				SwingUtilities.invokeAndWait(new Runnable(){
					public void run(){
						executer.execute(calcAction);
					}
				});
			} catch (InvocationTargetException e) {
				out("Exception: "+e.getMessage()+"\n");
				return null;
			} catch (InterruptedException e) {
				out("Exception: "+e.getMessage()+"\n");
				return null;
			}
			try {
				this.resultBlocker.wait();
			} catch (InterruptedException e1) {}
			try {
				this.resultBlocker.wait(10);
			} catch (InterruptedException e1) {}
			if(calcAction.isInterrupted()){
				out("Calculation interrupted.\n");
				return null;
			}else{
				out("Returning result for path: " + Integer.toString(i) + ".\n");
                return this.result;
			}
		}
	}

	public boolean isInitialized() {
		return this.initlist != null;
	}

	/**
	 * Pings the server through isAllive, and a RemoteException counts as not alive. With no live
	 * server, initlist and server are cleared so the next connect does a fresh lookup.
	 */
	public boolean isRegistered() {
		if(this.server==null){
			this.initlist=null;
			return false;
		}else{
			boolean allive;
			try {
				allive = server.isAllive();
			} catch (RemoteException e) {
				allive=false;
			}
			if(!allive){
				this.initlist=null;
				this.server=null;
			}
		return allive;
		}
	}

	/**
	 * Computes one path through initlist.Heidtmann, passing itself for status and progress. It
	 * works only when the index is non-negative and input is present. Both the normal end and an
	 * interruption notify resultBlocker, which wakes the waiting calculate.
	 */
	private class CalculationAction extends LongCommand {
		private int pathindex;
			public CalculationAction(int idx){
				super(false);
				this.pathindex=idx;
			}
			@Override
			public boolean run(){
				synchronized(resultBlocker){
					try{
						if (this.pathindex >= 0 && initlist != null) {
							result=null;
							synchronized (lockInitList){
								out("Starting calculation for path: " + Integer.toString(pathindex) + " :\n");
								out(initlist.get(this.pathindex).ToString(Index2Str) + "\n");
								this.setStatus("Orthogonalising");
								result = initlist.Heidtmann(this, false, this.pathindex);
								this.setProgress(0);
								out("Result for path: " + Integer.toString(pathindex) + " :\n");
								out(result.ToString(EventIndex2Str));
								out("Finished calculation for path: " + Integer.toString(pathindex) + ".\n");
							}
						}
					}catch(CommandInterruptedException cie){
						resultBlocker.notifyAll();
					}
					resultBlocker.notifyAll();
					return new Boolean(true);
				}
			}
	}
	
	/**
	 * calculate sees the action's interrupted flag afterwards and returns null.
	 */
	public void interrupt() throws RemoteException {
		executer.interrupt();
	}
	
	public void stop() {
		try {
			if (isRegistered()) {
				server.setRegistered(false, this);
			}
		} catch (RemoteException e) {
			System.err.println(e.getMessage());
			out("Could not unconnect from server.");
		}
		this.dia.dispose();
		System.exit(0);
	}

	public PrintStream getOutputStream() {
		return this.outputstream;
	}

	public void setOutputStream(PrintStream outputstream) {
		this.outputstream = outputstream;
	}

	protected void out(String s) {
		this.outputstream.print(s);
	}
}
