/*
 * Holds the data for one FMEA block. Text fields start empty and the quantity starts at one, and
 * blocks are ordered by their IDs.
 */
package de.jalberex.cosyra.FMEA;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A block of an FMEA table with its failure modes.
 */
public class FMEABlock implements Serializable {

	private String ID = "";
	private String description = "";
	private String function = "";
	private int quantity = 1;
	private List<FMEAMode> modes = new ArrayList<FMEAMode>();

	public FMEABlock() {
		// A new block always starts with one empty failure mode, so its mode list is not empty
		// after construction.
		modes.add(new FMEAMode());
	}

	public int compare(FMEABlock other) {
		// Uses String.compareTo, which is lexicographic, so "B10" sorts before "B2". A null ID set
		// through setID makes this throw.
		return ID.compareTo(other.ID);
	}

	public List<FMEAMode> getModes() {
		// Returns the block's own list, so a caller that adds or removes modes changes this block.
		return modes;
	}

	public String getID() {
		return ID;
	}

	public void setID(String id) {
		ID = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFunction() {
		return function;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}
