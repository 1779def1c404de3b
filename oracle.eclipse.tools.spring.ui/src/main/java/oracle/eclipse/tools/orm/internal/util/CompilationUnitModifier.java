package oracle.eclipse.tools.orm.internal.util;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jface.text.Document;
import org.eclipse.text.edits.TextEdit;

/**
 * Opens the compilation unit of an existing class as a DOM AST that records its modifications.
 * The caller changes the AST (getCompilationUnitNode) and calls save(), which writes only the
 * resulting text edits into the unit, so the rest of the user's code is kept as it is.
 */
public class CompilationUnitModifier {

	private final ICompilationUnit unit;
	private final CompilationUnit node;

	/**
	 * @param className the fully qualified name of a class with source in the project
	 */
	@SuppressWarnings("deprecation")
	public CompilationUnitModifier(IJavaProject project, String className) throws CoreException {
		IType type = project.findType(className);
		if (type == null || type.getCompilationUnit() == null) {
			throw new CoreException(new Status(IStatus.ERROR, "oracle.eclipse.tools.spring.ui",
					"No source for class " + className + " in project " + project.getElementName()));
		}
		unit = type.getCompilationUnit();
		// JLS3 is the level at which AutoGenJavaSrcMerger parses the generated source, and nodes can
		// only be copied between ASTs of the same level. Newer syntax in the user's code is kept,
		// because only the changed parts are rewritten.
		ASTParser parser = ASTParser.newParser(AST.JLS3);
		parser.setSource(unit);
		parser.setResolveBindings(true);
		node = (CompilationUnit) parser.createAST(null);
		node.recordModifications();
	}

	public CompilationUnit getCompilationUnitNode() {
		return node;
	}

	/**
	 * Applies the recorded AST changes to the compilation unit and saves its file. An editor that
	 * has the file open shares the buffer and shows the change.
	 */
	public void save() throws CoreException {
		TextEdit edit = node.rewrite(new Document(unit.getSource()), unit.getJavaProject().getOptions(true));
		unit.becomeWorkingCopy(null);
		try {
			unit.applyTextEdit(edit, null);
			unit.commitWorkingCopy(true, null);
		} finally {
			unit.discardWorkingCopy();
		}
	}
}
