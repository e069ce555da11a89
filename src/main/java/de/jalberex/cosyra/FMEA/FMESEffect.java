/*
 * Holds one end effect of an FMES table as a serializable value with an ID, description, severity
 * (5 by default) and remarks. Effects are ordered by ID, and a copy is made through serialization.
 */
package de.jalberex.cosyra.FMEA;

import java.io.Serializable;

import org.apache.commons.lang3.SerializationUtils;

/**
 * An end effect of an FMES table.
 */
public class FMESEffect implements Serializable {

	private String ID = "";
	private String description = "";
	private int severity = 5;
	private String remarks = "";

	public int compare(FMESEffect other) {
		// Orders the IDs by String.compareTo. setID turns null into an empty string, so the ID
		// this compares is not null after any setter call.
		return ID.compareTo(other.ID);
	}

	public String getID() {
		return ID;
	}

	public void setID(String id) {
		ID = (id == null) ? "" : id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getSeverity() {
		return severity;
	}

	public void setSeverity(int severity) {
		this.severity = severity;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public final FMESEffect getCopy() {
		// Copies by serializing this effect and reading it back, which gives a separate instance.
		return SerializationUtils.clone(this);
	}
}
