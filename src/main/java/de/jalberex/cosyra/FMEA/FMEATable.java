/*
 * Holds an FMEA table's header fields, its blocks of failure modes and its list of end effects.
 * The rows seen by the view are the modes of all blocks laid end to end in block order.
 * getBlockForRow, getModeBlockIndex and getModeSize translate between that flat numbering and the
 * nested lists. Effects are looked up by ID with a linear search, and getCopy makes a deep copy by
 * serializing the whole table.
 */
package de.jalberex.cosyra.FMEA;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.SerializationUtils;

/**
 * Data for an FMEA table
 */

public class FMEATable implements Serializable {

    String systemName = "name";
    int indentureLevel = 1;
    String referenceID = "1-1.1";
    
    /**
     * Block order defines row order; sortBlocks reorders the list using FMEABlock.compare.
     */
    List<FMEABlock> blocks = new ArrayList<FMEABlock>();
    List<FMESEffect> effects = new ArrayList<FMESEffect>();

    public void sortBlocks() {
        Collections.sort(blocks, new Comparator<FMEABlock>() {
    		public int compare(FMEABlock arg0, FMEABlock arg1) {
    			return arg0.compare(arg1);
    		}
    	});
    }
    
	public void sortEffects() {
	    Collections.sort(effects, new Comparator<FMESEffect>() {
			public int compare(FMESEffect arg0, FMESEffect arg1) {
				return arg0.compare(arg1);
			}
		});
	}
	
    public int getEffectsCount() {
        return effects.size();
    }
    
    public FMEABlock getBlock(int i) {
        return blocks.get(i);
    }
    
    /**
     * Returns an array parallel to effIDs, with null at each position whose ID matches no effect.
     */
    public FMESEffect[] getEffects(String[] effIDs) {
        FMESEffect[] eff = new FMESEffect[effIDs.length];
        
        for(int i = 0; i < effIDs.length; i++) {
            eff[i] = getEffect(effIDs[i]);
        }
        return eff;
    }
    
    public FMESEffect getEffect(String effID) {
        for(FMESEffect eff : effects) {
            // Only the searched ID is trimmed, so " E1" matches an effect with ID "E1", but a
            // stored ID with spaces is not matched by the trimmed form.
            if(eff.getID().equals(effID.trim())) {
                return eff;
            }
        }
        return null;
    }
    public FMESEffect getEffect(int i) {
        return effects.get(i);
    }
    
    /**
     * Keeps a running sum of mode counts. Blocks with 2 and 3 modes map rows 0 and 1 to the first
     * block and rows 2 to 4 to the second; row 5 or higher gives null.
     */
    public FMEABlock getBlockForRow(int row) {
        int sum = 0;
        for(FMEABlock block : blocks) {
            sum += block.getModes().size();
            if(sum > row) {
                return block;
            }
        }
        return null;
    }
    
    public FMEABlock getBlockForMode(FMEAMode data) {
        for(FMEABlock block : blocks) {
            if(block.getModes().contains(data)) {
                return block;
            }
        }
        return null;
    }

    public int getBlockSize() {
        return blocks.size();
    }
    
    /**
     * Uses the same running sum as getBlockForRow; for blocks of 2 and 3 modes, row 3 gives 3 - 2
     * = 1, and a row past the end gives -1.
     */
    public int getModeBlockIndex(int row) {
        // get index of mode in its block, sum before
        int sum = 0;
        for(FMEABlock block : blocks) {
            int modeSize = block.getModes().size();
            // row lies within this block
            if(sum + modeSize > row) {
                return row - sum;
            }
            sum += modeSize;
        }
        return -1;
    }
    
    public int getModeSize() {
        // num of leaves
        int sum = 0;
        for(FMEABlock block : blocks) {
            int modeSize = block.getModes().size();           
            sum += modeSize;
        }        
        return sum;
    }
    
    public void deleteBlock(FMEABlock data) {
        blocks.remove(data);
    }

    public void deleteEffect(FMESEffect data) {
        effects.remove(data);
    }
    
    public void deleteMode(FMEAMode data) {
        for(FMEABlock block : blocks) {
            if(block.getModes().contains(data)) {
                block.getModes().remove(data);
                if(block.getModes().size() == 0) {
                    // delete block, no modes left
                    blocks.remove(block);
                }
                // Stops after the first matching block, which also ends the loop before it can
                // continue over a list it has just modified.
                break;
            }
        }
    }
         
    public void addBlock(FMEABlock newBox) {
        blocks.add(newBox);
    }
    
    public void addBlock(int index, FMEABlock newBox) {
        blocks.add(index, newBox);
    }
    
    public void addEndEffect(FMESEffect newEff) {
        effects.add(newEff);
    }
    
    public void addEndEffect(int index, FMESEffect newEff) {
        effects.add(index, newEff);
    }
     
    /**
     * SerializationUtils.clone serializes and then deserializes the table, so every block, mode
     * and effect reachable from it is copied, and each of them must be Serializable.
     */
    public final FMEATable getCopy() {
    	return SerializationUtils.clone(this);
    }

	public int getIndentureLevel() {
		return indentureLevel;
	}
	
	public void setIndentureLevel(int indentureLevel) {
		this.indentureLevel = indentureLevel;
	}
	
	public String getReferenceID() {
		return referenceID;
	}
	
	public void setReferenceID(String referenceID) {
		this.referenceID = referenceID;
	}
	
	public String getSystemName() {
		return systemName;
	}
	
	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}
}
