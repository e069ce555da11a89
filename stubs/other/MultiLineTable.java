/*
 * Stand-in for the multi-line table of the FMEA views (not served by any
 * registry): a JTable whose rows grow to fit the text of their tallest cell.
 */
package other;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class MultiLineTable extends JTable {

	private static final long serialVersionUID = 1L;

	public MultiLineTable(TableModel model) {
		super(model);
	}

	/** The views call this after they add or remove rows: fit the rows anew. */
	public void addNotify() {
		super.addNotify();
		setRowHeight(getRowHeight());
	}

	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		Component c = super.prepareRenderer(renderer, row, column);
		int height = c.getPreferredSize().height;
		if (height > getRowHeight(row)) {
			setRowHeight(row, height);
		}
		return c;
	}
}
