// Stand-in for Spring IDE's default namespace content provider: a model element's children in the beans tree.
package org.springframework.ide.eclipse.beans.ui.namespaces;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.springframework.ide.eclipse.core.model.IModelElement;

public class DefaultNamespaceContentProvider implements ITreeContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		return parentElement instanceof IModelElement element ? element.getElementChildren() : new Object[0];
	}

	@Override
	public Object getParent(Object element) {
		return element instanceof IModelElement modelElement ? modelElement.getElementParent() : null;
	}

	@Override
	public boolean hasChildren(Object element) {
		return getChildren(element).length > 0;
	}
}
