/*
 * Exercises WebLogic SCA content assist in the beans XML editor through the editor's own content
 * assistant. The test writes three Java types and a beans file whose SCA attributes are empty or
 * partly typed. It waits until the beans model holds OrderWS, opens the editor, and asks for
 * proposals at the offset just after each marker. proposals reaches the viewer's private assistant
 * by reflection and queries its processor for the default content type. Some steps apply a
 * proposal and change the document, so later markers and offsets are taken from the edited text.
 */
package oracle.eclipse.tools.spring.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension2;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.ide.eclipse.beans.core.BeansCorePlugin;
import org.springframework.ide.eclipse.beans.core.model.IBeansProject;

/** WebLogic SCA content assist in the Spring beans XML editor, through the editor's own content assistant. */
class ScaContentAssistTest {

	/**
	 * Binding namespace, used both in the file's prefix declaration and as the xmlns expected on
	 * the inserted PolicyReference element.
	 */
	private static final String BINDING_NS = "http://xmlns.oracle.com/weblogic/weblogic-sca-binding";

	/**
	 * Fields set by the test; tearDown closes the editor without saving and deletes the project.
	 */
	private IProject project;
	private IEditorPart editor;
	private ITextViewer viewer;

	@AfterEach
	void tearDown() throws Exception {
		if (editor != null) {
			editor.getSite().getPage().closeEditor(editor, false);
		}
		if (project != null) {
			project.delete(true, true, null);
		}
	}

	/** The proposals the editor's content assistant (the one Ctrl+Space uses) computes right after the marker. */
	private List<ICompletionProposal> proposals(String marker) throws Exception {
		String text = viewer.getDocument().get();
		// indexOf takes the first occurrence, so each marker must first occur at the place meant;
		// the assertion also fails when the text is gone.
		assertTrue(text.contains(marker), marker);
		// SourceViewer keeps its assistant in a private field, so the viewer must be a
		// SourceViewer for this to work.
		Field field = SourceViewer.class.getDeclaredField("fContentAssistant");
		field.setAccessible(true);
		// The offset is the marker's end, which puts the caret after any typed prefix. For
		// type="Ord the caret follows Ord, and Ord filters the types.
		ICompletionProposal[] proposals = ((IContentAssistant) field.get(viewer))
				.getContentAssistProcessor(IDocument.DEFAULT_CONTENT_TYPE)
				.computeCompletionProposals(viewer, text.indexOf(marker) + marker.length());
		// A null answer from the processor becomes an empty list.
		return proposals == null ? List.of() : List.of(proposals);
	}

	private static List<String> labels(List<ICompletionProposal> proposals) {
		// The display strings, in the order the processor returned them.
		return proposals.stream().map(ICompletionProposal::getDisplayString).toList();
	}

	@Test
	void scaAttributesAndBindingContentGetTheirProposalsAndPlainBeansNone() throws Exception {
		project = Fixtures.javaProject("ScaContentAssist").getProject();
		Fixtures.write(project, "src/demo/OrderService.java", "package demo;\npublic interface OrderService {}\n");
		Fixtures.write(project, "src/demo/OrderServiceImpl.java", "package demo;\npublic class OrderServiceImpl implements OrderService {}\n");
		Fixtures.write(project, "src/demo/Customer.java", "package demo;\npublic class Customer {}\n");
		IFile file = Fixtures.beansFile(project, "src/META-INF/beans.xml",
				"xmlns:sca=\"http://xmlns.oracle.com/weblogic/weblogic-sca\" xmlns:wlsb=\"" + BINDING_NS + "\"",
				"  <bean id=\"orderImpl\" class=\"demo.OrderServiceImpl\">\n  </bean>\n"
						+ "  <sca:service name=\"OrderWS\" type=\"Ord\" target=\"orderImpl\">\n"
						+ "    <wlsb:binding.ws name=\"orders\" databinding=\"\">\n"
						+ "      <wlsb:PolicyReference URI=\"\" direction=\"\"/>\n"
						+ "    </wlsb:binding.ws>\n  </sca:service>\n");
		Fixtures.waitForJobs();
		// OrderWS in the model shows that the SCA service element has been parsed, not only the
		// plain bean.
		assertTrue(Fixtures.waitFor(() -> {
			IBeansProject beansProject = BeansCorePlugin.getModel().getProject(project);
			return beansProject != null && beansProject.getConfig(file) != null && beansProject.getConfig(file).getBean("OrderWS") != null;
		}));
		editor = IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file,
				"org.springframework.ide.eclipse.beans.ui.editor.BeansXmlEditor");
		// The editor's text operation target is its viewer, cast to ITextViewer.
		viewer = (ITextViewer) editor.getAdapter(ITextOperationTarget.class);

