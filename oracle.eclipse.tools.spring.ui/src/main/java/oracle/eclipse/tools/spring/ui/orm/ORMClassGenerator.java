package oracle.eclipse.tools.spring.ui.orm;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import oracle.eclipse.tools.orm.internal.util.GrammarUtil;
import oracle.eclipse.tools.orm.internal.util.ObjectUtil;
import oracle.eclipse.tools.orm.internal.util.StringUtil;
import oracle.eclipse.tools.orm.internal.util.TypeUtil;
import oracle.eclipse.tools.orm.internal.util.UrlUtil;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jpt.core.context.java.JavaEntity;
import org.eclipse.jpt.core.context.java.JavaNamedQuery;
import org.eclipse.jpt.core.context.java.JavaPersistentType;
import org.eclipse.jpt.core.context.java.JavaTypeMapping;
import org.eclipse.jpt.core.context.persistence.ClassRef;

@SuppressWarnings({"nls", "restriction"})
public class ORMClassGenerator 
{
	private IProject project;
	private String persistenceUnitName;

	private File mDefaultTemplatesDir; 	  // directory where the default Velocity template files are kept
	private File mOverridingTemplatesDir; // another directory for Velocity template files; its files override those in the default directory
	private URL mBeansFileUrl;			  // the URL of the Spring beans file
	private ORMBeansUpdater mBeansUpdater;// Spring beans file updater - to access bean (service) IDs

	public static final String JPA =  "JPA";
	public static final String HIBERNATE =  "Hibernate";
	public static final String TOPLINK =  "TopLink";
	private String mClassName; // class for which to generate the Java code
	private ORMProperties.Association mAssociation;
	private boolean useJpaTemplate=false;
	private boolean overwriteClasses=false;

	private Map<String,String> namedQueryParamMap = new HashMap<String,String>();
	public ORMClassGenerator(
			IProject project,
			String persistenceUnitName,
			File defaultTemplatesDir,
			File overridingTemplatesDir, 
			URL beansFileUrl,
			ORMBeansUpdater beansUpdater,
			boolean useJpaTemplate
			)
	{
		super();
		this.project = project;
		this.persistenceUnitName = persistenceUnitName;
		mDefaultTemplatesDir = defaultTemplatesDir;
		mOverridingTemplatesDir = overridingTemplatesDir;
		mBeansFileUrl = beansFileUrl;
		mBeansUpdater = beansUpdater;
		this.useJpaTemplate = useJpaTemplate;
	}

	// Generates one of the association's four classes from a Velocity template and writes it into
	// the first source root of the project. The class name picks the template. The first matching
	// role wins, and any other name is taken as the DAO class.
	public void generateClass(String className, ORMProperties.Association assoc, IProgressMonitor monitor) throws Exception {

		final String templFileName;

		if (className.equals(assoc.getDaoInterfaceName())) {
			templFileName = "IDao.java.vm";
		}
		else
		if (className.equals(assoc.getServiceInterfaceName())) {
			templFileName = "IService.java.vm";
		}
		else 
		if (className.equals(assoc.getServiceClassName())) {
			templFileName = "SpringService.java.vm";
		}
		else {
			assert className.equals(assoc.getDaoClassName());
			// The DAO template depends on getOrmProvider, which returns JPA here, so
			// JpaDao.java.vm is used unless that method is overridden.
			if (getOrmProvider().equals(JPA)) {
				templFileName = "JpaDao.java.vm";
			}
			else {
				templFileName = "HibernateDao.java.vm";
			}
		}

		final File templDir = getTemplateDirectory(templFileName);

		// This check runs before the fields are assigned, so a missing template leaves the
		// generator's state unchanged.
		if (!(new File(templDir, templFileName)).exists()) {
			//we have an issue
			throw new Exception( "The Velocity template file '" + templFileName + "' could not be found in the directory '" + templDir + '\'');
		}
		
		// The template's getters read these two fields, so they must be set before mergeTemplate.
		mClassName = className;
		mAssociation = assoc;

	    Properties vep = new Properties();
		// The loader path is only the directory chosen for this one template, so overriding works
		// per file, not for the whole set.
		vep.setProperty("file.resource.loader.path", templDir.getAbsolutePath());
		VelocityEngine ve = new VelocityEngine();
		ve.init(vep);

		VelocityContext context = new VelocityContext();

		// Templates reach every public getter of this object through $generator.
		context.put("generator", this);

		StringWriter w = new StringWriter();
		ve.mergeTemplate(templFileName, context, w);
		String newSrcStr = w.toString();

		IFolder packageFolder = getPackageFolder(monitor);

		IFile javaFile = packageFolder.getFile(new Path(ObjectUtil.getClassName(className)+".java"));
		// Encodes with the platform default charset.
		InputStream stream = new ByteArrayInputStream(w.toString().getBytes());

		// An existing file is either replaced outright, with force and no local history, or handed
		// to the merger together with the new source text. In the merge case the stream is not
		// used.
		if (javaFile.exists()) {

			IJavaProject jproject = JavaCore.create(project);
			
			if (overwriteClasses) {
				writeFile(javaFile, stream);
			}
			else {
				AutoGenJavaSrcMerger merger = new AutoGenJavaSrcMerger(jproject, mClassName, newSrcStr.toCharArray());
				merger.merge();
			}
		}
		else {
			createFile(javaFile, stream);
		}
	}

