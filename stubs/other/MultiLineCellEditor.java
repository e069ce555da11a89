/*
 * Stand-in for the multi-line cell editor of the FMEA views (not served by
 * any registry): edits a cell's text over several lines.
 */
package other;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellEditor;

public class MultiLineCellEditor extends AbstractCellEditor implements TableCellEditor {

	private static final long serialVersionUID = 1L;

	private JTextArea textArea = new JTextArea();

	public MultiLineCellEditor() {
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
	}

	public Object getCellEditorValue() {
		return textArea.getText();
	}

	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		textArea.setFont(table.getFont());
		textArea.setText(value == null ? "" : value.toString());
		return new JScrollPane(textArea);
	}
}
