// Stand-in for WTP's project facet version.
package org.eclipse.wst.common.project.facet.core;

public interface IProjectFacetVersion {
	IProjectFacet getProjectFacet();

	String getVersionString();
}
