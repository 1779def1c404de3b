/*
 * Tests the ORM service-class wizard on JPA projects built by Fixtures.ormProject. Each test opens
 * the wizard as File > New would and fills its data model as the services page would. It then
 * calls performFinish, compiles the generated Java with javac and parses the beans file with
 * Spring's own XmlBeanDefinitionReader. dialog holds the one open wizard dialog: open closes the
 * previous one, and tearDown closes the last and deletes the projects. Other tests call the source
 * merger and the beans updater directly, or catch the error dialog with a polling timer.
 */
package oracle.eclipse.tools.spring.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import oracle.eclipse.tools.spring.ui.internal.wizards.SpringORMClassGenWizard;
import oracle.eclipse.tools.spring.ui.orm.AutoGenJavaSrcMerger;
import oracle.eclipse.tools.spring.ui.orm.ORMBeansUpdater;
import oracle.eclipse.tools.spring.ui.orm.ORMProperties.Association;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.beans.factory.config.TypedStringValue;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.NamespaceHandler;
import org.springframework.beans.factory.xml.ParserContext;
import org.springframework.beans.factory.xml.PluggableSchemaResolver;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.core.io.FileSystemResource;
import org.springframework.ide.eclipse.beans.core.BeansCorePlugin;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Finish of the ORM service classes wizard updates the beans XML and generates compilable classes. */
class OrmGenerationTest {
	/**
	 * Beans file written by Fixtures.ormProject and listed in .springBeans.
	 */
	private static final String BEANS = "src/META-INF/beans.xml";
	/**
	 * Folder of the demo.service classes that service() names.
	 */
	private static final String PKG = "src/demo/service/";
	/**
	 * Namespace for which readBeans installs its recording handler.
	 */
	private static final String TX = "http://www.springframework.org/schema/tx";

	private final List<IProject> projects = new ArrayList<>();
	/**
	 * The wizard dialog now open, or null before the first open.
	 */
	private WizardDialog dialog;

	@AfterEach
	void tearDown() throws Exception {
		if (dialog != null) {
			dialog.close();
		}
		for (IProject project : projects) {
			project.delete(true, true, null);
		}
	}

	private IProject project(String name) throws Exception {
		IProject project = Fixtures.ormProject(name, "2.5").getProject();
		projects.add(project);
		// Waits up to 20 s until the beans model holds the project, before any wizard reads it.
		assertTrue(Fixtures.waitFor(() -> BeansCorePlugin.getModel().getProject(project) != null));
		return project;
	}

