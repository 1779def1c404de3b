/*
 * Checks how the Spring Beans view shows WebLogic SCA references and services: their labels,
 * icons, attribute nodes and binding entries. The test writes a beans file, opens the view and
 * picks the tree whose top items carry IBeansProject data. It then walks down from project to
 * config to element with child, which polls because the view fills in only after the model has
 * read the file. expand sends the Expand event a user's click would, so the viewer creates the
 * children. tearDown hides the view and deletes the project however the test ended.
 */
package oracle.eclipse.tools.spring.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import oracle.eclipse.tools.spring.ui.weblogic.sca.WebLogicScaNamespaceLabelProvider;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.ide.eclipse.beans.core.internal.model.Bean;
import org.springframework.ide.eclipse.beans.core.model.IBeansProject;

/** WebLogic SCA references and services in the Spring Beans view's tree. */
class ScaBeansTreeTest {

	/**
	 * Project name, which is also the label of the project's top node in the tree.
	 */
	private static final String PROJECT = "ScaBeansTree";

	/**
	 * Set by the test so tearDown can undo it; still null if the test failed before creating it.
	 */
	private IProject project;
	private IViewPart view;

	@AfterEach
	void tearDown() throws Exception {
		if (view != null) {
			view.getSite().getPage().hideView(view);
		}
		if (project != null) {
			project.delete(true, true, null);
		}
	}

	/** The item's children, after expanding it the way a click on its arrow does. */
	private static TreeItem[] expand(TreeItem item) {
		Event event = new Event();
		event.item = item;
		// Viewers fill an item's children when they receive an Expand event, and setExpanded alone
		// sends none, so the event goes first.
		item.getParent().notifyListeners(SWT.Expand, event);
		item.setExpanded(true);
		return item.getItems();
	}

	private static List<String> texts(TreeItem item) {
		// The labels of the item's children, in tree order, after expanding it.
		return Arrays.stream(expand(item)).map(TreeItem::getText).toList();
	}

	/** Waits for the child with the text (the view refreshes when the model has read the file). */
	private static TreeItem child(Object parent, String text) {
		// A one-element array lets the polling lambda keep the match to return.
		TreeItem[] found = new TreeItem[1];
		// A Tree parent is searched through its top items. Any other parent is taken as a TreeItem
		// and expanded again on each poll, picking up children added since.
		Fixtures.waitFor(() -> (found[0] = Arrays.stream(parent instanceof Tree tree ? tree.getItems() : expand((TreeItem) parent))
				.filter(i -> text.equals(i.getText())).findFirst().orElse(null)) != null);
		// If the child never appears, the failure message names the missing text.
		assertNotNull(found[0], text);
		return found[0];
	}

	@Test
	void scaReferenceAndServiceShowTheirLabelsIconsArgumentsAndBindings() throws Exception {
		project = Fixtures.javaProject(PROJECT).getProject();
		// The reference has two bindings, a web service one and an EJB one. The service has one
		// web service binding and targets the plain bean orderImpl.
		Fixtures.beansFile(project, "src/META-INF/beans.xml", "xmlns:sca=\"http://xmlns.oracle.com/weblogic/weblogic-sca\" "
				+ "xmlns:wlsb=\"http://xmlns.oracle.com/weblogic/weblogic-sca-binding\"",
				"  <sca:reference name=\"OrderRef\" type=\"demo.OrderService\" default=\"orderImpl\">\n"
						+ "    <wlsb:binding.ws location=\"http://localhost:7001/orders\"/>\n"
						+ "    <wlsb:binding.ejb uri=\"ejb/Orders\"/>\n  </sca:reference>\n"
						+ "  <sca:service name=\"OrderWS\" type=\"demo.OrderService\" target=\"orderImpl\">\n"
						+ "    <wlsb:binding.ws name=\"OrdersPort\"/>\n  </sca:service>\n"
						+ "  <bean id=\"orderImpl\" class=\"demo.OrderServiceImpl\"/>\n");
		Fixtures.waitForJobs();
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		view = page.showView("org.springframework.ide.eclipse.beans.ui.views.BeansView");
		Tree[] tree = new Tree[1];
		// The window holds several trees; the Beans view's tree is the one whose top items carry
		// IBeansProject data.
		assertTrue(Fixtures.waitFor(() -> (tree[0] = Fixtures.find(page.getWorkbenchWindow().getShell(), Tree.class).stream()
				.filter(t -> Arrays.stream(t.getItems()).anyMatch(i -> i.getData() instanceof IBeansProject)).findFirst()
				.orElse(null)) != null));
		TreeItem config = child(child(tree[0], PROJECT), "src/META-INF/beans.xml");

		TreeItem reference = child(config, "SCA Reference: OrderRef");
		assertNotNull(reference.getImage());
		// The reference's children are its attributes in this order, followed by bindingElements.
		assertEquals(List.of("name", "type", "default", "bindingElements"), texts(reference));
		TreeItem referenceBindings = child(reference, "bindingElements");
		// A binding label is [element:value] with a trailing space. binding.ws shows its location
		// here and its name on the service; binding.ejb shows its uri.
		assertEquals(List.of("[binding.ws:http://localhost:7001/orders] ", "[binding.ejb:ejb/Orders] "), texts(referenceBindings));
		assertTrue(Arrays.stream(referenceBindings.getItems()).allMatch(i -> i.getImage() != null));

		TreeItem service = child(config, "SCA Service: OrderWS");
		assertNotNull(service.getImage());
		TreeItem serviceBindings = child(service, "bindingElements");
		assertEquals(List.of("[binding.ws:OrdersPort] "), texts(serviceBindings));
		// the icons are shared, not made anew for each label
		assertSame(referenceBindings.getItem(0).getImage(), serviceBindings.getItem(0).getImage());
		// A label provider created here returns the very image the tree shows, so the icon is
		// shared across provider instances.
		assertSame(reference.getImage(), new WebLogicScaNamespaceLabelProvider().getImage((Bean) reference.getData(), null, false));

		// A plain bean keeps its id [class] label and has an icon.
		assertNotNull(child(config, "orderImpl [demo.OrderServiceImpl]").getImage());
	}
}
