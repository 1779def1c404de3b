package oracle.eclipse.tools.spring.facets;

import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

/**
 * The Spring Core project facet (versions 2.0 and 2.5, declared in this bundle's plugin.xml).
 */
public final class SpringCoreFacet {

	public static final String ID = "spring.core";

	public static final IProjectFacet FACET = ProjectFacetsManager.getProjectFacet(ID);

	private SpringCoreFacet() {
	}
}
