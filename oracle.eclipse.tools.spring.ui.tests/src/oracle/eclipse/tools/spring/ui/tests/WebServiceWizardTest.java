/*
 * Drives the Spring bean web service wizard from a project selection to Finish and checks the
 * generated class, the updated beans file and that the project compiles. project builds each
 * project with its facets, runtime, service types and beans file, and open shows the wizard
 * without blocking. selectBean or choose picks a bean on page 1 and waits for its methods, name
 * fills page 2, and finish presses Finish and waits for the Java editor. Server runtimes are
 * defined through the ServerCore preference before each test and restored after it. A WebLogic
 * runtime yields a class extending SpringBeanAutowiringSupport; another runtime or none yields a
 * getBean lookup.
 */
package oracle.eclipse.tools.spring.ui.tests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import oracle.eclipse.tools.spring.ui.internal.SpringUiResources;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.wst.server.core.ServerCore;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.ide.eclipse.beans.core.BeansCorePlugin;

/** The Spring bean web service wizard generates a web service class for a chosen bean. */
class WebServiceWizardTest {
	/**
	 * The wizard's id in the new wizard registry.
	 */
	private static final String WIZARD = "oracle.eclipse.tools.spring.ui.SpringBeanWebServiceWizard";
	/**
	 * Facet ids with versions: Spring 2.5 and WebLogic web services, the pair that enables the
	 * wizard's real pages.
	 */
	private static final String SPRING = "spring.core:2.5", WS = "oracle.weblogic.webservices:10.3";

	/**
	 * Instance-scope ServerCore preferences, which hold the runtime definitions.
	 */
	private final IEclipsePreferences runtimes = InstanceScope.INSTANCE.getNode(ServerCore.PREFERENCES);
	/**
	 * The runtimes value before the test, or null when none was set, restored in cleanUp.
	 */
	private String oldRuntimes;

	@BeforeEach
	void defineRuntimes() {
		oldRuntimes = runtimes.get(ServerCore.RUNTIMES, null);
		// Two runtimes as name=id lines. Their names are the ones the tests pass to project.
		runtimes.put(ServerCore.RUNTIMES, "WebLogic 10.3=oracle.weblogic.103.runtime\nTomcat 9=org.eclipse.jst.server.tomcat.90\n");
	}

	@AfterEach
	void cleanUp() throws Exception {
		// Editors close without saving before the projects holding their files are deleted.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
		// Projects are deleted by name, so every project a test creates must use one of these
		// names.
		for (String name : new String[] { "WsWizard", "WsWizardTomcat", "WsWizardSpring20", "WsWizardNoWs", "WsWizardNoRuntime" }) {
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
			if (project.exists()) {
				project.delete(true, true, null);
			}
		}
		// With no earlier value the key is removed, rather than left holding the test's runtimes.
		if (oldRuntimes == null) {
			runtimes.remove(ServerCore.RUNTIMES);
		} else {
			runtimes.put(ServerCore.RUNTIMES, oldRuntimes);
		}
	}

	/** A project as a new user makes it: facets, target runtime, a service bean whose class implements a 3-method interface. */
	private static IProject project(String name, String runtime, String... facets) throws Exception {
		IProject project = Fixtures.javaProject(name).getProject();
		// A null runtime leaves the project without a target runtime.
		Fixtures.facets(project, runtime, facets);
		// Three methods in the order find, cancel, count; selectBean waits for exactly three rows.
		Fixtures.write(project, "src/demo/service/OrderService.java", "package demo.service;\n\npublic interface OrderService {\n"
				+ "\tString find(int id);\n\n\tvoid cancel(String orderId, boolean notify);\n\n\tint count();\n}\n");
		Fixtures.write(project, "src/demo/service/OrderServiceImpl.java", "package demo.service;\n\n"
				+ "public class OrderServiceImpl implements OrderService {\n\tpublic String find(int id) { return \"order\" + id; }\n\n"
				+ "\tpublic void cancel(String orderId, boolean notify) { }\n\n\tpublic int count() { return 0; }\n}\n");
		Fixtures.beansFile(project, "WebContent/WEB-INF/applicationContext.xml", "",
				"  <bean id=\"orderService\" class=\"demo.service.OrderServiceImpl\"/>\n");
		Fixtures.waitForJobs();
		// The beans model reads the project in a delayed job, which waitForJobs does not see.
		assertTrue(Fixtures.waitFor(() -> BeansCorePlugin.getModel().getProject(project) != null), "beans model read");
		return project;
	}

