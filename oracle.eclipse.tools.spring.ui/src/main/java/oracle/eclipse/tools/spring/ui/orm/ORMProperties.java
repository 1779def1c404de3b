/*
 * Holds the settings for Spring ORM code generation and stores them in a file using Java object
 * serialization. The settings are a persistence unit name, a list of service-to-entity
 * associations, the Spring beans file URI and a JPA template flag. set fills all four at once, and
 * getEntityAssociation then finds the association that owns a given entity class. save writes the
 * whole object graph, including every Association. load reads it back through a stream that only
 * accepts class names passing isExpectedClass, and returns null on any failure.
 */
package oracle.eclipse.tools.spring.ui.orm;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import oracle.eclipse.tools.orm.internal.util.FileUtil;

public class ORMProperties implements Serializable {
	/**
	 * Saved files are read by standard Java serialization, so changing this value or the field
	 * layout makes earlier files fail in load, which then returns null.
	 */
	private static final long serialVersionUID = 1L;

	private static final String SERVICE_PROP_PREFIX    = "spring.orm.service.";
	private static final String BEANS_FILE             = "spring.orm.beansFile";
	private String persistenceUnitName;
	private List<Association> associations;
	private String beansFileUri;
	private boolean useJpaTemplate=false;
	public String getPersistenceUnitName() {
		return persistenceUnitName;
	}

	public List<Association> getAssociations()
	{
		return associations;
	}

	/**
	 * Scans the list in order and returns the first association whose entity set contains the
	 * exact fully qualified name given, or null when none does; set must have supplied a non-null
	 * list first.
	 */
	public Association getEntityAssociation(String className) {
		List<Association> associations = getAssociations();
		int n = associations.size();
		for (int i = 0; i < n; i++) {
			Association assoc = associations.get(i);

			if (assoc.getEntityClassNames().contains(className)) {
				// an entity is associated to only one service
				return assoc;
			}
		}

		return null;
	}

	public String getBeansFileUri() {
		return beansFileUri;
	}	

	public Boolean getUseJpaTemplate() {
		return new Boolean(useJpaTemplate);
	}	

	/**
	 * Replaces all four settings; the list is kept as passed, so later changes by the caller show
	 * through getAssociations and are saved with this object.
	 */
	public void set(String persistenceUnitName, List<Association> associations, String beansFileUri, boolean useJpaTemplate) {
		this.associations = associations;
		this.beansFileUri = beansFileUri;
		this.useJpaTemplate = useJpaTemplate;
		this.persistenceUnitName = persistenceUnitName;
	}

	public static String getDefaultTransactionProxyId() {
		return "baseTransactionProxy";
	}
	
	public static String getDefaultTransactionManagerId() {
		return "transactionManager";
	}
	
	public static String getDefaultJpaEntityManagerFactoryId() {
		return "entityManagerFactory";
	}

	public static String getDefaultHibSessionFactoryId() {
		return "sessionFactory";
	}	
	/**
	 * Stores an association between a logical service and its entities. A
	 * logical service may include multiple entities, but an entity can only
	 * be included in one logical service.
	 */
	public static class Association implements Cloneable, Serializable {
		private static final long serialVersionUID = 1L;

		private String mServiceName;
		private Set<String> mEntityClassNames;
		private String mServiceInterface;
		private String mServiceClass;
		private String mDaoInterface;
		private String mDaoClass;
		private String mExceptionClass;
		private String mPersistenceUnitName;

		public Association() {
		}

		public Association(String serviceName) {
			this();
			mServiceName = serviceName;
		}

		public String getServiceName() {
			return mServiceName;
		}

		public void setServiceName(String s) {
			mServiceName = s;
		}
		
		public String getPersistenceUnitName() {
			return mPersistenceUnitName;
		}

		public void setPersistenceUnitName(String s) {
			mPersistenceUnitName = s;
		}

		/**
		 * Never returns null: an unset entity set reads as an empty, immutable set.
		 */
		public Set<String> getEntityClassNames() {
			if (mEntityClassNames == null) {
				return Collections.emptySet();
			}
			else {
				return mEntityClassNames;
			}
		}

		public void setEntityClassNames(Set<String> names) {
			// Copying into a TreeSet keeps the names sorted and drops duplicates, so anything
			// iterating the set, such as toString, sees entities in alphabetical order.
			mEntityClassNames = new TreeSet<String>(names);
		}

		public String getServiceInterfaceName() {
			return mServiceInterface;
		}

		public void setServiceInterfaceName(String s) {
			mServiceInterface = s;
		}

		public String getServiceClassName() {
			return mServiceClass;
		}

		public void setServiceClassName(String s) {
			mServiceClass = s;
		}

		public String getDaoInterfaceName() {
			return mDaoInterface;
		}

		public void setDaoInterfaceName(String s) {
			mDaoInterface = s;
		}

		public String getDaoClassName() {
			return mDaoClass;
		}

		public void setDaoClassName(String s) {
			mDaoClass = s;
		}
		public String getDaoPropertyName() {
			return "dao";
		}

