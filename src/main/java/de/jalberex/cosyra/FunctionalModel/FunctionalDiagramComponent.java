package de.jalberex.cosyra.FunctionalModel;

import de.jalberex.AppFramework.AppDocument;
import de.jalberex.AppFramework.Application;
import de.jalberex.cosyra.FTA.SystemView;
import de.jalberex.cosyra.model.diagram.DataNode;
import de.jalberex.cosyra.model.diagram.DiagramNode;
import de.jalberex.cosyra.model.diagram.raNode;
import de.jalberex.cosyra.view.DiagramComponent;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

/**
 * Diese Klasse stellt ein Funktionsdiagramm dar.
 */
public class FunctionalDiagramComponent extends DiagramComponent {
	
	/**
	 * Diese Version-ID ist nötig, um die Klasse mit
	 * Hilfe der Verfahren der Serializable-Schnittstelle abspeichern zu können.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Erzeugt die Komponente.
	 * @param site Diese View ist für die visuelle Darstellung verantwortlich.
	 * @param sy Ein raSystem enthält Verbindungsdaten.
	 * @param doc Das zugehörige Document.
	 */
	public FunctionalDiagramComponent(SystemView site,FunctionalSystem sy,AppDocument doc) {
		super(site,sy,doc);
		// The renderer needs the document's FunctionalSystemBase, so it is built here from doc
		// after the super constructor has run.
		initRenderer(doc);
	}
	
	public void initRenderer(AppDocument doc) {
		FunctionalSystemBase base=(FunctionalSystemBase) doc.getPart(FunctionalSystemBase.class);
		renderer=new FunctionalDiagramRenderer(base);
	}

	/**
	 * Auf diese Ereignis wird im Editiermodus reagiert.
	 * Ein Einfachklick auf einen Baustein wählt ihn aus, ein Doppelklick wählt die Daten.
     * ワンクリックしたら FunctionalBlockView を表示します。
	 * @param e Das Ereignis
	 */
	public void mouseClicked(MouseEvent e) {
		
		requestFocus();
		if (mode!=EDIT)
			return;
		
		Point p=e.getPoint();
		DiagramNode n=select(p.x,p.y);

		// Clicks on empty space or on nodes that are not DataNodes do nothing.
		if (n==null||!(n instanceof DataNode))
			return;
		
		// A single click on a FunctionalBlock publishes it on the bus, where FunctionalBlockView
		// picks it up. A double click on any DataNode opens the data selection instead.
		if (e.getClickCount()==1 && n instanceof FunctionalBlock) {
            // ここ！！View を表示する
            FunctionalBlock blk = (FunctionalBlock) n;
			doc.getBus().send(new FunctionalBlockSM(blk));
		}
		else if (e.getClickCount()==2) {
			site.selectData();
		}
	}

	/**
	 * Ein Con wird erzeugt, wenn die linke Maustaste losgelassen wird.
	 * @param e
	 */
	public void mouseReleased(MouseEvent e) {
		
		// Only left-button releases finish a connection or a drag selection. Other buttons leave
		// that state untouched.
		if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
			
			Point p=e.getPoint();
			DiagramNode node=select(p.x,p.y);
			
			if (mode==CONNECT && conitem1!=null) {
				
				// If nothing is under the pointer, try again at the grid point from raster, scaled
				// by the zoom.
				if (node==null) {
					Point r=this.raster(p);
					node=select((int)(zoom*r.x),(int)(zoom*r.y));
				}
				
				if (node!=null) {
					
					if (node.allowsIncoming(system))
						this.connect(conitem1, node);
				}
				else {
					// Releasing on empty space creates a new junction node at the pointer and
					// connects to it.
					raNode con=addNode(p);
					this.connect(conitem1, con);
				}
			}
			
			// The connection and drag state is reset on every left release, even when nothing was
			// connected.
			connecting=false;
			conitem1=null;
			conpoint=null;
			
			if (dragSelectPoint1!=null && dragSelectPoint2!=null)
				endDragSelect();
			dragSelectPoint1=null;dragSelectPoint2=null;
			
			this.repaint();
		}
		
	}
	
	/**
	 * Dient dem Verbinden von Bausteinen untereinander.
	 * @param item1
	 * @param item2
	 */
	protected void connect(DiagramNode item1,DiagramNode item2) {
	
		// If either end is a FunctionalBlock, the port indices are chosen in a dialog, and
		// cancelling connects nothing. Otherwise both indices are 0.
		if (item1 instanceof FunctionalBlock || item2 instanceof FunctionalBlock) {
			DIAInOutSelector dep=new DIAInOutSelector(item1,item2,(FunctionalSystem) system);
			Application.center(dep);
			dep.setVisible(true);
			if (dep.isOk())
				((FunctionalSystem)system).connect(item1,dep.getOutIndex(),item2,dep.getInIndex());
		}
		else
			((FunctionalSystem)system).connect(item1,0,item2,0);
	}
	
}
