/*
 * Models one basic event: a distribution type, up to three parameters, a fail state and indices
 * for check and maintenance intervals. getReliability evaluates survival at time t. The WC, WM and
 * WCM variants build on it to account for periodic checks, maintenance or both. getXML and fromXML
 * write and read the same attribute set.
 */
package de.jalberex.cosyra.Event;

import de.jalberex.cosyra.calculation.NormalDistPhi;
import de.jalberex.cosyra.model.raData;

import java.text.DecimalFormat;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class raEvent extends raData {
	static final long serialVersionUID = 1L;

	// Distribution types
	public static final transient int CFR = 1;
	public static final transient int CFP = 2;
	public static final transient int CFRR = 3; // CFR-Range
	public static final transient int CFPR = 4; // CFP-Range
	public static final transient int WEIBULL = 5;
	public static final transient int NORMAL = 6;
	public static final transient int LOGNORMAL = 7;
	public static final transient int NONE = 0;
	/**
	 * NONE, FAILED and UNFAILED are failState values and UNCHECKED is a checkInd value, so FAILED
	 * sharing 1 with CFR does not clash.
	 */
	public static final transient int FAILED = 1;
	public static final transient int UNFAILED = 2;
	public static final transient int UNCHECKED = -1;

	public static final transient DecimalFormat format = new DecimalFormat(
			"0.000000E0");

	protected int distribution = CFR;
	/**
	 * Slot use depends on distribution: CFR reads slot 0 as the active rate and slot 1 as the
	 * passive rate, range types name all three, and Weibull, Normal and LogNormal use two.
	 */
	protected double[] para = new double[3];

	/**
	 * Defaults, which fromXML restores when the attributes are unreadable; raEventBase passes
	 * these indices to CalcSettings for interval lengths and gives UNCHECKED events 1.0 before
	 * flight.
	 */
	private int maintInd = -1;
	private int checkInd = UNCHECKED;
	private static NormalDistPhi Phi = new NormalDistPhi(1e-12, 250);
	private int failState = NONE;

	public raEvent(int id) {
		super(id);
	}

	/*
	 * (non-Javadoc)
	 * @see de.jalberex.cosyra.model.raData#initialize()
	 */
	public void initialize() {
	}

	public int getDistribution() {
		return distribution;
	}

	public static int getDistributionCount() {
		return 7;
	}

	public void setDistribution(int distribution) {
		// Codes outside 1 to 7 are ignored, keeping the previous distribution.
		if (distribution > 0 && distribution <= getDistributionCount())
			this.distribution = distribution;
	}

	public int getFailState() {
		return failState;
	}

	public void setFailState(int failState) {
		this.failState = failState;
	}

	public double getPara(int index) {
		if (index >= 0 && index < para.length)
			return para[index];
		else
			return 0;
	}

	public void setPara(int index, double p) {
		if (index >= 0 && index < para.length)
			para[index] = p;
		else
			return;
	}

	public double getReliability(double t) {
		// A fixed fail state overrides the distribution: FAILED always gives 0 and UNFAILED always
		// gives 1, whatever t is.
		if (failState == FAILED)
			return 0;
		else if (failState == UNFAILED)
			return 1;
		// CFR and CFRR use exp(-lambda t) with slot 0, so lambda 0.001 at t 1000 gives exp(-1),
		// about 0.368. CFP and CFPR ignore t, and Weibull is exp(-(t/Theta)^Beta). Normal and
		// LogNormal pass a standardized value to Phi and take one minus the result.
		if (distribution == CFR || distribution == CFRR)
			return Math.exp(-para[0] * t);
		else if (distribution == CFP || distribution == CFPR)
			return 1 - para[0];
		else if (distribution == WEIBULL)
			return Math.exp(-Math.pow(t / para[0], para[1]));
		else if (distribution == NORMAL)
			return 1 - Phi.getPhiOf((t - para[0]) / para[1]);
		else if (distribution == LOGNORMAL)
			return 1
					- Phi.getPhiOf((1.0 / para[1]) * Math.log((t) / (para[0])));
		else
			return 0;
	}

	public double getReliabilityWC(double t, double ch) {
		if (distribution != CFP && distribution != CFPR) {
			// anz counts the whole check intervals passed. When t falls exactly on a check, the
			// one before is used, so t 250 with interval 100 conditions on 200, while t 200
			// conditions on 100.
			int anz = (int) Math.floor(t / ch); // evtl. Rundungsfehler??
			if (anz > 0 && (anz * ch == t)) // Prüfzeitpunkt gleich Betrachtungszeitpunkt
				anz--;
			double z;
			double n;
			double r1;
			double r2;
			// The result is survival to t given survival to the last check, R(t)/R(anz*ch). A zero
			// denominator gives 0 when R(t) is also 0, and Double.MAX_VALUE otherwise.
			r1 = this.getReliability(t);
			r2 = this.getReliability(anz * ch);
			if (r2 == 0) {
				if (r1 == 0)
					z = 0;
				else
					z = Double.MAX_VALUE;
			} else
				z = r1 / r2;
			return z;
		} else
			return this.getReliability(0);
	}

	public double getReliabilityWCM(double t, double ch, double ms) {
		if (distribution != CFP && distribution != CFPR) {
			int anz = (int) Math.floor(t / ch);
			if (anz > 0 && anz * ch == t)
				anz--;
			// Uses the same check conditioning as getReliabilityWC, but on the maintained
			// reliability. A zero numerator returns 0 without evaluating the denominator.
			double r1 = this.getReliabilityWM(t, ms);
			return r1 == 0 ? 0 : r1 / this.getReliabilityWM(anz * ch, ms);
		} else
			return this.getReliability(0);
	}

	public double getReliabilityWM(double t, double ms) {
		if (distribution != CFP && distribution != CFPR) {
			int anz = (int) Math.floor(t / ms);
			if (anz > 0 && anz * ms == t)
				anz--;
			// Each completed maintenance interval contributes R(ms), and the partial interval
			// restarts from zero. With interval 100, t 250 gives R(100)^2 * R(50), and t 200 gives
			// R(100) * R(100) because the exact boundary drops one interval.
			return Math.pow(this.getReliability(ms), anz) * this.getReliability(t - anz * ms);
		} else
			return this.getReliability(0);
	}

	public double getR(double t, boolean r) {
		// Only CFR has separate rates: r true selects slot 0 and false selects slot 1. Every other
		// type gives 0, and getL makes the same choice.
		if (distribution == CFR)
			if (r == true)
				return Math.exp(-para[0] * t);
			else
				return Math.exp(-para[1] * t);
		else
			return 0;
	}

	public double getL(boolean r) {
		if (distribution == CFR)
			if (r == true)
				return para[0];
			else
				return para[1];
		else
			return 0;
	}

	public Element getXML(Document doc) {
		Element eventelem = doc.createElement("raEvent");
		eventelem.setAttribute("id", Integer.toString(getId()));
		eventelem.setAttribute("name", getName());
		eventelem.setAttribute("info", getInfo());
		eventelem.setAttribute("distribution", Integer.toString(getDistribution()));
		eventelem.setAttribute("para1", Double.toString(para[0]));
		eventelem.setAttribute("para2", Double.toString(para[1]));
		eventelem.setAttribute("para3", Double.toString(para[2]));
		eventelem.setAttribute("maintInd", Integer.toString(maintInd));
		eventelem.setAttribute("checkInd", Integer.toString(checkInd));
		eventelem.setAttribute("failState", Integer.toString(failState));
		return eventelem;
	}

	public static raEvent fromXML(Element elem) {
		// Unparseable id, distribution or parameter attributes throw out of this method. An
		// unknown distribution code keeps the CFR default through setDistribution.
		int id = Integer.parseInt(elem.getAttribute("id"));
		raEvent e = new raEvent(id);
		e.setName(elem.getAttribute("name"));
		e.setInfo(elem.getAttribute("info"));
		e.setDistribution(Integer.parseInt(elem.getAttribute("distribution")));
		e.para[0] = Double.parseDouble(elem.getAttribute("para1"));
		e.para[1] = Double.parseDouble(elem.getAttribute("para2"));
		e.para[2] = Double.parseDouble(elem.getAttribute("para3"));
		// missing or invalid attributes fall back to defaults
		try {
			e.setMaintIndex(Integer.parseInt(elem.getAttribute("maintInd")));
			e.setCheckIndex(Integer.parseInt(elem.getAttribute("checkInd")));
		} catch (Exception ex) {
			e.setMaintIndex(-1);
			e.setCheckIndex(UNCHECKED);
		}
    try {
      e.setFailState(Integer.parseInt(elem.getAttribute("failState")));
    } catch (Exception ex) {
      e.setFailState(NONE);
    }
		return e;
	}

	public String getDistributionStr() {
		String result = getDistributionName();
		// A CFR event with lambda 0.001 gives Constant Failure Rate, Lambda : = 1.000000E-3.
		for (int k = 0; k < getDistributionParaCount(); k++) {
			result += ", " + getDistributionParaName(k) + " = " 
		     + format.format(para[k]);
		}
		return result;
	}

	public int getDistributionParaCount() {
		int n = 0;
		switch (distribution) {
		case CFR:
			n = 1;
			break;
		case CFP:
			n = 1;
			break;
		case CFRR:
			n = 3;
			break;
		case CFPR:
			n = 3;
			break;
		case WEIBULL:
			n = 2;
			break;
		case NORMAL:
			n = 2;
			break;
		case LOGNORMAL:
			n = 2;
			break;
		}
		return n;
	}

	public String getDistributionName() {
		return getDistributionName(distribution);
	}

	public static String getDistributionName(int n) {
		String name = "";
		switch (n) {
		case CFR:
			name = "Constant Failure Rate";
			break;
		case CFP:
			name = "Constant Failure Propability";
			break;
		case CFRR:
			name = "CFR Range";
			break;
		case CFPR:
			name = "CFP Range";
			break;
		case WEIBULL:
			name = "Weibull";
			break;
		case NORMAL:
			name = "Normal";
			break;
		case LOGNORMAL:
			name = "LogNormal";
			break;
		}
		return name;
	}

	public String getDistributionParaName(int n) {
		String name = "";
		switch (distribution) {
		case CFR:
			if (n == 0)
				name = "Lambda :";
			else if (n == 1)
				name = "Lambda (passiv):";
			break;
		case CFP:
			if (n == 0)
				name = "F :";
			break;
		case CFRR:
			if (n == 0)
				name = "nom. Lambda :";
			else if (n == 1)
				name = "min. Lambda :";
			else if (n == 2)
				name = "max. Lambda :";
			break;
		case CFPR:
			if (n == 0)
				name = "nom. F :";
			else if (n == 1)
				name = "min. F :";
			else if (n == 2)
				name = "max. F :";
			break;
		case WEIBULL:
			if (n == 0)
				name = "Theta :";
			else if (n == 1)
				name = "Beta :";
			break;
		case NORMAL:
			if (n == 0)
				name = "Mu :";
			else if (n == 1)
				name = "Sigma :";
			break;
		case LOGNORMAL:
			if (n == 0)
				name = "T_med :";
			else if (n == 1)
				name = "s :";
			break;
		}
		return name;
	}

	public double getDistributionParaMin(int i) {
		return 0;
	}

	public double getDistributionParaMax(int i) {
		// Weibull and Normal parameters and the LogNormal median are unbounded. Everything else,
		// including CFR rates and the LogNormal s, caps at 1, and every minimum is 0.
		if (distribution == WEIBULL || distribution == NORMAL)
			return Double.MAX_VALUE;
		else if (distribution == LOGNORMAL && i == 0)
			return Double.MAX_VALUE;
		else
		return 1;
	}

	public int getCheckIndex() {
		return checkInd;
	}

	public void setCheckIndex(int i) {
		checkInd = i;
	}

	public int getMaintIndex() {
		return maintInd;
	}

	public void setMaintIndex(int i) {
		maintInd = i;
	}
}
