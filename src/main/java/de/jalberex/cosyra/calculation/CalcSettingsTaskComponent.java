/*
 * Builds a task panel titled "RBD Calculation" with two buttons stacked vertically. One button
 * starts a calculation after an OK/Cancel confirmation, and the other opens the settings editor.
 * Both buttons pass a new command object to Application.getInstance().executeCommand, and the
 * nested factory lets a TaskView create the panel for a document.
 */
package de.jalberex.cosyra.calculation;

import de.jalberex.AppFramework.AppDocument;
import de.jalberex.AppFramework.Application;
import de.jalberex.AppFramework.plugins.TaskComponent;
import de.jalberex.AppFramework.plugins.TaskView;
import de.jalberex.cosyra.commands.CalcCommand;
import de.jalberex.cosyra.commands.EditCalcSettings;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.border.EmptyBorder;

public class CalcSettingsTaskComponent extends TaskComponent{
    
    public CalcSettingsTaskComponent( TaskView view, AppDocument document ) {
        // Hintergrundfarbe wird festgelegt
        super( view, document,"RBD Calculation",new Color( 240, 205, 205 ) );
        // Adds the buttons after the superclass has set the title and background colour.
        init();
    }
    
    public void init() {
        setLayout( new BoxLayout( this, BoxLayout.PAGE_AXIS ) );
        this.setBorder( new EmptyBorder( 5, 5, 5, 5 ) );
        
        JButton cs = new JButton( );
        cs.setText( "Calculate" );
        cs.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent evt ) {
                // Only OK runs the command. Cancel or closing the dialog returns without doing
                // anything.
                int opt = JOptionPane.showConfirmDialog( null,"Start Calculation ?","Calculation",JOptionPane.OK_CANCEL_OPTION );
     
                if( opt == JOptionPane.OK_OPTION )  {
                    CalcCommand cc=new CalcCommand();
                                
                    Application.getInstance().executeCommand( cc );
                }
            }
        } );
        add( cs );
        // 5-pixel gap between the two buttons.
        add( Box.createVerticalStrut( 5 ) );
        
        JButton cs2 = new JButton( );
        cs2.setText( " Settings " );
        cs2.addActionListener( new ActionListener(){
            public void actionPerformed( ActionEvent evt ){
                EditCalcSettings cs = new EditCalcSettings();
                Application.getInstance().executeCommand( cs );
            }
        } );
        add( cs2 );
    
        // Glue takes up the leftover vertical space so the buttons stay at the top.
        add( Box.createGlue() );
        
    }
    
    public static class CalcSettingsTaskCompFac implements TaskView.TaskComponentFac {
        public TaskComponent createComponent( TaskView view, AppDocument document ) {
            return new CalcSettingsTaskComponent( view, document );
        }
    }
    
}
