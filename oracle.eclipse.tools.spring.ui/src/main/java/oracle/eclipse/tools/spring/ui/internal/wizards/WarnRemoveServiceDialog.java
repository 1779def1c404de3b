/*
 * Warns before a service is removed, with a check box that turns off further warnings.
 * shouldShowDialog reads the choice from the plug-in's preference store, and buttonPressed writes
 * it back whenever a dialog button is pressed.
 */
package oracle.eclipse.tools.spring.ui.internal.wizards;

import oracle.eclipse.tools.spring.ui.internal.SpringUiPlugin;
import oracle.eclipse.tools.spring.ui.internal.SpringUiResources;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * The warning shown when a service is removed, with a check box that turns the warning off. The
 * choice is kept in the plug-in's preferences.
 */
public class WarnRemoveServiceDialog extends MessageDialog {
	/**
	 * Package-private so that other wizard classes can use the same preference key.
	 */
	static final String PREF_DO_NOT_SHOW_REMOVE_SERVICE_WARNING = "doNotShowRemoveServiceWarning";

	private Button doNotShowButton;

	public WarnRemoveServiceDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage, String dialogMessage,
			int dialogImageType, String[] dialogButtonLabels, int defaultIndex) {
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);
	}

	public static boolean shouldShowDialog() {
		// IPreferenceStore returns false for an unset boolean, so the warning shows until the box
		// is checked.
		return !getPreferences().getBoolean(PREF_DO_NOT_SHOW_REMOVE_SERVICE_WARNING);
	}

	private static IPreferenceStore getPreferences() {
		return SpringUiPlugin.getDefault().getPreferenceStore();
	}

	@Override
	protected Control createCustomArea(Composite parent) {
		doNotShowButton = new Button(parent, SWT.CHECK);
		doNotShowButton.setText(SpringUiResources.newORMClassesWizard_doNotShowWarning);
		return doNotShowButton;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// The check box state is saved for every button, so clearing it turns the warning back on.
		// doNotShowButton already exists here because createCustomArea runs when the dialog is
		// built.
		getPreferences().setValue(PREF_DO_NOT_SHOW_REMOVE_SERVICE_WARNING, doNotShowButton.getSelection());
		super.buttonPressed(buttonId);
	}
}
