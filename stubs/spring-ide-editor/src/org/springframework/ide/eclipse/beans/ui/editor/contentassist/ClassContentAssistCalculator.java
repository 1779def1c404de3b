// Stand-in for Spring IDE's class name content assist: the project's types whose simple or qualified name starts with the typed text.
package org.springframework.ide.eclipse.beans.ui.editor.contentassist;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchPattern;
import org.eclipse.jdt.core.search.TypeNameRequestor;
import org.eclipse.jdt.ui.ISharedImages;
import org.eclipse.jdt.ui.JavaUI;
import org.springframework.ide.eclipse.beans.ui.editor.Activator;

public class ClassContentAssistCalculator implements IContentAssistCalculator {

	private final boolean includeInterfaces;

	/** @param includeInterfaces propose interfaces as well as classes */
	public ClassContentAssistCalculator(boolean includeInterfaces) {
		this.includeInterfaces = includeInterfaces;
	}

	public void computeProposals(IContentAssistContext context, IContentAssistProposalRecorder recorder) {
		IJavaProject project = context.getFile() == null ? null : JavaCore.create(context.getFile().getProject());
		if (project == null || !project.exists()) {
			return;
		}
		String prefix = context.getMatchString();
		int dot = prefix.lastIndexOf('.');
		// a dotted prefix narrows the search to packages starting with its package part
		char[] packagePattern = dot < 0 ? null : prefix.substring(0, dot).toCharArray();
		try {
			new SearchEngine().searchAllTypeNames(packagePattern, SearchPattern.R_PREFIX_MATCH | SearchPattern.R_CASE_SENSITIVE,
					null, SearchPattern.R_PREFIX_MATCH,
					includeInterfaces ? IJavaSearchConstants.CLASS_AND_INTERFACE : IJavaSearchConstants.CLASS,
					SearchEngine.createJavaSearchScope(new IJavaElement[] { project }), new TypeNameRequestor() {
						@Override
						public void acceptType(int modifiers, char[] packageName, char[] simpleTypeName, char[][] enclosingTypeNames, String path) {
							String pkg = new String(packageName);
							StringBuilder name = new StringBuilder(pkg.isEmpty() ? "" : pkg + ".");
							for (char[] enclosing : enclosingTypeNames) {
								name.append(enclosing).append('$');
							}
							String simple = new String(simpleTypeName);
							String qualified = name.append(simple).toString();
							if (simple.startsWith(prefix) || qualified.startsWith(prefix)) {
								String image = Flags.isInterface(modifiers) ? ISharedImages.IMG_OBJS_INTERFACE : ISharedImages.IMG_OBJS_CLASS;
								recorder.recordProposal(JavaUI.getSharedImages().getImage(image), 10,
										pkg.isEmpty() ? simple : simple + " - " + pkg, qualified);
							}
						}
					}, IJavaSearchConstants.WAIT_UNTIL_READY_TO_SEARCH, null);
		} catch (CoreException e) {
			Activator.log(e);
		}
	}
}
