// Stand-in for Spring IDE's bean constructor argument.
package org.springframework.ide.eclipse.beans.core.internal.model;

import org.springframework.beans.factory.config.ConstructorArgumentValues.ValueHolder;
import org.springframework.ide.eclipse.core.model.IModelElement;
import org.springframework.ide.eclipse.core.model.ISourceModelElement;

public class BeanConstructorArgument implements ISourceModelElement {

	private final Bean bean;
	private final String name;
	private final ISourceModelElement value;

	/** @param position the argument's place among the bean's constructor arguments */
	public BeanConstructorArgument(Bean bean, int position, ValueHolder holder) {
		this.bean = bean;
		this.name = holder.getName() != null ? holder.getName() : "constructor-arg " + position;
		this.value = Bean.valueOf(this, holder.getValue());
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
