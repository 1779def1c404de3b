// Stand-in for Spring IDE's beans project: the beans configs listed in a project's .springBeans.
package org.springframework.ide.eclipse.beans.core.model;

import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.springframework.ide.eclipse.core.model.IModelElement;

public interface IBeansProject extends IModelElement {

	IProject getProject();

	Set<IBeansConfig> getConfigs();

	/** @return null when the file is not one of the project's configs */
	IBeansConfig getConfig(IFile file);
}
