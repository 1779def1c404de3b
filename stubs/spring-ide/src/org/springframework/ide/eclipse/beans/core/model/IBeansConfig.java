// Stand-in for Spring IDE's beans config: the beans defined in one Spring XML file.
package org.springframework.ide.eclipse.beans.core.model;

import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.springframework.ide.eclipse.core.model.IModelElement;

public interface IBeansConfig extends IModelElement {

	/** Top-level beans in document order. */
	Set<IBean> getBeans();

	/** Top-level and inner beans of the given class. */
	Set<IBean> getBeans(String className);

	/** @return the top-level bean with this name, or null */
	IBean getBean(String id);

	IResource getElementResource();
}
