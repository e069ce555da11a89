/*
 * Builds the FunctionalSystemBase part, either freshly seeded with a sample system or read from
 * the FunctionalSystemBase XML element.
 */
package de.jalberex.cosyra.FunctionalModel;

import de.jalberex.AppFramework.DocumentPart;
import de.jalberex.AppFramework.DocumentPartFac;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FunctionalSystemPartFac implements DocumentPartFac {
	
	public String getTagName() {
		return "FunctionalSystemBase";
	}
	
	public Class getPartClass() {
		return FunctionalSystemBase.class;
	}

	public DocumentPart createPart() {
		FunctionalSystemBase base=new FunctionalSystemBase();
		base.initialize();
		return base;
	}
	
	public DocumentPart fromXML(Element element) {
		FunctionalSystemBase base=new FunctionalSystemBase();
		try {
			NodeList nl = element.getChildNodes();
			for (int i=0; i<nl.getLength(); i++) {
				Node n = nl.item(i);
				if (n instanceof Element) {
					// Every child element is parsed as a system whatever its tag; any failure,
					// such as a non-numeric id, is rethrown unchecked and aborts the whole part.
					FunctionalSystem s = FunctionalSystem.fromXML((Element)n);
					if (s!=null)
						base.putExtMax(s);
				}
			}
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
		return base;
	}
	
}
