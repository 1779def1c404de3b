/*
 * Drives the Spring ORM service classes wizard through its SWT widgets on the display thread. It
 * checks the prompt page, the services page with its add, edit and remove dialogs, the DAO
 * strategy page and the manage link. open shows the wizard without blocking, so the test keeps
 * control while the wizard is on screen. A click that opens a modal dialog blocks the thread until
 * that dialog closes, so inDialog queues the work on the dialog with asyncExec before the click,
 * and the dialog's own event loop runs it. Widgets are found by type and position through
 * Fixtures.find, so the assertions depend on each page's layout order.
 */
package oracle.eclipse.tools.spring.ui.tests;

import static oracle.eclipse.tools.spring.ui.internal.SpringUiResources.*;
import static oracle.eclipse.tools.spring.ui.tests.Fixtures.find;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import oracle.eclipse.tools.spring.ui.internal.SpringUiPlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.springframework.ide.eclipse.beans.core.BeansCorePlugin;

/** The Spring ORM service classes wizard: prompt page, services page with its dialogs, DAO strategy page. */
class OrmWizardPagesTest {
	/**
	 * Plugin preference that hides the remove-service warning once it is true. It is set to false
	 * before the steps and again in finally, so the warning shows on the first removals of every
	 * run.
	 */
	private static final String NO_WARNING = "doNotShowRemoveServiceWarning";

