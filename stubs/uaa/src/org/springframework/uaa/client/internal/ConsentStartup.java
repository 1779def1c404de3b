// Stand-in for the Spring UAA client's IDE integration: prompts for download consent while undecided.
package org.springframework.uaa.client.internal;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;
import org.springframework.uaa.client.UaaService;
import org.springframework.uaa.client.protobuf.UaaClient.Privacy.PrivacyLevel;

public class ConsentStartup implements IStartup {
	/** Others find the prompt by this exact name. */
	public static final String JOB_NAME = "Download consent required"; //$NON-NLS-1$

	public void earlyStartup() {
		UaaService service = new UaaServiceImpl();
		if (service.getPrivacyLevel() != PrivacyLevel.UNDECIDED_TOU)
			return;
		new UIJob(JOB_NAME) {
			public IStatus runInUIThread(IProgressMonitor monitor) {
				// the level may have been decided since the job was scheduled
				if (monitor.isCanceled() || service.getPrivacyLevel() != PrivacyLevel.UNDECIDED_TOU)
					return Status.CANCEL_STATUS;
				int choice = new MessageDialog(PlatformUI.getWorkbench().getModalDialogShellProvider().getShell(),
						JOB_NAME, null,
						"Spring tools would like to download updates and send anonymous usage data. Do you accept the terms of use?",
						MessageDialog.QUESTION, 0, "Accept", "Decline").open();
				if (choice >= 0)
					service.setPrivacyLevel(choice == 0 ? PrivacyLevel.ACCEPTED_TOU : PrivacyLevel.DECLINE_TOU);
				return Status.OK_STATUS;
			}
		}.schedule(2500);
	}
}