	private static WizardDialog open(IProject project) throws Exception {
		// The selection decides whether the wizard shows its real pages or the prompt page.
		IWorkbenchWizard wizard = PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(WIZARD).createWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	private static Button button(WizardDialog dialog, String label) {
		// The first button in the wizard shell whose text equals the label; throws if there is
		// none.
		return Fixtures.find(dialog.getShell(), Button.class).stream().filter(b -> label.equals(b.getText())).findFirst().get();
	}

	private static void click(Button button) {
		// notifyListeners would also run the listeners of a disabled button, so the enabled check
		// keeps the test to clicks a user could make.
		assertTrue(button.isEnabled(), button.getText());
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** Selects the only listed bean and waits for its methods. */
	private static Table selectBean(Composite page) {
		// This List is the SWT widget; java.util.List is written out in full in this class
		// wherever it is used.
		List beans = Fixtures.find(page, List.class).get(0);
		beans.setSelection(0);
		beans.notifyListeners(SWT.Selection, new Event());
		Table methods = Fixtures.find(page, Table.class).get(0);
		// The methods are filled after the selection, so the test polls until all three rows are
		// there.
		assertTrue(Fixtures.waitFor(() -> methods.getItemCount() == 3), "methods listed");
		return methods;
	}

	/** Fills page 2's package and class name fields. */
	private static void name(WizardDialog dialog, String pkg, String name) {
		// Index 0 is skipped; indices 1 and 2 are the package and class name fields in layout
		// order.
		java.util.List<Text> texts = Fixtures.find((Composite) dialog.getCurrentPage().getControl(), Text.class);
		texts.get(1).setText(pkg);
		texts.get(2).setText(name);
	}

	/** Runs Finish and returns the generated class, once the Java editor shows it. */
	private static IFile finish(WizardDialog dialog, IProject project, String path) throws Exception {
		click(button(dialog, IDialogConstants.FINISH_LABEL));
		// Finish closes the wizard before the click returns, and a closed dialog has no shell.
		assertTrue(dialog.getShell() == null, "the wizard closes");
		IFile file = project.getFile(path);
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// The editor opens after the wizard closes, so the test polls for it.
		assertTrue(Fixtures.waitFor(() -> page.findEditor(new FileEditorInput(file)) != null), "editor opened");
		IEditorPart editor = page.findEditor(new FileEditorInput(file));
		assertEquals(JavaUI.ID_CU_EDITOR, editor.getEditorSite().getId());
		return file;
	}

	@Test
	void generatesTheWebServiceForTheChosenBeanAndMethods() throws Exception {
		IProject project = project("WsWizard", "WebLogic 10.3", SPRING, WS);
		IFile beansFile = project.getFile("WebContent/WEB-INF/applicationContext.xml");
		WizardDialog dialog = open(project);
		try {
			Composite page = (Composite) dialog.getCurrentPage().getControl();
			// The first combo lists the one beans file by its full workspace path.
			assertArrayEquals(new String[] { beansFile.getFullPath().toString() }, Fixtures.find(page, Combo.class).get(0).getItems());
			assertArrayEquals(new String[] { "orderService [demo.service.OrderServiceImpl]" },
					Fixtures.find(page, List.class).get(0).getItems());
			Table methods = selectBean(page);
			// The second combo holds the bean class's interfaces, and the only one is preselected.
			assertArrayEquals(new String[] { "demo.service.OrderService" }, Fixtures.find(page, Combo.class).get(1).getItems());
			assertEquals("demo.service.OrderService", Fixtures.find(page, Combo.class).get(1).getText());
			assertEquals("[find, cancel, count]", Arrays.toString(Arrays.stream(methods.getItems()).map(TableItem::getText).toArray()));
			// Every method starts out checked.
			assertTrue(Arrays.stream(methods.getItems()).allMatch(TableItem::getChecked), "all methods checked");
			// Uncheck count(): the other two stay chosen.
			TableItem count = methods.getItem(2);
			// Unchecking the item and sending detail CHECK with it as the item mirrors a checkbox
			// click, so the page drops count.
			count.setChecked(false);
			Event check = new Event();
			check.detail = SWT.CHECK;
			check.item = count;
			methods.notifyListeners(SWT.Selection, check);
			assertTrue(methods.getItem(0).getChecked() && methods.getItem(1).getChecked(), "others still checked");
			click(button(dialog, IDialogConstants.NEXT_LABEL));

			// Naming an existing class yields the duplicate-type error, and Finish is disabled
			// until the name changes.
			name(dialog, "demo.service", "OrderServiceImpl");
			assertEquals(NLS.bind(SpringUiResources.wsClassDuplicateType, "demo.service.OrderServiceImpl"),
					dialog.getCurrentPage().getErrorMessage());
			assertFalse(button(dialog, IDialogConstants.FINISH_LABEL).isEnabled(), "Finish refused for an existing class");
			name(dialog, "demo.ws", "OrderWebService");
			assertNull(dialog.getCurrentPage().getErrorMessage());
			IFile ws = finish(dialog, project, "src/demo/ws/OrderWebService.java");

			// Finish also adds the context namespace, its 2.5 schema location and
			// annotation-config to the beans file, and keeps the bean.
			String beans = Fixtures.read(beansFile);
			assertTrue(beans.contains("xmlns:context=\"http://www.springframework.org/schema/context\""), beans);
			assertTrue(beans.contains("http://www.springframework.org/schema/context/spring-context-2.5.xsd"), beans);
			assertTrue(beans.contains("<context:annotation-config"), beans);
			assertTrue(beans.contains("id=\"orderService\""), beans);
			String source = Fixtures.read(ws);
			// The class is wired to the bean by qualifier. Parameters are joined by commas without
			// spaces, and the unchecked count is not generated at all.
			assertTrue(source.contains("public class OrderWebService extends SpringBeanAutowiringSupport"), source);
			assertTrue(source.contains("@Qualifier(\"orderService\")"), source);
			assertTrue(source.contains("public String find(int id) throws Exception"), source);
			assertTrue(source.contains("return service.find(id);"), source);
			assertTrue(source.contains("public void cancel(String orderId,boolean notify) throws Exception"), source);
			assertTrue(source.contains("\tservice.cancel(orderId,notify);"), source);
			assertFalse(source.contains("count"), source);
			assertEquals("", Fixtures.compile(project));
		} finally {
			dialog.close();
		}
	}

	@Test
	void anotherRuntimeGivesTheEndpointThatLooksTheBeanUp() throws Exception {
		// Tomcat is not a WebLogic runtime, so the class looks the bean up by name and type.
		IProject project = project("WsWizardTomcat", "Tomcat 9", SPRING, WS);
		WizardDialog dialog = open(project);
		try {
			selectBean((Composite) dialog.getCurrentPage().getControl());
			click(button(dialog, IDialogConstants.NEXT_LABEL));
			name(dialog, "demo.ws", "OrderWebService");
			String source = Fixtures.read(finish(dialog, project, "src/demo/ws/OrderWebService.java"));
			assertFalse(source.contains("SpringBeanAutowiringSupport"), source);
			assertTrue(source.contains("getBean(\"orderService\", OrderService.class)"), source);
			// All methods stay checked here, so count is generated too, called through
			// getService().
			assertTrue(source.contains("return getService().count();"), source);
			assertEquals("", Fixtures.compile(project));
		} finally {
			dialog.close();
		}
	}

	private static void choose(List beans, String item) {
		beans.setSelection(beans.indexOf(item));
		beans.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	void beanClassesWithoutSourceOrTypeOnAProjectWithoutRuntime() throws Exception {
		// No runtime, and a beans file at the same path listing an unresolvable class and a JRE
		// class.
		IProject project = project("WsWizardNoRuntime", null, SPRING, WS);
		IFile beansFile = Fixtures.beansFile(project, "WebContent/WEB-INF/applicationContext.xml", "",
				"  <bean id=\"missing\" class=\"demo.service.Missing\"/>\n  <bean id=\"worker\" class=\"java.lang.Thread\"/>\n");
		// The wizard lists beans from the model, so the test waits until it holds the new worker
		// bean.
		assertTrue(Fixtures.waitFor(() -> BeansCorePlugin.getModel().getProject(project).getConfig(beansFile).getBean("worker") != null));
		WizardDialog dialog = open(project);
		try {
			Composite page = (Composite) dialog.getCurrentPage().getControl();
			List beans = Fixtures.find(page, List.class).get(0);
			Combo interfaces = Fixtures.find(page, Combo.class).get(1);
			Table methods = Fixtures.find(page, Table.class).get(0);
			// a class the project can't resolve stands as its own interface, with no methods
			choose(beans, "missing [demo.service.Missing]");
			// The unresolvable class is offered as its own interface and has no methods.
			assertTrue(Fixtures.waitFor(() -> interfaces.getItemCount() == 1), "interface of the unresolved class");
			assertEquals("demo.service.Missing", interfaces.getText());
			assertEquals(0, methods.getItemCount());
			// a JRE class and its interface are binary types, without compilation units
			choose(beans, "worker [java.lang.Thread]");
			// Thread's interface Runnable comes from the JRE library, and its single method run is
			// listed.
			assertTrue(Fixtures.waitFor(() -> methods.getItemCount() == 1), "methods of the library interface");
			assertEquals("java.lang.Runnable", interfaces.getText());
			assertEquals("run", methods.getItem(0).getText());
			click(button(dialog, IDialogConstants.NEXT_LABEL));
			name(dialog, "demo.ws", "WorkerService");
			String source = Fixtures.read(finish(dialog, project, "src/demo/ws/WorkerService.java"));
			// With no runtime, the generated class calls the bean through getService().
			assertTrue(source.contains("getService().run();"), source);
			assertEquals("", Fixtures.compile(project));
		} finally {
			dialog.close();
		}
	}

	@Test
	void projectsWithoutSpring25OrWebServicesGetThePromptPage() throws Exception {
		// { project, message, facets... }
		String[][] cases = { { "WsWizardSpring20", SpringUiResources.newORMClassesWizard_invalidSpringVersion, "spring.core:2.0", WS },
				{ "WsWizardNoWs", SpringUiResources.newORMClassesWizard_selectSpringWsProjectMsg, SPRING } };
		// Each case gives the project name, the expected message and then, from index 2 on, the
		// facets. Spring 2.0 gets the invalid-version message; without the web services facet the
		// select-ws-project message appears.
		for (String[] c : cases) {
			IProject project = project(c[0], "WebLogic 10.3", Arrays.copyOfRange(c, 2, c.length));
			WizardDialog dialog = open(project);
			try {
				Composite page = (Composite) dialog.getCurrentPage().getControl();
				assertEquals(c[1], Fixtures.find(page, Label.class).get(0).getText(), c[0]);
				// The prompt page has no methods table, and Finish stays disabled.
				assertTrue(Fixtures.find(page, Table.class).isEmpty(), c[0]);
				assertFalse(button(dialog, IDialogConstants.FINISH_LABEL).isEnabled(), c[0]);
			} finally {
				dialog.close();
			}
		}
	}
}
