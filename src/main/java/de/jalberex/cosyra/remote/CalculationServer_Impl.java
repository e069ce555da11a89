/*
 * A server that splits a list of minimal paths among registered RMI workers and merges their
 * results. start binds the server in a registry on the first free port and announces it over UDP
 * every 30 s. startCalculation loops on the caller's thread, pairing the next pending path index
 * with the next idle worker and running each remote calculate on a daemon thread. setResult merges
 * each result and requeues the worker. Once all paths are done, it calls calculationReady, which
 * ends the loop.
 */
package de.jalberex.cosyra.remote;

import de.jalberex.AppFramework.Application;
import de.jalberex.AppFramework.CommandInterruptedException;
import de.jalberex.AppFramework.commands.CommandControl;
import de.jalberex.AppFramework.commands.UnControlled;
import de.jalberex.cosyra.calculation.calcCombinationList;
import de.jalberex.cosyra.calculation.calcPathList;
import de.jalberex.util.IntList;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.Timer;

/***
 * An calculation server for cosyra.
 * 
 * 
 */
public class CalculationServer_Impl extends UnicastRemoteObject implements
		CalculationServer {

	static final long serialVersionUID = 1L;
    private ArrayList<CalculationClient> registeredclients;
    /**
     * Idle, initialized workers; the dispatch loop waits on this list's monitor until one is
     * added.
     */
    private ArrayList<CalculationClient> waitingclients;
    private boolean running;
	private int minpathcount;
	private int donecount;
    /**
     * Pending path indices; non-empty means a run is in progress.
     */
    private IntList todoindexlist;
    /**
     * Merged indices, used to ignore a second result for the same path.
     */
    private IntList doneindexlist;
	private calcPathList orthogonalpath;
	private calcPathList result;
    private calcCombinationList minimalpath;
	private String[] Index2Str;
	private int[] EventIndex2Str;
	/**
	 * Static, so every instance shares the registry and port, and a second start skips the search.
	 */
	private static Registry registry = null;
	private static int port = 0;
	private String broadcastip;
	/**
	 * Defaults to UnControlled; startCalculation polls its interrupt flag and reports progress
	 * through it.
	 */
	protected transient CommandControl calccontrol;
	protected transient PrintStream outputstream;
	private transient Timer timer;

	public CalculationServer_Impl(String broadcastip) throws RemoteException {
		super();
		this.broadcastip=broadcastip;
		
		registeredclients = new ArrayList<CalculationClient>();
		waitingclients = new ArrayList<CalculationClient>();
		todoindexlist=new IntList();
		doneindexlist=new IntList();
		orthogonalpath = new calcPathList();
		minimalpath = null;
		minpathcount = 0;
		donecount=0;
		running=false;
		calccontrol=new UnControlled();
	}

	/**
	 * port ends one past the port that worked, so the decrement points back to it. For example,
	 * success on 50000 leaves port at 50001, and the decrement restores 50000.
	 */
	public void start() {
		if (registry == null) {
			port = CalculationServer.STARTPORT;
			while ((port <= CalculationServer.ENDPORT) && registry == null) {
				try {
					registry = LocateRegistry.createRegistry(port);
				} catch (Exception e) {
					out("Could not start registry on port : "
							+ Integer.toString(port) + " .\n");
					Application.getLogger(this).info(e.getMessage());
				}
				port++;
			}
			port--;
		}
		if (registry != null) {
			out("Registry running on port : " + Integer.toString(port) + " .\n");
			try {
				registry.rebind(CalculationServer.NAME, this);
				out("Bound to registry.\n");
				timer = new Timer(30000, new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						broadcast(true);
					}
				});
				timer.start();
			} catch (Exception e) {
				out("Could not bind to registry.\n");
				System.err.println(e.getMessage());
			}
		} else {
			out("Could not start registry.\n");
		}
	}
	
	/**
	 * Sends one datagram to broadcastip on the workers' port. Available false makes workers drop
	 * this server; failures are only printed.
	 */
	public void broadcast(boolean available){
		try {
			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			ObjectOutputStream objnos=new ObjectOutputStream(baos);
			objnos.writeBoolean(available);
			objnos.writeBoolean(running);
			objnos.writeInt(port);
			synchronized(registeredclients){
				objnos.writeInt(registeredclients.size());
			}
			objnos.close();
			byte[] data = baos.toByteArray();
			InetAddress targetaddress= InetAddress.getByName(this.broadcastip);
			DatagramPacket packet=new DatagramPacket(data, data.length, targetaddress,CalculationClient.UDPPORT);
			DatagramSocket broadcaster=new DatagramSocket();
			broadcaster.send(packet);
			broadcaster.close();
		} catch (IOException e) {
			System.err.println(e.getMessage());
		}
	}

	/**
	 * Duplicate adds and removals of unknown workers change nothing. A worker that joins mid-run
	 * is initialized at once and queued as idle, and notifyAll wakes the dispatch loop. Every call
	 * rebroadcasts the new worker count.
	 */
	public void setRegistered(boolean value, CalculationClient caller)
			throws RemoteException {
		synchronized (registeredclients) {
			if (value&&!registeredclients.contains(caller)) {
				registeredclients.add(caller);
				if(running){
					caller.initialize(minimalpath,Index2Str,EventIndex2Str);
					synchronized(waitingclients){
						waitingclients.add(caller);
						waitingclients.notifyAll();
					}
				}
			} else if (!value&&registeredclients.contains(caller)) {
				registeredclients.remove(caller);
			}
			registeredclients.notifyAll();
		}
		this.broadcast(true);
	}

	public List getClientList(){
		return registeredclients;
	}

	public boolean isAllive() throws RemoteException {
		return true;
	}

	//TODO:This method is not reentrant!
	public calcPathList startCalculation(calcCombinationList minimalpath,
			String[] index2Str,int[] eventindex2Str)
	throws CommandInterruptedException {
		// A non-empty pending list means another run is active, so this call returns null.
		synchronized(todoindexlist){
			if(todoindexlist.size()!=0){
				return null;
			}
		}
		this.Index2Str=index2Str;
		this.EventIndex2Str=eventindex2Str;
		
		out("Calculation started at ");
		out(Calendar.getInstance().getTime() + "\n");

		this.minimalpath = minimalpath;
		minpathcount = this.minimalpath.size();
		this.orthogonalpath = new calcPathList(this.minimalpath
				.getMonomialSize());
		running=true;
		waitingclients.clear();
		donecount=0;
		doneindexlist.clear();
		todoindexlist.clear();
		// Indices are added from high to low: with three paths the list is [2, 1, 0].
		for (int i = minpathcount-1; i >= 0; i--) {
			todoindexlist.add(i);
		}
		this.broadcast(true);
		// Each worker receives its input on its own thread. A worker that fails is unregistered,
		// and the others join the idle queue as they finish.
		synchronized (registeredclients) {
			int idx=registeredclients.size();
			for(int i=0;i<idx;i++){
				final CalculationClient client=registeredclients.get(i);
				Thread t=new Thread(){
					public void run(){
						try{
							client.initialize(CalculationServer_Impl.this.minimalpath,
									CalculationServer_Impl.this.Index2Str,CalculationServer_Impl.this.EventIndex2Str);
							synchronized(waitingclients){
								waitingclients.add(client);
								waitingclients.notifyAll();
							}
						}catch(RemoteException re){
							System.err.println(re.getMessage());
							out("Could not initialize client :"+client.toString()+".\n");
							unregister(client);
						}
					}
				};
				t.setDaemon(true);
				t.start();
			}		
		}
		while(running&&(!this.calccontrol.isInterrupted())){
				out("Calculating next path ");
				final int pi;
				synchronized(todoindexlist){
					if(todoindexlist.size()>0){
						// The index goes back to the end, so [2, 1, 0] becomes [1, 0, 2]. A path
						// stays in rotation until setResult removes it, and meanwhile it can be
						// handed to another worker.
						pi = todoindexlist.removeByIndex(0); //get next todo index
						todoindexlist.add(pi); //move the index to the end of the list
					}else{
						pi=-1;
					}
				}
				out("(path index= " + Integer.toString(pi) + ").\n");
				CalculationClient c=null;
				synchronized(waitingclients){
					while(running&&(waitingclients.size()==0)&&
							!(calccontrol.isInterrupted())){//no client waiting
						out("Waiting for client (path index= " + Integer.toString(pi) + ").\n");	
						try {
							// Waiting is capped at 3 s so running and the interrupt flag are
							// rechecked without a notify.
							waitingclients.wait(3000);
						} catch (InterruptedException e) {}
					}
					if(waitingclients.size()>0){
						c=waitingclients.remove(0); //take the next waiting client
					}
				}
				if(running&&(!calccontrol.isInterrupted())){
					if(pi>=0&&c!=null){// try starting calculation
						final int pi1=pi;
						final CalculationClient c1=c;
						// The remote calculate blocks until the worker finishes. Afterwards
						// setResult requeues the worker; a RemoteException unregisters it instead.
						Thread t=new Thread(){
							public void run(){
								out("Starting calculation "+
										"(path index= "+
										Integer.toString(pi1)+") "+
										"on client "+c1.toString()+"\n");
								try{
									calcPathList result=c1.calculate(pi1);
									setResult(pi1, result,c1);
								}catch(RemoteException re){
									System.err.println(re.getMessage());
									out("Could not start client calculation.\n");
									unregister(c1);
								}
							}
						};
						t.setDaemon(true);
						t.start();
					}
				}
		}
		// On a normal end, calculationReady has already cleared running.
		if(calccontrol.isInterrupted())	running=false;
		this.minimalpath=null;
		this.minpathcount=0;
		todoindexlist.clear();
		this.calccontrol.setProgress(0);		
		this.broadcast(true);
		
		if(this.calccontrol.isInterrupted()){
			out("Calculation interrupted at ");
			out(Calendar.getInstance().getTime() + "\n");		
			throw new CommandInterruptedException();
		}else{
			out("Calculation finished at ");
			out(Calendar.getInstance().getTime() + "\n");
			return this.orthogonalpath;
		}
	}

	/**
	 * Results are skipped when null, for a negative index, when no run is active, or when the
	 * index is already done, which occurs if two workers computed a rotated path. With 4 paths and
	 * 3 done, restcount is 1, so progress is 100 - 25 = 75. Math.max keeps the divisor at least 1.
	 * The worker is requeued in every case.
	 */
	public void setResult(int index,calcPathList result,CalculationClient c){
		if(result!=null&&index>=0&&running){
			synchronized(this.doneindexlist){
				if(!doneindexlist.containsValue(index)){
	//adds every element of result to OrthogonalPath
					int idx;
					synchronized(orthogonalpath){
						idx=result.size();
						for(int i=0;i<idx;i++) orthogonalpath.add(result.get(i));					
					}
					doneindexlist.add(index);
					synchronized(todoindexlist){
						todoindexlist.removeByValue(index);
					}
					this.donecount++;
					out("Result for path: "+Integer.toString(index)+" from client: "+c.toString()+".\n");
					out(result.ToString(this.EventIndex2Str));
					int restcount=minpathcount-this.donecount;
					this.calccontrol.setProgress(100-(restcount*100/Math.max(this.minpathcount,1)));
					if(restcount==0){//all orthogonal paths received
						calculationReady();
					}
				}
			}
		}
		synchronized(waitingclients){
			waitingclients.add(c); //put client in waiting list again
			waitingclients.notifyAll();
		}
	}

	/**
	 * Clearing running stops the dispatch loop and makes setResult ignore later results; the
	 * workers then drop their input.
	 */
	private void calculationReady(){//may only be called by setResult
		running=false;
		try {
			int idx;
			synchronized(registeredclients){
				idx=registeredclients.size();
				for(int i=0;i<idx;i++){
					registeredclients.get(i).clearInitialization();
				}
			}
		} catch (RemoteException e) {
			System.err.println(e.getMessage());
			out("Could not clear client initialization.\n");
		}
		synchronized(waitingclients){
			waitingclients.clear();
		}
		donecount=0;
	}
	
	/**
	 * Tells every worker it is dropped, then empties both lists; a worker that fails the remote
	 * call is still removed.
	 */
	private void unregister(){
		CalculationClient cc=null;
		for(int i=0;i<registeredclients.size();i++){
			cc=registeredclients.get(i);
			try {
				cc.setRegistered(false);
			} catch (RemoteException e) {
				System.err.println(e.getMessage());
				out("Could not unbind client: "+cc.toString()+".\n");
			}
		}
		waitingclients.clear();
		synchronized(registeredclients){
			registeredclients.clear();
			registeredclients.notifyAll();
		}
		this.broadcast(true);
	}
	private void unregister(CalculationClient cc){
		try {
			cc.setRegistered(false);
		} catch (RemoteException e) {
			System.err.println(e.getMessage());
			out("Could not unbind client: "+cc.toString()+".\n");
		}
		synchronized(registeredclients){
			registeredclients.remove(cc);
			registeredclients.notifyAll();
		}
		this.broadcast(true);
	}

	/**
	 * The final broadcast with available false makes listening workers remove this server from
	 * their lists.
	 */
	public void stop() {
		if (timer != null) {
			timer.stop();
		}
		try {
			if (registry != null) {
				registry.unbind(CalculationServer.NAME);
			}
		} catch (RemoteException e) {
			System.err.println(e.getMessage());
			out("Could not unbind server.\n");
		} catch (NotBoundException e) {
			System.err.println(e.getMessage());
			out("Server is not bound to registry.\n");
		}
		unregister();
		this.minimalpath=null;
		this.minpathcount=0;
		this.todoindexlist.clear();
		running=false;
		this.broadcast(false);
	}

	/**
	 * A worker that cannot be reached is removed from both lists, and i steps back so the next
	 * worker is not skipped.
	 */
	public void interrupt() {
		Application.getLogger(this).info("interrupted.\n");
		out("interrupted.\n");
		synchronized(this.registeredclients){
			for(int i=0;i<this.registeredclients.size();i++){
				CalculationClient client=this.registeredclients.get(i);
				try {
					client.interrupt();
				} catch (RemoteException e) {
                    System.err.println(e.getMessage());
                    out("Could not interrupt client.\n");
					registeredclients.remove(client);
					waitingclients.remove(client);
					i--;
				}
			}
		}
		this.todoindexlist.clear();
	}

	public PrintStream getOutputStream() {
		return this.outputstream;
	}

	public void setOutputStream(PrintStream outputstream) {
		this.outputstream = outputstream;
	}

	public CommandControl getCalcControl() {
		return this.calccontrol;
	}

	public void setCalcControl(CommandControl calcControl) {
		this.calccontrol = calcControl;
	}

	/**
	 * outputstream is set only through setOutputStream, so output is dropped until then.
	 */
	protected void out(String s) {
		if(this.outputstream!=null){
			this.outputstream.print(s);
		}
	}
}
