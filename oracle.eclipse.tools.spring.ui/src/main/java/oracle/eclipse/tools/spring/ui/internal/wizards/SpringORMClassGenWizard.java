/*
 * Builds a wizard that generates service and DAO classes, and updates a Spring bean XML file, for
 * the project found in the workbench selection. The project must have the Spring core facet at a
 * version not starting with "1."; otherwise only a message page is shown. Page values live in an
 * IDataModel; its provider checks that a bean file URL and at least one association are set, and
 * its default operation does the generation. Settings saved by earlier runs are read from the
 * project's .settings folder at init, keyed by bean file URI, and each run writes one settings
 * file there per bean file. The shared flag classImplementationStrategyChanged links the
 * DAO-strategy radio buttons to the operation's overwrite behaviour.
 */
package oracle.eclipse.tools.spring.ui.internal.wizards;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.eclipse.tools.common.ui.CommonImages;
import oracle.eclipse.tools.orm.internal.util.FileUtil;
import oracle.eclipse.tools.orm.internal.util.UrlUtil;
import oracle.eclipse.tools.spring.internal.SpringCorePlugin;
import oracle.eclipse.tools.spring.ui.internal.SpringUiPlugin;
import oracle.eclipse.tools.spring.ui.internal.SpringUiResources;
import oracle.eclipse.tools.spring.ui.orm.ORMBeansUpdater;
import oracle.eclipse.tools.spring.ui.orm.ORMClassGenerator;
import oracle.eclipse.tools.spring.ui.orm.ORMProperties;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelOperation;
import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelProvider;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelOperation;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelProvider;
import org.eclipse.wst.common.frameworks.internal.datamodel.ui.DataModelWizard;
import org.eclipse.wst.common.frameworks.internal.datamodel.ui.DataModelWizardPage;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.osgi.framework.Bundle;

/**
 * Wizard to generate service and DAO implementation classes for ORM persistence frameworks. Currently only JPA is supported
 *
 */
public class SpringORMClassGenWizard extends DataModelWizard implements INewWizard {
	/**
	 * Help context shown by performHelp on both pages defined here.
	 */
	public static final String HELP_CONTEXT_ID = "oracle.eclipse.tools.spring.ui.SpringORMClassGenWizard";
	/**
	 * Data model property keys; each must also be returned by getPropertyNames for the model to
	 * accept it.
	 */
	final static String PROP_SERVICE_ENTITY_ASSOCIATIONS = "PROP_SERVICE_ENTITY_ASSOCIATIONS";
	final static String PROP_BEAN_FILE_URL = "PROP_BEAN_FILE_URL";
	final static String PROP_PERSISTENCE_UNIT_NAME = "PROP_PERSISTENCE_UNIT_NAME";
	final static String PROP_PROJECT = "PROP_PROJECT";
	final static String PROP_DAO_IMPL_USE_JPA_TEMPLATE = "PROP_DAO_IMPL_USE_JPA_TEMPLATE";
	final static String PROP_DAO_IMPL_USE_PLAIN_JPA = "PROP_DAO_IMPL_USE_PLAIN_JPA";
	/**
	 * Settings file name prefix; files are saved as prefix + "." + bean file name, so a bean file
	 * "app.xml" gives "oracle.eclipse.tools.spring.ormproperties.app.xml", and are found again by
	 * a startsWith match.
	 */
	final static String ORM_PROPS_FILE = "oracle.eclipse.tools.spring.ormproperties";
	private static final String PAGE_SERVICE_ASSOCIATIONS = "ServicesAssociations";
	/**
	 * RGB 102,102,102 gray for the description labels under the radio buttons; static, so all
	 * pages share one instance.
	 */
	final static Color COLOR_LIGHT_DESCRIPTION = new Color(null, 102, 102, 102);

	/**
	 * Stays null when the selection is none of the three handled types, which makes doAddPages
	 * show only the prompt page.
	 */
	private IProject project = null;
	private IPackageFragment packageFragment = null;
	/**
	 * Settings from earlier runs, keyed by the beans file URI stored in each file; if two files
	 * share a URI, the one read later wins.
	 */
	private Map<String, ORMProperties> ormProperties = new HashMap<String, ORMProperties>();
	/**
	 * Set to true once either DAO radio button is selected and never reset here; it tells the bean
	 * updater and the class generator to replace existing content.
	 */
	public boolean classImplementationStrategyChanged = false;

