// Stand-in for WTP's project facet: a capability a project can have, in one of several versions.
package org.eclipse.wst.common.project.facet.core;

import java.util.Set;

public interface IProjectFacet {
	String getId();

	/** The declared label, or the id for an undeclared facet. */
	String getLabel();

	/** The known version with this string, or null. */
	IProjectFacetVersion getVersion(String version);

	/** Known versions in declaration order. */
	Set<IProjectFacetVersion> getVersions();
}
