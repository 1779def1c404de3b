package oracle.eclipse.tools.spring.facets.internal;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jst.common.project.facet.core.libprov.LibraryFacetInstallConfig;

/**
 * Install configuration of the Spring Core facet: the library configuration plus named
 * properties set by the install page and read by SpringCoreFacetInstallDelegate.
 */
public class SpringLibrariesFacetInstallConfig extends LibraryFacetInstallConfig {

	/** Boolean; unless it is Boolean.FALSE a bean configuration file is created. */
	public static final String PROP_CREATE_BEAN_CONFIG = "PROP_CREATE_BEAN_CONFIG";
	/** String; project-relative path of the bean configuration file, e.g. /src/META-INF/applicationContext.xml. */
	public static final String PROP_BEAN_CONFIG_PATH = "PROP_BEAN_CONFIG_PATH";

	private final Map<String, Object> properties = new HashMap<String, Object>();

	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}
}
