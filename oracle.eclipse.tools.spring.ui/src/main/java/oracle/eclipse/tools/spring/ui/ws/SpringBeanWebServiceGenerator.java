/*
 * Generates a Java web service class that delegates to a Spring bean, by merging a Velocity
 * template that reads its data back from this generator. Callers set the class name, service
 * interface name, bean id and, if they want, a chosen method list, then call generateClass. The
 * template calls the public getters, getImports and getServiceMethods to build the source. The
 * service interface is looked up in the project's Java model to list its methods and copy its
 * imports. The merged text is written into the package folder under the project's first source
 * root, then opened in an editor on the UI thread.
 */
package oracle.eclipse.tools.spring.ui.ws;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import oracle.eclipse.tools.common.util.logging.LoggingService;
import oracle.eclipse.tools.orm.internal.util.ObjectUtil;
import oracle.eclipse.tools.orm.internal.util.StringUtil;
import oracle.eclipse.tools.orm.internal.util.TypeUtil;
import oracle.eclipse.tools.orm.internal.util.UrlUtil;
import oracle.eclipse.tools.spring.ui.internal.SpringUiResources;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IImportDeclaration;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class SpringBeanWebServiceGenerator {
	/**
	 * Used both to check that the template exists on disk and as the resource name Velocity loads.
	 */
	public static final String TEMPLATE_FILE_NAME = "SpringBeanWebService.java.vm"; //$NON-NLS-1$

	private IProject project;

	private File mDefaultTemplatesDir;

	private URL mBeansFileUrl;

	private String mClassName;

	private String mServiceInterfaceName;

	private String mSpringBeanId;

	private List<IMethod> serviceMethods;

	/**
	 * Exposed to the template through isTargetWls103 and false unless setTargetWls103 changes it.
	 */
	private boolean targetWls103 = false;

	public SpringBeanWebServiceGenerator(IProject proj, File defaultTemplatesDir, URL beansFileUrl) {
		this.project = proj;
		mDefaultTemplatesDir = defaultTemplatesDir;
		mBeansFileUrl = beansFileUrl;
	}

	/**
	 * setClassName must have been called first, because mClassName supplies both the package
	 * folder and the file name. A missing template is reported here with a readable message rather
	 * than left for Velocity to raise.
	 */
	public void generateClass(final IProgressMonitor monitor) throws Exception {
		File templDir = getTemplateDirectory(TEMPLATE_FILE_NAME);
		if (!(new File(templDir, TEMPLATE_FILE_NAME)).exists()) {
			String msg = String.format(SpringUiResources.templateNotFoundMsg, TEMPLATE_FILE_NAME, templDir);

			throw new Exception(msg);
		}
		Properties vep = new Properties();
		// Velocity's file resource loader resolves the template name below relative to this
		// directory.
		vep.setProperty("file.resource.loader.path", templDir.getAbsolutePath());
		VelocityEngine ve = new VelocityEngine();

		ve.init(vep);

		VelocityContext context = new VelocityContext();
		// The template refers to this object as $generator and calls its public methods while
		// merging.
		context.put("generator", this);

		StringWriter w = new StringWriter();
		ve.mergeTemplate(TEMPLATE_FILE_NAME, context, w);
		IFolder packageFolder = getPackageFolder(monitor);
		IFile javaFile = packageFolder.getFile(new Path(ObjectUtil.getClassName(mClassName) + ".java")); //$NON-NLS-1$
		// The text is encoded with the platform default charset.
		InputStream stream = new ByteArrayInputStream(w.toString().getBytes());
		// An existing file is overwritten with force true and no local history kept; otherwise a
		// new workspace file is created.
		if (javaFile.exists()) {
			javaFile.setContents(stream, true, false, monitor);
		} else {
			createFile(javaFile, stream);
		}

		/*
		 * opens file in the editor
		 */

		Display.getDefault().asyncExec(new Runnable() {

			// Runs later on the UI thread, which workbench page access requires. The file is
			// already written by then, so a failure to open the editor is only logged.
			public void run() {
				try {
					IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					IDE.openEditor(page, javaFile, true);
				} catch (PartInitException e) {
					LoggingService.logException("oracle.eclipse.tools.spring.ui", e); //$NON-NLS-1$
				}
			}
		});
	}

	private void createFile(IFile javaFile, InputStream contents) throws CoreException {
		// Reached only when the file is absent from the workspace; no progress monitor is passed.
		javaFile.create(contents, false, null);
	}

	/**
	 * fileName is ignored, so every template comes from the default templates directory.
	 */
	private File getTemplateDirectory(String fileName) {
		return mDefaultTemplatesDir;
	}

	/**
	 * Template helper that boxes a primitive argument with a constructor call on its wrapper
	 * class. For example, a primitive typeName with varName x gives "new ", the unqualified
	 * wrapper name and "(x)". Non-primitive types return varName unchanged.
	 */
	public static String wrapPrimitive(String typeName, String varName) {
		if (TypeUtil.isPrimitive(typeName)) {
			String wrapperClass = TypeUtil.primitiveToClass(typeName);

			return "new " + TypeUtil.unQualifyImplicit(wrapperClass) + '(' + varName + ')';
		}

		return varName;
	}

	public String getPackageName() {
		String name = ObjectUtil.getPackageName(mClassName);

		// A class in the default package gives the empty string, which getPackageFolder then uses
		// as the default package fragment.
		return (name == null) ? "" : name; //$NON-NLS-1$
	}

	public String getClassName() {
		return ObjectUtil.getClassName(mClassName);
	}

	public void setClassName(String className) {
		mClassName = className;
	}

	public void setServiceInterfaceName(String serviceInterfaceName) {
		mServiceInterfaceName = serviceInterfaceName;
	}

	public String getServiceInterfaceName() {
		return ObjectUtil.getClassName(mServiceInterfaceName);
	}

	public String getSpringBeansFileName() {
		return UrlUtil.getUrlFileName(mBeansFileUrl);
	}

	public String getSpringBeanId() {
		return mSpringBeanId;
	}

	/**
	 * Looks up the interface by its fully qualified name. An unknown type or a Java model error
	 * yields an empty list. Constructors and methods named getInstance, setDao or getDao are
	 * skipped.
	 */
	public List<SpringServiceMethod> getAllServiceMethods() {
		List<SpringServiceMethod> ret = new ArrayList<SpringServiceMethod>();

		IJavaProject javaProj = JavaCore.create(project);
		IType type;
		try {
			type = javaProj.findType(mServiceInterfaceName);

			if (type != null) {
				for (IMethod m : type.getMethods()) {
					if (!m.isConstructor() && !m.getElementName().equals("getInstance") //$NON-NLS-1$
							&& !m.getElementName().equals("setDao") && !m.getElementName().equals("getDao")) { //$NON-NLS-1$ //$NON-NLS-2$
						ret.add(this.new SpringServiceMethod(m));
					}
				}
			}
		} catch (JavaModelException e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * When setServiceMethods supplied a list, that list is filtered with the same exclusions as
	 * getAllServiceMethods. An empty list therefore yields no methods rather than falling back to
	 * all of them. Only a null selection uses every interface method.
	 */
	public List<SpringServiceMethod> getServiceMethods() {
		List<SpringServiceMethod> ret = new ArrayList<SpringServiceMethod>();

		try {
			if (this.serviceMethods != null) {
				for (IMethod m : serviceMethods) {
					if (!m.isConstructor() && !m.getElementName().equals("getInstance") //$NON-NLS-1$
							&& !m.getElementName().equals("setDao") && !m.getElementName().equals("getDao")) { //$NON-NLS-1$ //$NON-NLS-2$
						ret.add(this.new SpringServiceMethod(m));
					}
				}
			} else {
				return this.getAllServiceMethods();
			}

		} catch (JavaModelException e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Returns import lines separated by newlines, copied from the interface's source. If every
	 * copied import is under java., a wildcard import of the interface's package is added instead.
	 * For example, com.acme.svc.Foo gives "import com.acme.svc.*;". An interface in the default
	 * package has no dot, so nothing is added. If any non-JDK import exists, the interface itself
	 * is imported.
	 */
	public String getImports() {
		StringBuffer buffer = new StringBuffer();
		IJavaProject javaProj = JavaCore.create(project);
		IType type;
		try {
			type = javaProj.findType(mServiceInterfaceName);

			if (type != null) {
				ICompilationUnit compileUnit = type.getCompilationUnit();
				boolean hasNonJDKPackage = false;
				// A binary type, from a library, has no compilation unit and so no imports.
				for (IImportDeclaration imp : compileUnit == null ? new IImportDeclaration[0] : compileUnit.getImports()) {
					String importName = imp.getElementName();
					addImport(importName, buffer);
					if (!importName.startsWith("java.")) { //$NON-NLS-1$
						hasNonJDKPackage = true;
					}

				}
				if (!hasNonJDKPackage) {
					int n = mServiceInterfaceName.lastIndexOf('.');
					if (n > 0) {
						String interfacePackage = mServiceInterfaceName.substring(0, n) + ".*"; //$NON-NLS-1$
						addImport(interfacePackage, buffer);
					}
				} else {
					addImport(mServiceInterfaceName, buffer);
				}
			}
		} catch (JavaModelException e) {
			e.printStackTrace();
		}

		return buffer.toString();
	}

	/**
	 * Drops null names, java.lang. classes and classes in the generated class's own package. The
	 * separator goes only between entries, so the result has no trailing newline.
	 */
	private void addImport(String className, StringBuffer buffer) {
		if ((className != null) && !className.startsWith("java.lang.") && //$NON-NLS-1$
				!ObjectUtil.equalObjects(ObjectUtil.getPackageName(className),
						ObjectUtil.getPackageName(mClassName))) {
			if (buffer.length() != 0) {
				buffer.append(System.getProperty("line.separator")); //$NON-NLS-1$
			}
			buffer.append("import " + className + ";"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public String initLower(String s) {
		return StringUtil.initLower(s);
	}

	public void setTargetWls103(boolean val) {
		this.targetWls103 = val;
	}

	public boolean isTargetWls103() {
		return targetWls103;
	}

	/**
	 * Creates the package under the source root when it is missing, then returns the package's
	 * folder resource.
	 */
	private IFolder getPackageFolder(IProgressMonitor monitor) throws CoreException {
		IPackageFragmentRoot root = getDefaultJavaSourceLocation(JavaCore.create(project));
		String packageName = getPackageName();
		IPackageFragment packageFragment = root.getPackageFragment(packageName);
		if (!packageFragment.exists()) {
			root.createPackageFragment(packageName, true, monitor);
		}
		return (IFolder) packageFragment.getResource();
	}

	/**
	 * Returns the first root of kind K_SOURCE in the order the project reports them. It returns
	 * null when the project is null or does not exist, when it has no source root, or on a Java
	 * model error.
	 */
	private IPackageFragmentRoot getDefaultJavaSourceLocation(IJavaProject jproject) {

		try {
			if ((jproject != null) && jproject.exists()) {
				IPackageFragmentRoot[] roots = jproject.getPackageFragmentRoots();
				for (int i = 0; i < roots.length; i++)
					if (roots[i].getKind() == IPackageFragmentRoot.K_SOURCE) {
						return roots[i];
					}
				return null;

			}
		} catch (JavaModelException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Template-facing view of one interface method, giving its declaration text, its call
	 * arguments and whether it returns void.
	 */
	public class SpringServiceMethod {
		IMethod method;

		public SpringServiceMethod(IMethod method) {
			this.method = method;
		}

		/**
		 * Builds text such as "public int add(int a,int b) throws Exception " from the JDT type
		 * signatures. Parameters are joined by commas without spaces. Types and names are paired
		 * by index. A Java model error part way through returns the text built so far.
		 */
		public String getMethodSignature() {
			try {
				StringBuffer ret = new StringBuffer();
				try {
					ret.append("public "); //$NON-NLS-1$
					ret.append(Signature.toString(method.getReturnType()));
					ret.append(" "); //$NON-NLS-1$
					ret.append(method.getElementName());
					ret.append('(');
					String[] paramTypes = method.getParameterTypes();
					String[] paramNames = method.getParameterNames();
					for (int i = 0; i < paramNames.length; i++) {
						ret.append(Signature.toString(paramTypes[i]));
						ret.append(" "); //$NON-NLS-1$
						ret.append(paramNames[i]);
						if (i < paramNames.length - 1) {
							ret.append(',');
						}
					}

					ret.append(") throws Exception "); //$NON-NLS-1$
				} catch (JavaModelException e) {
					e.printStackTrace();
				}
				return ret.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return ""; //$NON-NLS-1$
		}

		public String getMethodName() {

			return method.getElementName();

		}

		/**
		 * Parameter names joined by commas, for passing straight through to the bean; an error
		 * yields what was collected so far.
		 */
		public String getParameters() {
			StringBuffer ret = new StringBuffer();
			try {

				String[] params = method.getParameterNames();
				for (int i = 0; i < params.length; i++) {
					ret.append(params[i]);
					if (i < params.length - 1) {
						ret.append(',');
					}
				}
			} catch (JavaModelException e) {
				e.printStackTrace();
			}

			return ret.toString();

		}

		/**
		 * Compares the raw return type signature with the void signature "V"; on error the method
		 * is treated as non-void.
		 */
		public boolean isVoidReturn() {
			try {
				return method.getReturnType().equals(Signature.SIG_VOID);
			} catch (JavaModelException e) {
				e.printStackTrace();
				return false;
			}
		}

	}

	/**
	 * When set, getServiceMethods uses this selection instead of every method of the interface.
	 */
	public void setServiceMethods(List<IMethod> serviceMethods) {
		this.serviceMethods = serviceMethods;
	}

	public void setSpringBeanId(String serviceBeanId) {
		this.mSpringBeanId = serviceBeanId;
	}
}
