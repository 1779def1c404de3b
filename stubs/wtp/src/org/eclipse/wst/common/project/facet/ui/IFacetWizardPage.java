// Stand-in for WTP's facet wizard page: a page of the facet install wizard, registered under
// extension point org.eclipse.wst.common.project.facet.ui.wizardPages for an install action.
package org.eclipse.wst.common.project.facet.ui;

import org.eclipse.jface.wizard.IWizardPage;

public interface IFacetWizardPage extends IWizardPage {
	void setWizardContext(IWizardContext context);

	/** Given before the page control is created. */
	void setConfig(Object config);

	/** Called on Finish, before the facet is installed. */
	void transferStateToConfig();
}
