// Stand-in for Spring IDE's bean property: a property value of a bean definition.
package org.springframework.ide.eclipse.beans.core.internal.model;

import org.springframework.beans.PropertyValue;
import org.springframework.ide.eclipse.core.model.IModelElement;
import org.springframework.ide.eclipse.core.model.ISourceModelElement;

public class BeanProperty implements ISourceModelElement {

	private final Bean bean;
	private final String name;
	private final ISourceModelElement value;

	public BeanProperty(Bean bean, PropertyValue propertyValue) {
		this.bean = bean;
		this.name = propertyValue.getName();
		this.value = Bean.valueOf(this, propertyValue.getValue());
	}

	/** An inner {@link Bean}, or else a {@link BeansTypedString} of the value. */
	public Object getValue() {
		return value;
	}

	@Override
	public String getElementName() {
		return name;
	}

	@Override
	public IModelElement getElementParent() {
		return bean;
	}

	@Override
	public IModelElement[] getElementChildren() {
		return new IModelElement[] { value };
	}
}
