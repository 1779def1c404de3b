// Stand-in for Spring IDE's bean model element.
package org.springframework.ide.eclipse.beans.core.model;

import org.springframework.ide.eclipse.core.model.ISourceModelElement;

public interface IBean extends ISourceModelElement {

	String getClassName();

	boolean isAbstract();

	/** True when a factory method or factory bean creates the bean. */
	boolean isFactory();

	/** True for beans with the infrastructure role. */
	boolean isInfrastructure();
}