	/**
	 * Finds the wizard in the new wizard registry by id and initialises it with the selection,
	 * which decides the first page. It opens without blocking and returns the dialog while it is
	 * still shown.
	 */
	private static WizardDialog open(IStructuredSelection selection) throws Exception {
		INewWizard wizard = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry()
				.findWizard("oracle.eclipse.tools.spring.ui.SpringORMClassGenWizard").createWizard();
		wizard.init(PlatformUI.getWorkbench(), selection);
		WizardDialog dialog = new WizardDialog(Display.getCurrent().getActiveShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/**
	 * Returns the first shell that is not disposed, is visible and has exactly this title, or null
	 * when there is none. Hidden or disposed shells with the same title are skipped.
	 */
	private static Shell shell(String title) {
		for (Shell shell : Display.getCurrent().getShells()) {
			if (!shell.isDisposed() && shell.isVisible() && title.equals(shell.getText())) {
				return shell;
			}
		}
		return null;
	}

	/** Runs the action on the dialog titled title that the click opens, closes it if still open, rethrows failures. */
	private static void inDialog(String title, Consumer<Shell> action, Runnable click) {
		Display display = Display.getCurrent();
		// Shells open before the click; on timeout only shells that appeared after this snapshot
		// are closed.
		List<Shell> before = List.of(display.getShells());
		// Deadline 20 seconds from now, after which a missing dialog is treated as blocked by
		// another one.
		long end = System.currentTimeMillis() + 20000;
		// A one-element array lets the anonymous runnable hand its error back to this method once
		// click.run() returns.
		Throwable[] failure = new Throwable[1];
		boolean[] state = new boolean[2]; // seen, click returned
		// Queued before the click. When the click opens a modal dialog, that dialog's nested event
		// loop runs this runnable while click.run() is still blocked.
		display.asyncExec(new Runnable() {
			public void run() {
				Shell shell = shell(title);
				// Each new visible shell is recorded as the failure and closed, which ends its
				// modal loop so the click can return. If several appear, only the last one is kept
				// in failure[0].
				if (shell == null && System.currentTimeMillis() > end) { // another dialog blocks: close it
					for (Shell other : display.getShells()) {
						if (!before.contains(other) && other.isVisible()) {
							failure[0] = new AssertionError("saw '" + other.getText() + "'");
							other.close();
						}
					}
				} else if (shell == null && !state[1]) {
					// Polls every 50 ms until the dialog appears. Polling stops once the click has
					// returned without it, and the seen flag then stays false.
					display.timerExec(50, this);
				} else if (shell != null) {
					state[0] = true;
					// Errors from the action, assertion errors included, are caught so the dialog
					// still closes and its modal loop ends. They are rethrown after the click
					// returns.
					try {
						action.accept(shell);
					} catch (Throwable t) {
						failure[0] = t;
					}
					// The action may already have closed the dialog, for example by pressing OK.
					if (!shell.isDisposed()) {
						shell.close();
					}
				}
			}
		});
		// Returns only after any modal dialog it opened has closed.
		click.run();
		state[1] = true;
		if (failure[0] != null) {
			// The dialog's title is prefixed so a failure inside a nested dialog shows which
			// dialog it came from.
			throw new AssertionError(title + ": " + failure[0], failure[0]);
		}
		assertTrue(state[0], title + " did not open");
	}

	/**
	 * Sends a Selection event straight to the widget's listeners, without the OS. It does not
	 * check that the widget is enabled and does not change its selection state.
	 */
	private static void click(Widget widget) {
		widget.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * JFace dialogs store each button's id as its data, so an IDialogConstants id matches through
	 * getData. Any other string is matched against the tooltip. Returns the index-th match in
	 * find's order and throws if there are fewer matches.
	 */
	private static Button button(Composite root, Object idOrTip, int index) {
		return find(root, Button.class).stream()
				.filter(b -> idOrTip.equals(b.getData()) || idOrTip.equals(b.getToolTipText())).toList().get(index);
	}

	/**
	 * A check marks the row and sends detail CHECK, as a checkbox click would. Otherwise the row
	 * is selected and a plain selection is sent. In both cases event.item carries the row for
	 * listeners that read it.
	 */
	private static void select(Table table, int row, boolean check) {
		Event event = new Event();
		event.item = table.getItem(row);
		if (check) {
			table.getItem(row).setChecked(true);
			event.detail = SWT.CHECK;
		} else {
			table.setSelection(row);
		}
		table.notifyListeners(SWT.Selection, event);
	}

	/** The service dialog's texts: name, exception, then package and class name of each generated class. */
	private static List<Text> texts(Shell dialog) {
		// The label with the service name text anchors the search, and the texts are the Text
		// widgets of its parent in layout order. After name and exception they come in
		// package/class pairs: index 3 is the service interface, 5 the service class, 7 the DAO
		// interface and 9 the DAO class.
		Label name = find(dialog, Label.class).stream().filter(l -> newORMClassesWizard_serviceNameLabel.equals(l.getText()))
				.findFirst().get();
		return find(name.getParent(), Text.class);
	}

	private static void assertDialog(Shell dialog, String error, boolean ok) {
		// A JFace window stores itself as its shell's data, which is how the TitleAreaDialog is
		// reached from the shell.
		assertEquals(error, ((TitleAreaDialog) dialog.getData()).getErrorMessage());
		assertEquals(ok, button(dialog, IDialogConstants.OK_ID, 0).isEnabled());
	}

	@Test
	void servicesPageDialogsLinkAndDaoStrategyPage() throws Exception {
		// more.xml is written now but is not yet a beans config, so the combo lists only
		// beans.xml. It is added through the manage link at the end.
		IProject project = Fixtures.ormProject("OrmPagesMain", "2.5").getProject();
		Fixtures.write(project, "src/META-INF/more.xml", "<beans xmlns=\"" + Fixtures.BEANS_NS + "\"/>\n");
		// a referenced JPA project gives the service dialog a second persistence unit
		IProject archive = Fixtures.javaProject("OrmPagesArchive").getProject();
		// The facets give the referenced project a persistence unit, archive, which the service
		// dialog offers beside orders.
		Fixtures.facets(archive, null, "jst.java:17", "jpt.jpa:1.0");
		Fixtures.write(archive, "src/META-INF/persistence.xml", "<persistence xmlns=\"http://java.sun.com/xml/ns/persistence\" version=\"1.0\">\n"
				+ "  <persistence-unit name=\"archive\"/>\n</persistence>\n");
		IProjectDescription description = project.getDescription();
		description.setReferencedProjects(new IProject[] { archive });
		project.setDescription(description, null);
		// The warning is switched on so the first two removals show it.
		SpringUiPlugin.getDefault().getPreferenceStore().setValue(NO_WARNING, false);
		Fixtures.waitForJobs();
		// The wizard reads configs from the beans model, so it must not open before the model
		// knows the project.
		assertTrue(Fixtures.waitFor(() -> BeansCorePlugin.getModel().getProject(project) != null));
		WizardDialog wizardDialog = open(new StructuredSelection(project));
		try {
			IWizardPage page = wizardDialog.getCurrentPage();
			Composite control = (Composite) page.getControl();
			assertEquals(newORMClassesWizard_label, page.getTitle());
			Combo beansFiles = find(control, Combo.class).get(0);
			// Only beans.xml is listed yet, and it is preselected.
			assertArrayEquals(new String[] { "/OrmPagesMain/src/META-INF/beans.xml" }, beansFiles.getItems());
			assertEquals(0, beansFiles.getSelectionIndex());
			// The page stays incomplete until at least one service exists.
			assertFalse(page.isPageComplete());
			Table services = find(control, Table.class).get(0);

			// First service: each check of the dialog in turn, then the package browse fills all four packages.
			inDialog(newORMClassesWizard_newService, dialog -> {
				// Validation is checked in order: a lowercase name, then no entity checked, then
				// no package, then a valid dialog.
				List<Text> texts = texts(dialog);
				texts.get(0).setText("order");
				assertDialog(dialog, newORMClassesWizard_serviceNameStartWithUpperCase, false);
				// A valid name derives the four class names: Order gives IOrderService,
				// OrderSpringService, IOrderDao and OrderJPADao.
				texts.get(0).setText("Order");
				assertEquals(List.of("IOrderService", "OrderSpringService", "IOrderDao", "OrderJPADao"),
						List.of(texts.get(3).getText(), texts.get(5).getText(), texts.get(7).getText(), texts.get(9).getText()));
				assertDialog(dialog, newORMClassesWizard_selectEntitiesWarning, false);
				Combo unit = find(dialog, Combo.class).get(0);
				assertEquals(Set.of("orders", "archive"), Set.of(unit.getItems()));
				unit.select(unit.indexOf("orders"));
				// Combo.select fires no event, so the Selection is sent by hand to make the dialog
				// load that unit's entities.
				click(unit);
				Table entities = find(dialog, Table.class).get(0);
				assertEquals(List.of("demo.model.Customer", "demo.model.Item", "demo.model.Order"),
						List.of(entities.getItem(0).getText(), entities.getItem(1).getText(), entities.getItem(2).getText()));
				select(entities, 2, true);
				assertDialog(dialog, newORMClassesWizard_selectPackageWarning, false);
				// The first Browse opens superclass selection. It is closed without a choice, only
				// to confirm it opens. inDialog nests here because this action runs inside the
				// service dialog's modal loop.
				inDialog("Superclass Selection", Shell::close, () -> click(button(dialog, "Browse...", 0)));
				inDialog("Package Selection", packages -> {
					Table list = find(packages, Table.class).get(0);
					// The package list fills after the dialog opens, so the test waits for
					// demo.model to appear.
					assertTrue(Fixtures.waitFor(() -> List.of(list.getItems()).stream().anyMatch(i -> "demo.model".equals(i.getText()))));
					for (int i = 0; i < list.getItemCount(); i++) {
						if ("demo.model".equals(list.getItem(i).getText())) {
							select(list, i, false);
						}
					}
					click(button(packages, IDialogConstants.OK_ID, 0));
				}, () -> click(button(dialog, "Browse...", 1)));
				// i takes 2, 4, 6 and 8, the package fields: one package browse fills all four.
				for (int i = 2; i < 10; i += 2) {
					assertEquals("demo.model", texts.get(i).getText());
				}
				assertDialog(dialog, null, true);
				// another unit drops the checks, and OK with them
				unit.select(unit.indexOf("archive"));
				// Switching units clears the checked entities, and coming back does not restore
				// them, so Order is checked again.
				click(unit);
				assertDialog(dialog, newORMClassesWizard_selectEntitiesWarning, false);
				unit.select(unit.indexOf("orders"));
				click(unit);
				select(entities, 2, true);
				assertDialog(dialog, null, true);
				click(button(dialog, IDialogConstants.OK_ID, 0));
			}, () -> click(button(control, add, 0)));
			assertEquals(1, services.getItemCount());
			// The new row reads Order in both columns.
			assertEquals(List.of("Order", "Order"), List.of(services.getItem(0).getText(0), services.getItem(0).getText(1)));
			assertTrue(page.isPageComplete());

			// Second service: a duplicate name is refused, Order's entity is not offered, the first one's packages are reused.
			inDialog(newORMClassesWizard_newService, dialog -> {
				// A second service named Order is refused while the first exists.
				texts(dialog).get(0).setText("Order");
				assertDialog(dialog, newORMClassesWizard_serviceExists, false);
				texts(dialog).get(0).setText("Customer");
				texts(dialog).get(5).setText("CustomerFacade");
				Table entities = find(dialog, Table.class).get(0);
				// Order's entity is already used, so only two entities remain and Customer is
				// first.
				assertEquals(2, entities.getItemCount());
				assertEquals("demo.model.Customer", entities.getItem(0).getText());
				select(entities, 0, true);
				assertDialog(dialog, null, true);
				click(button(dialog, IDialogConstants.OK_ID, 0));
			}, () -> click(button(control, add, 0)));
			// Customer, added second, is listed before Order: rows follow the name order.
			assertEquals(List.of("Customer", "Order"), List.of(services.getItem(0).getText(), services.getItem(1).getText()));

			// Edit works on the selected row and opens the same dialog as Add, filled from that
			// service.
			select(services, 0, false);
			inDialog(newORMClassesWizard_newService, dialog -> {
				assertEquals("Customer", texts(dialog).get(0).getText());
				assertEquals("CustomerFacade", texts(dialog).get(5).getText());
				texts(dialog).get(0).setText("Client");
				assertDialog(dialog, null, true);
				click(button(dialog, IDialogConstants.OK_ID, 0));
			}, () -> click(button(control, edit, 0)));
			assertEquals("Client", services.getItem(0).getText());

			// Page 2: both DAO strategies, plain JPA selected.
			Button next = button(wizardDialog.getShell(), IDialogConstants.NEXT_ID, 0);
			// One service is enough for Next to be enabled.
			assertTrue(next.isEnabled());
			click(next);
			List<Button> radios = find((Composite) wizardDialog.getCurrentPage().getControl(), Button.class).stream()
					.filter(b -> (b.getStyle() & SWT.RADIO) != 0).toList();
			assertEquals(List.of(newORMClassesWizard_DAOImplPlainJpa, newORMClassesWizard_DAOImplJpaTemplate),
					radios.stream().map(Button::getText).toList());
			// Plain JPA is selected by default.
			assertEquals(List.of(true, false), radios.stream().map(Button::getSelection).toList());
			click(button(wizardDialog.getShell(), IDialogConstants.BACK_ID, 0));
			assertSame(page, wizardDialog.getCurrentPage());

			// Cancel in the warning keeps the service; OK removes it. "Do not show again" is remembered.
			select(services, 0, false);
			// Cancel in the warning keeps both services.
			inDialog("Warning", warning -> click(button(warning, IDialogConstants.CANCEL_ID, 0)), () -> click(button(control, remove, 0)));
			assertEquals(2, services.getItemCount());
			inDialog("Warning", warning -> {
				// Ticking the warning's checkbox before OK stores the preference, so the next
				// removal goes ahead without a warning.
				find(warning, Button.class).stream().filter(b -> (b.getStyle() & SWT.CHECK) != 0).findFirst().get().setSelection(true);
				click(button(warning, IDialogConstants.OK_ID, 0));
			}, () -> click(button(control, remove, 0)));
			assertEquals(1, services.getItemCount());
			boolean[] warned = new boolean[2]; // shown, checked
			// Queued before the remove click. If a warning opened, this would run inside its modal
			// loop and close it. With no warning it runs on a later turn of the event loop and
			// records that none was shown.
			Display.getCurrent().asyncExec(() -> {
				warned[0] = shell("Warning") != null;
				warned[1] = true;
				if (warned[0]) {
					shell("Warning").close();
				}
			});
			select(services, 0, false);
			click(button(control, remove, 0));
			// Only the checked flag is awaited; whether the warning showed is asserted just below.
			Fixtures.waitFor(() -> warned[1]);
			assertFalse(warned[0], "the warning was shown again");
			assertEquals(0, services.getItemCount());
			// With every service removed, the page is incomplete again.
			assertFalse(page.isPageComplete());

			// The manage link opens the beans config property page; a config added there shows in the combo.
			inDialog("Properties for OrmPagesMain (Filtered)", properties -> {
				// more.xml is added straight into the config list of the property page, then OK
				// applies it.
				find(properties, org.eclipse.swt.widgets.List.class).get(0).add("src/META-INF/more.xml");
				click(button(properties, IDialogConstants.OK_ID, 0));
			}, () -> click(find(control, Link.class).get(0)));
			// The combo is refilled after the property page closes, so the test polls for the
			// second entry.
			assertTrue(Fixtures.waitFor(() -> beansFiles.getItemCount() == 2), "combo not repopulated");
			assertEquals("/OrmPagesMain/src/META-INF/more.xml", beansFiles.getItem(1));
		} finally {
			wizardDialog.close();
			// Reset so the warning preference does not carry over into later runs.
			SpringUiPlugin.getDefault().getPreferenceStore().setValue(NO_WARNING, false);
			project.delete(true, true, null);
			archive.delete(true, true, null);
		}
	}

	@Test
	void promptPageForNoSelectionNoSpringFacetAndSpring12() throws Exception {
		IProject plain = Fixtures.javaProject("OrmPagesPlain").getProject();
		Fixtures.facets(plain, null, "jst.java:17");
		IProject old = Fixtures.ormProject("OrmPagesOld", "1.2").getProject();
		try {
			// An empty selection and a project without the Spring facet both get the
			// select-project message. A Spring 1.2 project gets the invalid-version message.
			Object[][] cases = { { StructuredSelection.EMPTY, newORMClassesWizard_selectSpringProjectMsg },
					{ new StructuredSelection(plain), newORMClassesWizard_selectSpringProjectMsg },
					{ new StructuredSelection(old), newORMClassesWizard_invalidSpringVersion } };
			for (Object[] c : cases) {
				WizardDialog dialog = open((IStructuredSelection) c[0]);
				try {
					IWizardPage page = dialog.getCurrentPage();
					assertEquals(newORMClassesWizard_selectSpringProject, page.getTitle());
					assertEquals(c[1], find((Composite) page.getControl(), Label.class).get(0).getText());
					// The prompt page is the wizard's only page, and Finish stays disabled.
					assertEquals(1, page.getWizard().getPageCount());
					assertFalse(page.getWizard().canFinish());
				} finally {
					dialog.close();
				}
			}
		} finally {
			plain.delete(true, true, null);
			old.delete(true, true, null);
		}
	}
}
