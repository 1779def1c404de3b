// Stand-in for WTP's library facet property page: shows the installed facet version and its library.
package org.eclipse.jst.common.project.facet.ui.libprov;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public abstract class LibraryFacetPropertyPage extends PropertyPage {
	/** The faceted project of the page's element, or null when it has no facet file or it cannot be read. */
	public IFacetedProject getFacetedProject() {
		try {
			return ProjectFacetsManager.create(Adapters.adapt(getElement(), IProject.class));
		} catch (CoreException e) {
			return null;
		}
	}

	/** The facet version the page is about, or null when it is not installed. */
	public abstract IProjectFacetVersion getProjectFacetVersion();

	@Override
	protected Control createContents(Composite parent) {
		noDefaultAndApplyButton();
		IProjectFacetVersion fv = getProjectFacetVersion();
		Label label = new Label(parent, SWT.WRAP);
		label.setText(fv == null ? "The facet is not installed."
				: "Facet: " + fv.getProjectFacet().getLabel() + ", version " + fv.getVersionString() + "\n"
						+ LibraryFacetInstallPage.libraryLine(fv));
		return label;
	}
}