	private void createFile(IFile javaFile, InputStream contents) throws CoreException {
		javaFile.create(contents, false, null);
	}

	private void writeFile(IFile javaFile, InputStream contents) throws CoreException {
		// overwrite the existing file
		javaFile.setContents(contents, true, false, null);
	}

	// Lookup is per file. The overriding directory wins only if it holds this exact file;
	// otherwise the default directory is returned even if the file is missing there too.
	private File getTemplateDirectory(String fileName) {
		if (mOverridingTemplatesDir != null && (new File(mOverridingTemplatesDir, fileName).exists())) {
			return mOverridingTemplatesDir;
		}
		else {
			return mDefaultTemplatesDir;
		}
	}

	// For a primitive type name, returns a constructor call of its wrapper class around varName.
	// Any other type name returns varName unchanged.
	public static String wrapPrimitive(String typeName, String varName) {
		if (TypeUtil.isPrimitive(typeName)) {
			String wrapperClass = TypeUtil.primitiveToClass(typeName);
			return "new " + TypeUtil.unQualifyImplicit(wrapperClass) + '(' + varName + ')';
		}
		else {
			return varName;
		}
	}

	public String getOrmProvider() {
		return JPA;
	}

	public String getPackageName() {
		final String name = ObjectUtil.getPackageName(mClassName);
		// A class without a package gives an empty name rather than null.
		return name != null ? name : "";
	}

	public String getClassName() {
		return ObjectUtil.getClassName(mClassName);
	}

	public String getDaoInterfaceName() {
		return ObjectUtil.getClassName(mAssociation.getDaoInterfaceName());
	}

	public String getServiceInterfaceName() {
		return ObjectUtil.getClassName(mAssociation.getServiceInterfaceName());
	}

	public String getExceptionClassName() {
		return ObjectUtil.getClassName(mAssociation.getExceptionClassName());
	}

	public String getDaoPropertyName() {
		return mAssociation.getDaoPropertyName();
	}

	public String getDaoGetter() {
		return "get" + StringUtil.initUpper(getDaoPropertyName());
	}

	public String getDaoSetter() {
		return "set" + StringUtil.initUpper(getDaoPropertyName());
	}

	public String getServiceBeanId() {
		return mBeansUpdater.getServiceBeanId(mAssociation.getServiceClassName());
	}

	public List<ORMGenEntity> getEntities() {
		Set<String> entityClassNames = mAssociation.getEntityClassNames();

		List<ORMGenEntity> result = new ArrayList<ORMGenEntity>(entityClassNames.size());
		for (Iterator<String> iter = entityClassNames.iterator(); iter.hasNext();) {
			String entityClassName = iter.next();

			result.add(new ORMGenEntity(entityClassName));
		}

		return result;
	}

