/*
 * Applies ORM associations to a Spring beans file through an ISpringBeansDoc from
 * SpringBeansDocFactory, which the constructor loads before any update. updateSpringFile handles
 * each association in turn and saves the document once at the end, only when at least one
 * association changed it.
 */
package oracle.eclipse.tools.spring.ui.orm;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

public class ORMBeansUpdater
{
	private ISpringBeansDoc springBeanDoc;

	public ORMBeansUpdater(IProject project,
							 IFile beansFile,
							 String persistenceUnitName,
							 boolean useJpaTemplate)
		throws Exception
	{	
		springBeanDoc = SpringBeansDocFactory.getSpringBeansDoc(
				project,
				beansFile, 
				persistenceUnitName,
				useJpaTemplate);
		
		springBeanDoc.load();
	}
	
	public void updateSpringFile(List<ORMProperties.Association> associations, boolean recreateServiceBean) 
		throws Exception
	{
		boolean changed = false;
		Iterator<ORMProperties.Association> iter = associations.iterator();
		while (iter.hasNext()) 
		{
			ORMProperties.Association assoc = iter.next();
			if (updateSpringFile( assoc, recreateServiceBean)) {
				changed = true;
			}
		}
		if (changed) {
			springBeanDoc.save();		
		}
	}
	
	public String getServiceBeanId(String serviceClassName)
	{
		return springBeanDoc.getServiceBeanId(serviceClassName); 
	}
	
	private boolean updateSpringFile( ORMProperties.Association assoc, boolean recreateServiceBean)
	{
		String serviceBeanId = assoc.getDefaultServiceProxyBeanId();
		// Recreate mode removes any bean with the default id and then creates it again, so it
		// always counts as a change.
		if ( recreateServiceBean )
		{
			springBeanDoc.removeBeanWithId(serviceBeanId);
			springBeanDoc.createServiceBean(assoc, assoc.getDefaultServiceProxyBeanId());
			return true;
		}
	
		// The check is made by service class name, not by bean id, so a bean for this class under
		// another id also prevents creation.
		if (springBeanDoc.isServiceBeanExisting( assoc.getServiceClassName())) {
			return false;
		}		
	
		springBeanDoc.createServiceBean(assoc, assoc.getDefaultServiceProxyBeanId());
		return true;
	}	
}
