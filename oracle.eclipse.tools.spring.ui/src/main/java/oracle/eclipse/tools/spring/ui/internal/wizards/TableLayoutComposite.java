/*
 * Sizes its first child, which must be a Table, to fill the client area on every resize. Widths
 * come from the ColumnLayoutData added in column order. Pixel columns take their fixed width, and
 * weight columns split what is left in proportion, never below their minimum width.
 */
package oracle.eclipse.tools.spring.ui.internal.wizards;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * A composite holding one table that fills it. On each resize the table's columns get the widths
 * of the column data added in column order: pixel data keeps its width, weight data shares the rest.
 */
public class TableLayoutComposite extends Composite {
	private final List<ColumnLayoutData> columns = new ArrayList<ColumnLayoutData>();

	public TableLayoutComposite(Composite parent, int style) {
		super(parent, style);
		addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				layoutTable();
			}
		});
	}

	public void addColumnData(ColumnLayoutData data) {
		columns.add(data);
	}

	private void layoutTable() {
		// Nothing is laid out until a Table is the first child.
		if (getChildren().length == 0 || !(getChildren()[0] instanceof Table)) {
			return;
		}
		Table table = (Table) getChildren()[0];
		Rectangle area = getClientArea();
		table.setBounds(area);
		// Borders and a visible vertical scroll bar are subtracted so that the columns fit without
		// a horizontal scroll bar.
		int width = area.width - 2 * table.getBorderWidth();
		ScrollBar bar = table.getVerticalBar();
		if (bar != null && bar.isVisible()) {
			width -= bar.getSize().x;
		}
		TableColumn[] tableColumns = table.getColumns();
		// Columns without data, and data without a column, are ignored.
		int count = Math.min(tableColumns.length, columns.size());
		int totalWeight = 0;
		for (int i = 0; i < count; i++) {
			ColumnLayoutData data = columns.get(i);
			if (data instanceof ColumnPixelData) {
				width -= ((ColumnPixelData) data).width;
			} else {
				// Any data that is not pixel data is cast to ColumnWeightData, so other kinds
				// throw.
				totalWeight += ((ColumnWeightData) data).weight;
			}
		}
		for (int i = 0; i < count; i++) {
			ColumnLayoutData data = columns.get(i);
			if (data instanceof ColumnPixelData) {
				tableColumns[i].setWidth(((ColumnPixelData) data).width);
			} else {
				ColumnWeightData weight = (ColumnWeightData) data;
				// With 500 pixels, one 100-pixel column and weights 1 and 3, the 400 left over
				// give 100 and 300. A negative remainder counts as 0.
				int share = totalWeight == 0 ? 0 : Math.max(0, width) * weight.weight / totalWeight;
				tableColumns[i].setWidth(Math.max(share, weight.minimumWidth));
			}
		}
	}
}
