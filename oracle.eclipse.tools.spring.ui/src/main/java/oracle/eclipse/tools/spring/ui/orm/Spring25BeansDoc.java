/*
 * Adds Spring 2.5 annotation-config on top of the 2.0 document. enableAutowire declares the
 * context namespace and its versioned schema location on the root, then adds a single
 * context:annotation-config element unless one already exists.
 */
package oracle.eclipse.tools.spring.ui.orm;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/**
 * To support Spring2.5 
 */

public class Spring25BeansDoc extends Spring20BeansDoc {

	public static final String XMLNS_CONTEXT = "xmlns:context";
	public static final String XMLNS_CONTEXT_URL = "http://www.springframework.org/schema/context";
	public static final String CONTEXT_SCHEMA_LOCATION = 
		"http://www.springframework.org/schema/context/spring-context-%s.xsd";
	public static final String CONTEXT_ANNOTATION_CONFIG = "context:annotation-config";
	
	public Spring25BeansDoc(
			IProject project, 
			IFile file) {
		// No unit name and useJpaTemplate true: the inherited createServiceBean adds no
		// post-processors and wires entityManagerFactory into the DAO.
		super(project,file,null,true);
	}
	
	public void enableAutowire() {
		this.addNameSpace(XMLNS_CONTEXT, XMLNS_CONTEXT_URL, 
				String.format(CONTEXT_SCHEMA_LOCATION, this.getSpringFacetVersion()));
		addChildElement(CONTEXT_ANNOTATION_CONFIG,"");
	}
	
}
