// Stand-in for Spring IDE's beans editor template proposals: templates of one context type from the editor's template store.
package org.springframework.ide.eclipse.beans.ui.editor.templates;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateCompletionProcessor;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.TemplateProposal;
import org.eclipse.swt.graphics.Image;
import org.springframework.ide.eclipse.beans.ui.BeansUIImages;
import org.springframework.ide.eclipse.beans.ui.editor.Activator;

public class BeansTemplateCompletionProcessor extends TemplateCompletionProcessor {

	private String contextTypeId;

	/**
	 * Proposals of the templates of the context type whose names start with prefix (ignoring case), replacing the
	 * region (which may start with the '<' of the tag being typed), highest relevance first.
	 */
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, IRegion region, String contextTypeId, String prefix) {
		this.contextTypeId = contextTypeId;
		List<ICompletionProposal> proposals = new ArrayList<>();
		TemplateContext context = createContext(viewer, region);
		if (context != null) {
			for (Template template : getTemplates(contextTypeId)) {
				if (template.getName().toLowerCase().startsWith(prefix.toLowerCase())) {
					proposals.add(createProposal(template, context, region, getRelevance(template, prefix)));
				}
			}
		}
		proposals.sort((a, b) -> ((TemplateProposal) b).getRelevance() - ((TemplateProposal) a).getRelevance());
		return proposals.toArray(new ICompletionProposal[0]);
	}

	@Override
	protected ICompletionProposal createProposal(Template template, TemplateContext context, IRegion region, int relevance) {
		return new TemplateProposal(template, context, region, getImage(template), relevance) {
			/** Stays in the list while the text typed after the replace offset, without a leading '<', starts the name. */
			@Override
			public boolean validate(IDocument document, int offset, DocumentEvent event) {
				try {
					String typed = document.get(getReplaceOffset(), offset - getReplaceOffset());
					return template.getName().toLowerCase().startsWith((typed.startsWith("<") ? typed.substring(1) : typed).toLowerCase());
				} catch (BadLocationException e) {
					return false;
				}
			}
		};
	}

	@Override
	protected Template[] getTemplates(String id) {
		return Activator.getDefault().getTemplateStore().getTemplates(id);
	}

	@Override
	protected TemplateContextType getContextType(ITextViewer viewer, IRegion region) {
		return Activator.getDefault().getTemplateContextRegistry().getContextType(contextTypeId);
	}

	@Override
	protected Image getImage(Template template) {
		return BeansUIImages.getImage("org.springframework.ide.eclipse.beans.ui.property_obj.gif");
	}
}