		// sca:service type: the project's classes and interfaces starting with the typed text
		List<String> types = labels(proposals("type=\"Ord"));
		// Both types starting with Ord are offered; Customer is not, since it lacks the prefix.
		assertTrue(types.contains("OrderService - demo") && types.contains("OrderServiceImpl - demo"), types.toString());
		assertFalse(types.stream().anyMatch(l -> l.contains("Customer")), types.toString());

		// sca:service target: the bean ids of the file
		assertEquals(List.of("OrderWS", "orderImpl"), labels(proposals("target=\"")).stream().map(l -> l.split(" ")[0]).sorted().toList());

		// PolicyReference URI: the seven policies in order, with the policy icon; applying one inserts its policy: URI
		List<ICompletionProposal> policies = proposals("URI=\"");
		// The seven policies must come in exactly this order.
		assertEquals(List.of("Username token with message protection: Wss1.0-X509-Basic256",
				"Username token with message protection: Wss1.1-EncryptedKey-Basic128",
				"X509 certificate authentication with message protection (WSS 11)", "Anonymous with message protection (WSS 11)",
				"ID Propagation using SAML token [sender-vouches] with message protection (WSS 11)", "Username token over SSL",
				"SAML token (Sender Vouches) over SSL"), labels(policies));
		assertTrue(policies.stream().allMatch(p -> p.getImage() != null));
		// The first and last proposals share a single image instance.
		assertSame(policies.get(0).getImage(), policies.get(6).getImage());
		// The sixth proposal, Username token over SSL, fills the empty URI value with its policy:
		// file URI.
		policies.get(5).apply(viewer.getDocument());
		assertTrue(viewer.getDocument().get().contains("<wlsb:PolicyReference URI=\"policy:Wssp1.2-Https-UsernameToken-Plain.xml\" direction"));

		assertEquals(List.of("inbound", "outbound", "both"), labels(proposals("direction=\"")));
		assertEquals(List.of("toplink.jaxb", "glassfish.jaxb", "toplink.sdo"), labels(proposals("databinding=\"")));

		// between binding.ws tags: the PolicyReference template with the policy icon; applying it inserts the element
		String marker = "direction=\"\"/>\n";
		// The caret sits at the start of the line after PolicyReference, inside the content of
		// binding.ws.
		List<ICompletionProposal> templates = proposals(marker);
		assertEquals(1, templates.size(), labels(templates).toString());
		assertTrue(templates.get(0).getDisplayString().startsWith("PolicyReference"), templates.get(0).getDisplayString());
		assertSame(policies.get(0).getImage(), templates.get(0).getImage());
		// The offset is recomputed because applying the policy proposal made the text before this
		// marker longer.
		int offset = viewer.getDocument().get().indexOf(marker) + marker.length();
		((ICompletionProposalExtension2) templates.get(0)).apply(viewer, (char) 0, 0, offset);
		// The inserted element declares its own namespace and carries the placeholder values uri
		// and direction.
		assertTrue(viewer.getDocument().get().contains(marker + "<PolicyReference xmlns=\"" + BINDING_NS + "\" URI=\"uri\" direction=\"direction\"/>"),
				viewer.getDocument().get());

		// outside the SCA elements: a plain bean's attribute and content get none of these
		assertEquals(List.of(), labels(proposals("class=\"demo.")));
		// Inside a plain bean, both in an attribute and in its content, the processor returns no
		// proposals at all.
		assertEquals(List.of(), labels(proposals("class=\"demo.OrderServiceImpl\">\n")));
	}
}
