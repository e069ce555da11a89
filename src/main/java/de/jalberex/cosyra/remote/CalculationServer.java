/*
 * Remote interface that workers use to register with a server and check that it is alive; its
 * constants name the binding and the range of ports searched for a registry.
 */
package de.jalberex.cosyra.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;

/***
 * An calculation server for cosyra.
 * 
 * 
 */
public interface CalculationServer extends Remote {
	public static final String NAME="COSYRA_CALCULATION_SERVER";
	public static final int STARTPORT=50000;
	public static final int ENDPORT=50100;
	public static final int SERVERID=17346;
	
	public void setRegistered(boolean value,CalculationClient caller) throws RemoteException;
	
	public boolean isAllive() throws RemoteException;
}
