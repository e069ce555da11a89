/*
 * Remote interface that a calculation server calls on a worker. The server registers or drops the
 * worker, sends it the input, interrupts it, and asks it for single path results.
 */
package de.jalberex.cosyra.remote;

import de.jalberex.cosyra.calculation.calcCombinationList;
import de.jalberex.cosyra.calculation.calcPathList;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface CalculationClient extends Remote{
	public static final String NAME="COSYRA_CALCULATION_CLIENT";
	/**
	 * Port on which workers listen for the server's UDP announcements.
	 */
	public static final int UDPPORT=50101;
	
	public void setRegistered(boolean value) throws RemoteException;
	public void initialize(calcCombinationList initlist,String[] index2Str,int[] eventIndex2Str) throws RemoteException;
	public void clearInitialization() throws RemoteException;
	public void interrupt() throws RemoteException;
	public calcPathList calculate(int index) throws RemoteException;
}
