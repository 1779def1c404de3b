package oracle.eclipse.tools.spring.ui.orm;

import java.util.Iterator;
import java.util.List;

import oracle.eclipse.tools.orm.internal.util.CompilationUnitModifier;
import oracle.eclipse.tools.orm.internal.util.EclipseTypeUtil;
import oracle.eclipse.tools.orm.internal.util.MutableObjectRef;
import oracle.eclipse.tools.orm.internal.util.ObjectUtil;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * 
 * take a auto generated java source code, merge it with the existing java src
 * Class files
 * 
 * 
 */

public class AutoGenJavaSrcMerger 
{
	/**
	 * Set by the constructor and the setter; the four fields below are filled in by merge() and
	 * read by addNew().
	 */
	private IJavaProject mProject;
	private String mClassName;
	private char[] mAutoGenSrc;
	private boolean mRemoveSameNameMethods;
	
	private CompilationUnit mCompilationUnitNode;
	private TypeDeclaration mTypeDeclaration;
	private CompilationUnit mAutoGenCompilationUnitNode;
	private boolean mIsModified;

	/**
	 * 
	 * @param project - IJavaProject
	 * @param className - the fully qualified class name 
	 * @param autoGenSrc - the auto generated java source
	 */
	public AutoGenJavaSrcMerger(IJavaProject project, 
								String className,
								char[] autoGenSrc
								) {
		mProject = project;
		mClassName = className;
		mAutoGenSrc = autoGenSrc;
	}
	
	/**
	 * sets whether remove the existing methods with the same names. if set false, will preserve the 
	 * existing methods with the same names and the method signature. 
	 * @param remove
	 */
	public void setRemoveSameNameMethods(boolean remove) 
	{
		mRemoveSameNameMethods = remove;
	}

	/**
	 * merge the auto generated java source with the existing java source file
	 * 
	 * @throws Exception
	 */
	public void merge() throws Exception
	{
		CompilationUnitModifier modifier = new CompilationUnitModifier(mProject, mClassName);
		mCompilationUnitNode = modifier.getCompilationUnitNode();
		mTypeDeclaration = EclipseTypeUtil.findTypeDeclaration(mCompilationUnitNode, mClassName);
		
		ICompilationUnit autoGenUnit = EclipseTypeUtil.newCompilationUnitWorkingCopy(mProject, mClassName, mAutoGenSrc);
	
		// Bindings are resolved so that matchMethodParams can compare qualified type names; where
		// a binding is missing the source text of the type is compared instead.
		ASTParser parser = ASTParser.newParser(AST.JLS3);
		parser.setSource(autoGenUnit);
		parser.setResolveBindings(true);
		try {
			mAutoGenCompilationUnitNode = (CompilationUnit) parser.createAST(null);
			
			addNew();
		} finally {
			// the working copy served only to parse the generated source
			autoGenUnit.discardWorkingCopy();
		}
		
		// The file is saved only when an import, method or field was added.
		if (mIsModified) {
			modifier.save();
		}
	}
	
	private void addNew() 
	{
		// Each visit returns false so bodies are not entered; methods and fields of anonymous
		// classes inside generated bodies are never copied.
		mAutoGenCompilationUnitNode.accept( new ASTVisitor() 
		{	
			@Override
			public boolean visit( ImportDeclaration id )
			{
				if (EclipseTypeUtil.addImport(id.getName().getFullyQualifiedName(), mCompilationUnitNode)) {
					mIsModified = true;
				}
				return false;
			}
			
			@Override
			public boolean visit( final MethodDeclaration md )
			{
				// In remove mode every same-named method of the existing class is deleted and null
				// comes back, so the generated method is always added.
				MethodDeclaration found = findMethodDeclaration(md, mCompilationUnitNode, mRemoveSameNameMethods);
				if ( found == null)
				{
					// The generated node belongs to another AST and must be copied into the target
					// AST before it can be added.
					MethodDeclaration copiedMethodDeclaration = (MethodDeclaration)
						ASTNode.copySubtree( mTypeDeclaration.getAST(), md );
					// marked so that remove mode leaves the generated overloads of a name alone
					copiedMethodDeclaration.setProperty( GENERATED, Boolean.TRUE );
					mTypeDeclaration.bodyDeclarations().add( copiedMethodDeclaration );
					mIsModified = true;
				}
				return false;
			}
			@Override
			public boolean visit(FieldDeclaration fd)
			{
				VariableDeclarationFragment f = findVariableDeclarationFragment(fd, mCompilationUnitNode);
				if (f == null)
				{
					FieldDeclaration copiedFieldDeclaration = (FieldDeclaration)
						ASTNode.copySubtree( mTypeDeclaration.getAST(), fd );
					mTypeDeclaration.bodyDeclarations().add(copiedFieldDeclaration);
					mIsModified = true;
				}
				return false;
			}
		});			
	}
	
