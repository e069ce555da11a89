/*
 * Failure mode of an FMEA block: name, rate, flight phase and free-text fields. Next-level effects
 * are kept as a list but exchanged as one semicolon-separated string, and the flight phase is an
 * index into phaseNames that XML stores by name. getCopy gives an independent copy through
 * serialization.
 */
package de.jalberex.cosyra.FMEA;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.SerializationUtils;

public class FMEAMode
	implements Serializable
{
	private String name;
	private double rate;
	/**
	 * Index into phaseNames; starts at 0, the first phase.
	 */
	private int flightPhase;
	private String effects;
	private List<String> nextLevelEffects = new ArrayList<String>();
	private String detectionMethod;
	private String compensProv;
	private String remarks;

	/**
	 * The position of each name is the value held in flightPhase, so reordering changes what
	 * existing modes mean in memory; saved XML carries the name.
	 */
	public static	String[] phaseNames = {"Take-off", "Climb", "Cruise", "Descent", "Approach", "Landing"};

	public String getCompensProv() {
		return compensProv;
	}

	public void setCompensProv(String compensProv) {
		this.compensProv = compensProv;
	}

	public String getDetectionMethod() {
		return detectionMethod;
	}

	public void setDetectionMethod(String detectionMethod) {
		this.detectionMethod = detectionMethod;
	}

	public String getEffects() {
		return effects;
	}

	public void setEffects(String effects) {
		this.effects = effects;
	}

	/**
	 * Each entry is followed by "; ", so A and B give "A; B; " and an empty list gives "".
	 */
	public String getNextLevelEffects() {
		StringBuffer buf = new StringBuffer();
		for (String effect : nextLevelEffects)
			buf.append(effect + "; ");
		return buf.toString();
	}

	public String[] getNextLevelEffectsArray() {
		String[] result = new String[nextLevelEffects.size()];
		{
			int i = 0;
			for (String effect : nextLevelEffects)
				result[i++] = effect;
		}
		return result;
	}

	public void setNextLevelEffects(String nextLevelEffects)
	{
		// Splits on ';', trims each piece and drops blank ones, so " A;;B ; " yields A and B, and
		// the getter's output parses back to the same list.
		String[] sa = nextLevelEffects.split(";");
		this.nextLevelEffects.clear();
		for (String s : sa)
			if (s.trim().length() > 0)
				this.nextLevelEffects.add(s.trim());
	}

	public int getFlightPhase() {
		return flightPhase;
	}

	public String getFlightPhaseStr()
	{ return phaseNames[flightPhase]; }

	/**
	 * When no name matches, flightPhase keeps its previous value.
	 */
	public void setFlightPhaseStr(String flightPhaseStr)
	{
		for (int i = 0; i < phaseNames.length; i++)
			if (phaseNames[i].equals(flightPhaseStr)) {
				flightPhase = i;
				break;
			}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getRate() {
		return rate;
	}

	public void setRate(double rate) {
		this.rate = rate;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public final FMEAMode getCopy()
	{
		// Copies through Java serialization, so the copy gets its own next-level effects list.
		return SerializationUtils.clone(this);
	}
}
