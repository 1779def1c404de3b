/*
 * Static helpers for the tests: projects built directly through the resource and JDT APIs, facet
 * and Spring files written as raw XML, a javac run outside the workspace, a widget-tree search and
 * event-loop waits. ormProject combines javaProject, facets, beansFile and write into a JPA
 * project with three entities, and write makes missing parent folders through mkdirs. waitFor and
 * waitForJobs use Display.getCurrent, so they must be called on the UI thread.
 */
package oracle.eclipse.tools.spring.ui.tests;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/** Projects, files and widget look-ups shared by the tests. */
final class Fixtures {
	/**
	 * Used as the default namespace of every beans file and as the base of its schema location.
	 */
	static final String BEANS_NS = "http://www.springframework.org/schema/beans";

	private Fixtures() {
	}

	/** A Java project with source folder src, output bin and the JRE. */
	static IJavaProject javaProject(String name) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		// A leftover project of the same name is deleted first, so each test starts from an empty
		// project.
		if (project.exists()) {
			project.delete(true, true, null);
		}
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		// The Java nature is set before JavaCore.create, so the classpath is set on a real Java
		// project.
		description.setNatureIds(new String[] { JavaCore.NATURE_ID });
		project.setDescription(description, null);
		project.getFolder("src").create(true, true, null);
		IJavaProject javaProject = JavaCore.create(project);
		// The classpath is only the src folder and the default JRE, with output to bin; the bin
		// folder is not made here.
		javaProject.setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(project.getFullPath().append("src")),
				JavaRuntime.getDefaultJREContainerEntry() }, project.getFullPath().append("bin"), null);
		return javaProject;
	}

	/**
	 * Writes UTF-8 bytes; an existing file is overwritten with force on and no local history,
	 * otherwise it is created together with any missing folders.
	 */
	static IFile write(IProject project, String path, String content) throws CoreException {
		IFile file = project.getFile(path);
		mkdirs(file.getParent());
		ByteArrayInputStream in = new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
		if (file.exists()) {
			file.setContents(in, true, false, null);
		} else {
			file.create(in, true, null);
		}
		return file;
	}

	static String read(IFile file) throws Exception {
		// The refresh brings the workspace in step with the disk; the text itself is read from the
		// file system as UTF-8.
		file.refreshLocal(IResource.DEPTH_ZERO, null);
		return Files.readString(file.getLocation().toFile().toPath());
	}

	private static void mkdirs(IContainer container) throws CoreException {
		// Recurses upward until it reaches an existing folder or the project, since a project is
		// not an IFolder.
		if (container instanceof IFolder && !container.exists()) {
			mkdirs(container.getParent());
			((IFolder) container).create(true, true, null);
		}
	}

	/** Writes the facet file: facets as "id:version", runtime may be null. */
	static void facets(IProject project, String runtime, String... facets) throws CoreException {
		// The whole facet file is rewritten each time, so calling facets again replaces the
		// earlier set.
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<faceted-project>\n");
		if (runtime != null) {
			xml.append("  <runtime name=\"").append(runtime).append("\"/>\n");
		}
		for (String facet : facets) {
			// "jst.java:17" gives facet "jst.java" and version "17"; an entry without a colon
			// throws ArrayIndexOutOfBoundsException.
			String[] idAndVersion = facet.split(":");
			xml.append("  <installed facet=\"").append(idAndVersion[0]).append("\" version=\"").append(idAndVersion[1])
					.append("\"/>\n");
		}
		write(project, ".settings/org.eclipse.wst.common.project.facet.core.xml", xml.append("</faceted-project>\n").toString());
	}

	/** Writes a beans file with the given body and lists it in .springBeans. */
	static IFile beansFile(IProject project, String path, String namespaces, String body) throws CoreException {
		// namespaces goes verbatim into the root tag, so callers pass whole xmlns declarations or
		// "" for none.
		IFile file = write(project, path, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<beans xmlns=\"" + BEANS_NS + "\" "
				+ "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " + namespaces + "\n"
				+ " xsi:schemaLocation=\"" + BEANS_NS + " " + BEANS_NS + "/spring-beans-2.5.xsd\">\n" + body + "</beans>\n");
		// .springBeans is overwritten so that it lists this one path only.
		write(project, ".springBeans", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<beansProjectDescription><configs><config>"
				+ path + "</config></configs></beansProjectDescription>\n");
		return file;
	}

	/** A JPA project with spring.core 2.5, a beans file and a unit "orders" with three entities. */
	static IJavaProject ormProject(String name, String springVersion) throws Exception {
		IJavaProject javaProject = javaProject(name);
		IProject project = javaProject.getProject();
		// The spring.core version comes from springVersion; the test class passes "2.5".
		facets(project, null, "jst.java:17", "spring.core:" + springVersion, "jpt.jpa:1.0");
		beansFile(project, "src/META-INF/beans.xml", "", "");
		write(project, "src/META-INF/persistence.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<persistence xmlns=\"http://java.sun.com/xml/ns/persistence\" version=\"1.0\">\n"
				+ "  <persistence-unit name=\"orders\">\n    <class>demo.model.Order</class>\n"
				+ "    <class>demo.model.Customer</class>\n    <class>demo.model.Item</class>\n  </persistence-unit>\n"
				+ "</persistence>\n");
		// The named query with parameter :customer, the int id of Customer and the long id of Item
		// feed the signatures the ORM tests assert.
		write(project, "src/demo/model/Order.java", "package demo.model;\nimport javax.persistence.*;\n"
				+ "@Entity(name = \"Order\")\n@NamedQuery(name = \"Order.findByCustomer\", query = \"select o from Order o where o.customer = :customer\")\n"
				+ "public class Order {\n  @Id private Long id;\n  private String customer;\n}\n");
		write(project, "src/demo/model/Customer.java", "package demo.model;\nimport javax.persistence.*;\n"
				+ "@Entity\npublic class Customer {\n  @Id private int id;\n  private String name;\n}\n");
		write(project, "src/demo/model/Item.java", "package demo.model;\nimport javax.persistence.*;\n"
				+ "@Entity\npublic class Item {\n  @Id private long id;\n}\n");
		return javaProject;
	}

	/** Compiles every .java file of the project's src folder with javac against JPA, JAX-WS and Spring. */
	static String compile(IProject project) throws IOException {
		File src = project.getFolder("src").getLocation().toFile();
		List<String> args = new ArrayList<String>();
		// The classpath is built from the install locations of these bundles, joined with the
		// platform path separator.
		String classpath = List.of("jakarta.persistence-api", "jakarta.jws-api", "org.springframework.spring-core",
				"org.springframework.spring-beans", "org.springframework.spring-context", "org.springframework.spring-tx",
				"org.springframework.spring-orm", "org.springframework.spring-web").stream()
				.map(bsn -> FileLocator.getBundleFileLocation(Platform.getBundle(bsn)).get().getAbsolutePath())
				.collect(Collectors.joining(File.pathSeparator));
		// -proc:none turns off annotation processing, and class files go to a fresh temp directory
		// outside the workspace.
		args.addAll(List.of("-proc:none", "-nowarn", "-d", Files.createTempDirectory("javac").toString(), "-cp", classpath));
		// Every .java file under src is passed, including those the wizard generated.
		try (var files = Files.walk(src.toPath())) {
			files.filter(p -> p.toString().endsWith(".java")).forEach(p -> args.add(p.toString()));
		}
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		java.io.ByteArrayOutputStream errors = new java.io.ByteArrayOutputStream();
		int rc = javac.run(null, null, errors, args.toArray(new String[0]));
		// Returns "" on success and the compiler's diagnostics otherwise, so tests assert equality
		// with "" to see the errors.
		return rc == 0 ? "" : errors.toString();
	}

	@SuppressWarnings("unchecked")
	static <T extends Control> List<T> find(Composite root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control child : root.getChildren()) {
			if (type.isInstance(child)) {
				found.add((T) child);
			}
			if (child instanceof Composite) {
				found.addAll(find((Composite) child, type));
			}
		}
		return found;
	}

	/** Runs the event loop until the condition holds or 20 s pass. */
	static boolean waitFor(BooleanSupplier condition) {
		Display display = Display.getCurrent();
		// The deadline is 20 s after the call; the condition is checked again after each event
		// dispatch or sleep.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				// The 20 ms timer wakes sleep even when no events arrive, so the condition is
				// re-checked at least that often.
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		}
		return condition.getAsBoolean();
	}

	static void waitForJobs() throws InterruptedException {
		// Joins the auto-build family first, then spins the event loop until no jobs are left; the
		// 20 s limit of waitFor applies and its result is ignored.
		Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
		waitFor(() -> Job.getJobManager().isIdle());
	}
}
