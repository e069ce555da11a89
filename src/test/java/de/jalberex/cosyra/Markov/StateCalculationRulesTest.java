package de.jalberex.cosyra.Markov;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Point;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

import de.jalberex.cosyra.Event.raEvent;
import de.jalberex.cosyra.Event.raEventBase;
import de.jalberex.cosyra.model.diagram.raConnection;
import de.jalberex.util.IntList;
import de.jalberex.util.IntListList;

/** The rules of the state calculation and of machines made from minimal paths. */
public class StateCalculationRulesTest {

	private final MarkovBase machines = new MarkovBase();
	private final raEventBase events = new raEventBase();

	private stateCalculation calculation(StateMachine machine, double step, double end) {
		raEvent e1 = new raEvent(1);
		e1.setDistribution(raEvent.CFR);
		e1.setPara(0, 0.1);
		events.put(e1);
		machines.put(machine);
		stateCalculation calc = new stateCalculation();
		calc.machineBase = machines;
		calc.eventBase = events;
		calc.setSystemIDs(new IntList(Integer.toString(machine.getId()), ","));
		calc.setTIntervalDisc(step);
		calc.setTFinallDisc(end);
		calc.setTStepCont(step);
		calc.setTFinalCont(end);
		return calc;
	}

	private static String[] failRow(stateCalculation calc) {
		String text = calc.getResultMessage().getStrings().get(0);
		String row = text.substring(text.indexOf("Failure Probability:\n") + 21);
		return row.substring(0, row.indexOf('\n')).trim().split(" +");
	}

	@Test
	public void discreteMachineIsRepairedAtEveryCheckInterval() {
		StateMachineDisc machine = new StateMachineDisc(5);
		machine.initialize();
		StateNode failed = machine.addNode(new Point(600, 200));
		failed.setFailed(true);
		machine.connectStates(machine.getInitialState(), failed, null, new IntList("1", ","));
		((StateTransitionRep) machine.connectStatesRep(failed, machine.getInitialState())).setRepairInterval(2);
		stateCalculation calc = calculation(machine, 1, 4);
		calc.showCalculate();
		// F(1) = 1 - exp(-0.1) per step; the check after every second step repairs
		assertArrayEquals(new String[] { "9.51626E-2", "1.81269E-1", "9.51626E-2", "1.81269E-1" }, failRow(calc));
	}

	@Test
	public void twoRepairsOutOfOneStateAreRefused() {
		StateMachineDisc machine = new StateMachineDisc(5);
		machine.initialize();
		StateNode failed = machine.addNode(new Point(600, 200));
		StateNode other = machine.addNode(new Point(600, 400));
		machine.connectStatesRep(failed, machine.getInitialState());
		machine.connectStatesRep(failed, other);
		try {
			calculation(machine, 1, 4).showCalculate();
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().startsWith("Repair matrix is ambigously"));
		}
	}

	@Test
	public void childDiagramBlocksAreStatesThatNeverFail() {
		StateMachineCont machine = new StateMachineCont(5);
		machine.initialize();
		machine.addBlock(new Point(100, 400));
		StateNode failed = machine.addNode(new Point(600, 200));
		failed.setFailed(true);
		machine.connectStates(machine.getInitialState(), failed, 1, 0.01);
		machine.connectStates(failed, machine.getInitialState(), -1, 0.1);
		stateCalculation calc = calculation(machine, 100, 100);
		calc.showCalculate();
		// lambda = 0.1 * 0.01, mu = 0.1: the same machine as in the check
		assertArrayEquals(new String[] { "9.90058E-3" }, failRow(calc));
	}

	@Test
	public void removedStateTakesItsTransitionsAlong() {
		StateMachineCont machine = new StateMachineCont(5);
		machine.initialize();
		StateNode failed = machine.addNode(new Point(600, 200));
		machine.connectStates(machine.getInitialState(), failed, 1, 0.01);
		machine.remove(failed);
		assertEquals(0, machine.getConnections().size());
	}

	@Test
	public void discreteTransitionEqualsItsCopyReadFromXml() throws Exception {
		StateMachineDisc machine = new StateMachineDisc(5);
		machine.initialize();
		StateTransitionDisc t = machine.connectStates(machine.getInitialState(), machine.addNode(new Point(600, 200)),
				new IntList("1", ","), new IntList("2", ","));
		Element xml = t.getXML(DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument());
		assertEquals(t, StateTransitionDisc.fromXML(xml, t.getOut(), t.getIn()));
	}

	@Test
	public void orderOfFailuresGivesOneStatePerSequenceUntilCollected() {
		events.put(new raEvent(1));
		events.put(new raEvent(2));
		IntListList paths = new IntListList();
		paths.add(new IntList("1", ","));
		paths.add(new IntList("2", ","));
		StateMachineCont machine = new StateMachineCont(5);
		machine.initialize();
		machine.createFromMinPath(paths, events, 2, true);
		assertEquals(5, machine.getStates().size());
		StateNode oneTwo = (StateNode) machine.getStates().get(2);
		assertEquals("1,2", oneTwo.getName());
		assertTrue(oneTwo.isFailed());

		machine.collectStates();
		assertEquals(4, machine.getStates().size());
		assertEquals("1,2v2,1", oneTwo.getName());
		assertEquals(4, machine.getConnections().size());
		for (raConnection c : machine.getConnectionsIn(oneTwo))
			assertEquals(machine.getStates().indexOf(c.getOut()) == 1 ? 2 : 1, ((StateTransitionCont) c).getBaseEventID());
	}
}
