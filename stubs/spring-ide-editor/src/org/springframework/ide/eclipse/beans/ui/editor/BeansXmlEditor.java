// Stand-in for Spring IDE's beans config XML editor: a plain text editor with beans namespace content assist.
package org.springframework.ide.eclipse.beans.ui.editor;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;

/** Ctrl+Space runs the content assist action every text editor has (ITextEditorActionDefinitionIds.CONTENT_ASSIST_PROPOSALS). */
public class BeansXmlEditor extends TextEditor {

	public static final String ID = "org.springframework.ide.eclipse.beans.ui.editor.BeansXmlEditor";

	@Override
	protected void initializeEditor() {
		super.initializeEditor();
		setSourceViewerConfiguration(new TextSourceViewerConfiguration(getPreferenceStore()) {
			@Override
			public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
				ContentAssistant assistant = new ContentAssistant();
				assistant.setContentAssistProcessor(new BeansXmlContentAssistProcessor(
						() -> getEditorInput().getAdapter(IFile.class)), IDocument.DEFAULT_CONTENT_TYPE);
				assistant.setInformationControlCreator(getInformationControlCreator(sourceViewer));
				return assistant;
			}
		});
	}
}
