// Stand-in for Spring IDE's beans editor plug-in: template registry and store, namespace content assist processors.
package org.springframework.ide.eclipse.beans.ui.editor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.jface.text.templates.persistence.TemplateStore;
import org.eclipse.ui.editors.text.templates.ContributionContextTypeRegistry;
import org.eclipse.ui.editors.text.templates.ContributionTemplateStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.springframework.ide.eclipse.beans.ui.editor.contentassist.bean.BeansContentAssistProcessor;

public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "org.springframework.ide.eclipse.beans.ui.editor.stub";
	/** registryId of the org.eclipse.ui.editors.templates context types read at start; others are added with addContextType. */
	public static final String TEMPLATE_REGISTRY_ID = "org.springframework.ide.eclipse.beans.ui.editor.templates";
	static final String NAMESPACES_EXTENSION_POINT = "org.springframework.ide.eclipse.beans.ui.editor.namespaces";

	private static Activator plugin;
	private ContributionContextTypeRegistry registry;
	private TemplateStore store;
	private Map<String, BeansContentAssistProcessor> processors;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	/** A ContributionContextTypeRegistry shared by all beans editor template processors. */
	public synchronized ContextTypeRegistry getTemplateContextRegistry() {
		if (registry == null) {
			registry = new ContributionContextTypeRegistry(TEMPLATE_REGISTRY_ID);
		}
		return registry;
	}

	/** Contributed templates of the registry's context types plus the user's ones from the preference store. */
	public synchronized TemplateStore getTemplateStore() {
		if (store == null) {
			store = new ContributionTemplateStore(getTemplateContextRegistry(), getPreferenceStore(), PLUGIN_ID + ".customTemplates");
			try {
				store.load();
			} catch (IOException e) {
				log(e);
			}
		}
		return store;
	}

	/** The processor declared for the namespace, created and initialised on first use; null if none. */
	synchronized BeansContentAssistProcessor getContentAssistProcessor(String namespaceUri) {
		if (processors == null) {
			processors = new HashMap<>();
			for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(NAMESPACES_EXTENSION_POINT)) {
				try {
					if (!processors.containsKey(e.getAttribute("uri"))) {
						BeansContentAssistProcessor p = (BeansContentAssistProcessor) e.createExecutableExtension("contentAssistProcessor");
						p.init();
						processors.put(e.getAttribute("uri"), p);
					}
				} catch (CoreException | RuntimeException x) {
					log(x);
				}
			}
		}
		return processors.get(namespaceUri);
	}

	public static void log(Throwable e) {
		getDefault().getLog().log(Status.error(String.valueOf(e.getMessage()), e));
	}
}
