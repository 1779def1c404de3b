// Stand-in for Spring IDE's beans config: one Spring XML file read with Spring's own XmlBeanDefinitionReader.
package org.springframework.ide.eclipse.beans.core.internal.model;

import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.springframework.beans.factory.parsing.BeanDefinitionParsingException;
import org.springframework.beans.factory.parsing.PassThroughSourceExtractor;
import org.springframework.beans.factory.parsing.Problem;
import org.springframework.beans.factory.parsing.ProblemReporter;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.NamespaceHandler;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.core.io.FileSystemResource;
import org.springframework.ide.eclipse.beans.core.model.IBean;
import org.springframework.ide.eclipse.beans.core.model.IBeansConfig;
import org.springframework.ide.eclipse.beans.core.model.IBeansProject;
import org.springframework.ide.eclipse.core.model.IModelElement;
import org.xml.sax.InputSource;

public class BeansConfig implements IBeansConfig {

	/** Handlers contributed to the namespaces extension point, by namespace URI. */
	private static Map<String, NamespaceHandler> handlers;

	private final IBeansProject project;
	private final IFile file;
	private Set<IBean> beans;

	BeansConfig(IBeansProject project, IFile file) {
		this.project = project;
		this.file = file;
	}

	private static synchronized NamespaceHandler getHandler(String namespaceUri) {
		if (handlers == null) {
			handlers = new HashMap<>();
			for (IConfigurationElement element : Platform.getExtensionRegistry()
					.getConfigurationElementsFor("org.springframework.ide.eclipse.beans.core.namespaces")) {
				try {
					NamespaceHandler handler = (NamespaceHandler) element.createExecutableExtension("namespaceHandler");
					handler.init();
					handlers.put(element.getAttribute("uri"), handler);
				} catch (CoreException e) {
					Platform.getLog(BeansConfig.class).log(e.getStatus());
				}
			}
		}
		return handlers.get(namespaceUri);
	}

	/**
	 * Reads the file without validation, network access or bean class loading. Elements of
	 * namespaces without a contributed handler are skipped: parse errors stop the reading, other
	 * problems are ignored.
	 */
	private synchronized Set<IBean> read() {
		if (beans == null) {
			beans = new LinkedHashSet<>();
			if (!file.exists()) {
				return beans;
			}
			DefaultListableBeanFactory registry = new DefaultListableBeanFactory();
			XmlBeanDefinitionReader reader = new XmlBeanDefinitionReader(registry);
			reader.setBeanClassLoader(null);
			reader.setValidationMode(XmlBeanDefinitionReader.VALIDATION_NONE);
			reader.setNamespaceAware(true);
			reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			reader.setNamespaceHandlerResolver(BeansConfig::getHandler);
			reader.setSourceExtractor(new PassThroughSourceExtractor());
			reader.setProblemReporter(new ProblemReporter() {
				public void fatal(Problem problem) {
					throw new BeanDefinitionParsingException(problem);
				}

				// Errors and warnings are dropped in this stub, unlike Spring IDE's own config,
				// which records them as problems of the config.
				public void error(Problem problem) {
				}

				public void warning(Problem problem) {
				}
			});
			try {
				reader.loadBeanDefinitions(new FileSystemResource(file.getLocation().toFile()));
			} catch (RuntimeException e) {
				Platform.getLog(BeansConfig.class).error("Cannot read Spring beans config " + file.getFullPath(), e);
			}
			for (String name : registry.getBeanDefinitionNames()) {
				beans.add(new Bean(this, name, registry.getBeanDefinition(name)));
			}
		}
		return beans;
	}

	@Override
	public Set<IBean> getBeans() {
		return read();
	}

	@Override
	public Set<IBean> getBeans(String className) {
		Set<IBean> result = new LinkedHashSet<>();
		for (IBean bean : read()) {
			collect(bean, className, result);
		}
		return result;
	}

	private static void collect(IModelElement element, String className, Set<IBean> result) {
		if (element instanceof IBean bean && className.equals(bean.getClassName())) {
			result.add(bean);
		}
		for (IModelElement child : element.getElementChildren()) {
			collect(child, className, result);
		}
	}

	@Override
	public IBean getBean(String id) {
		for (IBean bean : read()) {
			if (bean.getElementName().equals(id)) {
				return bean;
			}
		}
		return null;
	}

	@Override
	public IResource getElementResource() {
		return file;
	}

	/** The project-relative path of the file. */
	@Override
	public String getElementName() {
		return file.getProjectRelativePath().toString();
	}

	@Override
	public IModelElement getElementParent() {
		return project;
	}

	@Override
	public IModelElement[] getElementChildren() {
		return read().toArray(new IModelElement[0]);
	}
}