	/**
	 * Takes the project from a resource, a package fragment root or a package fragment; only a
	 * package fragment is also kept as the initial package.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		Object sel = selection.getFirstElement();
		if (sel instanceof IResource) {
			IResource res = (IResource) sel;
			project = res.getProject();
		}
		else if (sel instanceof IPackageFragmentRoot) {
			IPackageFragmentRoot root = (IPackageFragmentRoot) sel;
			project = root.getJavaProject().getProject();
		}
		else if (sel instanceof IPackageFragment) {
			IPackageFragment frag = (IPackageFragment) sel;
			packageFragment = frag;
			project = frag.getJavaProject().getProject();
		}
		// Saved settings need a project location, so they are read only when a project was found.
		if (project == null) {
			return;
		}

		initORMProperties();
	}

	/**
	 * Null unless the wizard was opened on a package fragment.
	 */
	public IPackageFragment getInitialPackage() {
		return packageFragment;
	}

	public Image getDefaultPageImage() {
		return CommonImages.createImage(SpringUiPlugin.SPRING_IMAGE);
	}

	/**
	 * Built from the project's file-system location, not its workspace path, because java.io.File
	 * is used to read and write the settings.
	 */
	private File getProjectSettingsDir() {
		String projectPath = project.getLocation().toPortableString();
		return new File(projectPath + "/.settings");
	}

	@Override
	public String getWindowTitle() {
		return SpringUiResources.newORMClassesWizard_windowTitle;
	}

	/**
	 * Reads prior setting from Spring project settings.
	 */
	private void initORMProperties() {
		// Files whose load returns null are skipped, so unreadable settings leave no entry in the
		// map.
		File settingDir = getProjectSettingsDir();
		if (settingDir.exists()) {
			String[] ormPropsFiles = settingDir.list(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					if (name.startsWith(ORM_PROPS_FILE)) {
						return true;
					}
					return false;
				}
			});

