// Stand-in for Spring IDE's namespace content assist processor: attribute value calculators and tag insertion for one XML namespace.
package org.springframework.ide.eclipse.beans.ui.editor.contentassist.bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.graphics.Image;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.eclipse.wst.xml.ui.internal.contentassist.ContentAssistRequest;
import org.springframework.ide.eclipse.beans.ui.editor.contentassist.IContentAssistCalculator;
import org.springframework.ide.eclipse.beans.ui.editor.contentassist.IContentAssistContext;
import org.springframework.ide.eclipse.beans.ui.editor.contentassist.IContentAssistProposalRecorder;
import org.springframework.ide.eclipse.beans.ui.editor.templates.BeansTemplateCompletionProcessor;
import org.w3c.dom.Node;

/**
 * Subclasses are declared for a namespace URI under org.springframework.ide.eclipse.beans.ui.editor.namespaces;
 * the editor creates each once and calls {@link #init()}.
 */
public class BeansContentAssistProcessor {

	/** Keys are [namespace URI, parent element, element, attribute]; null matches anything. */
	private final Map<List<String>, IContentAssistCalculator> calculators = new LinkedHashMap<>();
	private BeansTemplateCompletionProcessor templateProcessor;
	private ITextViewer viewer;

	/** Registers the calculators; called once after creation. */
	public void init() {
	}

	protected void registerContentAssistCalculator(String attributeName, IContentAssistCalculator calculator) {
		registerContentAssistCalculator(null, null, null, attributeName, calculator);
	}

	protected void registerContentAssistCalculator(String elementName, String attributeName, IContentAssistCalculator calculator) {
		registerContentAssistCalculator(null, null, elementName, attributeName, calculator);
	}

	protected void registerContentAssistCalculator(String namespaceUri, String elementName, String attributeName,
			IContentAssistCalculator calculator) {
		registerContentAssistCalculator(namespaceUri, null, elementName, attributeName, calculator);
	}

	protected void registerContentAssistCalculator(String namespaceUri, String parentElementName, String elementName,
			String attributeName, IContentAssistCalculator calculator) {
		calculators.put(Arrays.asList(namespaceUri, parentElementName, elementName, attributeName), calculator);
	}

	/**
	 * Called by the editor for the value of an attribute of request.getNode(): asks the most specific matching
	 * calculator and adds its proposals, highest relevance first, replacing the typed part of the value.
	 */
	public void computeAttributeValueProposals(ContentAssistRequest request, String attributeName, IFile file) {
		Node node = request.getNode();
		Node parent = request.getParent();
		List<String> actual = Arrays.asList(node.getNamespaceURI(), parent == null ? null : localName(parent),
				localName(node), attributeName);
		IContentAssistCalculator best = null;
		int bestScore = -1;
		for (Map.Entry<List<String>, IContentAssistCalculator> e : calculators.entrySet()) {
			int score = 0;
			for (int i = 0; i < 4 && score >= 0; i++) {
				String key = e.getKey().get(i);
				if (key != null) {
					score = key.equals(actual.get(i)) ? score + 1 : -1;
				}
			}
			if (score > bestScore) {
				best = e.getValue();
				bestScore = score;
			}
		}
		if (best == null) {
			return;
		}
		record Proposal(Image image, int relevance, String displayText, String replaceText) {}
		List<Proposal> proposals = new ArrayList<>();
		best.computeProposals(new IContentAssistContext() {
			public String getMatchString() { return request.getMatchString(); }
			public Node getNode() { return node; }
			public Node getParentNode() { return parent; }
			public String getAttributeName() { return attributeName; }
			public IFile getFile() { return file; }
		}, (image, relevance, displayText, replaceText) -> proposals.add(new Proposal(image, relevance, displayText, replaceText)));
		proposals.sort(Comparator.comparingInt(Proposal::relevance).reversed());
		for (Proposal p : proposals) {
			request.addProposal(new CompletionProposal(p.replaceText(), request.getReplacementBeginPosition(),
					request.getReplacementLength(), p.replaceText().length(), p.image(), p.displayText(), null, null));
		}
	}

	/** Called by the editor when the cursor is in element content; node.getParentNode() is the enclosing element. */
	public void computeTagProposals(ITextViewer viewer, ContentAssistRequest request, IDOMNode node) {
		this.viewer = viewer;
		computeTagInsertionProposals(request, node);
	}

	/** Proposals for inserting a tag at the node; none by default. */
	protected void computeTagInsertionProposals(ContentAssistRequest request, IDOMNode node) {
	}

	/** Adds the templates of the context type whose names start with the request's match string. */
	protected void addTemplates(ContentAssistRequest request, String contextTypeId) {
		for (ICompletionProposal p : getTemplateCompletionProcessor().computeCompletionProposals(viewer,
				new Region(request.getReplacementBeginPosition(), request.getReplacementLength()), contextTypeId,
				request.getMatchString())) {
			request.addProposal(p);
		}
	}

	protected BeansTemplateCompletionProcessor getTemplateCompletionProcessor() {
		if (templateProcessor == null) {
			templateProcessor = new BeansTemplateCompletionProcessor();
		}
		return templateProcessor;
	}

	private static String localName(Node node) {
		return node.getNodeName().substring(node.getNodeName().indexOf(':') + 1);
	}
}
