// Stand-in for WTP's project facets manager: facets declared under org.eclipse.wst.common.project.facet.core.facets
// and the faceted projects recorded in .settings/org.eclipse.wst.common.project.facet.core.xml.
package org.eclipse.wst.common.project.facet.core;

import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.common.project.facet.core.internal.FacetedProject;
import org.eclipse.wst.common.project.facet.core.internal.ProjectFacet;

public final class ProjectFacetsManager {
	private ProjectFacetsManager() {
	}

	/** The project's facets as its facet file says now; null when it has no facet file. */
	public static IFacetedProject create(IProject project) throws CoreException {
		return FacetedProject.read(project, false);
	}

	/** As create(project), but a project without a facet file gives an empty faceted project (the file is written on the first change). */
	public static IFacetedProject create(IProject project, boolean convertIfNecessary, IProgressMonitor monitor) throws CoreException {
		return FacetedProject.read(project, convertIfNecessary);
	}

	/** The same object for the same id; an undeclared id gives a facet without label or versions. */
	public static IProjectFacet getProjectFacet(String id) {
		return ProjectFacet.get(id);
	}

	/** The declared facets. */
	public static Set<IProjectFacet> getProjectFacets() {
		return ProjectFacet.declared();
	}
}