			for (String fileName : ormPropsFiles) {
				ORMProperties ormProp = ORMProperties.load(new File(settingDir, fileName));
				if (ormProp != null) {
					ormProperties.put(ormProp.getBeansFileUri(), ormProp);
				}
			}
		}
	}

	/**
	 * Returns null when no earlier run saved settings for this bean file URL.
	 */
	public ORMProperties getORMProperties(String beanFileUrl) {
		return ormProperties.get(beanFileUrl);
	}

	@Override
	public void doAddPages() {
		// Each failed check adds a single prompt page and returns, so the generation pages are
		// never added for such a project.
		if (project == null) {
			// ask user to choose a project
			addPage(new PromptSpringProjectWizardPage(SpringUiResources.newORMClassesWizard_selectSpringProject,
					SpringUiResources.newORMClassesWizard_selectSpringProjectMsg));
			return;
		}
		try {
			IFacetedProject facetProject = ProjectFacetsManager.create(project);
			if (facetProject == null || !facetProject.hasProjectFacet(SpringCorePlugin.FACET_SPRING_CORE)) {
				// Spring facet is not installed, prompt user
				addPage(new PromptSpringProjectWizardPage(SpringUiResources.newORMClassesWizard_selectSpringProject,
						SpringUiResources.newORMClassesWizard_selectSpringProjectMsg));
				return;
			}
			IProjectFacetVersion version = facetProject.getProjectFacetVersion(SpringCorePlugin.FACET_SPRING_CORE);
			// Facet versions such as "1.2.9" are rejected; "2.5" or "3.0" pass.
			if (version.getVersionString().startsWith("1.")) {
				addPage(new PromptSpringProjectWizardPage(SpringUiResources.newORMClassesWizard_selectSpringProject,
						SpringUiResources.newORMClassesWizard_invalidSpringVersion));
				return;
			}
		} catch (CoreException e) {
			addPage(new PromptSpringProjectWizardPage(SpringUiResources.newORMClassesWizard_selectSpringProject,
					SpringUiResources.newORMClassesWizard_selectSpringProjectMsg));
			return;
		}
		// Defaults are stored before the pages are added: an empty association list and plain JPA
		// selected; the strategy page reads the template flag when it builds its buttons.
		IDataModel model = getDataModel();
		model.setProperty(PROP_PROJECT, project);
		model.setProperty(PROP_SERVICE_ENTITY_ASSOCIATIONS, new ArrayList<ORMProperties.Association>());
		model.setProperty(PROP_DAO_IMPL_USE_PLAIN_JPA, new Boolean(true));
		model.setProperty(PROP_DAO_IMPL_USE_JPA_TEMPLATE, new Boolean(false));
		ServicesAssociationsPage serviceAssocPage = new ServicesAssociationsPage(getDataModel(), PAGE_SERVICE_ASSOCIATIONS);
		addPage(serviceAssocPage);
		CodeGenTemplateWizardPage codeGenTemplPage = new CodeGenTemplateWizardPage(getDataModel(), "CodeGenTemplatePage");
		addPage(codeGenTemplPage);
	}

	/**
	 * Prompt user if Spring project is not selected. Project must have Spring facet installed.
	 */
	class PromptSpringProjectWizardPage extends WizardPage {
		/**
		 * Text shown as the page's only label; the page offers no input.
		 */
		String message = "";

		/**
		 * The page name string is also used as its title.
		 */
		protected PromptSpringProjectWizardPage(String pageName, String message) {
			super(pageName);
			setTitle(SpringUiResources.newORMClassesWizard_selectSpringProject);
			this.message = message;
		}

		@Override
		public void createControl(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			GridLayout layout = new GridLayout();
			layout.numColumns = 1;
			composite.setLayout(layout);

			Label label = new Label(composite, SWT.NONE);
			label.setText(message);

			setControl(composite);
		}

		@Override
		public final void performHelp() {
			PlatformUI.getWorkbench().getHelpSystem().displayHelp(HELP_CONTEXT_ID);
		}
	}

	/**
	 * Wizard page for choosing code generation templates.
	 * 
	 */

	class CodeGenTemplateWizardPage extends DataModelWizardPage {
		// listener for radio button changes
		SelectionListener listener = new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Any selection event, even reselecting the current choice, marks the strategy as
				// changed.
				classImplementationStrategyChanged = true;
			}
		};

		protected CodeGenTemplateWizardPage(IDataModel model, String pageName) {
			super(model, pageName);
			setTitle(SpringUiResources.newORMClassesWizard_selectDAOImplStrategy);
			setDescription(SpringUiResources.newORMClassesWizard_selectDAOImplStrategyDesc);
		}

		/**
		 * Applies the dialog font to the whole parent after the radio group is built.
		 */
		@Override
		protected Composite createTopLevelComposite(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			GridLayout layout = new GridLayout();
			layout.numColumns = 1;
			composite.setLayout(layout);
			GridData data = new GridData(GridData.FILL_BOTH);
			composite.setLayoutData(data);
			createDaoImplGroup(composite);
			Dialog.applyDialogFont(parent);
			return composite;
		}

		private void createDaoImplGroup(Composite parent) {
			Composite group = new Composite(parent, SWT.NONE);
			GridLayout layout = new GridLayout();
			layout.numColumns = 1;
			group.setLayout(layout);
			GridData data = new GridData(GridData.FILL_BOTH);
			group.setLayoutData(data);

			// Both radio buttons share one parent composite, so SWT makes them mutually exclusive.
			Button usePlainJpa = new Button(group, SWT.RADIO);
			usePlainJpa.setLayoutData(new GridData());
			usePlainJpa.setText(SpringUiResources.newORMClassesWizard_DAOImplPlainJpa);
			usePlainJpa.addSelectionListener(listener);

			Label label = new Label(group, SWT.WRAP);
			data = new GridData();
			// Indent and fixed width hint place each description under its button and make it
			// wrap.
			data.horizontalIndent = 20;
			data.widthHint = 400;
			label.setLayoutData(data);
			label.setForeground(COLOR_LIGHT_DESCRIPTION);
			label.setText(SpringUiResources.newORMClassesWizard_DAOImplPlainJpaDesc);

			Button useJpaTemplate = new Button(group, SWT.RADIO);
			useJpaTemplate.setLayoutData(new GridData());
			useJpaTemplate.setText(SpringUiResources.newORMClassesWizard_DAOImplJpaTemplate);
			useJpaTemplate.addSelectionListener(listener);

			label = new Label(group, SWT.WRAP);
			data = new GridData();
			data.horizontalIndent = 20;
			data.widthHint = 400; // make it wrap
			label.setForeground(COLOR_LIGHT_DESCRIPTION);
			label.setLayoutData(data);
			label.setText(SpringUiResources.newORMClassesWizard_DAOImplJpaTemplateDesc);

			// Exactly one button starts selected: plain JPA is the inverse of the template flag.
			boolean isUseJpaTemplate = model.getBooleanProperty(PROP_DAO_IMPL_USE_JPA_TEMPLATE);
			useJpaTemplate.setSelection(isUseJpaTemplate);
			usePlainJpa.setSelection(!isUseJpaTemplate);

			// Binds each button's selection to its boolean property, so later clicks write back to
			// the data model that execute reads.
			synchHelper.synchRadio(useJpaTemplate, PROP_DAO_IMPL_USE_JPA_TEMPLATE, null);
			synchHelper.synchRadio(usePlainJpa, PROP_DAO_IMPL_USE_PLAIN_JPA, null);
		}

		@Override
		protected String[] getValidationPropertyNames() {
			// Changes to these properties trigger page validation.
			return new String[] { PROP_DAO_IMPL_USE_JPA_TEMPLATE, PROP_DAO_IMPL_USE_PLAIN_JPA };
		}

		@Override
		public final void performHelp() {
			PlatformUI.getWorkbench().getHelpSystem().displayHelp(HELP_CONTEXT_ID);
		}
	}

	@Override
	protected IDataModelProvider getDefaultProvider() {
		return new GenerateORMClassesWizardDataModelProvider();
	}

	/**
	 * Declares the wizard's properties, validates two of them and supplies the generation
	 * operation.
	 */
	class GenerateORMClassesWizardDataModelProvider extends AbstractDataModelProvider {
		public IDataModelOperation getDefaultOperation() {
			return new GenerateORMClassesWizardDataModelOperation(model);
		}

		public Set<String> getPropertyNames() {
			HashSet<String> names = new HashSet<String>();
			names.add(PROP_BEAN_FILE_URL);
			names.add(PROP_SERVICE_ENTITY_ASSOCIATIONS);
			names.add(PROP_PROJECT);
			names.add(PROP_PERSISTENCE_UNIT_NAME);
			names.add(PROP_DAO_IMPL_USE_JPA_TEMPLATE);
			names.add(PROP_DAO_IMPL_USE_PLAIN_JPA);
			return names;
		}

		@SuppressWarnings("unchecked")
		@Override
		public IStatus validate(String name) {
			// An empty or null bean file URL is an error; the same status source is used for both
			// checks.
			if (name.equals(PROP_BEAN_FILE_URL)) {
				String beanCfgName = (String) getDataModel().getProperty(PROP_BEAN_FILE_URL);
				if (beanCfgName == null || beanCfgName.length() == 0) {
					String msg = SpringUiResources.newORMClassesWizard_beansFileMissing;
					return new Status(IStatus.ERROR, "oracle.eclipse.tools.spring", msg);
				}
			}
			else if (name.equals(PROP_SERVICE_ENTITY_ASSOCIATIONS)) {
				List<ORMProperties.Association> value = (List<ORMProperties.Association>) getDataModel().getProperty(PROP_SERVICE_ENTITY_ASSOCIATIONS);

				// Generation needs at least one association; an empty or null list gives an error
				// status.
				if (value == null || value.size() == 0) {
					String msg = SpringUiResources.newORMClassesWizard_assocLabel2;
					return new Status(IStatus.ERROR, "oracle.eclipse.tools.spring", msg);
				}
			}
			// All other properties are always valid.
			return Status.OK_STATUS;
		}
	}

	/**
	 * Runs generation from the values collected in the data model.
	 */
	class GenerateORMClassesWizardDataModelOperation extends AbstractDataModelOperation {
		public GenerateORMClassesWizardDataModelOperation(IDataModel model) {
			super(model);
		}

		@SuppressWarnings("unchecked")
		@Override
		public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
			IProject project = (IProject) getDataModel().getProperty(PROP_PROJECT);
			String beansFileUri = (String) getDataModel().getProperty(PROP_BEAN_FILE_URL);
			String persistenceUnitName = (String) getDataModel().getProperty(PROP_PERSISTENCE_UNIT_NAME);
			// Unboxed directly, so the property must hold a Boolean; doAddPages sets it to false
			// by default.
			boolean useJpaTemplate = (Boolean) getDataModel().getProperty(PROP_DAO_IMPL_USE_JPA_TEMPLATE);
			List<ORMProperties.Association> associations = (List<ORMProperties.Association>) getDataModel().getProperty(
					PROP_SERVICE_ENTITY_ASSOCIATIONS);

			ORMProperties ormProperties = new ORMProperties();
			// Captures this run's choices so they can be saved once generation succeeds.
			ormProperties.set(persistenceUnitName, associations, beansFileUri, useJpaTemplate);

			// The URI is treated as a workspace-relative path to the bean file.
			IFile beansFile = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(beansFileUri));

			// Both checks return an error before any file is touched.
			if (!beansFile.exists()) {
				String msg = "The Spring context XML file " + beansFile.getName() + " does not exist.";
				return new Status(IStatus.ERROR, "oracle.eclipse.tools.spring.ui", msg);
			}
			if (beansFile.isReadOnly()) {
				String msg = "The Spring context XML file " + beansFile.getName() + " is readonly.";
				return new Status(IStatus.ERROR, "oracle.eclipse.tools.spring.ui", msg);
			}
			try {
				// start progress monitoring
				monitor.beginTask("Generating ORM classes", associations.size() * 4 + 3);
				URL beansFileUrl = beansFile.getLocationURI().toURL();
				ORMBeansUpdater beansUpdater = new ORMBeansUpdater(project, beansFile, persistenceUnitName, useJpaTemplate);
				monitor.subTask("updating " + beansFile);
				// The bean file is updated before any class is generated, and the same updater is
				// handed to the generator.
				beansUpdater.updateSpringFile(associations, classImplementationStrategyChanged);

				File templatesDir = getDefaultTemplatesDir(useJpaTemplate);
				ORMClassGenerator generator = new ORMClassGenerator(project, persistenceUnitName, templatesDir,
						getOverridingTemplDir(), beansFileUrl, beansUpdater, useJpaTemplate);
				// Existing classes are overwritten only when the user touched a strategy button.
				generator.setOverwriteClasses(classImplementationStrategyChanged);
				monitor.worked(1);

				// Four classes per association, in order: service interface, service class, DAO
				// interface, DAO class.
				for (Iterator<ORMProperties.Association> iter = associations.iterator(); iter.hasNext();) {
					ORMProperties.Association assoc = iter.next();
					this.generate(generator, assoc.getServiceInterfaceName(), assoc, monitor);
					this.generate(generator, assoc.getServiceClassName(), assoc, monitor);
					this.generate(generator, assoc.getDaoInterfaceName(), assoc, monitor);
					this.generate(generator, assoc.getDaoClassName(), assoc, monitor);
				}

				// Settings are saved only after every class was generated; mkdirs creates
				// .settings if it is missing.
				File settingDir = getProjectSettingsDir();
				settingDir.mkdirs();
				String fileName = ORM_PROPS_FILE + "." + beansFile.getName();
				ormProperties.save(new File(settingDir, fileName));

				monitor.done();
			} catch (Exception ex) {
				String msg = "Error generating ORM classes ";
				return new Status(IStatus.ERROR, "oracle.eclipse.tools.spring.ui", msg, ex);
			}
			return Status.OK_STATUS;
		}

		/**
		 * Reports one progress unit per generated class.
		 */
		private void generate(ORMClassGenerator generator, String className, ORMProperties.Association assoc, IProgressMonitor monitor)
				throws Exception {
			monitor.setTaskName("generating" + className);
			generator.generateClass(className, assoc, monitor);
			monitor.worked(1);
		}
	}

	/**
	 * Always returns null, so the generator gets no overriding template folder.
	 */
	public File getOverridingTemplDir() throws Exception {
		return null; // don't support overriding at this point
	}

	public File getDefaultTemplatesDir(boolean useJpaTemplate) throws Exception {
		// The JPA template strategy uses the "1.0" templates and plain JPA the "2.0" templates,
		// for example "templates/2.0/orm/".
		String templateVersion = useJpaTemplate ? "1.0" : "2.0";
		final Bundle bundle = Platform.getBundle("oracle.eclipse.tools.spring.ui");
		String templatesPath = "templates/" + templateVersion + "/orm/";
		Path path = new Path(templatesPath);
		URL url = FileLocator.find(bundle, path, null);
		URL templUrl = FileLocator.resolve(url);
		File templDir = null;
		// Templates inside a jarred bundle are copied out to a folder first; otherwise the
		// resolved URL is used as a folder directly.
		if (UrlUtil.isJarUrl(templUrl)) {
			templDir = FileUtil.extractFilesFromBundle(templUrl, bundle, templatesPath);
		}
		else {
			templDir = UrlUtil.getUrlFile(templUrl);
		}
		// A missing or null folder ends in an IOException, which execute turns into an error
		// status.
		if (templDir != null && templDir.exists()) {
			return templDir;
		}
		throw new IOException("Unable to find Spring ORM class generation templates in plugin oracle.eclipse.tools.spring.ui");
	}
}
