// Stand-in for Spring IDE's beans model: the workspace projects that have a .springBeans file.
package org.springframework.ide.eclipse.beans.core.model;

import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.springframework.ide.eclipse.core.model.IModelChangeListener;
import org.springframework.ide.eclipse.core.model.IModelElement;

public interface IBeansModel extends IModelElement {

	/** @return null when the project has no .springBeans file */
	IBeansProject getProject(IProject project);

	Set<IBeansProject> getProjects();

	void addChangeListener(IModelChangeListener listener);

	void removeChangeListener(IModelChangeListener listener);
}
