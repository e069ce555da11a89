package de.jalberex.AppFramework;

import de.jalberex.AppFramework.commands.Command;
import de.jalberex.AppFramework.commands.LongCommand;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;

/**
 * <code>CommandExecuter</code> runs commands. <code>Command</code> objects are run directly on 
 * the Swing event dispatch thread within its run method. This allows Swing operations.
 * <code>LongCommands</code> are run on a seperate thread and are queued (sequential execution).
 */
public class CommandExecuter {

	private static final long serialVersionUID = 1L;

	/**
	 * Default priority
	 */
	public static final int NORMAL = 0;
	
	/**
	 * Error priority.
	 */
	public static final int ERROR = 1;
	
	/**
	 * High priority.
	 */
	public static final int RED_PRIORITY = 1;

	// hard stop time in milliseconds after an interruption.
	public static final int HARDSTOPTIME = 3000;

	protected JDialog dia;
	protected JButton InterruptButton;
	protected JProgressBar progressBar;
	protected JPanel jPanel;
	protected Timer updatetimer;
	protected JLabel statuslabel;
	protected JLabel queueCountLabel;
	protected Thread backgroundthread;

	protected List<LongCommand> workerQueue = null;

	private boolean run = true;

	public static int initDelay = 50;

	public static int maxDelay = 500;

	protected LongCommand currentCom = null;

	/**
	 * Constructor
	 * @param frame Window that is the parent for the command progress window.
	 */
	public CommandExecuter(JFrame frame) {
		// The queue must exist before initialize(), because initialize() starts the worker thread,
		// which reads it at once.
		workerQueue = new ArrayList<LongCommand>();
		dia = new JDialog(frame);
		initialize();
	}

	/**
	 * Runs command on Swing's event dispatching thread
	 * @param command
	 * @return true if successfull
	 * @see Command
	 */
	protected boolean runSwingCommand(Command command) {
		MutableBoolean mb = new MutableBoolean();
		// Callers on any other thread get an exception; the command is not passed to the event
		// thread for them.
		if (!SwingUtilities.isEventDispatchThread()) {
			throw new RuntimeException("Swing commands must be run from event dispatch thread.");
		}

		Application.getInstance().getMainFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// The wait cursor is reset whether the command returns or throws, and a runtime exception
		// is rethrown unchanged.
		try{
			mb.value=command.run();
			Application.getInstance().getMainFrame().setCursor(null);
		}catch(RuntimeException e){
			Application.getInstance().getMainFrame().setCursor(null);
			throw e;
		}
		return mb.value;
	}

