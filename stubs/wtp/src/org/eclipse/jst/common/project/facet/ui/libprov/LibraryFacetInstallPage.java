// Stand-in for WTP's library facet install page: a plain line saying where the facet's library comes from.
package org.eclipse.jst.common.project.facet.ui.libprov;

import org.eclipse.jst.common.project.facet.core.libprov.LibraryFacetInstallConfig;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.ui.AbstractFacetWizardPage;

public abstract class LibraryFacetInstallPage extends AbstractFacetWizardPage {
	private LibraryFacetInstallConfig config;

	public LibraryFacetInstallPage(String pageId) {
		super(pageId);
	}

	public void setConfig(Object config) {
		this.config = (LibraryFacetInstallConfig) config;
	}

	public void createControl(Composite parent) {
		setControl(createPageContents(parent));
	}

	/** The library controls. */
	protected Control createPageContents(Composite parent) {
		// Only a wrapping label with fixed text is shown, whereas WTP's page offers controls for
		// choosing how the facet's library is provided.
		Label label = new Label(parent, SWT.WRAP);
		label.setText(libraryLine(config.getProjectFacetVersion()));
		return label;
	}

	static String libraryLine(IProjectFacetVersion fv) {
		return "Library: " + fv.getProjectFacet().getLabel() + " " + fv.getVersionString() + " (provided by the target runtime)";
	}
}
