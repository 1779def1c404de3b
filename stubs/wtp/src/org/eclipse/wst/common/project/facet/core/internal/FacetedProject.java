// Stand-in for WTP's faceted project: reads and writes <project>/.settings/org.eclipse.wst.common.project.facet.core.xml.
package org.eclipse.wst.common.project.facet.core.internal;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class FacetedProject implements IFacetedProject {
	public static final String FILE = ".settings/org.eclipse.wst.common.project.facet.core.xml";

	private final IProject project;
	private String runtimeName;
	private final Map<IProjectFacet, IProjectFacetVersion> installed = new LinkedHashMap<>();

	private FacetedProject(IProject project) {
		this.project = project;
	}

	/** The project as its facet file says; without the file, null or (if create) an empty one. */
	public static FacetedProject read(IProject project, boolean create) throws CoreException {
		IFile file = project.getFile(FILE);
		if (!file.exists()) {
			return create ? new FacetedProject(project) : null;
		}
		// Each read parses the file again and returns a new object, whereas WTP's
		// ProjectFacetsManager keeps one cached faceted project per project and hands back that
		// same instance.
		FacetedProject fp = new FacetedProject(project);
		try (InputStream in = file.getContents(true)) {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			NodeList runtimes = root.getElementsByTagName("runtime");
			if (runtimes.getLength() > 0) {
				fp.runtimeName = ((Element) runtimes.item(0)).getAttribute("name");
			}
			NodeList facets = root.getElementsByTagName("installed");
			for (int i = 0; i < facets.getLength(); i++) {
				Element e = (Element) facets.item(i);
				ProjectFacet facet = ProjectFacet.get(e.getAttribute("facet"));
				fp.installed.put(facet, facet.version(e.getAttribute("version")));
			}
		} catch (IOException | ParserConfigurationException | SAXException e) {
			throw new CoreException(Status.error("Cannot read " + file.getFullPath() + ": " + e.getMessage(), e));
		}
		return fp;
	}

	public IProject getProject() {
		return project;
	}

	public boolean hasProjectFacet(IProjectFacet facet) {
		return installed.containsKey(facet);
	}

	public IProjectFacetVersion getProjectFacetVersion(IProjectFacet facet) {
		return installed.get(facet);
	}

	public IProjectFacetVersion getInstalledVersion(IProjectFacet facet) {
		return installed.get(facet);
	}

	public Set<IProjectFacetVersion> getProjectFacets() {
		return new LinkedHashSet<>(installed.values());
	}

	public IRuntime getPrimaryRuntime() {
		String name = runtimeName;
		return name == null ? null : () -> name;
	}

	/** Names the primary runtime (null for none) and writes the facet file. */
	public void setPrimaryRuntime(String name, IProgressMonitor monitor) throws CoreException {
		runtimeName = name;
		write(monitor);
	}

	public void installProjectFacet(IProjectFacetVersion fv, Object config, IProgressMonitor monitor) throws CoreException {
		ProjectFacet facet = (ProjectFacet) fv.getProjectFacet();
		// No check runs before the delegate: a facet already installed, or one whose requires and
		// conflicts constraints fail, is installed anyway, whereas WTP validates the install
		// action and throws CoreException.
		facet.install(project, fv, config != null ? config : facet.createConfig(fv), monitor);
		installed.put(facet, fv);
		write(monitor);
	}

	private void write(IProgressMonitor monitor) throws CoreException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<faceted-project>\n");
		if (runtimeName != null) {
			xml.append("  <runtime name=\"").append(escape(runtimeName)).append("\"/>\n");
		}
		for (IProjectFacetVersion fv : installed.values()) {
			xml.append("  <installed facet=\"").append(escape(fv.getProjectFacet().getId())).append("\" version=\"")
					.append(escape(fv.getVersionString())).append("\"/>\n");
		}
		xml.append("</faceted-project>\n");
		IFile file = project.getFile(FILE);
		IFolder folder = (IFolder) file.getParent();
		if (!folder.exists()) {
			folder.create(true, true, monitor);
		}
		file.write(xml.toString().getBytes(StandardCharsets.UTF_8), true, false, true, monitor);
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
