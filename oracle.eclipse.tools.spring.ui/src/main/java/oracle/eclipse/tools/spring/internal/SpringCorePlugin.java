/*
 * Re-exports the Spring Core project facet, which is resolved once when SpringCoreFacet is
 * initialized.
 */
package oracle.eclipse.tools.spring.internal;

import oracle.eclipse.tools.spring.facets.SpringCoreFacet;

import org.eclipse.wst.common.project.facet.core.IProjectFacet;

/**
 * Constants of the Spring core support.
 */
public final class SpringCorePlugin {

	public static final IProjectFacet FACET_SPRING_CORE = SpringCoreFacet.FACET;

	private SpringCorePlugin() {
	}
}
