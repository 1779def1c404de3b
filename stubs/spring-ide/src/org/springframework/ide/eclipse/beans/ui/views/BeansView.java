// Stand-in for Spring IDE's Spring Beans view: projects, their beans configs, beans and bean children.
package org.springframework.ide.eclipse.beans.ui.views;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.ViewPart;
import org.springframework.ide.eclipse.beans.core.BeansCorePlugin;
import org.springframework.ide.eclipse.beans.core.internal.model.Bean;
import org.springframework.ide.eclipse.beans.core.model.IBeansConfig;
import org.springframework.ide.eclipse.beans.core.model.IBeansProject;
import org.springframework.ide.eclipse.beans.ui.BeansUIImages;
import org.springframework.ide.eclipse.beans.ui.namespaces.DefaultNamespaceContentProvider;
import org.springframework.ide.eclipse.beans.ui.namespaces.DefaultNamespaceLabelProvider;
import org.springframework.ide.eclipse.core.model.IModelChangeListener;
import org.springframework.ide.eclipse.core.model.IModelElement;
import org.springframework.ide.eclipse.core.model.ISourceModelElement;
import org.springframework.ide.eclipse.core.model.ModelChangeEvent;

/**
 * Each bean and the elements below it are shown by the content and label providers contributed
 * for the namespace of the XML element that defined the bean. Double-click opens the config file.
 */
public class BeansView extends ViewPart implements IModelChangeListener {

	private static final DefaultNamespaceContentProvider DEFAULT_CONTENT = new DefaultNamespaceContentProvider();
	private static final DefaultNamespaceLabelProvider DEFAULT_LABEL = new DefaultNamespaceLabelProvider();

	private final Map<String, Object> providers = new HashMap<>();
	private TreeViewer viewer;

	private static String getNamespace(Object element) {
		for (Object e = element; e instanceof IModelElement modelElement; e = modelElement.getElementParent()) {
			if (e instanceof Bean bean) {
				return bean.getNamespaceURI();
			}
		}
		return Bean.BEANS_NAMESPACE;
	}

	/** @param kind the provider attribute: contentProvider or labelProvider */
	@SuppressWarnings("unchecked")
	private <T> T getProvider(Object element, String kind, T fallback) {
		String namespace = getNamespace(element);
		return (T) providers.computeIfAbsent(namespace + ' ' + kind, key -> {
			for (IConfigurationElement config : Platform.getExtensionRegistry()
					.getConfigurationElementsFor("org.springframework.ide.eclipse.beans.ui.namespaces")) {
				if (namespace.equals(config.getAttribute("uri")) && config.getAttribute(kind) != null) {
					try {
						return config.createExecutableExtension(kind);
					} catch (CoreException e) {
						Platform.getLog(BeansView.class).log(e.getStatus());
					}
				}
			}
			return fallback;
		});
	}

	private DefaultNamespaceContentProvider content(Object element) {
		return getProvider(element, "contentProvider", DEFAULT_CONTENT);
	}

	@Override
	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent);
		viewer.setContentProvider(new ITreeContentProvider() {
			public Object[] getElements(Object input) {
				return DEFAULT_CONTENT.getChildren(input);
			}

			public Object[] getChildren(Object element) {
				return content(element).getChildren(element);
			}

			public Object getParent(Object element) {
				return content(element).getParent(element);
			}

			public boolean hasChildren(Object element) {
				return content(element).hasChildren(element);
			}
		});
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return element instanceof ISourceModelElement source
						? getProvider(element, "labelProvider", DEFAULT_LABEL).getText(source, source.getElementParent(), false)
						: ((IModelElement) element).getElementName();
			}

			@Override
			public Image getImage(Object element) {
				if (element instanceof ISourceModelElement source) {
					return getProvider(element, "labelProvider", DEFAULT_LABEL).getImage(source, source.getElementParent(), false);
				}
				return element instanceof IBeansProject ? PlatformUI.getWorkbench().getSharedImages().getImage(IDE.SharedImages.IMG_OBJ_PROJECT)
						: BeansUIImages.getImage(BeansUIImages.PREFIX + "config_obj.gif");
			}
		});
		// Double-click opens only the config file and does not move to the clicked element's
		// position in it, whereas Spring IDE's view goes to the element's place in the XML.
		viewer.addDoubleClickListener(event -> {
			Object e = ((IStructuredSelection) event.getSelection()).getFirstElement();
			while (e instanceof IModelElement element && !(e instanceof IBeansConfig)) {
				e = element.getElementParent();
			}
			if (e instanceof IBeansConfig config && config.getElementResource() instanceof IFile file && file.exists()) {
				try {
					IDE.openEditor(getSite().getPage(), file);
				} catch (PartInitException ex) {
					Platform.getLog(BeansView.class).log(ex.getStatus());
				}
			}
		});
		viewer.setInput(BeansCorePlugin.getModel());
		BeansCorePlugin.getModel().addChangeListener(this);
	}

	@Override
	public void elementChanged(ModelChangeEvent event) {
		Display.getDefault().asyncExec(() -> {
			if (!viewer.getControl().isDisposed()) {
				viewer.refresh();
			}
		});
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	@Override
	public void dispose() {
		BeansCorePlugin.getModel().removeChangeListener(this);
		super.dispose();
	}
}
