// Stand-in for Spring IDE's model element API: a node of the Spring beans model tree.
package org.springframework.ide.eclipse.core.model;

public interface IModelElement {

	String getElementName();

	IModelElement getElementParent();

	IModelElement[] getElementChildren();
}
