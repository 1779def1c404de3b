/*
 * Property page for the Spring Core facet's library settings; it tells the inherited library page
 * which version of the facet with id spring.core is installed on the current faceted project.
 */
package oracle.eclipse.tools.spring.ui.facets.internal;

import org.eclipse.jst.common.project.facet.ui.libprov.LibraryFacetPropertyPage;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

/**
 * The Spring Core facet property store for Spring Core configuration.
 * 
 */

public final class SpringCoreFacetPropertyPage extends LibraryFacetPropertyPage {

    @Override
    public IProjectFacetVersion getProjectFacetVersion() {
        final IFacetedProject fproj = getFacetedProject();
        return fproj.getInstalledVersion( ProjectFacetsManager.getProjectFacet( "spring.core" ) );
    }

}
