// Stand-in for Spring IDE's typed string: the text of a property or constructor argument value.
package org.springframework.ide.eclipse.beans.core.internal.model;

import org.springframework.ide.eclipse.core.model.IModelElement;
import org.springframework.ide.eclipse.core.model.ISourceModelElement;

public class BeansTypedString implements ISourceModelElement {

	private final IModelElement parent;
	private final String string;

	public BeansTypedString(IModelElement parent, String string) {
		this.parent = parent;
		this.string = string;
	}

	public String getString() {
		return string;
	}

	@Override
	public String toString() {
		return string;
	}

	@Override
	public String getElementName() {
		return string;
	}

	@Override
	public IModelElement getElementParent() {
		return parent;
	}

	@Override
	public IModelElement[] getElementChildren() {
		return new IModelElement[0];
	}
}
