/*
 * Drives the Project Facets UI through SWT events to install facets on throwaway projects, then
 * checks the results on disk, in the facet model and in the Spring beans model. Each test gets its
 * projects from project(), which records them so deleteProjects removes them afterwards. install()
 * opens the properties dialog without blocking and queues a wizard script with asyncExec. It then
 * presses "Install Facet...", so the script runs inside the wizard's modal loop, and an OnPage
 * callback lets each test inspect or edit the facet's page before Finish.
 */
package oracle.eclipse.tools.spring.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.eclipse.tools.spring.ui.facets.internal.SpringCoreFacetPropertyPage;
import oracle.eclipse.tools.spring.ui.internal.SpringUiResources;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.ide.eclipse.beans.core.BeansCorePlugin;
import org.springframework.ide.eclipse.beans.core.model.IBeansProject;

/** Facet pages: Spring Core and WebLogic SCA install pages in the Project Facets install wizard, Spring Core property page. */
class FacetPagesTest {
	/**
	 * Id of the Project Facets property page: install opens the properties dialog on it, and the
	 * property-page test expects it among the nodes of a project without Spring.
	 */
	private static final String FACETS_PAGE = "org.eclipse.wst.common.project.facet.ui.FacetsPropertyPage";
	/**
	 * Id of the Spring page, which the property-page test expects only on a project that has
	 * spring.core installed.
	 */
	private static final String SPRING_PAGE = "oracle.eclipse.tools.spring.ui.SpringCoreFacetPropertyPage";

	/**
	 * Projects made by the current test. JUnit Jupiter creates a new instance per test by default,
	 * so the list starts empty each time.
	 */
	private final List<IProject> projects = new ArrayList<IProject>();

	/** What the test does on the facet's install page before Finish. */
	interface OnPage {
		/**
		 * Called on the UI thread inside the wizard's event loop; if it throws, install closes the
		 * wizard and rethrows the error from the test thread.
		 */
		void run(IWizardPage page, Shell wizard) throws Exception;
	}

	@AfterEach
	void deleteProjects() throws Exception {
		for (IProject project : projects) {
			// Force and delete-content are both true, so files written to disk by the install are
			// removed as well.
			project.delete(true, true, null);
		}
	}

	private IProject project(String name, String... facets) throws Exception {
		// The name is prefixed, so "Web" becomes project "FacetPagesWeb"; Fixtures.javaProject
		// first deletes any project left under that name.
		IProject project = Fixtures.javaProject("FacetPages" + name).getProject();
		projects.add(project);
		// With no facets given, no facet file is written, which is how the plain Java and SCA
		// cases start.
		if (facets.length > 0) {
			Fixtures.facets(project, null, facets);
		}
		return project;
	}

	private static Shell workbenchShell() {
		// Parent shell for the dialogs; this needs at least one open workbench window.
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell();
	}

