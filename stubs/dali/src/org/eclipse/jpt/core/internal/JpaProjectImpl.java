// Stand-in for Dali's JPA project model: reads META-INF/persistence.xml of the first source folder.
package org.eclipse.jpt.core.internal;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jpt.core.JpaProject;
import org.eclipse.jpt.core.context.JpaRootContextNode;
import org.eclipse.jpt.core.context.java.JavaPersistentType;
import org.eclipse.jpt.core.context.persistence.ClassRef;
import org.eclipse.jpt.core.context.persistence.Persistence;
import org.eclipse.jpt.core.context.persistence.PersistenceUnit;
import org.eclipse.jpt.core.context.persistence.PersistenceXml;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Its own root context node; the file is read again on every getPersistenceXml. */
public class JpaProjectImpl implements JpaProject, JpaRootContextNode {
	private final IProject project;

	public JpaProjectImpl(IProject project) {
		this.project = project;
	}

	public JpaRootContextNode getRootContextNode() {
		return this;
	}

	/**
	 * Each call parses the file anew and builds new PersistenceXml, unit and class reference
	 * objects, so no two calls return the same instances and none of them change later; Dali
	 * instead keeps one context model that it updates as the project's resources change.
	 */
	public PersistenceXml getPersistenceXml() {
		try {
			IJavaProject javaProject = JavaCore.create(project);
			for (IClasspathEntry entry : javaProject.getRawClasspath()) {
				if (entry.getEntryKind() != IClasspathEntry.CPE_SOURCE)
					continue;
				IFile file = project.getWorkspace().getRoot().getFile(entry.getPath().append("META-INF/persistence.xml")); //$NON-NLS-1$
				return file.exists() ? read(javaProject, file) : null;
			}
		} catch (Exception e) {
			// not a Java project, or the file is not well-formed: no persistence.xml
		}
		return null;
	}

	private static PersistenceXml read(IJavaProject javaProject, IFile file) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document doc;
		try (InputStream in = file.getContents(true)) {
			doc = factory.newDocumentBuilder().parse(in);
		}
		List<PersistenceUnit> units = new ArrayList<>();
		NodeList unitElements = doc.getElementsByTagNameNS("*", "persistence-unit"); //$NON-NLS-1$ //$NON-NLS-2$
		for (int i = 0; i < unitElements.getLength(); i++) {
			Element unit = (Element) unitElements.item(i);
			List<ClassRef> refs = new ArrayList<>();
			NodeList classes = unit.getElementsByTagNameNS("*", "class"); //$NON-NLS-1$ //$NON-NLS-2$
			for (int j = 0; j < classes.getLength(); j++)
				refs.add(new Ref(javaProject, classes.item(j).getTextContent().trim()));
			units.add(new Unit(unit.getAttribute("name"), refs)); //$NON-NLS-1$
		}
		Persistence persistence = units::listIterator;
		return () -> persistence;
	}

	private record Unit(String getName, List<ClassRef> refs) implements PersistenceUnit {
		public ListIterator<ClassRef> classRefs() {
			return refs.listIterator();
		}
	}

	private record Ref(IJavaProject project, String getClassName) implements ClassRef {
		public JavaPersistentType getJavaPersistentType() {
			return JavaSourceType.read(project, getClassName);
		}
	}
}
