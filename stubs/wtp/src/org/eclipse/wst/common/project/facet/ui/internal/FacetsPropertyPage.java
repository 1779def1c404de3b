// Stand-in for WTP's "Project Facets" property page: lists the installed facets, names the target
// runtime and opens the facet install wizard.
package org.eclipse.wst.common.project.facet.ui.internal;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.wst.common.project.facet.core.internal.FacetedProject;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;
import org.eclipse.wst.server.core.ServerCore;

public class FacetsPropertyPage extends PropertyPage {
	private static final String NONE = "<none>";
	private FacetedProject project;
	private List facetList;
	private Combo runtimeCombo;

	@Override
	protected Control createContents(Composite parent) {
		noDefaultButton();
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		Label label = new Label(composite, SWT.NONE);
		label.setText("Installed facets:");
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		facetList = new List(composite, SWT.BORDER | SWT.V_SCROLL);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.heightHint = 120;
		facetList.setLayoutData(data);
		Button install = new Button(composite, SWT.PUSH);
		// Only installing is offered here; WTP's page also removes facets and changes their
		// versions.
		install.setText("Install Facet...");
		install.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
		install.addListener(SWT.Selection, e -> installFacet());
		new Label(composite, SWT.NONE).setText("Target runtime:");
		// One primary runtime is picked from the server runtimes' names, whereas WTP's page can
		// target several runtimes.
		runtimeCombo = new Combo(composite, SWT.READ_ONLY);
		runtimeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		refresh();
		return composite;
	}

	private void refresh() {
		try {
			project = FacetedProject.read(Adapters.adapt(getElement(), IProject.class), true);
		} catch (CoreException e) {
			ErrorDialog.openError(getShell(), "Project Facets", null, e.getStatus());
			return;
		}
		facetList.removeAll();
		project.getProjectFacets().forEach(fv -> facetList.add(fv.toString()));
		runtimeCombo.removeAll();
		runtimeCombo.add(NONE);
		for (org.eclipse.wst.server.core.IRuntime r : ServerCore.getRuntimes()) {
			runtimeCombo.add(r.getName());
		}
		IRuntime runtime = project.getPrimaryRuntime();
		if (runtime != null && runtimeCombo.indexOf(runtime.getName()) < 0) {
			runtimeCombo.add(runtime.getName());
		}
		runtimeCombo.select(runtime == null ? 0 : runtimeCombo.indexOf(runtime.getName()));
	}

	private void installFacet() {
		WizardDialog dialog = new WizardDialog(getShell(), new InstallFacetWizard(project)) {
			@Override
			public void updateMessage() {
				super.updateMessage();
				updateButtons(); // a page's error message blocks Finish
			}
		};
		dialog.setPageSize(450, 300);
		dialog.open();
		// The wizard installs at once, whereas WTP's page holds its facet changes until Apply or
		// OK.
		refresh();
	}

	@Override
	public boolean performOk() {
		if (project == null) {
			return true;
		}
		String name = runtimeCombo.getSelectionIndex() <= 0 ? null : runtimeCombo.getText();
		IRuntime current = project.getPrimaryRuntime();
		if (name == null ? current == null : current != null && name.equals(current.getName())) {
			return true;
		}
		try {
			project.setPrimaryRuntime(name, null);
			return true;
		} catch (CoreException e) {
			ErrorDialog.openError(getShell(), "Project Facets", null, e.getStatus());
			return false;
		}
	}
}