	private static Button button(Composite root, String text) {
		// Matches the exact button text anywhere under root, depth first; orElseThrow ends the
		// step when no button carries that text.
		return Fixtures.find(root, Button.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
	}

	private static void select(Combo combo, String item) {
		// Fails with the offered items listed, so a missing facet or version is easy to read in
		// the report.
		assertTrue(combo.indexOf(item) >= 0, item + " offered in " + Arrays.toString(combo.getItems()));
		combo.select(combo.indexOf(item));
		// select() alone fires no event, so the Selection notification is what makes the wizard
		// react to the choice.
		combo.notifyListeners(SWT.Selection, new Event());
	}

	private static List<String> texts(Composite root) {
		List<String> texts = new ArrayList<String>();
		// Labels come first and then text fields, each in the depth-first order of Fixtures.find.
		Fixtures.find(root, Label.class).forEach(l -> texts.add(l.getText()));
		Fixtures.find(root, Text.class).forEach(t -> texts.add(t.getText()));
		return texts;
	}

	/**
	 * Properties > Project Facets > Install Facet...: picks the facet and version, Next, runs onPage on the
	 * facet's page, then Finish (Cancel when onPage fails).
	 */
	private static void install(IProject project, String facet, String version, OnPage onPage) throws Throwable {
		PreferenceDialog properties = PreferencesUtil.createPropertyDialogOn(workbenchShell(), project, FACETS_PAGE, null, null);
		// Non-blocking open lets the test go on to queue the script and press the button itself.
		properties.setBlockOnOpen(false);
		properties.open();
		// Preset to an error and cleared only when the script reaches its end, so if no "Install
		// Facet" shell ever appears, that error is what gets thrown.
		Throwable[] failure = { new AssertionError("the install wizard did not open") };
		Display display = Display.getCurrent();
		// The runnable runs on the next turn of the event loop, which is the wizard's modal loop
		// started by the button press below; run synchronously, it would come before any wizard
		// exists.
		display.asyncExec(() -> {
			Shell shell = Arrays.stream(display.getShells()).filter(s -> "Install Facet".equals(s.getText())).findFirst()
					.orElse(null);
			if (shell == null) {
				return;
			}
			// JFace stores the Window on its shell's data, which gives back the WizardDialog
			// behind the found shell.
			WizardDialog wizard = (WizardDialog) shell.getData();
			try {
				// On the first page, the first combo holds the facet and the second holds its
				// version.
				List<Combo> combos = Fixtures.find((Composite) wizard.getCurrentPage().getControl(), Combo.class);
				select(combos.get(0), facet);
				select(combos.get(1), version);
				button(shell, IDialogConstants.NEXT_LABEL).notifyListeners(SWT.Selection, new Event());
				// After Next, the current page is the one contributed by the chosen facet.
				onPage.run(wizard.getCurrentPage(), shell);
				Button finish = button(shell, IDialogConstants.FINISH_LABEL);
				assertTrue(finish.isEnabled(), "Finish enabled");
				boolean automated = ErrorDialog.AUTOMATED_MODE;
				ErrorDialog.AUTOMATED_MODE = true; // a failed install is logged instead of blocking
				try {
					finish.notifyListeners(SWT.Selection, new Event());
				} finally {
					ErrorDialog.AUTOMATED_MODE = automated;
				}
				// A disposed shell means Finish completed; an install error only reaches the
				// workbench log while AUTOMATED_MODE is on.
				assertTrue(shell.isDisposed(), "the install finished (else see the workbench log)");
				failure[0] = null;
			} catch (Throwable t) {
				failure[0] = t;
				// Closing the wizard ends its modal loop, so the button press below returns and
				// the failure can be rethrown.
				wizard.close();
			}
		});
		try {
			// This call blocks until the wizard closes; the properties dialog is closed in every
			// case.
			button(properties.getShell(), "Install Facet...").notifyListeners(SWT.Selection, new Event());
		} finally {
			properties.close();
		}
		if (failure[0] != null) {
			throw failure[0];
		}
	}

	private static void assertFacet(IProject project, String facet, String version) throws Exception {
		// Compares version strings such as "2.5" with the version recorded in the project's facet
		// model.
		assertEquals(version, ProjectFacetsManager.create(project)
				.getInstalledVersion(ProjectFacetsManager.getProjectFacet(facet)).getVersionString());
	}

	/** The Spring page's path field, "create" box and web.xml notice. */
	private static Text path(IWizardPage page) {
		// The path field is taken as the first Text on the page.
		return Fixtures.find((Composite) page.getControl(), Text.class).get(0);
	}

	private static Button createBox(IWizardPage page) {
		// The "create" box is the first check-style button on the page.
		return Fixtures.find((Composite) page.getControl(), Button.class).stream()
				.filter(b -> (b.getStyle() & SWT.CHECK) != 0).findFirst().orElseThrow();
	}

	private static boolean webXmlNotice(IWizardPage page) {
		// The notice label must exist even when it is hidden; its visibility is the result.
		return Fixtures.find((Composite) page.getControl(), Label.class).stream()
				.filter(l -> SpringUiResources.updateWebXmlNotice.equals(l.getText())).findFirst().orElseThrow().getVisible();
	}

	private static boolean configured(IProject project, String path) {
		IBeansProject beans = BeansCorePlugin.getModel().getProject(project);
		// The project has to be in the beans model, and one of its configs has to resolve to the
		// same file as the project-relative path.
		return beans != null && beans.getConfigs().stream().anyMatch(c -> c.getElementResource().equals(project.getFile(path)));
	}

	@Test
	void springCoreInstallPageDefaultsThePathPerModuleKindAndFinishCreatesTheConfig() throws Throwable {
		// Plain Java project: default under src; an empty path blocks Finish; a changed path is the one created.
		IProject plain = project("Plain");
		install(plain, "Spring Core", "2.5", (page, shell) -> {
			assertEquals("/src/META-INF/applicationContext.xml", path(page).getText());
			assertFalse(webXmlNotice(page));
			// Clearing the path must set an error message and disable Finish; the valid path set
			// next clears the message again.
			path(page).setText("");
			assertEquals("Path cannot be empty.", page.getErrorMessage());
			assertFalse(button(shell, IDialogConstants.FINISH_LABEL).isEnabled());
			path(page).setText("/src/META-INF/beans.xml");
			assertEquals(null, page.getErrorMessage());
		});
		assertFacet(plain, "spring.core", "2.5");
		assertTrue(Fixtures.read(plain.getFile("src/META-INF/beans.xml")).contains("spring-beans-2.5.xsd"));
		assertFalse(plain.getFile("src/META-INF/applicationContext.xml").exists());
		// Polled for up to 20 s, because install does not wait for the beans model to register the
		// new file.
		assertTrue(Fixtures.waitFor(() -> configured(plain, "src/META-INF/beans.xml")), "registered with the beans model");

		// Web project: default under WebContent/WEB-INF, the web.xml notice shows and web.xml loads the file.
		IProject web = project("Web", "jst.java:17", "jst.web:2.5");
		install(web, "Spring Core", "2.5", (page, shell) -> {
			assertEquals("/WebContent/WEB-INF/applicationContext.xml", path(page).getText());
			assertTrue(webXmlNotice(page));
		});
		assertTrue(web.getFile("WebContent/WEB-INF/applicationContext.xml").exists());
		String webXml = Fixtures.read(web.getFile("WebContent/WEB-INF/web.xml"));
		assertTrue(webXml.contains("<listener-class>org.springframework.web.context.ContextLoaderListener</listener-class>"), webXml);
		// (?s) lets .* span lines, and \s* allows any whitespace or line break between param-name
		// and param-value.
		assertTrue(webXml.matches("(?s).*<param-name>contextConfigLocation</param-name>\\s*"
				+ "<param-value>/WEB-INF/applicationContext.xml</param-value>.*"), webXml);
		assertTrue(Fixtures.waitFor(() -> configured(web, "WebContent/WEB-INF/applicationContext.xml")));

		// EJB project: default under ejbModule; with the box unchecked no file is made.
		IProject ejb = project("Ejb", "jst.java:17", "jst.ejb:3.0");
		install(ejb, "Spring Core", "2.5", (page, shell) -> {
			assertEquals("/ejbModule/META-INF/applicationContext.xml", path(page).getText());
			assertFalse(webXmlNotice(page));
			// setSelection fires no event, so the next line notifies the page that the box was
			// unchecked.
			createBox(page).setSelection(false);
			createBox(page).notifyListeners(SWT.Selection, new Event());
		});
		assertFacet(ejb, "spring.core", "2.5");
		assertFalse(ejb.getFile("ejbModule/META-INF/applicationContext.xml").exists());
		// With the box unchecked, neither the config file nor a .springBeans listing is written.
		assertFalse(ejb.getFile(".springBeans").exists());
	}

	@Test
	void springCorePropertyPageIsOfferedOnlyWithTheFacetAndShowsItsVersion() throws Exception {
		IProject with = project("Props", "jst.java:17", "spring.core:2.5");
		IProject without = project("NoSpring", "jst.java:17");
		// Opens straight on the Spring page, which must then be the selected page.
		PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(workbenchShell(), with, SPRING_PAGE, null, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			assertTrue(dialog.getSelectedPage() instanceof SpringCoreFacetPropertyPage);
			Control page = ((SpringCoreFacetPropertyPage) dialog.getSelectedPage()).getControl();
			// Searched from the page's parent and matched with startsWith, so the line is found
			// even if text follows the version.
			assertTrue(texts(page.getParent()).stream().anyMatch(t -> t.startsWith("Facet: Spring Core, version 2.5")),
					texts(page.getParent()).toString());
		} finally {
			dialog.close();
		}
		// This dialog is never opened; only the nodes of its preference manager are read.
		dialog = PreferencesUtil.createPropertyDialogOn(workbenchShell(), without, null, null, null);
		try {
			List<String> ids = new ArrayList<String>();
			// PRE_ORDER also visits nested nodes, so a page registered under another page is still
			// found.
			for (IPreferenceNode node : dialog.getPreferenceManager().getElements(PreferenceManager.PRE_ORDER)) {
				ids.add(node.getId());
			}
			assertTrue(ids.contains(FACETS_PAGE), ids.toString());
			assertFalse(ids.contains(SPRING_PAGE), ids.toString());
		} finally {
			dialog.close();
		}
	}

	@Test
	void webLogicScaInstallPageShowsItsTitleAndDescription() throws Throwable {
		IProject project = project("Sca");
		// The SCA page must show its title both as the page title and among the texts in the
		// wizard shell, along with its description.
		install(project, "WebLogic SCA", "1.0", (page, shell) -> {
			assertEquals("WebLogic SCA", page.getTitle());
			List<String> shown = texts(shell);
			assertTrue(shown.contains("WebLogic SCA"), shown.toString());
			assertTrue(shown.contains("Configure the WebLogic SCA for Spring library."), shown.toString());
		});
		assertFacet(project, "weblogic.sca", "1.0");
	}
}
