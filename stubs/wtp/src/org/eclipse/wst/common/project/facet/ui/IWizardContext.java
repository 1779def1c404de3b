// Stand-in for WTP's facet wizard context: what the install wizard has selected.
package org.eclipse.wst.common.project.facet.ui;

import java.util.Set;

import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

public interface IWizardContext {
	/** The project's installed facet versions plus the one being installed. */
	Set<IProjectFacetVersion> getSelectedProjectFacets();
}
