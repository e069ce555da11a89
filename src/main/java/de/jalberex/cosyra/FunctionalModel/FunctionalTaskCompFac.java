/*
 * Builds the task pane entry that lists a document's functional systems from its
 * FunctionalSystemBase part, with a toolbar button that adds a sample system.
 */
package de.jalberex.cosyra.FunctionalModel;

import de.jalberex.AppFramework.AppDocument;
import de.jalberex.AppFramework.Application;
import de.jalberex.AppFramework.plugins.TaskComponent;
import de.jalberex.AppFramework.plugins.TaskView;
import de.jalberex.cosyra.model.raDataBase;
import de.jalberex.cosyra.view.DataBaseTaskComponent;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * Erzeugt die TaskComponent für Funktionssysteme.
 */
public class FunctionalTaskCompFac implements TaskView.TaskComponentFac {
 

	public TaskComponent createComponent(TaskView parent, AppDocument defaultDoc) {

		// create component
		final DataBaseTaskComponent dbn = 
            new DataBaseTaskComponent(parent,"Func. Systems",
                (raDataBase)defaultDoc.getPart(FunctionalSystemBase.class),
                new Color(80,240,80),defaultDoc);
		
		
		
		JButton addbutton;
		addbutton=new JButton();
		addbutton.setToolTipText("Add Functional System");
		addbutton.setIcon(Application.getIcon("new_sysft.gif"));
		addbutton.setPreferredSize(TaskComponent.buttonDimension);
		addbutton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
		    	// Each click creates a system with id 1 and the same sample content as a new
		    	// document, hands it to the component's addData, then calls update to refresh the
		    	// list.
		    	FunctionalSystem st=new FunctionalSystem(1);
		    	st.initialize();
		    	dbn.addData(st);
	        	dbn.update();
			}
		});		
		
		
		// Index 0 puts the add button first in the toolbar.
		dbn.getToolBar().add(addbutton,0);
		return dbn;
	}
	
	

}