	// Besides returning the names of named queries on the selected entities, this fills
	// namedQueryParamMap. Templates must therefore call it before hasParameters or getParameters.
	// Entries are never removed, and a later query with the same name replaces the earlier value.
	public List<String>   getNamedQueries() {
		List<String> namedQueries = new ArrayList<String>();
		Set<String> selectedEntities = new HashSet<String>();
		for (ORMGenEntity e: getEntities()) {
			selectedEntities.add(e.getClassName());
		}

		Set<ClassRef> entities = JpaUtil.getEntities(project, persistenceUnitName);
		
		for (ClassRef clsRef : entities) {
			// a listed class that can't be resolved has no mapping
			JavaPersistentType type = clsRef.getJavaPersistentType();
			JavaTypeMapping tm = type == null ? null : type.getMapping();
			if ( tm instanceof JavaEntity ) {
				JavaEntity e = (JavaEntity)tm;
				// Entities are matched by JPA entity name against the simple class names of the
				// association's entities.
				if ( selectedEntities.contains(e.getName()) ) {
					for (Iterator<JavaNamedQuery> it = e.getQueryContainer().namedQueries(); it.hasNext();) {
						JavaNamedQuery namedQuery =  it.next();
						String q = namedQuery.getQuery();
						StringBuffer namedParams = new StringBuffer();
						// Takes the name after each colon (up to the first character that cannot be
						// part of a Java name, such as a space or ')'), each followed by
						// ':'. For "select o from Order o where o.id = :id and o.name = :name",
						// the pieces after the first are "id and o.name = " and "name", giving
						// "id:name:". A query with no colon adds no map entry.
						String[] s = q.split(":");
						if ( s.length > 1) {
							for (int i=1;i<s.length; i++) {
								String element = s[i];
								int n = 0;
								while (n < element.length() && Character.isJavaIdentifierPart(element.charAt(n))) n++;
								if ( n > 0 ) {
									namedParams.append(element.substring(0, n));
								}
								else {
									namedParams.append(element);
								}
								namedParams.append(':');
							}

							namedQueryParamMap.put(namedQuery.getName(), namedParams.toString());
						}
						namedQueries.add(namedQuery.getName());
					}
				}
			}			
		}		
		return namedQueries;
	}

	public boolean hasParameters(String namedQuery) {
		return namedQueryParamMap.containsKey(namedQuery);
	}
	
	// Call only when hasParameters is true, because the map yields null otherwise. Splitting
	// "id:name:" gives {"id","name"}, since split drops trailing empty strings.
	public String[] getParameters(String namedQuery) {
		return namedQueryParamMap.get(namedQuery).split(":");
	}
	
	public boolean isMultipleEntities() {
		if (mAssociation.getEntityClassNames().size() > 1) {
			return true;
		}
		else {
			return false;
		}
	}

	public String getSpringBeansFileName() {
		return UrlUtil.getUrlFileName(mBeansFileUrl);
	}

	/**
	 * Returns package imports for the class <code>mClassName</code>.
	 * @return the import statements, one per line (e.g. <code>"import my.orders.Order;"</code>)
	 */
	public String getImports() {
		// Entity imports come first, then role-specific ones. The DAO class needs its interface,
		// and the service class needs its interface and the DAO interface.
		Set<String> entityClassNames = mAssociation.getEntityClassNames();
		StringBuffer buffer = new StringBuffer();

		for (Iterator<String> iter = entityClassNames.iterator(); iter.hasNext();) {
			String entityClassName = iter.next();
			addImport(entityClassName, buffer);
		}

		if (mClassName.equals(mAssociation.getDaoClassName())) {
			addImport(mAssociation.getDaoInterfaceName(), buffer);
		}
		else if (mClassName.equals(mAssociation.getServiceClassName())) {
			addImport(mAssociation.getServiceInterfaceName(), buffer);
			addImport(mAssociation.getDaoInterfaceName(), buffer);
		}

		// Both service types declare the exception class. Its default, java.lang.Exception, is
		// filtered out by addImport.
		if (mClassName.equals(mAssociation.getServiceInterfaceName())  || 
			mClassName.equals(mAssociation.getServiceClassName())
		) {
			// a <throws> clause exists
			addImport(mAssociation.getExceptionClassName(), buffer);
		}

		return buffer.toString();
	}

	/**
	 * Adds the (possibly simplified) import specification, if any, for a
	 * fully-qualified type.
	 */
	private void addImport(String className, StringBuffer buffer) {
		// Skips null names, java.lang types and types in the generated class's own package. Lines
		// are joined with the platform line separator, with none before the first line or after
		// the last.
		if (   className != null
			&& !className.startsWith("java.lang.")
			&& !ObjectUtil.equalObjects(ObjectUtil.getPackageName(className), ObjectUtil.getPackageName(mClassName))
		) {
			if (buffer.length() != 0) {
				buffer.append(System.getProperty("line.separator"));
			}
			buffer.append("import " + className + ";");
		}
	}

	// {"a.Order"} gives "Order entity", {"a.Item","a.Order"} gives "entities: Item, Order", and an
	// empty set gives "". The order is the set's iteration order, which is sorted by qualified
	// name when the set comes from setEntityClassNames.
	public String getEntityNamesComment() {
		final Set<String> entityClassNames = mAssociation.getEntityClassNames();
		StringBuffer buffer = new StringBuffer();

		if (entityClassNames.size() > 1) {
			buffer.append("entities: ");
		}

		boolean isFirst = true;
		for (Iterator<String> iter = entityClassNames.iterator(); iter.hasNext();) {
			String entityName = ObjectUtil.getClassName(iter.next());

			if (!isFirst) {
				buffer.append(", ");
			}

			buffer.append(entityName);
			isFirst = false;
		}

		if (entityClassNames.size() == 1) {
			buffer.append(" entity");
		}

		return buffer.toString();
	}

