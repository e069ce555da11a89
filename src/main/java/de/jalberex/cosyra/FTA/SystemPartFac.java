/*
 * Creates SystemBase parts for the "raSystemBase" XML tag. A part is built either from the child
 * elements of a saved element or, in createPart, as a fresh base holding one default system.
 */
package de.jalberex.cosyra.FTA;

import de.jalberex.AppFramework.DocumentPart;
import de.jalberex.AppFramework.DocumentPartFac;
import de.jalberex.cosyra.model.diagram.raSystem;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SystemPartFac implements DocumentPartFac {

    /**
     * erzeugt ein Document Part aus xml
     *
     * @return das aus XML erzeugte Document Part
     */
    @Override
    public DocumentPart fromXML(Element elem) {
        SystemBase result = new SystemBase();
        try {
            NodeList nl = elem.getChildNodes();

            // Only element children are parsed. Text and whitespace nodes between them are
            // skipped.
            for (int i = 0; i < nl.getLength(); i++) {
                Node tmp = nl.item(i);
                if (tmp instanceof Element) {
                    raSystem sys = raSystem.fromXML((Element) tmp);
                    // Children that raSystem.fromXML cannot turn into a system are dropped.
                    if (sys != null) {
                        result.putExtMax(sys);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while parsing is rethrown unchecked, so no partly filled base is
            // returned.
            throw new RuntimeException(e);
        }
        return result;
    }

    @Override
    public String getTagName() {
        return "raSystemBase";
    }

    @Override
    public Class getPartClass() {
        return SystemBase.class;
    }

    @Override
    public DocumentPart createPart() {
        SystemBase sysBase = new SystemBase();
        sysBase.initialize();
        return sysBase;
    }
}
