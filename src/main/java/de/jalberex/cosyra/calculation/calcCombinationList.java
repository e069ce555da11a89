/*
 * Holds an ordered list of calcCombination terms that share one int-block count, and runs set
 * algorithms over it. The constructor from IntListList builds one combination per path, then sorts
 * the terms by Ones() and absorbs them. expandedPaths and conjunct build new term lists, and
 * getMinimalCuts derives a cut list from the path list. The two Heidtmann methods split the terms
 * into calcPath entries of a calcPathList through the recursive HeidtmannIterRec. The
 * CommandControl argument is polled for interruption and receives progress and status.
 */
package de.jalberex.cosyra.calculation;

import de.jalberex.AppFramework.CommandInterruptedException;
import de.jalberex.AppFramework.commands.CommandControl;
import de.jalberex.util.IntList;
import de.jalberex.util.IntListList;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class calcCombinationList implements Externalizable {
    static final long serialVersionUID = 1L;
    /**
     * Backing list. It stays null after the no-argument constructor until readExternal fills it.
     */
    protected List<calcCombination> list;
    /**
     * Int-block count passed to the combinations and lists this class creates by size. It is -1
     * for an instance not yet read, and the List-wrapping constructor leaves it at 0.
     */
    int monomialsize = 0;
    /**
     * Bits per int block, used to turn an event count into a block count.
     */
    private final static int IntBits = 32; // 8*(bytes per int)

    /**
     * Leaves the list null so readExternal can fill it, so any other call before that fails on the
     * null list.
     */
    public calcCombinationList() {
        monomialsize = -1;
        list = null;
    }

    /**
     * Writes the block count, then the element count, then each combination in list order.
     * readExternal expects exactly this layout.
     */
    public void writeExternal(ObjectOutput out)
            throws IOException {
        out.writeInt(monomialsize);
        out.writeInt(list.size());
        for (Iterator iter = list.iterator(); iter.hasNext(); ) {
            calcCombination combi = (calcCombination) iter.next();
            combi.writeExternal(out);
        }
    }

    /**
     * Reads the layout written by writeExternal into a fresh ArrayList, so any earlier contents
     * are discarded.
     */
    public void readExternal(ObjectInput in)
            throws IOException {
        monomialsize = in.readInt();
        int size = in.readInt();
        list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            calcCombination combi = new calcCombination();
            combi.readExternal(in);
            list.add(combi);
        }
    }

    /**
     * Overloads rather than overrides Object.equals, so calls typed as Object and hash-based
     * collections do not reach it. Lists match only with the same block count, the same length and
     * pairwise equal combinations in the same order.
     */
    public boolean equals(calcCombinationList c2) {
        if (monomialsize != c2.monomialsize) {
            return false;
        }
        if (list.size() != c2.list.size()) {
            return false;
        }
        Iterator iter1 = list.iterator();
        Iterator iter2 = c2.list.iterator();

        while (iter1.hasNext()) {
            calcCombination combi1 = (calcCombination) iter1.next();
            calcCombination combi2 = (calcCombination) iter2.next();
            if (!combi1.equals(combi2)) {
                return false;
            }
        }
        return true;
    }

    public calcCombinationList(int monomsize) {
        monomialsize = monomsize;
        list = new ArrayList<>();
    }

    /**
     * Wraps the given list itself, not a copy, so changes through either are seen by both. The
     * block count keeps its initializer value 0.
     */
    public calcCombinationList(List<calcCombination> li) {
        list = li;
    }

    public void add(calcCombination combi) {
        list.add(combi);
    }

    public void add(int index, calcCombination combi) {
        list.add(index, combi);
    }

    public void remove(int index) {
        list.remove(index);
    }

    public calcCombination set(int index, calcCombination combi) {
        return list.set(index, combi);
    }

    public calcCombination get(int index) {
        return list.get(index);
    }

    public int size() {
        return list.size();
    }

    /**
     * Appends a new calcCombination built from each element of c2, not the element itself, and
     * always returns true.
     */
    public boolean addAll(calcCombinationList c2) {
        for (int i = 0; i < c2.size(); i++) {
            list.add(new calcCombination(c2.get(i)));
        }
        return true;
    }

    public void clear() {
        list.clear();
    }

    /**
     * Orders the terms by Ones() ascending. Collections.sort is stable, so terms with equal counts
     * keep their relative order. Both list-building paths here run Absorb right after this.
     */
    public void sort() {
        Collections.sort(list, new Comparator() {
            public int compare(Object o1, Object o2) {
                return ((calcCombination) o1).Ones() - ((calcCombination) o2).Ones();
            }
        });
    }

    /**
     * Removes terms that another term IsPartOf, keeping the term that IsPartOf the other. For each
     * i, later terms k are scanned. If i IsPartOf k, k is removed and the same index is checked
     * again. If k IsPartOf i, i is removed and stepped back, and the break restarts the scan for
     * the term that moved into slot i. For example, in [A, B, C] where A IsPartOf C, C is removed.
     */
    public void Absorb() {
        for (int i = 0; i < size(); i++) {
            int k = i + 1;

            while ((k < size()) && (i < size())) {
                if (get(i).IsPartOf(get(k))) {
                    remove(k);
                } else {
                    if (get(k).IsPartOf(get(i))) {
                        remove(i);
                        i--;
                        break;
                    }
                    k = k + 1;
                }
            }
        }
    }

    /**
     * getMinCutProb bestimmt die Wkt, dass die Komponenten aus den Cuts
     * defekt sind (Summe ueber alle Cuts).
     */
    public double getMinCutProb(double[] probs) {
        // Adds getFailProb of each cut with no correction for overlap. Cuts with 0.2 and 0.3 give
        // 0.5, while 0.7 and 0.6 sum to 1.3 and throw below.
        double rel = 0;
        for (int i = 0; i < size(); i++) {
            calcCombination combi = list.get(i);
            double comprel = combi.getFailProb(probs);

            // The negated range test also rejects NaN, which fails both comparisons.
            if (!(comprel >= 0.0 && comprel <= 1.0)) {
                throw new ArithmeticException("Illegal path reliabilty: " +
                        Double.toString(comprel) + ".");
            }
            rel = rel + comprel;

        }
        if (!(rel >= 0.0 && rel <= 1.0)) {
            throw new ArithmeticException("Illegal path set reliabilty: " +
                    Double.toString(rel) + ".");
        }
        return rel;
    }

    /**
     * Builds a cut list from the path list. The first path yields one single-index combination per
     * index. Each further path is then merged in by grouping the current cuts and crossing the
     * cuts it does not touch with its unused indices. The list must hold at least one path,
     * because get(0) is read without a check.
     */
    public calcCombinationList getMinimalCuts() {
        calcCombinationList curcuts = new calcCombinationList(monomialsize);

        IntList intList = get(0).getAsList();
        for (int j = 0; j < intList.size(); j++) {
            calcCombination newcombi = new calcCombination(monomialsize);
            newcombi.createFromIndex(intList.get(j));
            curcuts.add(newcombi);
        }

        for (int k = 1; k < size(); k++) {

            calcCombination actpath = get(k);
            IntList actpathlist = actpath.getAsList();

            // i1 becomes the next cut list. i2 takes single-index cuts hit by this path, while i3
            // and i4 take larger cuts whose CAnd with the path has more than one or exactly one
            // set position. The two flag arrays mark cuts and path indices already covered.
            calcCombinationList i1 = new calcCombinationList(monomialsize);
            boolean[] i1del = new boolean[curcuts.size()];
            boolean[] actpathdel = new boolean[actpathlist.size()];
            calcCombinationList i2 = new calcCombinationList(monomialsize);
            calcCombinationList i3 = new calcCombinationList(monomialsize);
            calcCombinationList i4 = new calcCombinationList(monomialsize);
            int m = 0;
            // Only the leading run of cuts with Ones() equal to 1 is handled here. The first cut
            // with another count ends the run, and it and all later cuts go through CAnd in the
            // next loop.
            while (m < curcuts.size() && curcuts.get(m).Ones() == 1) {
                calcCombination combi = curcuts.get(m);
                for (int i = 0; i < actpathlist.size(); i++) {
                    if (combi.includes(actpathlist.get(i))) {
                        i2.add(combi);
                        i1del[m] = true;
                        actpathdel[i] = true;
                        // Setting i past the end stops the search at the first matching index, so
                        // each single cut marks at most one path index.
                        i = actpathlist.size();
                    }
                }
                m = m + 1;

            }
            while (m < curcuts.size()) {
                calcCombination combi = curcuts.get(m);
                calcCombination and = combi.CAnd(actpath);
                // A cut whose CAnd result has no set position stays unmarked and is extended
                // below.
                if (and.Ones() > 0) {
                    i1del[m] = true;
                    if (and.Ones() == 1) {
                        i4.add(combi);
                    } else {
                        i3.add(combi);
                    }
                }
                m = m + 1;
            }

            // The groups are kept in the order i2, i3, i4, so the extended cuts appended next
            // start at index i2.size()+i3.size()+i4.size().
            i1.addAll(i2);
            i1.addAll(i3);
            i1.addAll(i4);


            // For each unmarked cut and each unmarked path index, COr makes a new cut. With 2 such
            // cuts and 3 such indices, 6 cuts are added.
            for (int n = 0; n < i1del.length; n++) {
                if (!i1del[n]) {
                    for (int i = 0; i < actpathdel.length; i++) {
                        if (!actpathdel[i]) {
                            i1.add(curcuts.get(n).COr(actpathlist.get(i)));
                        }
                    }
                }
            }


            // Drops extended cuts that some i4 cut IsPartOf. Only the appended tail is scanned,
            // and j is stepped back after a removal so the shifted element is not skipped.
            for (int i = 0; i < i4.size(); i++) {
                calcCombination i41 = i4.get(i);
                for (int j = i2.size() + i3.size() + i4.size(); j < i1.size(); j++) {
                    if (i41.IsPartOf(i1.get(j))) {
                        i1.remove(j);
                        j--;
                    }
                }
            }

            // The merged list replaces the current cuts before the next path is processed.
            curcuts = i1;
        }

        return curcuts;
    }

    /**
     * Replaces each event of each given path by the terms of this list that include it, then
     * conjoins those term lists. A path of events 1 and 2 thus yields each COr of a term holding 1
     * with a term holding 2. With thereminder set, terms sharing no position with any listed event
     * are carried over unchanged. The result is sorted and absorbed.
     */
    public calcCombinationList expandedPaths(IntListList paths, boolean thereminder) {
        calcCombinationList newPaths = new calcCombinationList(monomialsize);
        Map companents = containingEvent(paths);

        for (int i = 0; i < paths.size(); i++) {
            calcCombinationList com = new calcCombinationList(monomialsize);
            IntList path = paths.get(i);

            // The j == 0 test lets the first step run on the empty start list. After that, an
            // empty partial result ends the loop, which keeps conjunct from treating it as a fresh
            // start and copying the next event's terms.
            for (int j = 0; j < path.size() && (j == 0 || com.size() > 0); j++) {
                // The map has an entry for each event of each path, because containingEvent built
                // it from the same paths.
                com = com.conjunct((calcCombinationList) companents.get(new Integer(path.get(j))));
            }

            newPaths.addAll(com);
        }

        if (thereminder) {
            IntList allowedIds = new IntList();
            Iterator iter = companents.keySet().iterator();
            while (iter.hasNext()) {
                allowedIds.add(((Integer) iter.next()).intValue());
            }

            // One combination with a position set for each event named in the given paths.
            calcCombination allowed = new calcCombination(monomialsize);
            allowed.CreateFromPath(allowedIds);

            for (int i = 0; i < size(); i++) {
                calcCombination p = get(i);
                if (!p.hasOneOf(allowed)) {
                    newPaths.add(p);
                }
            }
        }

        // Sorting first puts terms with fewer Ones() ahead before Absorb compares them.
        newPaths.sort();
        newPaths.Absorb();
        return newPaths;
    }

    //und-Verknuepfung
    public calcCombinationList conjunct(calcCombinationList list) {
        calcCombinationList conj = new calcCombinationList(monomialsize);

        if (this.size() == 0) {
            conj.addAll(list);
        }

        for (int i = 0; i < this.size(); i++) {
            for (int j = 0; j < list.size(); j++) {
                conj.add(this.get(i).COr(list.get(j)));
            }
        }

        return conj;
    }

    /**
     * Maps each distinct event number in the paths to the terms of this list that include it. Each
     * event is looked up once, and the boxed Integer keys compare by value.
     */
    public Map containingEvent(IntListList paths) {
        Map table = new HashMap();

        for (int i = 0; i < paths.size(); i++) {
            IntList ls = paths.get(i);
            for (int j = 0; j < ls.size(); j++) {
                int k = ls.get(j);
                if (table.get(new Integer(k)) == null) {
                    table.put(new Integer(k), containingEvent(k));
                }
            }
        }

        return table;
    }

    /**
     * Returns the terms that include the event. They are the same objects held in this list, so
     * changes through the result reach this list.
     */
    public calcCombinationList containingEvent(int event) {
        calcCombinationList subirs = new calcCombinationList(monomialsize);

        for (int i = 0; i < size(); i++) {
            calcCombination comb = get(i);
            if (comb.includes(event)) {
                subirs.add(comb);
            }
        }

        return subirs;
    }

    /**
     * Recursive step that splits terms into disjoint parts. In BDDterms, slot 0 accumulates the
     * positive term and slots 1 to CombiCount-1 hold negative terms. Each round takes term
     * CombiStart-1 of this list as workTerm. For each earlier slot whose CAnd with workTerm is
     * non-empty, a branch recurses on a copy, and the slot is then reduced with CMinus. If the
     * loop reaches CombiCount, slot 0 with the non-empty later slots as negative terms is appended
     * to paths.
     */
    public void HeidtmannIterRec(CommandControl cc, calcCombinationList BDDterms,
                                 int CombiStart, final int CombiCount, calcPathList paths, boolean handleCtrlC)
            throws CommandInterruptedException {
        boolean active;
        int j;
        calcCombination workTerm = null;
        calcCombinationList Loops;
        int i = CombiStart;


        if (cc.isInterrupted()) {
            throw new CommandInterruptedException();
        }
        // Integer percentage of the start position, so start 1 of 3 gives 33.
        cc.setProgress(CombiStart * 100 / CombiCount);

        while (i < CombiCount) {
            workTerm = new calcCombination(get(CombiStart - 1));
            // Teste ob workTerm redundant ist
            active = false;
            // workTerm is redundant when a non-empty slot before i IsPartOf it. In that case it is
            // skipped and BDDterms is left unchanged.
            for (j = 1; j < i; j++) {
                if ((BDDterms.get(j).IsPartOf(workTerm)) &&
                        !(BDDterms.get(j).IsAllFalse())) {
                    active = true;
                    break;
                }
            }

            if (!active) {
                // Loops holds new combinations built from BDDterms, so the edits below do not
                // disturb the BDDterms values read in this loop until SetEqual.
                Loops = new calcCombinationList(BDDterms);
                for (j = 1; j <= (i - 1); j++) {
                    calcCombination tmp = BDDterms.get(j).CAnd(workTerm);
                    Loops.set(j, tmp);
                    // The recursive call gets its own copy of Loops, starting at i + 1 with slot j
                    // set to the CAnd result. Later changes to slot j here therefore do not reach
                    // it.
                    if (!(Loops.get(j).IsAllFalse())) {
                        // Weiteres Zerlegen der bereinigten Pfade
                        HeidtmannIterRec(cc, new calcCombinationList(Loops),
                                i + 1, CombiCount, paths, handleCtrlC);
                    }
                    // After the branch, slot j keeps only what CMinus leaves of it, and Or_1And2
                    // folds the shared part into slot 0.
                    tmp = BDDterms.get(j).CMinus(workTerm);
                    Loops.set(j, tmp);
                    Loops.get(0).Or_1And2(BDDterms.get(j), workTerm);
                }
                // Slot i gets workTerm reduced by Minus against slot 0 and each earlier slot of
                // BDDterms.
                Loops.set(i, new calcCombination(workTerm));
                for (j = 0; j <= (i - 1); j++) {
                    Loops.get(i).Minus(BDDterms.get(j));
                }
                // If nothing of workTerm remains, the loop ends with i below CombiCount and no
                // path is added for this branch.
                if (Loops.get(i).IsAllFalse()) {
                    break;
                }

                // Earlier negative slots are reduced by the new slot i before the state is written
                // back.
                for (j = 1; j <= (i - 1); j++) {
                    Loops.get(j).Minus(Loops.get(i));
                }

                i = i + 1;

                // Writes Loops back into BDDterms, which the next round and the final path read.
                BDDterms.SetEqual(Loops);
            } else {
                // redundanter Term wird uebersprungen
                i = i + 1;
            }
            // Moves the next workTerm lookup, get(CombiStart - 1), to the new position.
            CombiStart = i;
        } // while (i<CombiCount)

        // True unless the loop ended through the break.
        if (i == CombiCount) {
            // TrairisList AddTerm erzeugen
            calcPath TrairisTerm = new calcPath(new calcCombination(BDDterms.get(0)));
            // Fuege die Negativterme hinzu
            if (CombiCount > 1) {
                for (j = 1; j <= (CombiCount - 1); j++) {
                    if (!BDDterms.get(j).IsAllFalse()) {
                        TrairisTerm.addNegTerm(new calcCombination(BDDterms.get(j)));
                    }
                }
            }

            // Verknuepfe BDDterm mit bisher bekannten Ergebnistermen
            paths.add(TrairisTerm);
        }
    }


    /**
     * Replaces the contents with new combinations built from the source terms and takes over its
     * block count.
     */
    public void SetEqual(calcCombinationList source) {
        clear();
        addAll(source);
        monomialsize = source.monomialsize;
    }


    /**
     * The terms are wrapped in new calcCombination objects through addAll rather than shared.
     */
    public calcCombinationList(calcCombinationList orig) {
        list = new ArrayList<>();
        clear();
        addAll(orig);
        monomialsize = orig.monomialsize;
    }

    /**
     * One line per term, each ending in a newline, with the names array passed to the term's
     * ToString.
     */
    public String ToString(String[] names) {
        StringBuffer sb = new StringBuffer();

        for (int k = 0; k < size(); k++) {
            calcCombination combi = get(k);
            sb.append(combi.ToString(names) + "\n");
        }

        return sb.toString();
    }

    /**
     * An empty list gives an empty string.
     */
    public String ToBinaryString() {
        String out = new String();
        for (int i = 0; i < size(); i++) {
            calcCombination combi = get(i);
            out += combi.ToBinaryString() + "\n";
        }
        return out;
    }

    /**
     * Builds one combination per event path, then sorts and absorbs them. Status reads Initialize
     * while building and Ready at the end.
     */
    public calcCombinationList(IntListList paths, int maxEvents, CommandControl cc) {
        // monomialsize in Intbloecke eintragen
        monomialsize = (int) Math.ceil((double) maxEvents / IntBits);
        list = new ArrayList<>();
        // Fortschrittsbalken Initialisieren
        cc.setProgress(0);
        cc.setStatus("Initialize");

        for (int i = 0; i < paths.size(); i++) {
            IntList ilpath = paths.get(i);

            calcCombination path = new calcCombination(monomialsize);

            path.CreateFromPath(ilpath);

            add(path);


        }

        sort();
        Absorb();
        cc.setProgress(0);
        cc.setStatus("Ready");
    }

    /**
     * Handles a window of CombiCountPreDefined + 1 terms. The term at that position becomes slot 0
     * of CombiCount + 1 empty slots before HeidtmannIterRec runs. With CombiCountPreDefined 0 and
     * a non-empty list, the first term alone is returned. A count above the list size gives an
     * empty result. handleCtrlC only decides whether progress and status are reset at the end.
     */
    public calcPathList Heidtmann(CommandControl cc, boolean handleCtrlC, int CombiCountPreDefined)
            throws CommandInterruptedException {

        int CombiCount = CombiCountPreDefined + 1;

        // Trairis Liste
        calcPathList paths = new calcPathList(monomialsize);

        //	BDD Liste bzgl. der Sichten
        if (CombiCount == 1 & size() > 0) {
            paths.add(new calcPath(new calcCombination(get(0))));
        } else if (CombiCount <= size()) {

            // Pruefe Abbruch über Esc
            if (cc.isInterrupted()) {
                throw new CommandInterruptedException();
            }

            // BDD-Liste und Hilfszeiger fuer die Sicht erzeugen
            calcCombinationList BDDterms = new calcCombinationList(monomialsize);
            // Allocates CombiCount + 1 empty slots, so each index the recursion writes already
            // exists.
            for (int i = 0; i <= CombiCount; i++) {
                BDDterms.add(new calcCombination(monomialsize));
            }

            // Sicht: Alle moeglichen Kombinationen aus
            // Nicht Redundante Liste und aktueller Sicht
            BDDterms.set(0, new calcCombination(get(CombiCount - 1)));
            HeidtmannIterRec(cc, BDDterms, 1, CombiCount, paths, true);
        }

        if (handleCtrlC) {
            cc.setProgress(0);
            cc.setStatus("Ready");
        }
        return paths;
    }

    public int getMonomialSize() {
        return monomialsize;
    }


    /**
     * Adds the first term as its own path, then runs the recursive step for each prefix length i
     * from 2 to size(), with term i-1 in slot 0. All paths are collected in one list. A non-null
     * debug list switches to DebugHeidtmannIterRec, which also records step codes.
     */
    public calcPathList Heidtmann(CommandControl cc, IntList debug)
            throws CommandInterruptedException {

        // Trairis Liste
        calcPathList paths = new calcPathList(monomialsize);

        if (size() > 0) {
            paths.add(new calcPath(new calcCombination(get(0))));
        }

        for (int i = 2; i <= size(); i++) {
            // Pruefe Abbruch über Esc
            if (cc.isInterrupted()) {
                throw new CommandInterruptedException();
            }

            // BDD-Liste und Hilfszeiger fuer die Sicht erzeugen
            calcCombinationList BDDterms = new calcCombinationList(monomialsize);
            for (int j = 0; j <= i; j++) {
                BDDterms.add(new calcCombination(monomialsize));
            }

            // Sicht: Alle moeglichen Kombinationen aus
            // Nicht Redundante Liste und aktueller Sicht
            BDDterms.set(0, new calcCombination(get(i - 1)));

            // Progress as a share of the term count, so with 4 terms i = 2 gives 50 and i = 4
            // gives 100.
            cc.setProgress((int) ((100d / size()) * i));

            if (debug != null) {
                DebugHeidtmannIterRec(cc, BDDterms, 1, i, paths, true, debug);
            } else {
                HeidtmannIterRec(cc, BDDterms, 1, i, paths, true);
            }
        }

        cc.setProgress(0);
        cc.setStatus("Ready");

        return paths;
    }


    /**
     * Same steps as HeidtmannIterRec, with codes appended to debug: 2 before each recursive
     * branch, 3 after each term merged in, and 1 for each term skipped as redundant. A break
     * records nothing.
     */
    private void DebugHeidtmannIterRec(CommandControl cc, calcCombinationList BDDterms,
                                       int CombiStart, final int CombiCount, calcPathList paths, boolean handleCtrlC,
                                       IntList debug)
            throws CommandInterruptedException {
        boolean active;
        int j;
        calcCombination workTerm = null;
        calcCombinationList Loops;
        int i = CombiStart;

        if (cc.isInterrupted()) {
            throw new CommandInterruptedException();
        }
        cc.setProgress(CombiStart * 100 / CombiCount);

        while (i < CombiCount) {
            workTerm = new calcCombination(get(CombiStart - 1));
            // Teste ob workTerm redundant ist
            active = false;
            for (j = 1; j < i; j++) {
                if ((BDDterms.get(j).IsPartOf(workTerm)) &&
                        !(BDDterms.get(j).IsAllFalse())) {
                    active = true;
                    break;
                }
            }

            if (!active) {
                Loops = new calcCombinationList(BDDterms);
                for (j = 1; j <= (i - 1); j++) {
                    calcCombination tmp = BDDterms.get(j).CAnd(workTerm);
                    Loops.set(j, tmp);
                    if (!(Loops.get(j).IsAllFalse())) {
                        // Weiteres Zerlegen der bereinigten Pfade
                        calcCombinationList next =
                                new calcCombinationList(Loops);
                        // DEBUG
                        debug.add(2);

                        DebugHeidtmannIterRec(cc, next,
                                i + 1, CombiCount, paths, handleCtrlC, debug);
                    }
                    tmp = BDDterms.get(j).CMinus(workTerm);
                    Loops.set(j, tmp);
                    Loops.get(0).Or_1And2(BDDterms.get(j), workTerm);
                }
                Loops.set(i, new calcCombination(workTerm));
                for (j = 0; j <= (i - 1); j++) {
                    Loops.get(i).Minus(BDDterms.get(j));
                }
                if (Loops.get(i).IsAllFalse()) {
                    break;
                }

                for (j = 1; j <= (i - 1); j++) {
                    Loops.get(j).Minus(Loops.get(i));
                }

                i = i + 1;
                BDDterms.SetEqual(Loops);
                // DEBUG
                debug.add(3);
            }
            // DEBUG
            else {
                i = i + 1;
                debug.add(1);
            }

            CombiStart = i;
        } // while (i<CombiCount)

        if (i == CombiCount) {
            // TrairisList AddTerm erzeugen
            calcPath TrairisTerm = new calcPath(new calcCombination(BDDterms.get(0)));
            // Fuege die Negativterme hinzu

            if (CombiCount > 1) {
                for (j = 1; j <= (CombiCount - 1); j++) {
                    if (!BDDterms.get(j).IsAllFalse()) {
                        TrairisTerm.addNegTerm(new calcCombination(BDDterms.get(j)));
                    }
                }
            }

            // Verknuepfe BDDterm mit bisher bekannten Ergebnistermen
            paths.add(TrairisTerm);

        }
    }
}
