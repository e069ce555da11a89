/*
 * Implements clipboard Cut, Copy and Paste for document views through the application bus and a
 * clipboard buffer held by Application. Selection messages decide which view, if it implements
 * CopySupport, is the copy source, and they enable or disable the Cut and Copy menu items and
 * toolbar buttons. Paste-context messages set the active view, and checkPasteContext makes that
 * view the paste target if it implements PasteSupport, enabling Paste only when the target accepts
 * the current buffer. The three commands act on this static state, and cut or copy re-run the
 * paste check so Paste reflects the new buffer.
 */
package de.jalberex.AppFramework.plugins;

import de.jalberex.AppFramework.Application;
import de.jalberex.AppFramework.BusListener;
import de.jalberex.AppFramework.DocumentView;
import de.jalberex.AppFramework.MenuBarXML;
import de.jalberex.AppFramework.Plugin;
import de.jalberex.AppFramework.ToolBarXML;
import de.jalberex.AppFramework.commands.Command;
import de.jalberex.AppFramework.messages.PasteContextMessage;
import de.jalberex.AppFramework.messages.ViewSelectionMessage;

import java.awt.event.InputEvent;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class CopyAndPastePlugin implements Plugin {
	
	
	public static class CutCommand extends Command {
		public boolean run() {
			// Returns false without touching the buffer when no CopySupport source is selected or
			// the source refuses cutting.
			if (selection != null && selection.allowsCut()) {
				Application.getInstance().setClipBoardBuffer(selection.cutSelection());
				// The buffer has just changed, so Paste enablement must be recomputed against it.
				checkPasteContext();
				return true;
			}
			return false;
		}

	}
	
	public static class CopyCommand extends Command {
		public boolean run() {
			if (selection != null && selection.allowsCopy()) {
				Application.getInstance().setClipBoardBuffer(selection.copySelection());
				checkPasteContext();
				return true;
			}
			return false;
		}

	}
	
	public class PasteCommand extends Command {
		public boolean run() {
			Object buffer = Application.getInstance().getClipBoardBuffer();
			// The target decides from the buffer itself whether it can accept it; a null context
			// means nothing is pasted.
			if (context != null && context.allowsPaste(buffer)) {
				context.paste(buffer);
				return true;
			}
			return false;
		}

	}
	
	private class SelectionListener implements BusListener {
		public void receive(Object message) {
			DocumentView sender = ((ViewSelectionMessage)message).getSender();
			MenuBarXML menuBar = Application.getInstance().getDocMenuBar();
			ToolBarXML toolBar = Application.getInstance().getDocToolBar();
			// A view counts as a copy source only when it implements CopySupport and reports a
			// non-null selection; otherwise the source is cleared and all four Cut and Copy
			// controls are disabled.
			if (sender != null && sender instanceof CopySupport && sender.getSelection() != null) {
				selection = (CopySupport)sender;
				menuBar.getMenuItem("Cut").setEnabled(selection.allowsCut());
				menuBar.getMenuItem("Copy").setEnabled(selection.allowsCopy());
				toolBar.getButton("Cut").setEnabled(selection.allowsCut());
				toolBar.getButton("Copy").setEnabled(selection.allowsCopy());
			} else {
				selection = null;
				menuBar.getMenuItem("Cut").setEnabled(false);
				menuBar.getMenuItem("Copy").setEnabled(false);
				toolBar.getButton("Cut").setEnabled(false);
				toolBar.getButton("Copy").setEnabled(false);
			}
		}
		
	}
	
	private class PasteContextListener implements BusListener {

		public void receive(Object message) {
			activeView = ((PasteContextMessage)message).getSender();
			checkPasteContext();			
		}
		
	}
	
	public interface CopySupport {
		public boolean allowsCopy();
		public boolean allowsCut();
		public Object copySelection();
		public Object cutSelection();
	}
	
	public interface PasteSupport {
		public boolean allowsPaste(Object clipBoardBuffer);
		public void paste(Object clipBoardBuffer);
	}
	
	/**
	 * Shared by all instances and commands: the current copy source, the paste target, and the
	 * view last named in a PasteContextMessage.
	 */
	private static CopySupport selection = null;
	private static PasteSupport context = null;
	private static DocumentView activeView = null;

	public void initializePlugin() {
		Application app = Application.getInstance();
		app.getBus().addListener(new SelectionListener(), ViewSelectionMessage.class);
		app.getBus().addListener(new PasteContextListener(), PasteContextMessage.class);
		CutCommand cutCommand = new CutCommand();
		CopyCommand copyCommand = new CopyCommand();
		PasteCommand pasteCommand = new PasteCommand();
		app.registerCommand(cutCommand);
		app.registerCommand(copyCommand);
		app.registerCommand(pasteCommand);
		// Accelerators Ctrl+X, Ctrl+C and Ctrl+V are attached only if the document menu bar holds
		// items with these exact labels.
		JMenuItem menuClipCut = Application.getInstance().getDocMenuBar().getMenuItem("Cut");
		if (menuClipCut != null) {
			menuClipCut.setAccelerator(KeyStroke.getKeyStroke('X', InputEvent.CTRL_MASK) );
		}
		JMenuItem menuClipCopy = Application.getInstance().getDocMenuBar().getMenuItem("Copy");
		if (menuClipCopy != null) {
			menuClipCopy.setAccelerator(KeyStroke.getKeyStroke('C', InputEvent.CTRL_MASK) );
		}
		JMenuItem menuClipPaste = Application.getInstance().getDocMenuBar().getMenuItem("Paste");
		if (menuClipPaste != null) {
			menuClipPaste.setAccelerator(KeyStroke.getKeyStroke('V', InputEvent.CTRL_MASK) );
		}
	}

	public void finalizePlugin() {
	}
	
	private static void checkPasteContext() {
		MenuBarXML menuBar = Application.getInstance().getDocMenuBar();
		ToolBarXML toolBar = Application.getInstance().getDocToolBar();
		// Like the copy source, a paste target needs a non-null selection, so a view that
		// implements PasteSupport but reports no selection disables Paste.
		if (activeView != null && activeView instanceof PasteSupport &&
			activeView.getSelection() != null) 
		{
	 		context = (PasteSupport)activeView;
			menuBar.getMenuItem("Paste").
			setEnabled(context.allowsPaste(Application.getInstance().getClipBoardBuffer()));
			toolBar.getButton("Paste").
			setEnabled(context.allowsPaste(Application.getInstance().getClipBoardBuffer()));
			toolBar.repaint();
		} else {
			context = null;
			menuBar.getMenuItem("Paste").setEnabled(false);
			toolBar.getButton("Paste").setEnabled(false);
		}
	}

}
