/*
 * Shows one event of the document in a scrolling panel. The view starts with an empty scroll pane
 * and listens on the document bus for DataSM messages. When a message carries an raEvent, it swaps
 * in a new EventPanel built from that event and the document's CalcSettings and raEventBase parts.
 */
package de.jalberex.cosyra.Event;

import de.jalberex.AppFramework.AppDocument;
import de.jalberex.AppFramework.BusListener;
import de.jalberex.AppFramework.DocumentView;
import de.jalberex.AppFramework.DocumentViewFac;
import de.jalberex.AppFramework.ViewMainPanel;
import de.jalberex.cosyra.calculation.CalcSettings;
import de.jalberex.cosyra.messages.DataSM;
import de.jalberex.cosyra.model.raData;

import java.awt.Color;

import javax.swing.JScrollPane;
import javax.swing.border.LineBorder;

public class EventView extends DocumentView implements DocumentViewFac {
	public EventView(AppDocument doc, ViewMainPanel mpanel) {
		super("Event", doc, mpanel);
		JScrollPane sp = new JScrollPane();
		sp.setBorder(new LineBorder(Color.gray, 1));
		setContentPane(sp);
		// The cast to DataSM holds because this listener is registered for DataSM.class only.
		getDocument().getBus().addListener(new BusListener() {
			public void receive(Object evt) {
				viewEvent(((DataSM) evt).getData());
			}
		}, DataSM.class);
	}

	public void viewEvent(raData data) {
		// Messages carrying other data, or null, leave the current panel in place.
		if (!(data instanceof raEvent))
			return;
		raEvent obj = (raEvent) data;
		EventPanel nwp = new EventPanel(obj,
				doc.getPart(CalcSettings.class),
				doc.getPart(raEventBase.class));
		JScrollPane sp = new JScrollPane();
		sp.setViewportView(nwp);
		sp.setBorder(new LineBorder(Color.gray, 1));
		setContentPane(sp);
		setTitle(getTitleText(obj));
		this.toFront();
	}

	private String getTitleText(raData data) {
		String name;
		// An event with id 7 and name Pump yields the title Event: 7, Pump.
		if (data == null) {
			name = "Event";
		} else {
			name = "Event: " + Integer.toString(data.getId());
			name += ", " + data.getName();
		}
		return name;
	}

	/*
	 * (non-Javadoc)
	 * @see de.jalberex.AppFramework.DocumentViewFac#createView(de.jalberex.AppFramework.AppDocument,
	 *      de.jalberex.AppFramework.ViewMainPanel)
	 */
	public DocumentView createView(AppDocument doc, ViewMainPanel mpanel) {
		return new EventView(doc, mpanel);
	}

	/*
	 * (non-Javadoc)
	 * @see de.jalberex.AppFramework.DocumentViewFac#getViewClass()
	 */
	public Class getViewClass() {
		return EventView.class;
	}
}
