package oracle.eclipse.tools.spring.ui.orm;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/**
 * Chooses the document type by useJpaTemplate. True gives the base class, which uses a
 * transactional proxy parent. False gives Spring20BeansDoc, which uses annotation-driven
 * transactions and post-processors.
 */
public class SpringBeansDocFactory {
	
	public static SpringBeansDoc getSpringBeansDoc(
			IProject project, 
			IFile beansFile,
			String persistenceUnitName,
			boolean useJpaTemplate) {
		
		if(useJpaTemplate) {
			return new SpringBeansDoc(project,beansFile,persistenceUnitName,useJpaTemplate);
		}
		else {
			return new Spring20BeansDoc(project,beansFile,persistenceUnitName,useJpaTemplate);
		}
	}
}
