/*
 * Selection message that also carries the FMEAData belonging to the selected object.
 */
package de.jalberex.cosyra.FMEA;

import de.jalberex.AppFramework.messages.SelectionMessage;

public class FMEATableSM extends SelectionMessage {

    private FMEAData fdata;

    public FMEATableSM(Object obj, FMEAData fdata) {
        super(obj);
        this.fdata = fdata;
    }
    
    public FMEAData getFMEAData() {
        return this.fdata;
    }
}