	/** Opens the wizard as File > New does, on the project. */
	private SpringORMClassGenWizard open(IProject project) throws Exception {
		if (dialog != null) {
			dialog.close();
		}
		IWorkbench workbench = PlatformUI.getWorkbench();
		// Looked up by id in the New wizard registry, so the wizard comes from the same extension
		// that File > New uses.
		SpringORMClassGenWizard wizard = (SpringORMClassGenWizard) workbench.getNewWizardRegistry()
				.findWizard("oracle.eclipse.tools.spring.ui.SpringORMClassGenWizard").createWizard();
		wizard.init(workbench, new StructuredSelection(project));
		// Opened on the active shell without blocking, so the test drives it directly.
		dialog = new WizardDialog(Display.getCurrent().getActiveShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return wizard;
	}

	/** A service "<name>Service" over demo.model entities, its classes in demo.service, as the service dialog makes it. */
	private static Association service(String name, String... entities) {
		// service("Order", "Order", "Customer") gives OrderService over demo.model.Order and
		// demo.model.Customer, with demo.service.OrderService, OrderServiceImpl, OrderDao and
		// OrderDaoImpl; the entities go into a set, so their order is not kept.
		Association a = new Association(name + "Service");
		a.setPersistenceUnitName("orders");
		a.setEntityClassNames(Stream.of(entities).map(e -> "demo.model." + e).collect(Collectors.toSet()));
		a.setServiceInterfaceName("demo.service." + name + "Service");
		a.setServiceClassName("demo.service." + name + "ServiceImpl");
		a.setDaoInterfaceName("demo.service." + name + "Dao");
		a.setDaoClassName("demo.service." + name + "DaoImpl");
		return a;
	}

	/** Sets the model as the services page does and presses Finish. */
	private static boolean finish(SpringORMClassGenWizard wizard, IProject project, String beansPath, Association... services) {
		IDataModel model = wizard.getDataModel();
		// The model takes the workspace full path, for example
		// "/OrmGenMain/src/META-INF/beans.xml", not a project-relative one.
		model.setProperty("PROP_BEAN_FILE_URL", project.getFile(beansPath).getFullPath().toString());
		// The services are passed as a mutable ArrayList rather than the fixed list List.of
		// returns.
		model.setProperty("PROP_SERVICE_ENTITY_ASSOCIATIONS", new ArrayList<>(List.of(services)));
		model.setProperty("PROP_PERSISTENCE_UNIT_NAME", "orders");
		return wizard.performFinish();
	}

	private static String[] ormSettings(IProject project) {
		// Lists the .settings folder on disk; File.list gives null when the folder is missing,
		// which becomes an empty array.
		String[] names = new File(project.getLocation().toFile(), ".settings")
				.list((dir, name) -> name.startsWith("oracle.eclipse.tools.spring.ormproperties"));
		return names == null ? new String[0] : names;
	}

	/**
	 * Reads the beans file with Spring's reader, validated against the schemas the Spring jars
	 * carry; tx elements are handed to a recorder (the real handler needs spring-aop).
	 */
	private static DefaultListableBeanFactory readBeans(IProject project, List<String> txManagers) {
		// With a null parent, only the beans and tx bundles supply resources, so
		// PluggableSchemaResolver finds the schema mappings and XSDs inside those jars.
		ClassLoader springJars = new ClassLoader(null) {
			@Override
			protected URL findResource(String name) {
				// Takes the first bundle that has the resource, trying beans before tx.
				return Stream.of("beans", "tx").map(b -> Platform.getBundle("org.springframework.spring-" + b).getResource(name))
						.filter(Objects::nonNull).findFirst().orElse(null);
			}

			@Override
			protected Enumeration<URL> findResources(String name) throws IOException {
				// Collects the matches of both bundles, so the schema mappings of beans and tx are
				// both seen.
				Vector<URL> urls = new Vector<>();
				for (String b : List.of("beans", "tx")) {
					Enumeration<URL> found = Platform.getBundle("org.springframework.spring-" + b).getResources(name);
					urls.addAll(found == null ? List.of() : Collections.list(found));
				}
				return urls.elements();
			}
		};
		NamespaceHandler tx = new NamespaceHandler() {
			public void init() {
			}

			public BeanDefinition parse(Element element, ParserContext context) {
				// Records each tx element as "localName:transaction-manager", for example
				// "annotation-driven:transactionManager"; returning null registers no bean.
				txManagers.add(element.getLocalName() + ":" + element.getAttribute("transaction-manager"));
				return null;
			}

			public BeanDefinitionHolder decorate(Node node, BeanDefinitionHolder definition, ParserContext context) {
				return definition;
			}
		};
		DefaultListableBeanFactory registry = new DefaultListableBeanFactory();
		XmlBeanDefinitionReader reader = new XmlBeanDefinitionReader(registry);
		// With no class loader, bean class names stay strings, so the generated classes need not
		// be loadable by the test.
		reader.setBeanClassLoader(null);
		reader.setEntityResolver(new PluggableSchemaResolver(springJars));
		// Only the tx namespace gets a handler; any other custom namespace has none, and the
		// reader reports an error.
		reader.setNamespaceHandlerResolver(uri -> TX.equals(uri) ? tx : null);
		reader.loadBeanDefinitions(new FileSystemResource(project.getFile(BEANS).getLocation().toFile()));
		return registry;
	}

	/** A property value: the text of a value, the bean name of a ref, the definition of an inner bean. */
	private static Object prop(BeanDefinition bean, String name) {
		Object value = bean.getPropertyValues().getPropertyValue(name).getValue();
		// A value string, a ref's bean name or an inner bean's definition; any other kind of value
		// fails the cast.
		return value instanceof TypedStringValue s ? s.getValue()
				: value instanceof RuntimeBeanReference r ? r.getBeanName()
						: ((BeanDefinitionHolder) value).getBeanDefinition();
	}

	private static Set<String> classes(DefaultListableBeanFactory registry) {
		// Class names of the top-level definitions only; inner beans such as a service's dao are
		// not included.
		return Arrays.stream(registry.getBeanDefinitionNames()).map(n -> registry.getBeanDefinition(n).getBeanClassName())
				.collect(Collectors.toSet());
	}

	@Test
	void finishAddsTheBeansAndGeneratesCompilableClasses() throws Exception {
		IProject project = project("OrmGenMain");
		// Two services and four suffixes give eight generated files, each checked to exist below.
		assertTrue(finish(open(project), project, BEANS, service("Order", "Order", "Customer"), service("Item", "Item")));

		for (String name : List.of("Order", "Item")) {
			for (String suffix : List.of("Service", "ServiceImpl", "Dao", "DaoImpl")) {
				assertTrue(project.getFile(PKG + name + suffix + ".java").exists(), name + suffix);
			}
		}
		// An empty result means javac compiled the entities and all generated classes together.
		assertEquals("", Fixtures.compile(project));
		// the named query's parameter, the primitive id and the plural reach the signatures
		String api = Fixtures.read(project.getFile(PKG + "OrderService.java"));
		assertTrue(api.contains("List<Order> findOrderFindByCustomer(Object customer)"), api);
		assertTrue(api.contains("Customer findCustomerById(int id)"), api);
		assertTrue(api.contains("List<Customer> findAllCustomers()"), api);

		List<String> tx = new ArrayList<>();
		DefaultListableBeanFactory beans = readBeans(project, tx);
		assertTrue(classes(beans).containsAll(Set.of("org.springframework.orm.jpa.support.PersistenceAnnotationBeanPostProcessor",
				"org.springframework.dao.annotation.PersistenceExceptionTranslationPostProcessor")), classes(beans).toString());
		// Exactly one tx element was written: annotation-driven, pointing at transactionManager.
		assertEquals(List.of("annotation-driven:transactionManager"), tx);
		assertEquals("org.springframework.orm.jpa.JpaTransactionManager", beans.getBeanDefinition("transactionManager").getBeanClassName());
		assertEquals("entityManagerFactory", prop(beans.getBeanDefinition("transactionManager"), "entityManagerFactory"));
		assertEquals("orders", prop(beans.getBeanDefinition("entityManagerFactory"), "persistenceUnitName"));
		for (String name : List.of("Order", "Item")) {
			BeanDefinition service = beans.getBeanDefinition(name + "Service");
			assertEquals("demo.service." + name + "ServiceImpl", service.getBeanClassName());
			assertEquals("demo.service." + name + "DaoImpl", ((BeanDefinition) prop(service, "dao")).getBeanClassName());
		}

		// Finish writes exactly one ORM settings file, and reopening the wizard reads the services
		// back from it.
		assertEquals(1, ormSettings(project).length);
		IDataModel reopened = open(project).getDataModel();
		@SuppressWarnings("unchecked")
		List<Association> services = (List<Association>) reopened.getProperty("PROP_SERVICE_ENTITY_ASSOCIATIONS");
		// The string pins both services and their entity sets as the reopened wizard restores
		// them.
		assertEquals("[OrderService : {demo.model.Customer,demo.model.Order,}, ItemService : {demo.model.Item,}]", services.toString());
		// The default DAO style is not JpaTemplate, and that choice is restored too.
		assertFalse(reopened.getBooleanProperty("PROP_DAO_IMPL_USE_JPA_TEMPLATE"));
	}

	@Test
	void jpaTemplateUsesTheTransactionProxyAndTheSpringTemplates() throws Exception {
		IProject project = project("OrmGenTemplate");
		SpringORMClassGenWizard wizard = open(project);
		// Each radio is set on only if its label mentions JpaTemplate and then notified, since
		// setSelection fires no event.
		for (Button radio : Fixtures.find(dialog.getShell(), Button.class)) {
			if ((radio.getStyle() & SWT.RADIO) != 0) {
				radio.setSelection(radio.getText().contains("JpaTemplate"));
				radio.notifyListeners(SWT.Selection, new Event());
			}
		}
		assertTrue(finish(wizard, project, BEANS, service("Order", "Order", "Customer"), service("Item", "Item")));

		assertEquals("", Fixtures.compile(project));
		String dao = Fixtures.read(project.getFile(PKG + "OrderDaoImpl.java"));
		assertTrue(dao.contains("extends JpaDaoSupport") && dao.contains("params.put(\"customer\", customer)"), dao);
		List<String> tx = new ArrayList<>();
		DefaultListableBeanFactory beans = readBeans(project, tx);
		// In template mode no tx elements are written; an abstract TransactionProxyFactoryBean
		// parent carries the transaction manager instead.
		assertEquals(List.of(), tx);
		BeanDefinition proxy = beans.getBeanDefinition("baseTransactionProxy");
		assertTrue(proxy.isAbstract());
		assertEquals("org.springframework.transaction.interceptor.TransactionProxyFactoryBean", proxy.getBeanClassName());
		assertEquals("transactionManager", prop(proxy, "transactionManager"));
		assertEquals("orders", prop(beans.getBeanDefinition("entityManagerFactory"), "persistenceUnitName"));
		for (String name : List.of("Order", "Item")) {
			BeanDefinition service = beans.getBeanDefinition(name + "Service");
			assertEquals("baseTransactionProxy", service.getParentName());
			// Each service is a proxy child whose target is an inner ServiceImpl bean, which in
			// turn holds an inner DaoImpl bean wired to entityManagerFactory.
			BeanDefinition target = (BeanDefinition) prop(service, "target");
			assertEquals("demo.service." + name + "ServiceImpl", target.getBeanClassName());
			BeanDefinition daoBean = (BeanDefinition) prop(target, "dao");
			assertEquals("demo.service." + name + "DaoImpl", daoBean.getBeanClassName());
			assertEquals("entityManagerFactory", prop(daoBean, "entityManagerFactory"));
		}
		// The JpaTemplate choice is restored when the wizard is opened again.
		assertTrue(open(project).getDataModel().getBooleanProperty("PROP_DAO_IMPL_USE_JPA_TEMPLATE"));
	}

	@Test
	void secondFinishKeepsTheUserEditAndAddsWhatIsNew() throws Exception {
		IProject project = project("OrmGenMerge");
		assertTrue(finish(open(project), project, BEANS, service("Order", "Order")));
		IFile impl = project.getFile(PKG + "OrderServiceImpl.java");
		Fixtures.write(project, impl.getProjectRelativePath().toString(),
				Fixtures.read(impl).replaceFirst("\\}\\s*$", "\tpublic String userMethod() {\n\t\treturn \"kept\";\n\t}\n}\n"));
		// The second Finish runs only after the beans model holds OrderService from the first one.
		assertTrue(Fixtures.waitFor(() -> BeansCorePlugin.getModel().getProject(project).getConfig(project.getFile(BEANS))
				.getBean("OrderService") != null));

		// the added entity has a named query whose parameter is not followed by a space
		Fixtures.write(project, "src/demo/model/Customer.java", Fixtures.read(project.getFile("src/demo/model/Customer.java"))
				.replace("@Entity", "@Entity @NamedQuery(name = \"Customer.findByName\", query = \"select c from Customer c where upper(c.name) = upper(:name)\")"));
		// Same service, now with Customer added, so the merge must keep userMethod and add the
		// Customer finders.
		assertTrue(finish(open(project), project, BEANS, service("Order", "Order", "Customer")));
		String merged = Fixtures.read(impl);
		assertTrue(merged.contains("return \"kept\";") && merged.contains("findCustomerById(int id)")
				&& merged.contains("findCustomerFindByName(Object name)"), merged);
		assertTrue(Fixtures.read(project.getFile(PKG + "OrderDao.java")).contains("findAllCustomers()"));
		assertEquals("", Fixtures.compile(project));
		String xml = Fixtures.read(project.getFile(BEANS));
		// A limit of -1 keeps trailing empty parts, so parts minus one counts occurrences: one
		// OrderService bean gives 2 parts.
		assertEquals(1, xml.split("id=\"OrderService\"", -1).length - 1, xml);
	}

	@Test
	void readOnlyOrMissingBeansFileIsReportedAndNothingIsWritten() throws Exception {
		IProject project = project("OrmGenReadOnly");
		IFile beansFile = project.getFile(BEANS);
		String before = Fixtures.read(beansFile);
		ResourceAttributes attributes = beansFile.getResourceAttributes();
		attributes.setReadOnly(true);
		beansFile.setResourceAttributes(attributes);
		// One wizard is used for both failing finishes.
		SpringORMClassGenWizard wizard = open(project);

		String error = finishWithError(wizard, project, BEANS);
		assertTrue(error.contains("beans.xml is readonly"), error);
		error = finishWithError(wizard, project, "src/META-INF/missing.xml");
		assertTrue(error.contains("missing.xml does not exist"), error);
		assertEquals(before, Fixtures.read(beansFile));
		// No demo.service folder means no classes were generated.
		assertFalse(project.getFolder(PKG).exists());
		assertEquals(0, ormSettings(project).length);
		// Write access is restored so tearDown can delete the project.
		attributes.setReadOnly(false);
		beansFile.setResourceAttributes(attributes);
	}

	@Test
	void mergeInRemoveModeKeepsGeneratedOverloadsAndOneFieldOfAName() throws Exception {
		// A plain Java project, since the merger works on the source without the wizard.
		IProject project = Fixtures.javaProject("OrmGenMerger").getProject();
		projects.add(project);
		IFile repo = Fixtures.write(project, PKG + "Repo.java",
				"package demo.service;\npublic class Repo {\n\tprivate Object store;\n\tpublic void find(String name) {}\n}\n");
		String generated = "package demo.service;\npublic class Repo {\n\tprivate java.util.Map<?, ?> store;\n"
				+ "\tpublic void find(int id) {}\n\tpublic void find(long id) {}\n}\n";
		AutoGenJavaSrcMerger merger = new AutoGenJavaSrcMerger(JavaCore.create(project), "demo.service.Repo", generated.toCharArray());
		// In this mode, the user's find(String) has to give way to both generated overloads, and
		// the two store fields have to merge into one.
		merger.setRemoveSameNameMethods(true);
		merger.merge();
		String merged = Fixtures.read(repo);
		assertTrue(merged.contains("find(int id)") && merged.contains("find(long id)") && !merged.contains("find(String name)"), merged);
		// Splitting on " store;" gives 2 parts when exactly one field declaration is left.
		assertEquals(2, merged.split(" store;").length, merged);
		assertEquals("", Fixtures.compile(project));
	}

	@Test
	void beansFileOutsideTheModelOnAProjectWithoutTheSpringFacet() throws Exception {
		IProject project = project("OrmGenUnlisted");
		// Rewriting the facet file drops spring.core, and other.xml is not listed in .springBeans.
		Fixtures.facets(project, null, "jst.java:17", "jpt.jpa:1.0");
		IFile other = Fixtures.write(project, "src/META-INF/other.xml", Fixtures.read(project.getFile(BEANS)));
		new ORMBeansUpdater(project, other, "orders", false).updateSpringFile(List.of(service("Order", "Order")), false);
		String xml = Fixtures.read(other);
		// the tx schema falls back to Spring 2.0, and every bean is new to a file the model doesn't hold
		assertTrue(xml.contains("spring-tx-2.0.xsd") && xml.contains("id=\"OrderService\"") && xml.contains("id=\"transactionManager\""), xml);
	}

	/** Finish that must fail: returns the text of the error dialog it shows, after closing it. */
	private String finishWithError(SpringORMClassGenWizard wizard, IProject project, String beansPath) {
		Display display = Display.getCurrent();
		String[] shown = { null };
		// Polls every 100 ms for a visible shell, other than the wizard, titled like the wizard;
		// it records that shell's labels joined by newlines, closes it, and otherwise reschedules
		// itself.
		Runnable closer = new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell != dialog.getShell() && shell.isVisible() && wizard.getWindowTitle().equals(shell.getText())) {
						shown[0] = Fixtures.find(shell, Label.class).stream().map(Label::getText).collect(Collectors.joining("\n"));
						shell.close();
						return;
					}
				}
				display.timerExec(100, this);
			}
		};
		display.timerExec(100, closer);
		boolean automated = ErrorDialog.AUTOMATED_MODE;
		ErrorDialog.AUTOMATED_MODE = false; // the test harness turns error dialogs off
		// The error dialog is modal inside performFinish, so the timer fires inside its event loop
		// and closes it, which lets this call return.
		boolean finished = finish(wizard, project, beansPath, service("Order", "Order"));
		ErrorDialog.AUTOMATED_MODE = automated;
		// A negative delay cancels the pending run if no dialog appeared.
		display.timerExec(-1, closer);
		assertFalse(finished);
		// If no dialog was seen this returns "null", so the contains assertions of the caller fail
		// with that text.
		return String.valueOf(shown[0]);
	}
}
