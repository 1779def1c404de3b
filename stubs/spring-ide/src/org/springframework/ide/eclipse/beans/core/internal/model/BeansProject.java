// Stand-in for Spring IDE's beans project: reads and writes the project's .springBeans file.
package org.springframework.ide.eclipse.beans.core.internal.model;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.springframework.ide.eclipse.beans.core.model.IBeansConfig;
import org.springframework.ide.eclipse.beans.core.model.IBeansModel;
import org.springframework.ide.eclipse.beans.core.model.IBeansProject;
import org.springframework.ide.eclipse.core.model.IModelElement;
import org.w3c.dom.NodeList;

public class BeansProject implements IBeansProject {

	public static final String FILE = ".springBeans";

	private final IBeansModel model;
	private final IProject project;
	private final Set<IBeansConfig> configs = new LinkedHashSet<>();

	BeansProject(IBeansModel model, IProject project) {
		this.model = model;
		this.project = project;
		for (String path : readConfigs(project)) {
			configs.add(new BeansConfig(this, project.getFile(path)));
		}
	}

	/** The project-relative config paths listed in the project's .springBeans, in file order. */
	public static List<String> readConfigs(IProject project) {
		List<String> paths = new ArrayList<>();
		IFile file = project.getFile(FILE);
		if (file.exists()) {
			try (InputStream in = file.getContents(true)) {
				NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("config");
				for (int i = 0; i < nodes.getLength(); i++) {
					paths.add(nodes.item(i).getTextContent().trim());
				}
			} catch (Exception e) {
				Platform.getLog(BeansProject.class).error("Cannot read " + file.getFullPath(), e);
			}
		}
		return paths;
	}

	/** Writes the project's .springBeans listing the given project-relative config paths. */
	public static void writeConfigs(IProject project, List<String> paths) throws CoreException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<beansProjectDescription>\n\t<configs>\n");
		for (String path : paths) {
			xml.append("\t\t<config>").append(path.replace("&", "&amp;").replace("<", "&lt;")).append("</config>\n");
		}
		xml.append("\t</configs>\n</beansProjectDescription>\n");
		project.getFile(FILE).write(xml.toString().getBytes(StandardCharsets.UTF_8), true, false, true, null);
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public Set<IBeansConfig> getConfigs() {
		return configs;
	}

	@Override
	public IBeansConfig getConfig(IFile file) {
		for (IBeansConfig config : configs) {
			if (config.getElementResource().equals(file)) {
				return config;
			}
		}
		return null;
	}

	@Override
	public String getElementName() {
		return project.getName();
	}

	@Override
	public IModelElement getElementParent() {
		return model;
	}

	@Override
	public IModelElement[] getElementChildren() {
		return configs.toArray(new IModelElement[0]);
	}
}
