// Stand-in for Dali's JPA project model: finds the JPA project of a workspace project.
package org.eclipse.jpt.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jpt.core.internal.JpaProjectImpl;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public final class JptCorePlugin {
	public static final String FACET_ID = "jpt.jpa"; //$NON-NLS-1$

	private static final Map<IProject, JpaProject> PROJECTS = new ConcurrentHashMap<>();

	private JptCorePlugin() {
	}

	/** The same JpaProject each time for a project with the jpt.jpa facet, else null. */
	public static JpaProject getJpaProject(IProject project) {
		try {
			IFacetedProject fp = ProjectFacetsManager.create(project);
			if (fp == null || !fp.hasProjectFacet(ProjectFacetsManager.getProjectFacet(FACET_ID)))
				return null;
		} catch (CoreException e) {
			return null;
		}
		return PROJECTS.computeIfAbsent(project, JpaProjectImpl::new);
	}
}