		/**
		 * Without an explicit class, callers get java.lang.Exception as the exception type.
		 */
		public String getExceptionClassName() {
			if (mExceptionClass == null) {
				return "java.lang.Exception";
			}
			else {
				return mExceptionClass;
			}
		}
		public void setExceptionClassName(String name) {
			mExceptionClass = name;
		}

		/**
		 * For a service named "OrderService" the suffix is stripped and added back, giving
		 * "OrderService"; "Orders" gives "OrdersService".
		 */
		public String getDefaultServiceProxyBeanId() {
			return getServiceNameNoSuffix(getServiceName()) + "Service";
		}

		/** True if all parameters are valid. */
		private boolean isValid() {
			// The exception class is not checked, since its getter supplies a default.
			if (mServiceName == null) {
				return false;
			}

			if (mEntityClassNames == null || mEntityClassNames.isEmpty()) {
				return false;
			}

			if (mServiceInterface == null || mServiceClass == null) {
				return false;
			}
			if (mDaoInterface == null || mDaoClass == null) {
				return false;
			}

			return true;
		}

		/**
		 * Returns an normalized service name without any suffix like "Service". 
		 * If the name is already normalized the input value is returned.
		 */
		public static String getServiceNameNoSuffix(String name) {
			String SERVICE_SUFFIX = "service";
			// The suffix test ignores case and needs a longer name: "customerSERVICE" becomes
			// "customer", while "Service" alone is returned unchanged.
			if (name.length() > SERVICE_SUFFIX.length() && name.toLowerCase().endsWith(SERVICE_SUFFIX)) {
				name = name.substring(0, name.length() - SERVICE_SUFFIX.length());
			}

			return name;
		}

		public Object clone() {
			try {
				// A shallow copy: the clone shares the same entity-name set object as the
				// original.
				return super.clone();
			}
			catch (CloneNotSupportedException e) {
				// should not happen
				return null;
			}
		}

		public String toString() {
			StringBuffer ret = new StringBuffer();
			ret.append(mServiceName + " : {");

			// Each name is followed by a comma, so two entities print as "Orders :
			// {a.Item,a.Order,}".
			for (Iterator<String> i = getEntityClassNames().iterator(); i.hasNext();) {
				String s = i.next();
				ret.append(s).append(",");
			}
			ret.append("}");
			return ret.toString();
		}
	}

	public static ORMProperties load(File file)
	{
		InputStream istream = null;
		ObjectInputStream ois = null;
		try {
			byte[] bytes = FileUtil.readFile(file);
			istream = new ByteArrayInputStream(bytes);
			ois = new ObjectInputStream(istream) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// resolveClass runs for each class described in the stream before it is
					// loaded, so a rejected name stops the read with InvalidClassException.
					if (!isExpectedClass(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "unexpected class in ORM properties file");
					}
					return super.resolveClass(desc);
				}
			};
			return (ORMProperties) ois.readObject();
		}
		catch (Exception ex) {
			// Any read, class or cast failure is printed here and leads to the null return below,
			// after both streams are closed.
			System.out.println("***ORMGenCustomizer.load failed " + file + ": " + ex);
		}
		finally {
			if (ois != null) {
				try {
					ois.close();
				}
				catch (IOException ex) {
				}
			}
			if (istream != null) {
				try {
					istream.close();
				}
				catch (IOException ex) {
				}
			}
		}
		return null;
	}

	/**
	 * Array descriptors are reduced to their component: "[Ljava.util.ArrayList;" loses the bracket
	 * and the L…; wrapper, leaving java.util.ArrayList, which is accepted by its package; "[B"
	 * leaves the single letter B, a primitive component. Nested names such as
	 * java.util.Collections$EmptySet also pass, as the package is taken up to the last dot.
	 */
	private static boolean isExpectedClass(String name) {
		String n = name;
		while (n.startsWith("[")) {
			n = n.substring(1);
		}
		if (n.length() == 1) {
			return true; // primitive array component
		}
		if (n.startsWith("L") && n.endsWith(";")) {
			n = n.substring(1, n.length() - 1);
		}
		if (n.equals(ORMProperties.class.getName()) || n.equals(Association.class.getName())) {
			return true;
		}
		int dot = n.lastIndexOf('.');
		String pkg = dot > 0 ? n.substring(0, dot) : "";
		return pkg.equals("java.lang") || pkg.equals("java.util");
	}

	public void save(File file) throws IOException
	{
		// When the file is absent and cannot be created, returns without saving and without an
		// error.
		if (!file.exists() && !file.createNewFile()) {
			return;
		}
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		// Stays true unless writeObject completes, so a failed write deletes the file rather than
		// leaving partial content behind.
		boolean deleteIt = true;
		try {
			fos = new FileOutputStream(file);

			oos = new ObjectOutputStream(fos);
			oos.writeObject(this);
			deleteIt = false;
		}
		catch (Exception ex) {
			// Every failure, including a runtime one, is rethrown as one IOException that keeps
			// the original cause.
			throw new IOException("unable to save the ORMProperties file: " + file, ex);
		}
		finally {
			try {
				if (oos != null) {
					oos.close();
				}

				if (fos != null) {
					fos.close();
				}

				if (deleteIt) {
					file.delete();
				}
			}
			catch (IOException ex) {
			}
		}
	}
}
