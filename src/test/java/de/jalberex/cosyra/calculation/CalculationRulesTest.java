package de.jalberex.cosyra.calculation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import de.jalberex.AppFramework.AppDocument;
import de.jalberex.AppFramework.commands.UnControlled;
import de.jalberex.cosyra.Event.raEvent;
import de.jalberex.cosyra.Event.raEventBase;
import de.jalberex.util.IntListList;

/** The rules the calculation rests on: minimal cuts, disjoint paths, distributions and intervals. */
public class CalculationRulesTest {

	/**
	 * Event index i prints as name i+1, so index paths "0,1" come back as the cut "1 2".
	 */
	private static final String[] NAMES = { "1", "2", "3", "4", "5" };

	/** Minimal paths given as event indexes, e.g. "0,1 0,2". */
	private static calcCombinationList paths(String paths, int events) {
		// Spaces part the paths, commas the events of one path; events may exceed those used.
		return new calcCombinationList(new IntListList(paths, " ", ","), events, new UnControlled());
	}

	@Test
	public void minimalCutsAreMinimalAndOnceEach() {
		// Any two failing leave no working pair, so the cuts are the three pairs.
		assertEquals("[1 2, 1 3, 2 3]", cuts("0,1 0,2 1,2", 3));
		// series: each event is a cut; parallel: both together
		assertEquals("[1, 2]", cuts("0,1", 2));
		assertEquals("[1 2]", cuts("0 1", 2));
		// bridge: paths 14, 25, 135, 234 give cuts 12, 45, 135, 234
		assertEquals("[1 2, 1 3 5, 2 3 4, 4 5]", cuts("0,3 1,4 0,2,4 1,2,3", 5));
		// 2-out-of-3 with q = 0.1: three cuts of q^2, not five
		double[] r = { 0.9, 0.9, 0.9 };
		// q = 1 − 0.9: the cuts sum to 3 × 0.01 = 0.03, above the exact 0.028.
		assertEquals(0.03, paths("0,1 0,2 1,2", 3).getMinimalCuts().getMinCutProb(r), 1e-12);
	}

	@Test
	public void logicalConstraintWithAnEventInNoPathLeavesNoPath() {
		// paths 1, 2 in parallel; event 3 is in no path, so "1 3 2" together is not possible
		assertEquals(0, paths("0 1", 3).expandedPaths(new IntListList("0,2,1", " ", ","), false).size());
	}

	@Test
	public void heidtmannGivesDisjointPathsForExactReliability() throws Exception {
		double[] r = { 0.9, 0.8, 0.7, 0.6, 0.5 };
		double r1 = r[0], r2 = r[1], r3 = r[2], r4 = r[3], r5 = r[4];
		// 2-out-of-3
		double twoOfThree = r1 * r2 + r1 * r3 + r2 * r3 - 2 * r1 * r2 * r3;
		// Here 0.72 + 0.63 + 0.56 − 1.008 = 0.902; overlapping paths would count the all-three
		// case more than once.
		assertEquals(twoOfThree, paths("0,1 0,2 1,2", 3).Heidtmann(new UnControlled(), null).getReliabilityNP(r), 1e-12);
		// bridge with 3 as the bridge element: conditioned on it
		double bridge = r3 * (1 - (1 - r1) * (1 - r2)) * (1 - (1 - r4) * (1 - r5))
				+ (1 - r3) * (1 - (1 - r1 * r4) * (1 - r2 * r5));
		// Working, index 2 makes (1 or 2) and (4 or 5); failed, 14 or 25.
		assertEquals(bridge, paths("0,3 1,4 0,2,4 1,2,3", 5).Heidtmann(new UnControlled(), null).getReliabilityNP(r), 1e-12);
	}

