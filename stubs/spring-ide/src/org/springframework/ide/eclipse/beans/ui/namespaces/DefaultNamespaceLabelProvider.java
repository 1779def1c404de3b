// Stand-in for Spring IDE's default namespace label provider: text and icon of a model element in the beans tree.
package org.springframework.ide.eclipse.beans.ui.namespaces;

import org.eclipse.swt.graphics.Image;
import org.springframework.ide.eclipse.beans.core.internal.model.BeanConstructorArgument;
import org.springframework.ide.eclipse.beans.core.internal.model.BeanProperty;
import org.springframework.ide.eclipse.beans.core.model.IBean;
import org.springframework.ide.eclipse.beans.ui.BeansUIImages;
import org.springframework.ide.eclipse.core.model.IModelElement;
import org.springframework.ide.eclipse.core.model.ISourceModelElement;

public class DefaultNamespaceLabelProvider {

	/**
	 * @param context the element's parent in the tree
	 * @return "id [class]" for a bean, else the element name
	 */
	public String getText(ISourceModelElement element, IModelElement context, boolean isDecorating) {
		if (element instanceof IBean bean && bean.getClassName() != null) {
			return bean.getElementName() + " [" + bean.getClassName() + "]";
		}
		return element.getElementName();
	}

	/** A shared image: callers must not dispose it. */
	public Image getImage(ISourceModelElement element, IModelElement context, boolean isDecorating) {
		String icon = element instanceof IBean ? "bean_obj.gif"
				: element instanceof BeanProperty ? "property_obj.gif"
				: element instanceof BeanConstructorArgument ? "constructor_obj.gif" : "value_obj.gif";
		return BeansUIImages.getImage(BeansUIImages.PREFIX + icon);
	}
}
