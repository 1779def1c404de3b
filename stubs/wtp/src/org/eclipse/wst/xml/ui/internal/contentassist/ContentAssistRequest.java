// Stand-in for WTP's XML content assist request: where completion was asked, what is typed so far, and the proposals collected.
package org.eclipse.wst.xml.ui.internal.contentassist;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.w3c.dom.Node;

public class ContentAssistRequest {
	private final Node node;
	private final Node parent;
	private final int replacementBeginPosition;
	private final int replacementLength;
	private final String matchString;
	private final List<ICompletionProposal> proposals = new ArrayList<>();

	public ContentAssistRequest(Node node, Node parent, int replacementBeginPosition, int replacementLength, String matchString) {
		this.node = node;
		this.parent = parent;
		this.replacementBeginPosition = replacementBeginPosition;
		this.replacementLength = replacementLength;
		this.matchString = matchString;
	}

	public Node getNode() {
		return node;
	}

	public Node getParent() {
		return parent;
	}

	/** The text typed before the cursor that proposals should match. */
	public String getMatchString() {
		return matchString;
	}

	public int getReplacementBeginPosition() {
		return replacementBeginPosition;
	}

	public int getReplacementLength() {
		return replacementLength;
	}

	public void addProposal(ICompletionProposal proposal) {
		proposals.add(proposal);
	}

	public ICompletionProposal[] getCompletionProposals() {
		return proposals.toArray(new ICompletionProposal[0]);
	}
}
