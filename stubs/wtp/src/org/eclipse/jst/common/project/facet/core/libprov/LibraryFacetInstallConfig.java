// Stand-in for WTP's library facet install config: the facet version being installed.
package org.eclipse.jst.common.project.facet.core.libprov;

import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

public class LibraryFacetInstallConfig {
	private IProjectFacetVersion fv;

	public LibraryFacetInstallConfig() {
	}

	public IProjectFacetVersion getProjectFacetVersion() {
		return fv;
	}

	public void setProjectFacetVersion(IProjectFacetVersion fv) {
		this.fv = fv;
	}
}
