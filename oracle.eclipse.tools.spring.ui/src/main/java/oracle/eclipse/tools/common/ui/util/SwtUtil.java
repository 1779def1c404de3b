package oracle.eclipse.tools.common.ui.util;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;

/**
 * SWT layout shorthands.
 */
public final class SwtUtil {

	private SwtUtil() {
	}

	/**
	 * A grid layout of columns columns of unequal width.
	 */
	public static GridLayout glayout(int columns) {
		return new GridLayout(columns, false);
	}

	public static GridLayout glayout(int columns, int marginWidth, int marginHeight) {
		GridLayout layout = glayout(columns);
		layout.marginWidth = marginWidth;
		layout.marginHeight = marginHeight;
		return layout;
	}

	/**
	 * Grid data that fills and grabs the horizontal space.
	 */
	public static GridData gdhfill() {
		return new GridData(GridData.FILL_HORIZONTAL);
	}
}
