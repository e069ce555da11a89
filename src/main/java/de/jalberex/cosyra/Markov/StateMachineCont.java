/*
 * Builds continuous-time Markov state machines from component sets. stepDown expands states
 * recursively, failing one component per step, and connectStates records each step as a
 * StateTransitionCont tied to an event ID. getInTransitionMatrix turns those transitions into a
 * rate matrix for given event values, and collectStates merges states whose outgoing connections
 * are equal. When stateMap is not null, it is shared across the whole recursion, so an equal
 * failure set always reuses one node.
 */
package de.jalberex.cosyra.Markov;

import de.jalberex.cosyra.model.diagram.DiagramNode;
import de.jalberex.cosyra.model.diagram.raConnection;
import de.jalberex.cosyra.model.diagram.raNode;
import de.jalberex.util.IntList;
import de.jalberex.util.IntListList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StateMachineCont extends StateMachine {

  public StateMachineCont( int id ) {
    super( id );
  }

  /**
   * Entry [to][from] sums the rates of every StateTransitionCont leaving state from, so rows are
   * targets and columns are sources; other transition types are skipped. Example: two transitions
   * from state 0 to state 2 with rates 0.1 and 0.3 give matrix[2][0] = 0.4.
   */
  public double[][] getInTransitionMatrix( Map<Integer, Double> events ) {
    int count = getStateCount();
    double[][] matrix = new double[count][count];
    for ( int i = 0; i < count; i++ ) {
      for ( int k = 0; k < count; k++ ) {
        matrix[i][k] = 0;
      }
    }
    List states = getStates();
    for ( int i = 0; i < states.size(); i++ ) {
      ArrayList connections = getTransitionsOut( (DiagramNode) states.get( i ) );
      for ( int k = 0; k < connections.size(); k++ ) {
        StateTransition con = (StateTransition) connections.get( k );
        if ( con instanceof StateTransitionCont ) {
          StateTransitionCont trans = (StateTransitionCont) con;
          // Column i is the source's position in getStates(). The target must be in the same list,
          // because indexOf would give -1 and the write would throw.
          matrix[states.indexOf( con.getIn() )][i] += trans.getTransitionRate( events );
        }
      }
    }
    return matrix;
  }

  /**
   * Leaves the factor at its default of 1.0, so the rate equals the event's value.
   */
  public StateTransitionCont connectStates( DiagramNode from, DiagramNode to, int event ) {
    StateTransitionCont retVal = new StateTransitionCont( from, to );
    retVal.setBaseEventID( event );
    connections.add( retVal );
    return retVal;
  }

  /**
   * With an explicit factor, the rate is factor times the event's value, e.g. 0.5 and 0.02 give
   * 0.01.
   */
  public StateTransitionCont connectStates( DiagramNode from, DiagramNode to, int event, double factor ) {
    StateTransitionCont retVal = new StateTransitionCont( from, to );
    retVal.setBaseEventID( event );
    retVal.setFactor( factor );
    connections.add( retVal );
    return retVal;
  }

  /**
   * Compares states pairwise. When dest has an outgoing connection list equal to source's, every
   * transition into dest is recreated to enter source with the same event and factor, the names
   * are joined with "v", and dest is detached and removed. The j-- checks the same index again
   * after the removal.
   */
  public void collectStates() {
    List nodes = getStates();
    for ( int i = 0; i < nodes.size(); i++ ) {
      DiagramNode source = (DiagramNode) nodes.get( i );
      for ( int j = i + 1; j < nodes.size(); j++ ) {
        DiagramNode dest = (DiagramNode) nodes.get( j );
        ArrayList alFrom = getConnectionsOut( source );
        ArrayList alTo = getConnectionsOut( dest );
        if ( alFrom.equals( alTo ) ) {
          ArrayList<raConnection> al = getConnectionsIn( dest );
          for ( raConnection con : al ) {
            // Every incoming connection of a merged state must be a StateTransitionCont, or this
            // cast throws ClassCastException.
            StateTransitionCont comp = (StateTransitionCont) con;
            connectStates( con.getOut(), source, comp.getBaseEventID(), comp.getFactor() );
            connections.remove( con );
          }
          if ( source instanceof raNode && dest instanceof raNode ) {
            raNode startNode = (raNode) source;
            raNode endNode = (raNode) dest;
            // Example: merging a state named "2,1" into one named "1" renames the survivor to
            // "1v2,1".
            startNode.setName( startNode.getName() + "v" + endNode.getName() );
          }
          unconnect( dest, IN_OUT );
          remove( dest );
          j--;
        }
      }
    }
  }

  /**
   * For each failable component cur, the child state is currentComp plus cur. Every set in
   * markerList that contains cur is dropped, getFailables over the remaining sets gives the
   * child's failable list, and cur itself is removed from it. Once currentComp holds maxCount
   * entries, the child is trunc and no deeper recursion happens. A parent with nothing left to
   * fail is marked failed.
   */
  protected void stepDown( raNode parentNode, IntListList markerList, IntList failableComp, IntList currentComp, Map<String, StateNode> stateMap, IntList nodeIndices, int maxCount, StateNode trunc ) {
    // nodeIndices[d] holds the last row used at depth d = currentComp.size(), so nodes at the same
    // depth stack downward. The first visit to a depth appends 0, which relies on depth growing by
    // exactly one per call.
    int actStart = 0;
    if ( nodeIndices.size() > currentComp.size() ) {
      actStart = nodeIndices.get( currentComp.size() );
    }
    else {
      nodeIndices.add( actStart );
    }
    if ( failableComp.size() == 0 ) {
      parentNode.setFailed( true );
    }
    IntListList sortedList = new IntListList();
    for ( int i = 0; i < failableComp.size(); i++ ) {
      int cur = failableComp.get( i );
      StateNode actualNode = null;
      if ( currentComp.size() >= maxCount ) {
        actualNode = trunc;
      }
      else {
        IntList nextList = new IntList();
        nextList.addAll( currentComp );
        nextList.add( cur );
        // Sorting happens only when a map is used, so "2,1" and "1,2" become the same key. Without
        // a map, the order of failure is kept and every path gets its own node.
        if ( stateMap != null ) {
          nextList.sort();
        }
        String listString = nextList.toString( "," );
        if ( stateMap != null ) {
          actualNode = stateMap.get( listString );
        }
        if ( actualNode == null ) {
          sortedList.clear();
          sortedList.addAll( markerList );
          for ( int j = 0; j < sortedList.size(); j++ ) {
            IntList componentList = sortedList.get( j );
            if ( componentList.containsValue( cur ) ) {
              // The j-- keeps the next set, which shifts into slot j, from being skipped.
              sortedList.remove( j );
              j--;
            }
          }
          IntList nextFailable = getFailables( failableComp, sortedList );
          nextFailable.removeByValue( cur );
          int xPos = 2 + currentComp.size();
          actStart++;
          actualNode = new StateNode();
          actualNode.setName( listString );
          // Column is (2 + depth) * 300 and row is actStart * 200; e.g. the third new node at
          // depth 1 goes to (900, 600).
          actualNode.setPosition( xPos * 300, actStart * 200 );
          elements.add( actualNode );
          if ( stateMap != null ) {
            stateMap.put( listString, actualNode );
          }
          // Writes the advanced row back so later calls at this depth continue below it.
          nodeIndices.set( currentComp.size(), actStart );
          stepDown( actualNode, sortedList, nextFailable, nextList, stateMap, nodeIndices, maxCount, trunc );
        }
      }
      // Runs after the recursion and also for reused or trunc nodes, so each (parent, cur) pair
      // gets exactly one transition.
      connectStates( parentNode, actualNode, cur );
    }
  }
}
