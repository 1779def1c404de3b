// Stand-in for Spring IDE's beans XML editor content assist: hands the cursor position to the processor of its namespace.
package org.springframework.ide.eclipse.beans.ui.editor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.function.Supplier;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.eclipse.wst.xml.ui.internal.contentassist.ContentAssistRequest;
import org.springframework.ide.eclipse.beans.ui.editor.contentassist.bean.BeansContentAssistProcessor;
import org.w3c.dom.Node;

/**
 * In an attribute value, asks the processor of the element's namespace for value proposals; in element content
 * (or a tag name being typed), asks the processor of the enclosing element's namespace for tag insertion proposals.
 */
public class BeansXmlContentAssistProcessor implements IContentAssistProcessor {

	private final Supplier<IFile> file;

	/** @param file the edited file (may supply null) */
	public BeansXmlContentAssistProcessor(Supplier<IFile> file) {
		this.file = file;
	}

	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		String text = viewer.getDocument().get();
		XmlScan scan;
		try {
			scan = new XmlScan(text, offset);
		} catch (ParserConfigurationException e) {
			Activator.log(e);
			return null;
		}
		BeansContentAssistProcessor processor = scan.element == null ? null
				: Activator.getDefault().getContentAssistProcessor(scan.element.getNamespaceURI());
		if (processor == null) {
			return null;
		}
		String typed = text.substring(scan.begin, offset);
		if (scan.attribute != null) {
			ContentAssistRequest request = new ContentAssistRequest(wrap(scan.element, scan.offsets),
					wrap(scan.element.getParentNode(), scan.offsets), scan.begin, typed.length(), typed);
			processor.computeAttributeValueProposals(request, scan.attribute, file.get());
			return request.getCompletionProposals();
		}
		IDOMNode node = wrap(scan.node, scan.offsets);
		ContentAssistRequest request = new ContentAssistRequest(node, node.getParentNode(), scan.begin, typed.length(),
				typed.startsWith("<") ? typed.substring(1) : typed);
		processor.computeTagProposals(viewer, request, node);
		return request.getCompletionProposals();
	}

	/** The DOM node with its offsets; its parents are wrapped too. */
	private IDOMNode wrap(Node node, Map<Node, int[]> offsets) {
		return node == null ? null : (IDOMNode) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IDOMNode.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getStartOffset":
						return offsets.get(node)[0];
					case "getEndOffset":
						return offsets.get(node)[1];
					case "getParentNode":
						return wrap(node.getParentNode(), offsets);
					default:
						try {
							return method.invoke(node, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
					}
				});
	}

	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
		return null;
	}

	public char[] getCompletionProposalAutoActivationCharacters() {
		return null;
	}

	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	public String getErrorMessage() {
		return null;
	}

	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}
}
