// Stand-in for Spring IDE's bean: a Spring bean definition with its constructor arguments and properties.
package org.springframework.ide.eclipse.beans.core.internal.model;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.springframework.beans.PropertyValue;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.config.ConstructorArgumentValues;
import org.springframework.beans.factory.config.ConstructorArgumentValues.ValueHolder;
import org.springframework.beans.factory.config.TypedStringValue;
import org.springframework.ide.eclipse.beans.core.model.IBean;
import org.springframework.ide.eclipse.core.model.IModelElement;
import org.springframework.ide.eclipse.core.model.ISourceModelElement;
import org.w3c.dom.Node;

public class Bean implements IBean {

	public static final String BEANS_NAMESPACE = "http://www.springframework.org/schema/beans";

	private final IModelElement parent;
	private final String name;
	private final BeanDefinition definition;
	private final List<IModelElement> children = new ArrayList<>();

	/**
	 * @param parent the config, or for an inner bean the property or constructor argument holding it
	 */
	public Bean(IModelElement parent, String name, BeanDefinition definition) {
		this.parent = parent;
		this.name = name;
		this.definition = definition;
		ConstructorArgumentValues args = definition.getConstructorArgumentValues();
		List<ValueHolder> holders = new ArrayList<>(new TreeMap<>(args.getIndexedArgumentValues()).values());
		holders.addAll(args.getGenericArgumentValues());
		for (ValueHolder holder : holders) {
			children.add(new BeanConstructorArgument(this, children.size(), holder));
		}
		for (PropertyValue value : definition.getPropertyValues().getPropertyValues()) {
			children.add(new BeanProperty(this, value));
		}
	}

	/** The model element for a property or constructor argument value: an inner bean or its text. */
	static ISourceModelElement valueOf(IModelElement parent, Object value) {
		if (value instanceof BeanDefinitionHolder holder) {
			return new Bean(parent, holder.getBeanName(), holder.getBeanDefinition());
		}
		return new BeansTypedString(parent, String.valueOf(value instanceof TypedStringValue text ? text.getValue() : value));
	}

	public BeanDefinition getBeanDefinition() {
		return definition;
	}

	/** The namespace of the XML element that defined the bean. */
	public String getNamespaceURI() {
		return definition.getSource() instanceof Node node && node.getNamespaceURI() != null ? node.getNamespaceURI() : BEANS_NAMESPACE;
	}

	@Override
	public String getClassName() {
		return definition.getBeanClassName();
	}

	@Override
	public boolean isAbstract() {
		return definition.isAbstract();
	}

	@Override
	public boolean isFactory() {
		return definition.getFactoryMethodName() != null || definition.getFactoryBeanName() != null;
	}

	@Override
	public boolean isInfrastructure() {
		return definition.getRole() == BeanDefinition.ROLE_INFRASTRUCTURE;
	}

	@Override
	public String getElementName() {
		return name;
	}

	@Override
	public IModelElement getElementParent() {
		return parent;
	}

	/** Constructor arguments, then properties. */
	@Override
	public IModelElement[] getElementChildren() {
		return children.toArray(new IModelElement[0]);
	}
}
