// Stand-in for WTP's faceted project: the facets and primary runtime recorded in the project's
// .settings/org.eclipse.wst.common.project.facet.core.xml.
package org.eclipse.wst.common.project.facet.core;

import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;

public interface IFacetedProject {
	IProject getProject();

	boolean hasProjectFacet(IProjectFacet facet);

	/** The installed version of the facet, or null. */
	IProjectFacetVersion getProjectFacetVersion(IProjectFacet facet);

	/** Same as getProjectFacetVersion. */
	IProjectFacetVersion getInstalledVersion(IProjectFacet facet);

	Set<IProjectFacetVersion> getProjectFacets();

	/** The runtime named in the facet file, or null. */
	IRuntime getPrimaryRuntime();

	/**
	 * Runs the delegate of the facet's INSTALL action (if any) with the config (or, when null, the
	 * one from the action's config factory), then records the facet in the facet file.
	 */
	void installProjectFacet(IProjectFacetVersion fv, Object config, IProgressMonitor monitor) throws CoreException;
}