	private void initialize() {

		// set up our dialog..
		dia.setContentPane(getJPanel());
		dia.setTitle("Calculation Progress");
		dia.setResizable(false);
		dia.setSize(250, 130);
		dia.setPreferredSize(new Dimension(250, 130));
		Application.center(dia);

		// ... now the update timer.
		updatetimer = new Timer(initDelay, new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				update();
			}
		});

		// Launch the background thread.
		start();
	}

	/**
	 * Starts thread, used after a call to stop.
	 */
	public void start(){
		// Resetting the flag lets a stopped executer run again. Each call creates a new worker
		// thread.
		run = true;
		// Launch the background thread which runs until stop is called.
		backgroundthread = new Thread(){
			public void run(){
				while(run){
					if(workerQueue.size()>0){
						synchronized(workerQueue){
							// currentCom is set before the command runs, so interrupt() and
							// update() act on the command being run.
							currentCom = workerQueue.remove(0);
						}
						try{
							runLongCommand(currentCom);
						}catch(RuntimeException e){
							// logged by runLongCommand; the next queued commands still run
							e.printStackTrace();
						}
						// Once this is null, the next timer tick calls calcStoped() and hides the
						// dialog.
						currentCom = null;
					}else{
						synchronized(workerQueue){
							try{
								// a command queued since the check above is not waited past
								if(workerQueue.isEmpty() && run)
									workerQueue.wait();
							}catch(InterruptedException e){}
						}
					}
				}
			}
		};
		// As a daemon, the worker does not keep the JVM alive. It runs one priority step below the
		// thread that started it.
		backgroundthread.setDaemon(true);
		backgroundthread.setName("Application Worker Thread");
		backgroundthread.setPriority(Thread.currentThread().getPriority() - 1);
		backgroundthread.start();
	}
	
	/**
	 * Stops command backgroundthread.
	 */
	public void stop(){
		// notifyAll wakes a worker that is waiting on an empty queue, so it sees run == false and
		// ends. A command already running finishes first.
		run = false;
		synchronized (workerQueue) {
			workerQueue.notifyAll();
		}
	}

	/**
	 * Queues command into quing structure.
	 * @param command
	 */
	private void queueLongCommand(LongCommand command) {
		
		// The dialog is shown from here, so this method must be called on the event thread.
		if (!SwingUtilities.isEventDispatchThread()){
			throw new RuntimeException("Long commands must be queued from event dispatch thread.");
		}
		
		synchronized (workerQueue) {
			workerQueue.add(command);
			workerQueue.notifyAll();
		}
		// In any case the dialog goes!
		dia.setVisible(true);
	}

	/**
	 * Executes the command. Depending on its type it will be run directly or 
	 * queued.
	 * @param command
	 * @return true if successfull
	 * @see Command and LongCommand
	 */
	public boolean execute(Command command) {
		if (command != null) {
			// A LongCommand is queued and true is returned at once. True means "queued", not
			// "succeeded".
			if (command instanceof LongCommand) {
				queueLongCommand((LongCommand) command);
				return true;
			}
			if (command instanceof Command) {
				return runSwingCommand(command);
			}
			Application.getLogger(this).warning("Commands must not extend the Command class directly.");
		}
		return false;
	}

	private boolean runLongCommand(LongCommand command) {
		try {
			// invokeAndWait makes sure the dialog is shown and the timer is running before the
			// command starts on this worker thread.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					InterruptButton.setEnabled(true);
					dia.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
					updatetimer.setDelay(initDelay);
					updatetimer.start();
					dia.setVisible(true);
					dia.repaint();
				}
			});
		} catch (Exception e) {
			Application.getLogger(this).warning(e.getMessage());
			if (dia != null) {
				dia.dispose();
			}
		}
		boolean result = false;

		try {
			// The flag is cleared so that an interrupt aimed at an earlier command does not stop
			// this one.
			command.setInterrupted(false);
			command.run();
		} catch (Exception e) {
			// On any exception the dialog is disposed and the exception is rethrown wrapped. The
			// worker loop catches it and goes on with the next command.
			if (dia != null) {
				dia.dispose();
			}
			Application.getLogger(command).warning(e.getMessage() + "; " + e.toString());
			throw new RuntimeException(e);

		}
		return result;
	}

	/**
	 * This is called from the timer tick, so it runs on the event thread.
	 */
	protected void calcStoped() {
		InterruptButton.setEnabled(false);
		dia.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		dia.setVisible(false);
		updatetimer.stop();
	}

	/**
	 * Interrupts the currently run <code>LongCommand</code>.
	 */
	public void interrupt() {
		// This only sets a flag. The running command must check it and stop by itself.
		if (currentCom != null) {
			currentCom.setInterrupted(true);
		}
		InterruptButton.setEnabled(false);
	}

	/**
	 * This method initializes InterruptButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getInterruptButton() {
		if (InterruptButton == null) {
			InterruptButton = new JButton();
			InterruptButton.setText("Interrupt");
			InterruptButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					interrupt();
				}
			});
		}
		return InterruptButton;
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel() {
		// The panel is built only once. This also creates the labels and the progress bar that
		// update() writes to.
		if (jPanel == null) {
			jPanel = new JPanel();
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.gridwidth = 1;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.weightx = 1.0;
			constraints.insets = new Insets(5, 5, 5, 5);
			jPanel.setLayout(new GridBagLayout());

			statuslabel = new JLabel("Status");
			jPanel.add(statuslabel, constraints);

			constraints.gridy = 1;
			progressBar = new JProgressBar();
			jPanel.add(progressBar, constraints);

			constraints.gridy = 2;
			queueCountLabel = new JLabel("Tasks in queue: 0");
			jPanel.add(queueCountLabel, constraints);

			constraints.gridy = 3;
			constraints.fill = GridBagConstraints.NONE;
			constraints.anchor = GridBagConstraints.EAST;
			jPanel.add(getInterruptButton(), constraints);

		}
		return jPanel;
	}

	private void update() {
		if (updatetimer.getDelay() < maxDelay) {
			updatetimer.setDelay(updatetimer.getDelay() + initDelay);
		}

		if (currentCom != null) {

			statuslabel.setText(currentCom.getStatus());
			statuslabel.repaint();

			progressBar.setValue(currentCom.getProgress());
			progressBar.repaint();

			// The count leaves out the command being run, because it was already removed from the
			// queue.
			queueCountLabel.setText("Tasks in queue: " + Integer.toString(workerQueue.size()));
			queueCountLabel.repaint();

		} else {
			calcStoped();
		}
	}

	private class MutableBoolean {
		public boolean value = false;
	}

}
