/*
 * Facet install page that places a title and description, read from a message bundle, on the
 * library provider page under the page id weblogic.sca.install.
 */
package oracle.eclipse.tools.spring.ui.weblogic.sca;

import org.eclipse.jst.common.project.facet.ui.libprov.LibraryFacetInstallPage;
import org.eclipse.osgi.util.NLS;

public class WebLogicScaFacetInstallPage extends LibraryFacetInstallPage {

    public WebLogicScaFacetInstallPage() {
        super("weblogic.sca.install");
        setTitle(Resources.pageTitle);
        setDescription(Resources.pageDescription);
    }

    @Override
    public void setConfig(Object config) {
        super.setConfig(config);
    }

    /**
     * NLS fills pageTitle and pageDescription from the properties bundle whose base name is the
     * page's fully qualified class name, matching keys to field names.
     */
    private static final class Resources extends NLS {
        public static String pageTitle;
        public static String pageDescription;
        
        static {
            initializeMessages(WebLogicScaFacetInstallPage.class.getName(),
                               Resources.class);
        }
    }
}