	/**
	 * Returns whether JDK 5 use is currently assumed.
	 */
	public boolean isJDK1_5() {
		return true;
	}

	
	/**
	 * Passes the initLower() function from the helper class <code>StringUtil</code>
	 * to Velocity.
	 */
	public String initLower(String s) {
		return StringUtil.initLower(s);
	}


	/**
	 * Returns the package folder in the project,
	 * creating the package if it does not exist.
	 * @param monitor
	 * @return the package folder in the project
	 * @throws CoreException
	 */
	private IFolder getPackageFolder(IProgressMonitor monitor) throws CoreException {

		// Uses the first source root. getDefaultJavaSourceLocation returns null when the project
		// has no source root, does not exist as a Java project, or the Java model fails; then the
		// class can't be generated and an error says why.
		IPackageFragmentRoot root = getDefaultJavaSourceLocation(JavaCore.create(project));
		String packageName = getPackageName();
		if (root == null) {
			throw new CoreException(new Status(IStatus.ERROR, "oracle.eclipse.tools.spring.ui", "No Java source folder in project " + project.getName()));
		}

		IPackageFragment packageFragment = root.getPackageFragment(packageName);
		if (!packageFragment.exists()) {
			root.createPackageFragment(packageName, true, monitor);
		}
		
		return (IFolder) packageFragment.getResource();		
	}

	private IPackageFragmentRoot getDefaultJavaSourceLocation(IJavaProject jproject) {
			if(jproject != null && jproject.exists()){
			
				try {
					IPackageFragmentRoot[] roots = jproject.getPackageFragmentRoots();
					
					for (int i = 0; i < roots.length; i++) {
						if(roots[i].getKind() == IPackageFragmentRoot.K_SOURCE){
							return roots[i];
						}
					}
					// if we get there something went wrong, there should be a source folder type
				} catch (JavaModelException e) {
					e.printStackTrace();
				}
			}
			return null;
	}	

	// This is an inner, non-static class because it reads project, persistenceUnitName and
	// isJDK1_5 of the enclosing generator.
	public class ORMGenEntity
	{
		private String mQualifiedClassName;

		public ORMGenEntity(String qClassName)
		{
			super();
			mQualifiedClassName = qClassName;
		}

		/**
		 * Returns the unqualified class name without any generic parameter, 
		 * e.g. "Order" for "my.orders.Order" or "my.generics.Type1" for "my.generics.Type1<T>".
		 */
		public String getClassName() {
			return ObjectUtil.getClassName(mQualifiedClassName);
		}

		/**
		 * Returns the fully qualified class name including any generic parameter,
		 * e.g. "my.orders.Order" or "my.generics.Type1<T>".
		 */
		public String getQualifiedClassName() {
			return mQualifiedClassName;
		}

		/**
		 * Returns the plural form of the unqualified entity class name,
		 * e.g. "Customers" when the entity is called "Customer".
		 */
		public String getPluralName() {
			return GrammarUtil.pluralise(getClassName());
		}

		/**
		 * Returns a new name for a variable of this entity type.
		 * e.g. "customer" when the entity is called "Customer".
		 */
		public String getVarName() {
			return StringUtil.initLower(getClassName());
		}

		/**
		 * Returns the unqualified Java result type returned for a query based on this entity.
		 * e.g. "List" for JDK 1.4 or "List&lt;Customer&gt;" for JDK 1.5.
		 */
		public String getListResultName() {
			// isJDK1_5 always returns true, so this always yields the generic form.
			if (isJDK1_5()) {
				return "List<" + getClassName() + ">";
			}
			else {
				return "List";
			}
		}

		/**
		 * Returns the class name of the primary key field of this entity.
		 * the primary key might still be contained in an embeddable class.
		 */
		public String getPkClassName() {
			// This is resolved on every call, against the enclosing generator's persistence unit.
			return JpaUtil.getPrimaryKeyDataType(project, mQualifiedClassName, persistenceUnitName);
		}

		/**
		 * Wraps the given primary key variable in an object of the primary key class,
		 * if the key is a primitive type. Otherwise the unchanged variable is returned.
		 */
		public String wrapPk(String pkVarName) {
			return wrapPrimitive(getPkClassName(), pkVarName);
		}
	}

	// When false, existing files are merged rather than replaced. The default is false.
	public void setOverwriteClasses(boolean overwriteClasses) {
		this.overwriteClasses = overwriteClasses;
	}

}
