// Stand-in for WTP's abstract facet wizard page.
package org.eclipse.wst.common.project.facet.ui;

import org.eclipse.jface.wizard.WizardPage;

public abstract class AbstractFacetWizardPage extends WizardPage implements IFacetWizardPage {
	protected IWizardContext context;

	protected AbstractFacetWizardPage(String pageName) {
		super(pageName);
	}

	public void setWizardContext(IWizardContext context) {
		this.context = context;
	}

	/** Nothing to transfer for pages that write the config as the user edits. */
	public void transferStateToConfig() {
	}
}