	private static final String GENERATED = AutoGenJavaSrcMerger.class.getName();

	/**
	 * Searches the whole existing unit by simple name. When several methods match, the last one
	 * visited is returned; in remove mode the result is always null, and only the methods that
	 * were there before the merge are deleted.
	 */
	private static MethodDeclaration findMethodDeclaration(final MethodDeclaration md,
														  ASTNode node,
														  final boolean removeSameName )
	{
		final MutableObjectRef result = new MutableObjectRef();
		
		node.accept(  new ASTVisitor()
		{
			@Override
			public boolean visit(MethodDeclaration md2)
			{
				if (md2.getName().getIdentifier().equals( md.getName().getIdentifier()))
				{
					if ( removeSameName) {
						if (md2.getProperty( GENERATED ) == null)
							md2.delete();
					} else {
						if (matchMethodParams(md2.parameters(), md.parameters())) {
							result.setObject(md2);
						}
					}
				}
				return false;
			}
		});		
		
		return (MethodDeclaration)result.getObject();
	}
	
	/**
	 * Parameters are matched by position on the qualified name, or else on ObjectUtil.getClassName
	 * of both names. Two empty lists match.
	 */
	private static boolean matchMethodParams(List params1, List params2)
	{
		if (params1.size() != params2.size())
			return false;
		
		for (int i=0; i<params1.size(); i++) {
			SingleVariableDeclaration svd1 = (SingleVariableDeclaration) params1.get(i);
			SingleVariableDeclaration svd2 = (SingleVariableDeclaration) params2.get(i);
			
			ITypeBinding tb1 = svd1.getType().resolveBinding();
			ITypeBinding tb2 = svd2.getType().resolveBinding();
			
			String type1 = tb1!=null?tb1.getQualifiedName():svd1.getType().toString();
			String type2 = tb2!=null?tb2.getQualifiedName():svd2.getType().toString();
			if (type1.equals(type2) || 
				ObjectUtil.getClassName(type1).equals( ObjectUtil.getClassName(type2)))
				continue;
			return false;
		}
		return true;
	}

	private static VariableDeclarationFragment findVariableDeclarationFragment(FieldDeclaration fd, ASTNode node)
	{
		// Generated field declarations are expected to hold one variable; only the first fragment
		// is looked for.
		assert(fd.fragments().size()==1);
		VariableDeclarationFragment vdf = (VariableDeclarationFragment) fd.fragments().get(0);
		final String fieldName =  vdf.getName().getIdentifier();
		
		final MutableObjectRef result = new MutableObjectRef();
		
		node.accept( new ASTVisitor()
		{
			public boolean visit( FieldDeclaration fd)
			{
				// Stops after the first matching fragment. A field of the same name matches whatever
				// its type: a class can't hold two fields of one name, so the existing one is kept.
				if (result.getObject() != null)
					return false;
				Iterator iter = fd.fragments().iterator();
				while (iter.hasNext()) {
					VariableDeclarationFragment vdf = (VariableDeclarationFragment) iter.next();
					 if (vdf.getName().getIdentifier().equals(fieldName)) {
						result.setObject(vdf);
						break;
					}
				}
				return false;
			}
		});
		
		return (VariableDeclarationFragment)result.getObject();
	}
}
