/*
 * Installs the Spring Core facet by creating and registering a Spring beans XML file, unless the
 * configuration explicitly turns that off. execute works out the file's project-relative path and
 * creates the file from a template if it is missing. It then lists the file in .springBeans and,
 * only for projects with the jst.web facet, wires it into WebContent/WEB-INF/web.xml. Both XML
 * edits use the same helpers: load creates a missing file from a template and parses it,
 * children/add/moveAfter edit the DOM, and save rewrites it indented. Entries already present are
 * never added twice.
 */
package oracle.eclipse.tools.spring.facets.internal;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.eclipse.tools.common.util.DomUtil;
import oracle.eclipse.tools.common.util.StringInputStream;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.wst.common.project.facet.core.IDelegate;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Installs the Spring Core facet. Unless the configuration turns it off, it creates an empty
 * Spring beans file (of the installed Spring version's schema) at the configured path, lists it
 * in the project's .springBeans and, in a web project, makes WebContent/WEB-INF/web.xml load it
 * with Spring's ContextLoaderListener.
 */
public class SpringCoreFacetInstallDelegate implements IDelegate {

	/**
	 * makeRelative in execute drops the leading slash, so the path is taken from the project root;
	 * it is used when the path property is null or blank.
	 */
	public static final String DEFAULT_BEAN_CONFIG_PATH = "/src/META-INF/applicationContext.xml";

	private static final String PLUGIN_ID = "oracle.eclipse.tools.spring.ui";
	private static final String WEB_CONTENT = "WebContent";
	private static final String XML_DECL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
	private static final String BEANS_NS = "http://www.springframework.org/schema/beans";
	private static final String CONFIG_LOCATION = "contextConfigLocation";
	private static final String LOADER_LISTENER = "org.springframework.web.context.ContextLoaderListener";

	@Override
	public void execute(IProject project, IProjectFacetVersion fv, Object config, IProgressMonitor monitor)
			throws CoreException {
		SpringLibrariesFacetInstallConfig cfg = (SpringLibrariesFacetInstallConfig) config;
		// Only an explicit Boolean.FALSE skips the setup; a null config or an unset property goes
		// on with the defaults.
		if (cfg != null && Boolean.FALSE.equals(cfg.getProperty(SpringLibrariesFacetInstallConfig.PROP_CREATE_BEAN_CONFIG))) {
			return;
		}
		Object path = cfg == null ? null : cfg.getProperty(SpringLibrariesFacetInstallConfig.PROP_BEAN_CONFIG_PATH);
		// For example, " /src/META-INF/app.xml " is trimmed and made relative to
		// "src/META-INF/app.xml".
		IPath relPath = new Path(path == null || path.toString().isBlank() ? DEFAULT_BEAN_CONFIG_PATH
				: path.toString().trim()).makeRelative();
		IFile beansFile = project.getFile(relPath);
		// An existing file is left untouched but is still registered below.
		if (!beansFile.exists()) {
			// Facet version "2.5" gives a schema location ending in "/spring-beans-2.5.xsd".
			String xsd = BEANS_NS + "/spring-beans-" + fv.getVersionString() + ".xsd";
			create(beansFile, XML_DECL + "<beans xmlns=\"" + BEANS_NS + "\"\n"
					+ "\txmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
					+ "\txsi:schemaLocation=\"" + BEANS_NS + " " + xsd + "\">\n</beans>\n", monitor);
		}
		addToSpringBeans(project, relPath.toString(), monitor);
		IFacetedProject fproj = ProjectFacetsManager.create(project);
		// A project that is not faceted, or lacks the jst.web facet, keeps its web.xml as is.
		if (fproj != null && fproj.hasProjectFacet(ProjectFacetsManager.getProjectFacet("jst.web"))) {
			updateWebXml(project, beansFile, monitor);
		}
	}

	/** Adds the project-relative path to the configs of .springBeans, creating the file if needed. */
	private static void addToSpringBeans(IProject project, String path, IProgressMonitor monitor) throws CoreException {
		IFile file = project.getFile(".springBeans");
		// A missing .springBeans is written to disk here with an empty root, before any config is
		// added.
		Document doc = load(file, XML_DECL + "<beansProjectDescription>\n</beansProjectDescription>\n", monitor);
		Element root = doc.getDocumentElement();
		List<Element> configsList = children(root, "configs");
		// The first configs element is reused; a new one is appended only when there is none.
		Element configs = configsList.isEmpty() ? add(root, "configs", null) : configsList.get(0);
		for (Element c : children(configs, "config")) {
			// Trimmed text must equal the path exactly; a match returns without saving.
			if (c.getTextContent().trim().equals(path)) {
				return;
			}
		}
		add(configs, "config", path);
		save(file, doc, monitor);
	}

	/**
	 * Adds the contextConfigLocation parameter (or the file to its value) and the
	 * ContextLoaderListener to web.xml, each only when not there yet; creates a minimal web.xml if
	 * the project has none.
	 */
	private static void updateWebXml(IProject project, IFile beansFile, IProgressMonitor monitor) throws CoreException {
		IFile webXml = project.getFile(WEB_CONTENT + "/WEB-INF/web.xml");
		// The web.xml location is fixed under WebContent, whatever the beans file path is.
		Document doc = load(webXml, XML_DECL + "<web-app xmlns=\"http://java.sun.com/xml/ns/javaee\" version=\"2.5\">\n</web-app>\n", monitor);
		Element app = doc.getDocumentElement();
		// The location is computed once and serves both as the new value and for the duplicate
		// check.
		String location = contextLocation(project, beansFile);
		boolean changed = false;

		Element value = null;
		// When several contextConfigLocation parameters exist, the first param-value of the last
		// one wins. If that last one has no param-value, value is null and a new parameter is
		// added.
		for (Element param : children(app, "context-param")) {
			if (CONFIG_LOCATION.equals(childText(param, "param-name"))) {
				value = children(param, "param-value").stream().findFirst().orElse(null);
			}
		}
		if (value == null) {
			Element param = add(app, "context-param", null);
			add(param, "param-name", CONFIG_LOCATION);
			add(param, "param-value", location);
			// web.xml 2.3 requires this order of elements
			moveAfter(param, "icon", "display-name", "description", "distributable", "context-param");
			changed = true;
		} else if (!Arrays.asList(value.getTextContent().trim().split("[,;\\s]+")).contains(location)) {
			// Existing entries are split on commas, semicolons and whitespace. "/WEB-INF/a.xml"
			// plus location "classpath:META-INF/b.xml" becomes
			// "/WEB-INF/a.xml,classpath:META-INF/b.xml".
			value.setTextContent(value.getTextContent().trim() + "," + location);
			changed = true;
		}

		boolean hasListener = false;
		for (Element listener : children(app, "listener")) {
			// Any listener whose trimmed class equals ContextLoaderListener counts as present.
			hasListener |= LOADER_LISTENER.equals(childText(listener, "listener-class"));
		}
		if (!hasListener) {
			Element listener = add(app, "listener", null);
			add(listener, "listener-class", LOADER_LISTENER);
			// The appended listener moves before the first element not in this list. With
			// [display-name, context-param, servlet, listener], it lands before servlet.
			moveAfter(listener, "icon", "display-name", "description", "distributable", "context-param", "filter",
					"filter-mapping", "listener");
			changed = true;
		}
		// An unchanged web.xml is not rewritten, so its formatting survives.
		if (changed) {
			save(webXml, doc, monitor);
		}
	}

	/**
	 * The location of the beans file for Spring's ContextLoader: "/WEB-INF/x.xml" for a file in the
	 * web content folder, "classpath:META-INF/x.xml" for one in a source folder.
	 */
	private static String contextLocation(IProject project, IFile file) throws CoreException {
		IPath path = file.getProjectRelativePath();
		// WebContent/WEB-INF/app.xml loses its first segment and becomes "/WEB-INF/app.xml".
		if (path.segment(0).equals(WEB_CONTENT)) {
			return path.removeFirstSegments(1).makeAbsolute().toString();
		}
		// The fallback assumes a one-segment source folder such as "src".
		int sourceSegments = 1;
		if (project.hasNature(JavaCore.NATURE_ID)) {
			for (IClasspathEntry entry : JavaCore.create(project).getRawClasspath()) {
				// Entry paths are workspace paths that start with the project name. For
				// /p/src/main/java, 4 segments minus 1 strips 3 project-relative segments. The
				// last matching source entry wins.
				if (entry.getEntryKind() == IClasspathEntry.CPE_SOURCE && entry.getPath().isPrefixOf(file.getFullPath())) {
					sourceSegments = entry.getPath().segmentCount() - 1;
				}
			}
		}
		// src/META-INF/applicationContext.xml gives "classpath:META-INF/applicationContext.xml".
		return "classpath:" + path.removeFirstSegments(sourceSegments).toString();
	}

	private static void create(IFile file, String text, IProgressMonitor monitor) throws CoreException {
		// Parent folders are created first because IFile.create fails when the parent does not
		// exist.
		createFolders(file.getParent(), monitor);
		file.create(new StringInputStream(text), true, monitor);
	}

	private static void createFolders(IContainer container, IProgressMonitor monitor) throws CoreException {
		// Recursion stops at the project or at the first existing folder, then creates the folders
		// top-down.
		if (container instanceof IFolder folder && !folder.exists()) {
			createFolders(folder.getParent(), monitor);
			folder.create(true, true, monitor);
		}
	}

	/** Parses the file, first creating it with the initial text if it does not exist. */
	private static Document load(IFile file, String initialText, IProgressMonitor monitor) throws CoreException {
		if (!file.exists()) {
			create(file, initialText, monitor);
		}
		// Parsing goes through the file-system location; a null result is reported as a parse
		// failure.
		Document doc = DomUtil.doc(file.getLocation().toFile());
		if (doc == null) {
			throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, "Cannot parse " + file.getFullPath()));
		}
		return doc;
	}

	/** Writes the document indented, keeping its DOCTYPE. */
	private static void save(IFile file, Document doc, IProgressMonitor monitor) throws CoreException {
		// Old whitespace-only text nodes are dropped so that INDENT lays the tree out afresh
		// rather than mixing with the previous layout.
		removeBlankText(doc.getDocumentElement());
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			// The declaration is omitted here and XML_DECL is prepended below, so the output
			// always starts with the same UTF-8 declaration.
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			DocumentType type = doc.getDoctype();
			// The DOCTYPE is carried over only when it has a system id; a public id is added only
			// alongside one.
			if (type != null && type.getSystemId() != null) {
				if (type.getPublicId() != null) {
					t.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, type.getPublicId());
				}
				t.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, type.getSystemId());
			}
			StringWriter w = new StringWriter();
			t.transform(new DOMSource(doc), new StreamResult(w));
			// stripLeading removes whitespace the transformer puts before the root, so the root
			// follows the declaration directly.
			file.setContents(new StringInputStream(XML_DECL + w.toString().stripLeading()), true, true, monitor);
		} catch (TransformerException e) {
			throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, "Cannot write " + file.getFullPath(), e));
		}
	}

	private static void removeBlankText(Node node) {
		// next is read before removeChild because a detached node no longer has a next sibling.
		for (Node n = node.getFirstChild(), next; n != null; n = next) {
			next = n.getNextSibling();
			// Only whitespace-only text is removed; text such as a config path stays, and every
			// other node is searched recursively.
			if (n.getNodeType() == Node.TEXT_NODE && ((Text) n).getData().isBlank()) {
				node.removeChild(n);
			} else {
				removeBlankText(n);
			}
		}
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> result = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			// getLocalName is null for nodes not created namespace-aware, so the node name is used
			// instead. Either way, matching ignores the namespace.
			if (n instanceof Element e && name.equals(e.getLocalName() != null ? e.getLocalName() : e.getNodeName())) {
				result.add(e);
			}
		}
		return result;
	}

	private static String childText(Element parent, String name) {
		List<Element> list = children(parent, name);
		// Null when the child is missing; otherwise the first child's trimmed text.
		return list.isEmpty() ? null : list.get(0).getTextContent().trim();
	}

	/** Appends a new element in the document element's namespace. */
	private static Element add(Element parent, String name, String text) {
		Element root = parent.getOwnerDocument().getDocumentElement();
		// New elements take the root's namespace and prefix, so under a javaee root they stay in
		// that namespace instead of being written with an empty one.
		Element e = parent.getOwnerDocument().createElementNS(root.getNamespaceURI(),
				root.getPrefix() == null ? name : root.getPrefix() + ':' + name);
		if (text != null) {
			e.setTextContent(text);
		}
		// Appended last; callers that need schema order then call moveAfter.
		parent.appendChild(e);
		return e;
	}

	/** Moves the element before the first sibling that is not one of the given names. */
	private static void moveAfter(Element e, String... precedingNames) {
		List<String> names = Arrays.asList(precedingNames);
		for (Node n = e.getParentNode().getFirstChild(); n != null; n = n.getNextSibling()) {
			// If every other sibling is in the list, e stays at the end.
			if (n instanceof Element sibling && sibling != e && !names.contains(sibling.getLocalName())) {
				e.getParentNode().insertBefore(e, sibling);
				return;
			}
		}
	}
}
