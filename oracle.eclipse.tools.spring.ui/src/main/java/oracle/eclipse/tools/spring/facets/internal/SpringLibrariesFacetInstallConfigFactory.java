package oracle.eclipse.tools.spring.facets.internal;

import org.eclipse.wst.common.project.facet.core.IActionConfigFactory;

/**
 * Creates the configuration of the Spring Core facet install action.
 */
public class SpringLibrariesFacetInstallConfigFactory implements IActionConfigFactory {

	@Override
	public Object create() {
		return new SpringLibrariesFacetInstallConfig();
	}
}
