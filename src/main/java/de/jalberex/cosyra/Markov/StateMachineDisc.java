/*
 * Builds discrete-time Markov state machines in which one step may fail several components at
 * once. createFromMinPath adds a truncation node and fills permutHash with index subsets, then
 * stepDown creates a state for each subset of the currently failable components. Each step is
 * recorded as a StateTransitionDisc carrying intact and failed event lists. Two methods turn
 * probability transitions and repair transitions into matrices, and collectStates merges states
 * with equal outgoing connections. permutHash is filled only inside createFromMinPath and cleared
 * afterwards, so stepDown depends on being reached through that call.
 */
package de.jalberex.cosyra.Markov;

import de.jalberex.cosyra.Event.raEventBase;
import de.jalberex.cosyra.model.diagram.DiagramNode;
import de.jalberex.cosyra.model.diagram.raConnection;
import de.jalberex.cosyra.model.diagram.raNode;
import de.jalberex.util.IntList;
import de.jalberex.util.IntListList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StateMachineDisc extends StateMachine {

  public StateMachineDisc( int id ) {
    super( id );
  }

  /**
   * Repair transitions carry no event data; their matrix value comes from getRepairInterval.
   */
  public StateTransition connectStatesRep( DiagramNode from, DiagramNode to ) {
    StateTransitionRep retVal = new StateTransitionRep( from, to );
    connections.add( retVal );
    return retVal;
  }

  /**
   * Entry [to][from] sums getRepairInterval of every StateTransitionRep leaving state from; all
   * other transition types are skipped.
   */
  public double[][] getRepInTransitionMatrix() {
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
        if ( con instanceof StateTransitionRep ) {
          StateTransitionRep trans = (StateTransitionRep) con;
          matrix[states.indexOf( con.getIn() )][i] += trans.getRepairInterval();
        }
      }
    }
    return matrix;
  }

  /**
   * Entry [to][from] sums getTransitionProb(events) of every StateTransitionDisc leaving state
   * from. The cast requires every state to be a StateNode.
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
      ArrayList connections = getTransitionsOut( (StateNode) states.get( i ) );
      for ( int k = 0; k < connections.size(); k++ ) {
        StateTransition con = (StateTransition) connections.get( k );
        if ( con instanceof StateTransitionDisc ) {
          StateTransitionDisc trans = (StateTransitionDisc) con;
          matrix[states.indexOf( con.getIn() )][i] += trans.getTransitionProb( events );
        }
      }
    }
    return matrix;
  }

  /**
   * inter lists the components still failable after the step, and fail lists those that fail in
   * it.
   */
  public StateTransitionDisc connectStates( DiagramNode from, DiagramNode to, IntList inter, IntList fail ) {
    StateTransitionDisc retVal = new StateTransitionDisc( from, to );
    retVal.setIntactEvents( inter );
    retVal.setFailedEvents( fail );
    connections.add( retVal );
    return retVal;
  }

  /**
   * Maps a set size n to every nonempty subset of the indices 0..n-1 that has at most maxCount
   * members. It is transient, so it is skipped by Java serialization.
   */
  private transient Map<Integer, IntListList> permutHash;

  /**
   * Each m from 1 to 2^i - 1 is read as a bit mask: repeated halving tests the bits from lowest to
   * highest, and each set bit adds index k, starting at i-1 and counting down. Example: i = 3, m =
   * 5 (binary 101) yields {2, 0}. Subsets with more than maxCount members are dropped, and the
   * break stops a mask early once it exceeds that. The table grows as 2^i per size.
   */
  private Map<Integer, IntListList> createPermutHash( int maxCount, int maxSize ) {
    Map<Integer, IntListList> ret = new HashMap<Integer, IntListList>();
    for ( int i = 1; i <= maxSize; i++ ) {
      IntListList curList = new IntListList();
      int maxNumber = (int) Math.pow( 2, i );
      for ( int m = 1; m < maxNumber; m++ ) {
        IntList curPermut = new IntList();
        double curNumber = m;
        for ( int k = i - 1; k >= 0 && curNumber > 0; k-- ) {
          double temp = curNumber / 2;
          int iTemp = (int) temp;
          if ( ( temp - iTemp ) > 0 ) {
            curPermut.add( k );
          }
          curNumber = iTemp;
          if ( curPermut.size() > maxCount ) {
            break;
          }
        }
        if ( curPermut.size() <= maxCount ) {
          curList.add( curPermut );
        }
      }
      ret.put( i, curList );
    }
    return ret;
  }

  /**
   * getFailables filters all event IDs against markerList to get the starting failable list. With
   * noMap true, no stateMap exists, so equal failure sets on different paths get separate nodes.
   * trunc is added up front and removed again when no transition enters it.
   */
  public void createFromMinPath( IntListList markerList, raEventBase events, int maxCount, boolean noMap ) {
    IntList failableComp = getFailables( events.getIdList(), markerList );
    IntList currentComp = new IntList();
    Map<String, StateNode> stateMap = null;
    if ( !noMap ) {
      stateMap = new HashMap<String, StateNode>();
    }
    IntList nodeIndices = new IntList();
    StateNode trunc = new StateNode();
    trunc.setFailed( true );
    trunc.setPosition( 2 * 250, 100 );
    trunc.setName( "Trunc. States" );
    elements.add( trunc );
    // The table holds sizes 1 up to the initial failable count. stepDown looks up
    // failableComp.size() at every depth, so that size must be one of those keys.
    permutHash = createPermutHash( maxCount, failableComp.size() );
    stepDown( getTop(), markerList, failableComp, currentComp, stateMap, nodeIndices, maxCount, trunc );
    permutHash.clear();
    if ( getConnectedIn( trunc ).size() == 0 ) {
      remove( trunc );
    }
  }

  /**
   * At the root, where currentComp is empty, the initial state is renamed to R(...) with the
   * failable IDs. Each subset from permutHash is mapped from indices to component IDs, and every
   * min path containing any of them is dropped. The remaining failables exclude the failed IDs,
   * and the child is named by the combined list. Example: failableComp [4,7] gives subsets {1},
   * {0} and {1,0}, so the children are [7], [4] and [7,4], which sorts to "4,7" when a map is
   * used.
   */
  protected void stepDown( raNode parentNode, IntListList markerList, IntList failableComp, IntList currentComp, Map<String, StateNode> stateMap, IntList nodeIndices, int maxCount, StateNode trunc ) {
    if ( currentComp.size() == 0 ) {
      StateNode init = getInitialState();
      init.setName( "R(" + failableComp.toString( "," ) + ")" );
    }
    int actStart = 0;
    if ( nodeIndices.size() > currentComp.size() ) {
      actStart = nodeIndices.get( currentComp.size() );
    }
    else {
      nodeIndices.add( actStart );
    }
    if ( failableComp.size() == 0 ) {
      parentNode.setFailed( true );
      // An empty failable list would find no key in permutHash, so the recursion ends here with
      // the parent marked failed.
      return;
    }
    IntListList sortedList = new IntListList();
    IntListList permutList = permutHash.get( failableComp.size() );
    for ( int c = 0; c < permutList.size(); c++ ) {
      StateNode actualNode = null;
      IntList curPermut = permutList.get( c );
      IntList curIDPermut = new IntList();
      for ( int k = 0; k < curPermut.size(); k++ ) {
        curIDPermut.add( failableComp.get( curPermut.get( k ) ) );
      }
      IntList nextList = new IntList();
      // New failures come first, then the earlier ones. The list is sorted only when a map is
      // used, to make the key independent of order.
      nextList.addAll( curIDPermut );
      nextList.addAll( currentComp );
      sortedList.clear();
      sortedList.addAll( markerList );
      // drop component sets that contain a member of the permutation set
      for ( int cur : curIDPermut ) {
        for ( int j = 0; j < sortedList.size(); j++ ) {
          IntList componentList = sortedList.get( j );
          if ( componentList.containsValue( cur ) ) {
            sortedList.remove( j );
            j--;
          }
        }
      }
      IntList nextFailable = getFailables( failableComp, sortedList );
      for ( int cur : curIDPermut ) {
        nextFailable.removeByValue( cur );
      }
      if ( stateMap != null ) {
        nextList.sort();
      }
      String listString = nextList.toString( "," );
      if ( stateMap != null ) {
        actualNode = stateMap.get( listString );
      }
      if ( actualNode == null ) {
        int xPos = 2 + currentComp.size();
        actStart++;
        actualNode = new StateNode();
        actualNode.setName( listString );
        actualNode.setPosition( xPos * 300, actStart * 200 );
        elements.add( actualNode );
        if ( stateMap != null ) {
          stateMap.put( listString, actualNode );
        }
        // Stores the advanced row for this depth so sibling branches are laid out below it.
        nodeIndices.set( currentComp.size(), actStart );
        stepDown( actualNode, sortedList, nextFailable, nextList, stateMap, nodeIndices, maxCount, trunc );
      }
      // The transition records the child's failable list as intact events and this step's subset
      // as failed events.
      connectStates( parentNode, actualNode, nextFailable, curIDPermut );
    }
  }

  /**
   * Works like the continuous merge but keeps each incoming transition's kind: repair transitions
   * are recreated as repair, and all others must be StateTransitionDisc or the cast throws.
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
            if ( con instanceof StateTransitionRep ) {
              connectStatesRep( con.getOut(), source );
            }
            else {
              StateTransitionDisc comp = (StateTransitionDisc) con;
              connectStates( con.getOut(), source, comp.getIntactEvents(), comp.getFailedEvents() );
            }
            connections.remove( con );
          }
          if ( source instanceof raNode && dest instanceof raNode ) {
            raNode startNode = (raNode) source;
            raNode endNode = (raNode) dest;
            startNode.setName( startNode.getName() + "v" + endNode.getName() );
          }
          unconnect( dest, IN_OUT );
          remove( dest );
          j--;
        }
      }
    }
  }
}
