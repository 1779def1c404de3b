/*
 * Wizard page that guides the user from a Spring beans config file of the project, to a bean
 * defined in it, to one interface of that bean's class (or the class itself), to the methods to
 * expose, writing each choice into data model properties. populateBeanFileCombo fills the file
 * combo and a path-to-config map, the chosen config becomes the bean list input, and picking a
 * bean schedules a UI job that fills the interface combo and the checked method list. Check
 * changes push PROP_SERVICE_METHODS and revalidate the page. The manage link registers a beans
 * model listener that repopulates the page, and dispose removes that listener.
 */
package oracle.eclipse.tools.spring.ui.internal.wizards;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import oracle.eclipse.tools.common.ui.dialogs.CheckedListDialogField;
import oracle.eclipse.tools.spring.internal.SpringCorePlugin;
import oracle.eclipse.tools.spring.ui.internal.SpringUiResources;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IImportDeclaration;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.internal.datamodel.ui.DataModelWizardPage;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.springframework.ide.eclipse.beans.core.BeansCorePlugin;
import org.springframework.ide.eclipse.beans.core.internal.model.Bean;
import org.springframework.ide.eclipse.beans.core.model.IBean;
import org.springframework.ide.eclipse.beans.core.model.IBeansConfig;
import org.springframework.ide.eclipse.beans.core.model.IBeansModel;
import org.springframework.ide.eclipse.beans.core.model.IBeansProject;
import org.springframework.ide.eclipse.core.model.IModelChangeListener;
import org.springframework.ide.eclipse.core.model.ModelChangeEvent;
import org.springframework.ide.eclipse.ui.SpringUIUtils;

public class SelectSpringServiceBeanPage extends DataModelWizardPage {
	/**
	 * Read once in the constructor from PROP_PROJECT, so a later change to that property is not
	 * seen here; every JDT and beans model lookup on this page uses it.
	 */
	IProject project;

	Combo beanFilesCombo;

	ListViewer beanNameListField;

	Combo interfaceCombo;
	/**
	 * Created lazily by waitThenPopulate and unregistered in dispose.
	 */
	private IModelChangeListener modelChangeListener;

	protected SelectSpringServiceBeanPage(IDataModel model, String pageName) {
		super(model, pageName);
		setTitle(SpringUiResources.selectSpringService);
		setDescription(SpringUiResources.selectSpringServiceDesc);
		project = (IProject) model.getProperty("PROP_PROJECT");
	}

	@Override
	protected Composite createTopLevelComposite(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout();
		// Every row's controls span all three columns, so the controls stack vertically.
		layout.numColumns = 3;
		composite.setLayout(layout);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.widthHint = 300;
		composite.setLayoutData(data);

		createBeanFileControls(composite);
		createBeanListControls(composite);

		// Must follow both create calls because it sets the input of beanNameListField, which
		// createBeanListControls builds.
		populateBeanFileCombo();

		Dialog.applyDialogFont(parent);

		return composite;
	}

