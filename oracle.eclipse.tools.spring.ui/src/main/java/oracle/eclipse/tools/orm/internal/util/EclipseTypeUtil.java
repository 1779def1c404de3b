package oracle.eclipse.tools.orm.internal.util;

import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.WorkingCopyOwner;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * JDT helpers for merging generated source into existing classes.
 */
public final class EclipseTypeUtil {

	private EclipseTypeUtil() {
	}

	/**
	 * The declaration of the class (or interface) className in the AST, matched by simple name;
	 * null when the unit does not declare it.
	 */
	public static TypeDeclaration findTypeDeclaration(CompilationUnit unit, String className) {
		final String simpleName = ObjectUtil.getClassName(className);
		final MutableObjectRef result = new MutableObjectRef();
		unit.accept(new ASTVisitor() {
			@Override
			public boolean visit(TypeDeclaration td) {
				if (result.getObject() == null && td.getName().getIdentifier().equals(simpleName)) {
					result.setObject(td);
				}
				return result.getObject() == null;
			}
		});
		return (TypeDeclaration) result.getObject();
	}

	/**
	 * A working copy, of its own owner, that holds source as the compilation unit of className in
	 * the class's package (of the existing class, or else in the first source folder). The file
	 * and the user's own working copies are not touched, and bindings resolve against the project.
	 */
	public static ICompilationUnit newCompilationUnitWorkingCopy(IJavaProject project, String className,
			char[] source) throws JavaModelException {
		IPackageFragment pkg;
		IType type = project.findType(className);
		if (type != null) {
			pkg = type.getPackageFragment();
		} else {
			pkg = null;
			for (IPackageFragmentRoot root : project.getPackageFragmentRoots()) {
				if (root.getKind() == IPackageFragmentRoot.K_SOURCE) {
					pkg = root.getPackageFragment(ObjectUtil.getPackageName(className));
					break;
				}
			}
			if (pkg == null) {
				throw new JavaModelException(new IllegalStateException("No source folder in " + project.getElementName()), 0);
			}
		}
		ICompilationUnit unit = pkg.getCompilationUnit(ObjectUtil.getClassName(className) + ".java");
		ICompilationUnit copy = unit.getWorkingCopy(new WorkingCopyOwner() {
		}, null);
		copy.getBuffer().setContents(source);
		return copy;
	}

	/**
	 * Adds "import qualifiedName;" to the AST. Returns false, adding nothing, when the type needs
	 * no import (java.lang or the unit's own package) or is already imported, by name or with its
	 * package's on-demand import.
	 */
	@SuppressWarnings("unchecked")
	public static boolean addImport(String qualifiedName, CompilationUnit unit) {
		String pkg = ObjectUtil.getPackageName(qualifiedName);
		String unitPkg = unit.getPackage() == null ? "" : unit.getPackage().getName().getFullyQualifiedName();
		if (pkg.equals("java.lang") || pkg.equals(unitPkg)) {
			return false;
		}
		List<ImportDeclaration> imports = unit.imports();
		for (ImportDeclaration id : imports) {
			String name = id.getName().getFullyQualifiedName();
			if (!id.isStatic() && (id.isOnDemand() ? name.equals(pkg) : name.equals(qualifiedName))) {
				return false;
			}
		}
		AST ast = unit.getAST();
		ImportDeclaration id = ast.newImportDeclaration();
		id.setName(ast.newName(qualifiedName));
		imports.add(id);
		return true;
	}
}
