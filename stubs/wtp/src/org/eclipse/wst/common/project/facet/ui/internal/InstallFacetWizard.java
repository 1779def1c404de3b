// Stand-in for WTP's facet install wizard: page 1 picks a facet and version, then the pages registered for
// the facet's install action (extension point org.eclipse.wst.common.project.facet.ui.wizardPages) follow.
package org.eclipse.wst.common.project.facet.ui.internal;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.jst.common.project.facet.core.libprov.LibraryFacetInstallConfig;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.common.project.facet.core.internal.FacetedProject;
import org.eclipse.wst.common.project.facet.core.internal.ProjectFacet;
import org.eclipse.wst.common.project.facet.ui.IFacetWizardPage;

/**
 * One facet is installed per run, whereas WTP's wizard adds and removes several facets at once.
 */
public class InstallFacetWizard extends Wizard {
	private final FacetedProject project;
	private final SelectFacetPage selectPage = new SelectFacetPage();
	private final List<IFacetWizardPage> facetPages = new ArrayList<>();
	private Composite pageContainer;
	private IProjectFacetVersion chosen;
	private Object config;

	public InstallFacetWizard(FacetedProject project) {
		this.project = project;
		setWindowTitle("Install Facet");
		setNeedsProgressMonitor(true);
		setForcePreviousAndNextButtons(true);
	}

	@Override
	public void addPages() {
		addPage(selectPage);
	}

	@Override
	public void createPageControls(Composite pageContainer) {
		this.pageContainer = pageContainer;
		super.createPageControls(pageContainer);
	}

	/** Replaces the facet pages by those for fv, each given the context and a config for fv. */
	private void choose(IProjectFacetVersion fv) throws CoreException {
		facetPages.forEach(IDialogPage::dispose);
		facetPages.clear();
		chosen = fv;
		ProjectFacet facet = (ProjectFacet) fv.getProjectFacet();
		config = facet.createConfig(fv);
		if (config == null) {
			LibraryFacetInstallConfig library = new LibraryFacetInstallConfig();
			library.setProjectFacetVersion(fv);
			config = library;
		}
		String action = facet.installActionId(fv);
		for (IConfigurationElement pages : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("org.eclipse.wst.common.project.facet.ui.wizardPages")) {
			if (!pages.getAttribute("action").equals(action)) {
				continue;
			}
			for (IConfigurationElement p : pages.getChildren("page")) {
				IFacetWizardPage page = (IFacetWizardPage) p.createExecutableExtension("class");
				page.setWizard(this);
				page.setWizardContext(() -> {
					Set<IProjectFacetVersion> selected = new LinkedHashSet<>(project.getProjectFacets());
					selected.add(fv);
					return selected;
				});
				page.setConfig(config);
				// Created now, as the dialog does for its first pages, so they set up the config even if not shown.
				page.createControl(pageContainer);
				page.getControl().setVisible(false);
				facetPages.add(page);
			}
		}
		// Pages made while the dialog is open get no size until the page container is laid out again:
		// grow the dialog to fit them, as it does for the pages it makes itself, and lay them out.
		Shell shell = pageContainer.getShell();
		if (shell.isVisible()) {
			Point want = pageContainer.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
			Point has = pageContainer.getSize();
			Point size = shell.getSize();
			shell.setSize(size.x + Math.max(0, want.x - has.x), size.y + Math.max(0, want.y - has.y));
		}
		pageContainer.layout(true, true);
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		int next = page == selectPage ? 0 : facetPages.indexOf(page) + 1;
		return next < facetPages.size() ? facetPages.get(next) : null;
	}

	@Override
	public boolean canFinish() {
		return selectPage.isPageComplete()
				&& facetPages.stream().allMatch(p -> p.isPageComplete() && p.getErrorMessage() == null);
	}

	@Override
	public boolean performFinish() {
		facetPages.forEach(IFacetWizardPage::transferStateToConfig);
		try {
			getContainer().run(false, false, monitor -> {
				try {
					project.installProjectFacet(chosen, config, monitor);
				} catch (CoreException e) {
					throw new InvocationTargetException(e);
				}
			});
			return true;
		} catch (InvocationTargetException e) {
			IStatus status = e.getCause() instanceof CoreException ce ? ce.getStatus()
					: Status.error(String.valueOf(e.getCause()), e.getCause());
			ErrorDialog.openError(getShell(), getWindowTitle(), "The facet could not be installed.", status);
		} catch (InterruptedException e) {
			// not cancelable
		}
		return false;
	}

	@Override
	public void dispose() {
		super.dispose();
		facetPages.forEach(IDialogPage::dispose);
	}

	private class SelectFacetPage extends WizardPage {
		private List<IProjectFacet> facets;
		private Combo facetCombo;
		private Combo versionCombo;

		SelectFacetPage() {
			super("selectFacet");
			setTitle("Install Facet");
			setDescription("Choose a facet that the project does not have yet, and its version.");
		}

		public void createControl(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(new GridLayout(2, false));
			new Label(composite, SWT.NONE).setText("Facet:");
			facetCombo = new Combo(composite, SWT.READ_ONLY);
			new Label(composite, SWT.NONE).setText("Version:");
			versionCombo = new Combo(composite, SWT.READ_ONLY);
			// Every declared facet the project lacks is offered, whereas WTP also checks each
			// facet's requires and conflicts constraints and runtime support before allowing it.
			facets = ProjectFacetsManager.getProjectFacets().stream().filter(f -> !project.hasProjectFacet(f))
					.sorted(Comparator.comparing(IProjectFacet::getLabel)).toList();
			facets.forEach(f -> facetCombo.add(f.getLabel()));
			facetCombo.addListener(SWT.Selection, e -> facetChanged());
			versionCombo.addListener(SWT.Selection, e -> versionChanged());
			setControl(composite);
			if (facets.isEmpty()) {
				setErrorMessage("The project has every facet already.");
				setPageComplete(false);
			} else {
				facetCombo.select(0);
				facetChanged();
			}
		}

		private void facetChanged() {
			versionCombo.removeAll();
			facets.get(facetCombo.getSelectionIndex()).getVersions().forEach(v -> versionCombo.add(v.getVersionString()));
			// The last declared version is preselected, whereas WTP preselects the facet's default
			// version, which may be another.
			versionCombo.select(versionCombo.getItemCount() - 1);
			versionChanged();
		}

		private void versionChanged() {
			IProjectFacetVersion fv = facets.get(facetCombo.getSelectionIndex()).getVersion(versionCombo.getText());
			try {
				if (fv != null && !fv.equals(chosen)) {
					choose(fv);
				}
				setErrorMessage(null);
				setPageComplete(fv != null);
			} catch (CoreException e) {
				setErrorMessage(e.getMessage());
				setPageComplete(false);
			}
		}
	}
}
