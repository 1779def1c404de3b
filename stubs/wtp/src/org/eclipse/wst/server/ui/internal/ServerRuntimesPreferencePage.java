// Stand-in for WTP's server runtime preferences: one text area with a line "name=runtimeTypeId" for each runtime.
package org.eclipse.wst.server.ui.internal;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.wst.server.core.ServerCore;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Edits runtimes as plain text lines saved to instance preferences on OK, unlike WTP's page, which
 * lists installed runtimes in a table with Add, Edit and Remove buttons.
 */
public class ServerRuntimesPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
	private Text text;

	public void init(IWorkbench workbench) {
		setDescription("One server runtime a line, as name=runtimeTypeId. "
				+ "A project's target runtime is chosen on its Project Facets property page.");
	}

	@Override
	protected Control createContents(Composite parent) {
		text = new Text(parent, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.heightHint = 150;
		text.setLayoutData(data);
		text.setText(node().get(ServerCore.RUNTIMES, ""));
		return text;
	}

	@Override
	protected void performDefaults() {
		text.setText("");
		super.performDefaults();
	}

	@Override
	public boolean performOk() {
		IEclipsePreferences node = node();
		node.put(ServerCore.RUNTIMES, text.getText());
		try {
			node.flush();
			return true;
		} catch (BackingStoreException e) {
			setErrorMessage(e.getMessage());
			return false;
		}
	}

	private static IEclipsePreferences node() {
		return InstanceScope.INSTANCE.getNode(ServerCore.PREFERENCES);
	}
}