	private void createBeanListControls(final Composite composite) {
		Label beanListLabel = new Label(composite, SWT.NONE);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		data.horizontalSpan = 3;
		beanListLabel.setText(SpringUiResources.serviceBeanLabel);
		beanListLabel.setLayoutData(data);

		beanNameListField = new ListViewer(composite, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		beanNameListField.setContentProvider(new IStructuredContentProvider() {
			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}

			// Any input that is not an IBeansConfig, including the null set when there are no
			// configs, yields null. Keeps beans that are not abstract, factory or infrastructure
			// and whose class name is known and does not start with org.springframework.
			public Object[] getElements(Object inputElement) {
				if (inputElement instanceof IBeansConfig) {
					IBeansConfig defaultCfg = (IBeansConfig) inputElement;
					Set<IBean> beans = defaultCfg.getBeans();
					ArrayList<IBean> serviceBeans = new ArrayList<IBean>();
					String className;
					for (IBean bean : beans) {
						if (!bean.isAbstract() && !bean.isFactory() && !bean.isInfrastructure()) {
							// filtering out non-service beans
							className = bean.getClassName();
							// Beans without a class name are dropped because selecting a bean
							// looks up its class by that name.
							if (className != null && !className.startsWith("org.springframework")) {
								serviceBeans.add(bean);
							}
						}
					}

					return serviceBeans.toArray();
				}

				return null;
			}
		});
		beanNameListField.setLabelProvider(new ILabelProvider() {

			public Image getImage(Object element) {
				return null;
			}

			public String getText(Object element) {
				// Elements are cast to the internal Bean class; a bean named orderService with
				// class a.OrderServiceImpl shows as "orderService [a.OrderServiceImpl]".
				Bean springBean = (Bean) element;
				String name = springBean.getElementName();
				String className = springBean.getClassName();
				return name + " [" + className + "]";
			}

			public void addListener(ILabelProviderListener listener) {
			}

			public void dispose() {
			}

			public boolean isLabelProperty(Object element, String property) {
				return false;
			}

			public void removeListener(ILabelProviderListener listener) {
			}
		});
		data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 3;
		data.verticalAlignment = GridData.FILL;
		data.grabExcessVerticalSpace = true;
		beanNameListField.getControl().setLayoutData(data);
		beanNameListField.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				StructuredSelection sel = (StructuredSelection) event.getSelection();
				Bean bean = (Bean) sel.getFirstElement();
				// An empty selection gives a null first element, and the interface combo and
				// method list are left as they are.
				if (bean == null) {
					return;
				}

				// The combo is cleared at once while the type lookup is deferred to a UIJob, which
				// runs on the UI thread and so can fill the widgets directly.
				interfaceCombo.removeAll();
				final String beanClass = bean.getClassName();
				UIJob job = new UIJob(Display.getDefault(), "Loading type information...") {
					@Override
					public IStatus runInUIThread(IProgressMonitor monitor) {
						IJavaProject javaProj = JavaCore.create(project);
						IType type;
						try {
							// retrieve java type of the bean class
							type = javaProj.findType(beanClass);
							// A class that the project can't resolve has no hierarchy: it stands as
							// its own interface, with no methods.
							ITypeHierarchy typeHierarchy = type == null ? null : type.newTypeHierarchy(monitor);
							// ITypeHierarchy.getAllInterfaces returns the interfaces in the
							// hierarchy in no particular order, so which one is selected first is
							// not fixed.
							IType[] interfaces = typeHierarchy == null ? new IType[0] : typeHierarchy.getAllInterfaces();
							for (IType t : interfaces) {
								interfaceCombo.add(t.getFullyQualifiedName());
							}
							if (interfaces.length > 0) {
								interfaceCombo.select(0);
								// The method list is built from the selected interface, not from
								// the bean class.
								type = interfaces[0];
								String interfaceName = getFullyQualifiedName(beanClass, interfaceCombo.getText());
								getDataModel().setStringProperty("PROP_SERVICE_INTERFACE", interfaceName);
							} else {
								// there's no interface, use the bean impl
								interfaceCombo.add(beanClass);
								interfaceCombo.select(0);
								getDataModel().setStringProperty("PROP_SERVICE_INTERFACE", beanClass);
							}

							// A null type, from an unresolved class, gives an empty method list.
							updateMethodsList(type);

						} catch (JavaModelException e) {
							e.printStackTrace();
						}

						// Set whatever the lookup result was, including after a
						// JavaModelException.
						getDataModel().setStringProperty("PROP_SERVICE_BEAN_ID", bean.getElementName());

						return Status.OK_STATUS;
					}
				};
				job.schedule();

			}
		});

		Label serviceInterfaceLabel = new Label(composite, SWT.None);
		data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 3;
		serviceInterfaceLabel.setLayoutData(data);
		serviceInterfaceLabel.setText(SpringUiResources.typeLabel);

		interfaceCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 3;
		interfaceCombo.setLayoutData(data);
		interfaceCombo.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selection = (IStructuredSelection) beanNameListField.getSelection();
				Bean bean = (Bean) selection.getFirstElement();
				// The combo text is resolved against the imports of the bean class before the type
				// lookup; any failure keeps the old method list, but PROP_SERVICE_INTERFACE is
				// still updated.
				String interfaceName = getFullyQualifiedName(bean.getClassName(), interfaceCombo.getText());
				IJavaProject javaProj = JavaCore.create(project);
				IType type;
				try {
					type = javaProj.findType(interfaceName);
					updateMethodsList(type);
				} catch (Exception e1) {
					// keep the current method list
				}
				getDataModel().setStringProperty("PROP_SERVICE_INTERFACE", interfaceName);
			}

		});

		createMethodCheckList(composite, 3);

	}

	/**
	 * Null until createMethodCheckList runs, so updateServiceMethods and updateMethodsList depend
	 * on the controls having been built.
	 */
	CheckedListDialogField methodsList = null;

	private void createMethodCheckList(Composite composite, int columns) {

		// label for the methods list
		Label methodsLabel = new Label(composite, SWT.None);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = columns;
		methodsLabel.setLayoutData(data);
		methodsLabel.setText(SpringUiResources.serviceMethodsLabel);

		ILabelProvider labelProvider = new ILabelProvider() {

			public Image getImage(Object element) {
				return null;
			}

			public String getText(Object element) {
				IMethod m = (IMethod) element;
				return m.getElementName();
			}

			public void addListener(ILabelProviderListener listener) {
			}

			public void dispose() {
			}

			public boolean isLabelProperty(Object element, String property) {
				return false;
			}

			public void removeListener(ILabelProviderListener listener) {
			}

		};

		// No list adapter is passed; the subclass overrides report changes to the data model
		// instead.
		methodsList = new BeanMethodDialogField(null, labelProvider);
		methodsList.doFillIntoGrid(composite, columns);

		CheckboxTableViewer tableViewer = (CheckboxTableViewer) methodsList.getTableViewer();
		// Checking one row reaches updateServiceMethods through this listener, while bulk checks
		// reach it through BeanMethodDialogField.checkAll.
		tableViewer.addCheckStateListener(new ICheckStateListener() {

			public void checkStateChanged(CheckStateChangedEvent event) {
				updateServiceMethods();

			}

		});

	}

	/**
	 * Pushes the checked methods to the data model after every bulk check and every field change.
	 */
	class BeanMethodDialogField extends CheckedListDialogField {

		public BeanMethodDialogField(IListAdapter adapter, ILabelProvider lprovider) {
			super(adapter, lprovider);
		}

		@Override
		public void checkAll(boolean checked) {
			super.checkAll(checked);

			// Runs after super so that getCheckedElements reflects the new check state.
			updateServiceMethods();
		}

		@Override
		public void dialogFieldChanged() {
			super.dialogFieldChanged();

			updateServiceMethods();
		}

	}

	/**
	 * An empty checked list is stored as null rather than as an empty list, so the property reads
	 * as unset; validatePage then rechecks the properties named by getValidationPropertyNames.
	 */
	void updateServiceMethods() {
		List methods = methodsList.getCheckedElements();
		if (methods.size() > 0) {
			getDataModel().setProperty("PROP_SERVICE_METHODS", methods);
		} else {
			getDataModel().setProperty("PROP_SERVICE_METHODS", null);
		}
		validatePage();
	}

	/**
	 * Skips constructors and methods named getInstance, setDao or getDao; for a type with a
	 * constructor, getDao, save and find, the list holds save and find, both checked.
	 */
	private void updateMethodsList(IType type) throws JavaModelException {
		// update methods listing
		ArrayList<IMethod> methods = new ArrayList<IMethod>();
		for (IMethod m : type == null ? new IMethod[0] : type.getMethods()) {
			if (m.isConstructor()) {
				continue;
			}
			if (m.getElementName().equals("getInstance") || m.getElementName().equals("setDao")
					|| m.getElementName().equals("getDao")) {
				continue;
			}
			methods.add(m);
		}

		methodsList.setElements(methods);
		// Through the BeanMethodDialogField override this also runs updateServiceMethods, which
		// stores null when there are no methods.
		methodsList.checkAll(true);

		// Stores the full list after checkAll, and unlike updateServiceMethods stores it even when
		// it is empty.
		getDataModel().setProperty("PROP_SERVICE_METHODS", methods);
	}

	/**
	 * Finds the first import of typeName's source file, in declaration order, whose name ends with
	 * refTypeName as a plain string; with imports a.Util and b.OrderService, "OrderService" gives
	 * "b.OrderService". Returns refTypeName when the type is not found, has no compilation unit,
	 * has no matching import, or the lookup throws.
	 */
	private String getFullyQualifiedName(String typeName, String refTypeName) {
		IJavaProject javaProj = JavaCore.create(project);

		IType type;
		try {
			type = javaProj.findType(typeName);
			// A binary type, from a library, has no compilation unit and so no imports to match.
			if (type != null && type.getCompilationUnit() != null) {
				ICompilationUnit compileUnit = type.getCompilationUnit();
				for (IImportDeclaration imp : compileUnit.getImports()) {
					String importName = imp.getElementName();
					if (importName.endsWith(refTypeName)) {
						return importName;
					}
				}
				// no matching import, keep the name as given
				return refTypeName;
			}
		} catch (JavaModelException e) {
			e.printStackTrace();
		}

		return refTypeName;
	}

	private void createBeanFileControls(Composite composite) {
		Label beanFileLabel = new Label(composite, SWT.NONE);
		beanFileLabel.setText(SpringUiResources.newORMClassesWizard_beansFileLabel2);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		data.horizontalSpan = 3;
		beanFileLabel.setLayoutData(data);

		beanFilesCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		data.horizontalSpan = 3;
		beanFilesCombo.setLayoutData(data);
		// The synch helper keeps PROP_BEAN_FILE_URL in step with the combo text, so no separate
		// listener writes that property.
		this.synchHelper.synchCombo(beanFilesCombo, "PROP_BEAN_FILE_URL", null);
		beanFilesCombo.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				String cfgPath = beanFilesCombo.getText();
				// A path missing from beanCfgMap gives a null input, which getElements treats like
				// any non-config input.
				beanNameListField.setInput(beanCfgMap.get(cfgPath));

			}

		});

		Link beanFileManageLink = new Link(composite, SWT.NONE);
		beanFileManageLink.setText(SpringUiResources.newORMClassesWizard_beansFileManageLink);
		data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		data.horizontalSpan = 3;
		beanFileManageLink.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				// open preference dialog
				boolean ok = SpringUIUtils
						.showPreferenceDialog("org.springframework.ide.eclipse.beans.ui.properties.ProjectPropertyPage",
								project, null);

				if (ok) {
					// Population is deferred to a beans model change event for this project
					// instead of reading the model right after the dialog closes.
					waitThenPopulate(project);
				}

			}

		});
		beanFileManageLink.setLayoutData(data);

	}

	@Override
	public void dispose() {
		super.dispose();

		if (modelChangeListener != null) {
			// Unregistering stops the shared beans model from calling into this page after it is
			// disposed.
			BeansCorePlugin.getModel().removeChangeListener(modelChangeListener);
			modelChangeListener = null;
		}
	}

	private void waitThenPopulate(final IProject project) {
		// Only one listener is ever registered; later link clicks reuse it, and it stays active
		// until dispose, so every later ADDED or CHANGED event for this project repopulates the
		// page.
		if (modelChangeListener == null) {
			modelChangeListener = new IModelChangeListener() {

				public void elementChanged(ModelChangeEvent event) {
					if ((event.getType() == ModelChangeEvent.Type.ADDED
							|| event.getType() == ModelChangeEvent.Type.CHANGED)
							&& (event.getSource() instanceof IBeansProject)) {
						final IBeansProject beansProject = (IBeansProject) event.getSource();
						// Events for other projects are ignored.
						if (beansProject != null && project.equals(beansProject.getProject())) {
							// asyncExec moves the widget updates onto the UI thread, whatever
							// thread delivered the event.
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									populateBeanFileCombo();
									// The interface combo and method list are cleared because they
									// describe a bean from the old list input.
									interfaceCombo.removeAll();
									SelectSpringServiceBeanPage.this.methodsList.setElements(new ArrayList<IMethod>());
								}
							});
						}
					}
				}
			};
			BeansCorePlugin.getModel().addChangeListener(modelChangeListener);
		}
	}

	/**
	 * Filled by populateBeanFileCombo and never cleared, so paths from earlier populations stay in
	 * the map.
	 */
	private HashMap<String, IBeansConfig> beanCfgMap = new HashMap<String, IBeansConfig>();

	private void populateBeanFileCombo() {
		IFacetedProject facetProject;
		try {
			facetProject = ProjectFacetsManager.create(project);
			// A project without the Spring core facet leaves the combo and bean list untouched.
			if (facetProject == null || !facetProject.hasProjectFacet(SpringCorePlugin.FACET_SPRING_CORE)) {
				return;
			}

			beanFilesCombo.removeAll();

			IBeansModel beanModel = BeansCorePlugin.getModel();
			IBeansProject beanProj = beanModel.getProject(project);
			if (beanProj != null) {
				Set<IBeansConfig> beanCfgs = beanProj.getConfigs();
				IBeansConfig defaultCfg = null;
				for (IBeansConfig cfg : beanCfgs) {
					// The first config in iteration order is the default; because configs are
					// added to the combo in the same order, it matches the item selected at index
					// 0.
					if (defaultCfg == null) {
						defaultCfg = cfg;
					}
					IResource res = cfg.getElementResource();
					// The workspace-relative full path serves both as combo text and as map key,
					// for example /proj/WEB-INF/app.xml.
					String beanFilePath = res.getFullPath().toString();
					this.beanFilesCombo.add(beanFilePath);
					this.beanCfgMap.put(beanFilePath, cfg);
				}

				if (beanCfgs.size() > 0) {
					beanFilesCombo.select(0);
					beanNameListField.setInput(defaultCfg);
				} else {
					// With no configs the bean list gets a null input and shows nothing.
					beanNameListField.setInput(null);
				}
			}

		} catch (CoreException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Measures with the dialog font when the table still has the default font. The height is item
	 * height times rows plus header height, plus grid lines between rows: item 18, header 20 and 5
	 * rows give 110, or 114 with visible lines of width 1.
	 */
	public static int getTableHeightHint(Table table, int rows) {
		if (table.getFont().equals(JFaceResources.getDefaultFont()))
			table.setFont(JFaceResources.getDialogFont());
		int result = table.getItemHeight() * rows + table.getHeaderHeight();
		if (table.getLinesVisible())
			result += table.getGridLineWidth() * (rows - 1);
		return result;
	}

	@Override
	protected String[] getValidationPropertyNames() {
		// validatePage checks these four properties, all written by this page.
		return new String[] { "PROP_BEAN_FILE_URL", "PROP_SERVICE_BEAN_ID", "PROP_SERVICE_INTERFACE",
				"PROP_SERVICE_METHODS" };
	}

	@Override
	public final void performHelp() {
		// Opens the workbench help for this fixed context id.
		PlatformUI.getWorkbench().getHelpSystem()
				.displayHelp("oracle.eclipse.tools.spring.ui.SpringBeanWebServiceWizard");
	}

}
