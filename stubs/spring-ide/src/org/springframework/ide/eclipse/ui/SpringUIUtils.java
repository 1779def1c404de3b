// Stand-in for Spring IDE's UI utilities.
package org.springframework.ide.eclipse.ui;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.dialogs.PreferencesUtil;

public final class SpringUIUtils {

	private SpringUIUtils() {
	}

	/** Opens the project's properties on the given page; true when the user pressed OK. */
	public static boolean showPreferenceDialog(String propertyPageId, IProject project, Map<?, ?> data) {
		return PreferencesUtil.createPropertyDialogOn(Display.getCurrent().getActiveShell(), project, propertyPageId,
				new String[] { propertyPageId }, data).open() == Window.OK;
	}
}
