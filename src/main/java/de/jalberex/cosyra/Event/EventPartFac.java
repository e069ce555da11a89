/*
 * Rebuilds an raEventBase document part from its XML element by parsing every nested raEvent
 * element, and creates empty bases for new documents under the raEventBase tag.
 */
package de.jalberex.cosyra.Event;

import de.jalberex.AppFramework.DocumentPart;
import de.jalberex.AppFramework.DocumentPartFac;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EventPartFac implements DocumentPartFac
{

	public DocumentPart fromXML( Element part )
	{
		raEventBase eb = new raEventBase();
		
		// Searches all descendants, not only direct children, in document order.
		final NodeList extlist = part.getElementsByTagName("raEvent");
		for( int i=0; i<extlist.getLength(); i++ )
		{
			eb.putExtMax(raEvent.fromXML((Element)extlist.item(i)));
		}
		
		return eb;
	}

	public Class getPartClass()
	{
		return raEventBase.class;
	}

	public String getTagName()
	{
		return "raEventBase";
	}

	public DocumentPart createPart()
	{
		return new raEventBase();
	}

}