	@Test
	public void distributionsGiveTheirReliability() {
		assertEquals(Math.exp(-0.01), event(raEvent.CFR, 1e-3, 0).getReliability(10), 1e-12);
		assertEquals(0.75, event(raEvent.CFP, 0.25, 0).getReliability(10), 1e-12);
		// R = exp(−(t/100)²): e^−1 at 100, e^−0.25 at 50.
		assertEquals(Math.exp(-1), event(raEvent.WEIBULL, 100, 2).getReliability(100), 1e-12);
		assertEquals(Math.exp(-0.25), event(raEvent.WEIBULL, 100, 2).getReliability(50), 1e-12);
		assertEquals(0.5, event(raEvent.NORMAL, 100, 10).getReliability(100), 1e-6);
		// 1 − Φ(1), rounded, hence the looser tolerance.
		assertEquals(0.158655, event(raEvent.NORMAL, 100, 10).getReliability(110), 1e-5);
		assertEquals(0.5, event(raEvent.LOGNORMAL, 100, 0.5).getReliability(100), 1e-6);
		// At 100·e^0.5, ln t lies one σ above ln 100.
		assertEquals(0.158655, event(raEvent.LOGNORMAL, 100, 0.5).getReliability(100 * Math.exp(0.5)), 1e-5);
	}

	@Test
	public void checkAndMaintenanceIntervalsRenewTheEvent() {
		CalcSettings settings = new CalcSettings();
		settings.setTime(new double[] { 1, 4, 30 });
		settings.setCheckTime(0, 10);
		settings.setMaintenanceTime(0, 10);
		AppDocument doc = new AppDocument();
		// The base reaches these settings through the document and keeps this object: the setters
		// below change its results.
		doc.addPart(settings);
		raEventBase base = new raEventBase();
		base.initDependencies(doc);
		raEvent weibull = event(raEvent.WEIBULL, 100, 2);
		weibull.setCheckIndex(0);
		weibull.setMaintIndex(0);
		base.put(weibull);
		raEvent evident = event(raEvent.CFR, 1e-3, 0);
		base.put(evident);
		// no checks, no maintenance: the plain distribution
		assertEquals(weibull.getReliability(25), base.getEventReliabilities(25)[0], 1e-12);
		// checks every 10: failure-free since the last check at 20; a check time itself counts to the interval before
		settings.setChecks(true);
		assertEquals(weibull.getReliability(25) / weibull.getReliability(20), base.getEventReliabilities(25)[0], 1e-12);
		// At 20 the last check counted is 10, else this would be 1: exp(−0.04)/exp(−0.01).
		assertEquals(weibull.getReliability(20) / weibull.getReliability(10), base.getEventReliabilities(20)[0], 1e-12);
		// an evident event (no check interval) is checked at each time step, synchronised or at the standard time
		assertEquals(Math.exp(-1e-3 * 1), base.getEventReliabilities(25)[1], 1e-12);
		settings.setSyncChecksTimeSteps(false);
		settings.setCheckTime(-1, 20);
		// Standard time 20: 25 − 20 = 5.
		assertEquals(Math.exp(-1e-3 * 5), base.getEventReliabilities(25)[1], 1e-12);
		// maintenance every 10 renews the event: two whole intervals and 5
		settings.setChecks(false);
		settings.setMaintenance(true);
		// exp(−0.0225), against exp(−0.0625) unmaintained.
		assertEquals(Math.pow(weibull.getReliability(10), 2) * weibull.getReliability(5), base.getEventReliabilities(25)[0], 1e-12);
		// both: maintained reliability since the last check
		settings.setChecks(true);
		double wm25 = Math.pow(weibull.getReliability(10), 2) * weibull.getReliability(5);
		double wm20 = Math.pow(weibull.getReliability(10), 2);
		// The ratio is R(5) = exp(−0.0025).
		assertEquals(wm25 / wm20, base.getEventReliabilities(25)[0], 1e-12);
		// at time zero the event is as new; a failed event stays failed
		assertEquals(1, base.getEventReliabilities(0)[0], 1e-12);
		base.getEventByIndex(0).setFailState(raEvent.FAILED);
		assertEquals(0, base.getEventReliabilities(25)[0], 0);
		settings.setChecks(false);
		assertEquals(0, base.getEventReliabilities(0)[0], 0);
	}

	/** The minimal cuts of the paths, sorted. */
	private static String cuts(String paths, int events) {
		// Sorted, so the order the cuts come in does not matter.
		String[] cuts = paths(paths, events).getMinimalCuts().ToString(NAMES).split("\n");
		java.util.Arrays.sort(cuts);
		return java.util.Arrays.toString(cuts);
	}

	private static raEvent event(int distribution, double p0, double p1) {
		raEvent e = new raEvent(1);
		e.setDistribution(distribution);
		e.setPara(0, p0);
		e.setPara(1, p1);
		return e;
	}
}
