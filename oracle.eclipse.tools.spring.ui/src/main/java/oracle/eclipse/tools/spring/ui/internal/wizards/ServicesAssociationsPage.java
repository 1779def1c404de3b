/*
 * Lets the user pick one of the project's Spring bean configuration files and edit the
 * service-to-entity associations for it, keeping the wizard's data model in step with the table.
 * The constructor reads the project from the model. createTopLevelComposite builds the
 * associations table and then the bean-file combo. Filling the combo lists the project's bean
 * configs, selects one and calls loadORMPropertiesFromFile, which copies that file's saved ORM
 * settings into the model and the table. The Add, Edit and Remove buttons and the Delete key
 * change the association list, and a Spring beans model listener, added after the project property
 * page closes with OK and removed in dispose, refills the combo.
 */
package oracle.eclipse.tools.spring.ui.internal.wizards;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import oracle.eclipse.tools.common.ui.CommonImages;
import oracle.eclipse.tools.orm.internal.util.ObjectUtil;
import oracle.eclipse.tools.spring.internal.SpringCorePlugin;
import oracle.eclipse.tools.spring.ui.internal.SpringUiResources;
import oracle.eclipse.tools.spring.ui.orm.ORMProperties;
import oracle.eclipse.tools.spring.ui.orm.ORMProperties.Association;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.internal.datamodel.ui.DataModelWizardPage;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.springframework.ide.eclipse.beans.core.BeansCorePlugin;
import org.springframework.ide.eclipse.beans.core.model.IBeansConfig;
import org.springframework.ide.eclipse.beans.core.model.IBeansModel;
import org.springframework.ide.eclipse.beans.core.model.IBeansProject;
import org.springframework.ide.eclipse.core.model.IModelChangeListener;
import org.springframework.ide.eclipse.core.model.ModelChangeEvent;
import org.springframework.ide.eclipse.ui.SpringUIUtils;

/**
 * Wizard page that collects the service-to-entity associations and the Spring
 * bean file used when generating the ORM classes.
 */
@SuppressWarnings( { "unchecked", "restriction" } )
public class ServicesAssociationsPage extends DataModelWizardPage
{
	// Read once from PROP_PROJECT in the constructor; used for the facet check, the beans model
	// lookup, the property page and the listener's project filter.
	IProject project;
	// Entries are the full workspace paths of the project's bean configs, and the same path is the
	// key passed to wizard.getORMProperties.
	Combo beanFilesCombo;
    // Stays null until the manage link's property page returns OK; it is registered at most once
    // and removed in dispose.
    private IModelChangeListener modelChangeListener;
	private Label associationsDescLabel;
	private TableViewer associationsTableViewer;
	private Button addButton;
	private Button removeButton;
	private Button editButton;

	protected ServicesAssociationsPage(final IDataModel model, final String pageName)
	{
		super(model, pageName);
		setTitle(SpringUiResources.newORMClassesWizard_label);
		setDescription(SpringUiResources.newORMClassesWizard_desc);
		this.project = (IProject) model.getProperty("PROP_PROJECT");
	}

	static final String[] SERVICES_ASSOCIATION_TABLE_COLUMN_PROPERTIES = new String[] { "serviceColumn", //$NON-NLS-1$
			"entityListColumn" //$NON-NLS-1$
	};
    // These indices both place the columns and pick the text in AssociationsLabelProvider, so they
    // must stay in step with each other.
    private static final int SERVICE_COLUMN_INDEX = 0;
    private static final int ENTITY_LIST_COLUMN_INDEX = 1;

	@Override
	protected Composite createTopLevelComposite(final Composite parent)
	{
		final Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		composite.setLayout(layout);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.widthHint = 300;
		composite.setLayoutData(data);

		// The associations controls must exist first: createBeanFileControls fills the combo,
		// which calls loadORMPropertiesFromFile, and that method sets input on
		// associationsTableViewer.
		createAssociationsControls(composite);
		createBeanFileControls(composite);

		// Applied to the parent so that every child created above gets the dialog font.
		Dialog.applyDialogFont(parent);

		return composite;
	}

	private void createBeanFileControls(final Composite composite)
	{
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		data.horizontalSpan = 2;
		final Label beanFileLabel = new Label(composite, SWT.NONE);
		beanFileLabel.setText(SpringUiResources.newORMClassesWizard_beansFileLabel1);
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		data.horizontalSpan = 2;
		beanFileLabel.setLayoutData(data);
		final Label beanFileLabel2 = new Label(composite, SWT.NONE);
		beanFileLabel2.setText(SpringUiResources.newORMClassesWizard_beansFileLabel2);
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		data.horizontalSpan = 2;
		beanFileLabel2.setLayoutData(data);
		// READ_ONLY limits the choice to the listed config paths, so the text is always a path
		// that was added by populateBeanFileCombo or is empty.
		beanFilesCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		data.horizontalSpan = 2;
		beanFilesCombo.setLayoutData(data);
		// The combo is bound to PROP_BEAN_FILE_URL, so the chosen path reaches the model without
		// extra code here.
		this.synchHelper.synchCombo(beanFilesCombo, "PROP_BEAN_FILE_URL", null);
		beanFilesCombo.addSelectionListener(new SelectionListener()
		{
			@SuppressWarnings("restriction")
			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}

			@SuppressWarnings("restriction")
			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				
				// Each new choice replaces the table contents and the association, DAO style and
				// persistence unit properties with those stored for that file.
				loadORMPropertiesFromFile(beanFilesCombo.getText());
			}
		}
		);
        // The combo is filled after the listener is attached, but select() run from code fires no
        // SelectionEvent, so populateBeanFileCombo loads the first settings itself.
        populateBeanFileCombo();

		final Link beanFileManageLink = new Link(composite, SWT.NONE);
		beanFileManageLink.setText(SpringUiResources.newORMClassesWizard_beansFileManageLink);
		data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		data.horizontalSpan = 2;
		beanFileManageLink.addSelectionListener(new SelectionListener()
		{

			@Override	
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// open property page
				boolean ok = SpringUIUtils.showPreferenceDialog("org.springframework.ide.eclipse.beans.ui.properties.ProjectPropertyPage", project, null);
				if(ok)
				{
			       // Config changes from that page show up in the beans model as change events, so
			       // a listener refills the combo when they arrive instead of refilling it
			       // straight away.
			       waitThenPopulate(project);
				}
			}
		});
		beanFileManageLink.setLayoutData(data);
	}

	@Override
	public void dispose()
	{
	    // Removing the listener and setting the field to null makes a second dispose call do
	    // nothing more than super.dispose.
	    super.dispose();
		if (modelChangeListener != null)
		{
		    BeansCorePlugin.getModel().removeChangeListener(modelChangeListener);
		    modelChangeListener = null;
		}
	}

    private void waitThenPopulate(final IProject project)
    {
        // This guard keeps the listener from being added twice when the link is used several
        // times; the first listener stays until dispose.
        if (modelChangeListener == null)
        {
            modelChangeListener = new IModelChangeListener()
            {
                public void elementChanged(final ModelChangeEvent event)
                {
                	// Only ADDED and CHANGED events for the page's own project trigger a refresh;
                	// removals and other projects are ignored.
                	if (event.getType() == ModelChangeEvent.Type.ADDED || event.getType() == ModelChangeEvent.Type.CHANGED)
                	{
                		Object src = event.getSource();
                		if(src instanceof IBeansProject)
                		{
                			IBeansProject beansProject = (IBeansProject) src;
	                		if(beansProject != null && project.equals(beansProject.getProject()))
	                		{
		                        // Combo changes must run on the UI thread, so the refill is posted
		                        // with asyncExec instead of running in the thread that sends the
		                        // model event.
		                        Display.getDefault().asyncExec(new Runnable()
		                        {
	                                public void run()
	                                {
	                                	populateBeanFileCombo();
	                                }
		                        }
		                        );
	                		}
                		}
                	}
                }
            };
            BeansCorePlugin.getModel().addChangeListener(modelChangeListener);
        }
    }

    private void populateBeanFileCombo()
    {
        final IFacetedProject facetProject;
		try
		{
			// A project that is not faceted, or that lacks the Spring core facet, returns early,
			// which leaves the combo and the table as they were.
			facetProject = ProjectFacetsManager.create(project);
	        if (facetProject == null || !facetProject.hasProjectFacet(SpringCorePlugin.FACET_SPRING_CORE))
	        {
	            return;
	        }
	        // Clearing first keeps repeated refills from adding duplicate paths.
	        beanFilesCombo.removeAll();
	        final SpringORMClassGenWizard wizard = (SpringORMClassGenWizard) getWizard();
	        final IBeansModel beanModel = BeansCorePlugin.getModel();
	        // With no beans project the combo stays empty and no settings are loaded.
	        final IBeansProject beanProj = beanModel.getProject(project);

	        if(beanProj != null)
	        {
	            final Set<IBeansConfig> beanCfgs = beanProj.getConfigs();

	            // select ends at the last config, in set iteration order, that has saved ORM
	            // properties; otherwise it is 0. For example, with configs A, B and C where A and
	            // C have properties, it ends at 2.
	            int i = 0; int select = 0;
	            for(IBeansConfig cfg : beanCfgs)
	            {
	            	IResource res = cfg.getElementResource();
	            	final String beanFilePath = res.getFullPath().toString();
	                beanFilesCombo.add(beanFilePath);
	                // A combo has a single data slot, so after the loop it holds the config from
	                // the last pass.
	                beanFilesCombo.setData(cfg); // hack
	                ORMProperties ormProps = wizard.getORMProperties(beanFilePath);
	                if(ormProps != null)
	                {
	                	select = i;
	                }
	                i++;
	            }                

	            // When the combo is empty, select has no item to choose and the load below gets
	            // the combo's text as it is.
	            beanFilesCombo.select(select);
	            // hack: have to manually invoke this first time
	            loadORMPropertiesFromFile(beanFilesCombo.getText());
	        }
		} catch (CoreException e)
		{
			// A CoreException from the facet calls is only printed; the combo keeps whatever it
			// held before the failure.
			e.printStackTrace();
		}
    }

	// Looks up the settings stored by the wizard for the given path. If found, the model property
	// and the viewer receive that same list object. If not, both receive a new empty list, the
	// persistence unit name becomes empty and plain JPA is chosen.
	protected void loadORMPropertiesFromFile(String beanFileUrl)
	{
		SpringORMClassGenWizard wizard = (SpringORMClassGenWizard) getWizard();
		ORMProperties ormProps = wizard.getORMProperties(beanFileUrl);
		if(ormProps != null)
		{
			model.setProperty("PROP_SERVICE_ENTITY_ASSOCIATIONS", ormProps.getAssociations());
			associationsTableViewer.setInput(ormProps.getAssociations());
			// The two DAO flags are always set as complements, so exactly one style is on.
			model.setBooleanProperty("PROP_DAO_IMPL_USE_JPA_TEMPLATE", ormProps.getUseJpaTemplate());
			model.setBooleanProperty("PROP_DAO_IMPL_USE_PLAIN_JPA", !ormProps.getUseJpaTemplate());
			model.setProperty("PROP_PERSISTENCE_UNIT_NAME", ormProps.getPersistenceUnitName());
		} else
		{
			List<Association> newAssoc = new ArrayList<Association>();
			model.setProperty("PROP_PERSISTENCE_UNIT_NAME", "");
			model.setProperty("PROP_SERVICE_ENTITY_ASSOCIATIONS", newAssoc);
			model.setBooleanProperty("PROP_DAO_IMPL_USE_JPA_TEMPLATE", Boolean.FALSE);
			model.setBooleanProperty("PROP_DAO_IMPL_USE_PLAIN_JPA", Boolean.TRUE);
			associationsTableViewer.setInput(newAssoc);
		}
	}

	private void createAssociationsControls(Composite composite)
	{
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		data.horizontalSpan = 2;
		associationsDescLabel = new Label(composite, SWT.NONE);
		associationsDescLabel.setText(SpringUiResources.newORMClassesWizard_assocLabel1);
		associationsDescLabel.setLayoutData(data);

		// Two equal weights of 50 split the table width evenly between the columns and keep that
		// split when the table is resized.
		TableLayoutComposite layout = new TableLayoutComposite(composite, SWT.NONE);
		layout.addColumnData(new ColumnWeightData(50, true));
		layout.addColumnData(new ColumnWeightData(50, true));

		Table table = new Table(layout, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		TableColumn serviceColumn = new TableColumn(table, SWT.NONE, SERVICE_COLUMN_INDEX);
		serviceColumn.setText("Service Name");
		serviceColumn.setResizable(true);
		TableColumn entityListColumn = new TableColumn(table, SWT.NONE, ENTITY_LIST_COLUMN_INDEX);
		entityListColumn.setText("Entities");
		entityListColumn.setResizable(true);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Sized for 8 rows; see getTableHeightHint for the arithmetic.
		gd.heightHint = getTableHeightHint(table, 8);
		gd.widthHint = 400;
		layout.setLayoutData(gd);

		associationsTableViewer = new TableViewer(table);
		associationsTableViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		associationsTableViewer.setContentProvider(getAssociationsContentProvider());
		associationsTableViewer.setLabelProvider(getAssociationsLabelProvider());
		associationsTableViewer.getControl().addKeyListener(getAssociationsKeyListener());

		// A null model value gets an empty list for the viewer only; the model property stays
		// null.
		Object input = this.getDataModel().getProperty("PROP_SERVICE_ENTITY_ASSOCIATIONS");
		if (input == null)
			input = new ArrayList<ORMProperties.Association>();
		associationsTableViewer.setInput(input);
		// Rows are ordered by String.compareTo on the service name, which is case-sensitive:
		// "Zeta" sorts before "alpha".
		associationsTableViewer.setSorter(new ViewerSorter()
		{
			public int compare(Viewer viewer, Object e1, Object e2)
			{
				return ((ORMProperties.Association)e1).getServiceName().compareTo(((ORMProperties.Association)e2).getServiceName());
			}
		});


		// create button bar
		Composite buttonCompo = new Composite(composite, SWT.NONE);
		GridLayout buttonLayout = new GridLayout();
		buttonLayout.marginHeight = 0;
		buttonCompo.setLayout(buttonLayout);
		buttonCompo.setLayoutData(new GridData(GridData.FILL_VERTICAL | GridData.VERTICAL_ALIGN_BEGINNING));

		// Add Button
		addButton = new Button(buttonCompo, SWT.PUSH);
		addButton.setImage(CommonImages.createImage(CommonImages.DESC_BUTTON_ADD));
		addButton.setToolTipText(SpringUiResources.add);
		addButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING));
		addButton.addSelectionListener(new SelectionListener()
		{

			public void widgetSelected(SelectionEvent event)
			{
				handleAssociationAddButtonSelected();
			}

			public void widgetDefaultSelected(SelectionEvent event)
			{
			}
		});

		// Edit Button
		editButton = new Button(buttonCompo, SWT.PUSH);
		editButton.setImage(CommonImages.createImage(CommonImages.DESC_BUTTON_EDIT));
		editButton.setToolTipText(SpringUiResources.edit);
		editButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING));
		editButton.addSelectionListener(new SelectionListener()
		{
			public void widgetSelected(SelectionEvent event)
			{
				handleAssociationEditButtonSelected();
			}

			public void widgetDefaultSelected(SelectionEvent event)
			{
			}
		});
		// Edit and Remove start disabled and are switched on by the selection listener below once
		// a row is selected.
		editButton.setEnabled(false);

		// Remove Button
		removeButton = new Button(buttonCompo, SWT.PUSH);
		removeButton.setImage(CommonImages.createImage(CommonImages.DESC_BUTTON_DELETE));
		removeButton.setToolTipText(SpringUiResources.remove);
		removeButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING));
		removeButton.addSelectionListener(new SelectionListener()
		{

			public void widgetSelected(SelectionEvent event)
			{
				handleAssociationRemoveButtonSelected();
			}

			public void widgetDefaultSelected(SelectionEvent event)
			{
			}
		});
		removeButton.setEnabled(false);

		associationsTableViewer.addSelectionChangedListener(new ISelectionChangedListener()
		{

			public void selectionChanged(SelectionChangedEvent event)
			{
				ISelection selection = event.getSelection();
				// The table is SWT.SINGLE, so the selection holds at most one row.
				removeButton.setEnabled(!selection.isEmpty());
				editButton.setEnabled(!selection.isEmpty());
			}
		});

		addButton.setFocus();
	}

	// A null property gives a new empty list that is not stored back into the model.
	private List<Association> getAssociations()
	{
		Object val = getDataModel().getProperty("PROP_SERVICE_ENTITY_ASSOCIATIONS");
		if(val == null)
		{
			val = new ArrayList<Association>();
		}
		return (List<Association>) val;
	}

	private IBaseLabelProvider getAssociationsLabelProvider()
	{
		return new AssociationsLabelProvider();
	}

	@SuppressWarnings("restriction")
	class AssociationsLabelProvider extends LabelProvider implements
        ITableLabelProvider
    {
		@Override
		public Image getColumnImage(Object element, int columnIndex)
		{
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex)
		{
			// The service column shows the name; the entity column runs each class name through
			// ObjectUtil.getClassName and joins them with commas and no spaces, in set iteration
			// order. The counter c leaves out the comma after the last name, so three names give
			// two commas.
			if(columnIndex == SERVICE_COLUMN_INDEX)
			{
				return ((ORMProperties.Association)element).getServiceName();
			} else if(columnIndex == ENTITY_LIST_COLUMN_INDEX)
			{
				Set<String> names = ((ORMProperties.Association)element).getEntityClassNames();
				StringBuffer label = new StringBuffer();
				int c = 0;
				for(String s : names)
				{
					label.append(ObjectUtil.getClassName(s));
					if(c++ != names.size()-1)
					{
						label.append(",");
					}
				}
				return label.toString();
			}
			// Any other column index gives an empty string.
			return "";
		}
	}

	private KeyListener getAssociationsKeyListener()
	{
		return new KeyListener()
		{

			public void keyPressed(KeyEvent e)
			{
			}

			public void keyReleased(KeyEvent e)
			{
				// Handle Delete Key
				if (e.keyCode == SWT.DEL)
				{
					handleAssociationRemoveButtonSelected();
				}
			}
		};
	}

	private IContentProvider getAssociationsContentProvider()
	{
		return new IStructuredContentProvider()
		{

			public Object[] getElements(Object inputElement)
			{
				// Any input that is not a List yields no rows.
				Object[] ret = new Object[0];
				if (inputElement instanceof List<?>)
				{
					ret = ((List<?>) inputElement).toArray();
				}
				return ret;
			}

			public void dispose()
			{
			}

			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput)
			{
			}
		};
	}

	private void handleAssociationAddButtonSelected()
	{
		// A null association tells the dialog to create a new one; the wizard's initial package,
		// when present, is offered as the default package name.
		ORMServiceEditorDialog dlg = new ORMServiceEditorDialog(getShell(), getWizard());
		dlg.setInitialValue(model, null);
		SpringORMClassGenWizard wizard = (SpringORMClassGenWizard) this.getWizard();
		if(wizard.getInitialPackage() != null)
		{
			dlg.setInitialPackageName(wizard.getInitialPackage().getElementName());
		}
		int ret = dlg.open();
		if(ret == Dialog.OK)
		{
			Association assoc = dlg.getNewAssociation();
			List<Association> oldValue = getAssociations();
			// The current list is copied rather than changed in place, so a list stored in loaded
			// ORMProperties stays as it was.
			List<Association> newValue = new ArrayList<Association>(oldValue);
			newValue.add(assoc);
			getDataModel().setProperty("PROP_SERVICE_ENTITY_ASSOCIATIONS", newValue);
			// The model's persistence unit name is overwritten with the one from the newly added
			// association.
			getDataModel().setProperty("PROP_PERSISTENCE_UNIT_NAME", assoc.getPersistenceUnitName());
			associationsTableViewer.setInput(newValue);
		}
	}

	@Override
	public boolean canFlipToNextPage()
	{
        return super.canFlipToNextPage();
	}

	// The remaining list is rebuilt from the table items, so it follows the viewer's sorted order
	// rather than the model's list. The warning comes first: Cancel leaves the services as they are.
	protected void handleAssociationRemoveButtonSelected()
	{
	    IStructuredSelection selection = (IStructuredSelection)associationsTableViewer.getSelection();
		List items = selection.toList();
		if(!items.isEmpty() && openWarningDialog())
		{
			// The list is built fresh from the table items, so removing entries does not change
			// the list already held by the model.
			List valueList = getAssociationViewerItems();
			for(int i = 0; i < items.size(); i++)
			{
				// Entries are removed by equals, one selected item at a time.
				valueList.remove(items.get(i));
			}
			associationsTableViewer.setInput(valueList);
			// An empty result is stored as null, not as an empty list; getAssociations and
			// createAssociationsControls both read null as an empty list.
			if(valueList.size() == 0)
			{
				getDataModel().setProperty("PROP_SERVICE_ENTITY_ASSOCIATIONS", null);
			} else
			{
				getDataModel().setProperty("PROP_SERVICE_ENTITY_ASSOCIATIONS", valueList);
			}
		}
	}

	// Returns true without asking when WarnRemoveServiceDialog.shouldShowDialog is false.
	// Otherwise it returns true only when the OK button at index 0 is chosen, and false for Cancel
	// or any other result.
	public boolean openWarningDialog()
	{
		if(!WarnRemoveServiceDialog.shouldShowDialog())
		{
			return true;
		}
		// Warn that the bean configuration has to be updated manually
		Shell parent = Display.getDefault().getActiveShell();
		String title = "Warning";
		String message =  SpringUiResources.newORMClassesWizard_requireUpdateBeanCfgManually;
		WarnRemoveServiceDialog dialog = new WarnRemoveServiceDialog(parent, title, null, message, MessageDialog.QUESTION, 
				new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0);

		if(dialog.open() == 0)
		{
			return true;
		}
		return false;
	}

	protected void handleAssociationEditButtonSelected()
	{
	    IStructuredSelection selection = (IStructuredSelection)associationsTableViewer.getSelection();
	    List items = selection.toList();
		if(!items.isEmpty())
		{
			// Only the first selected item is edited; the single-selection table gives at most
			// one.
			Association assoc = (Association) items.get(0);
			ORMServiceEditorDialog dlg = new ORMServiceEditorDialog(getShell(), getWizard());
			// The dialog gets the association object itself. On OK the viewer is only refreshed,
			// and no new list is stored in the model.
			dlg.setInitialValue(model, assoc);
			int ret = dlg.open();
			if(ret == Dialog.OK)
			{
				associationsTableViewer.refresh();
			}
		}
	}

	private Label createLabel(Composite container, int span, String text)
	{
		Label label = new Label(container, SWT.NONE);
		label.setText(text);
		GridData gd = new GridData();
		gd.horizontalSpan = span;
		label.setLayoutData(gd);
		return label;
	}

	public static int getTableHeightHint(Table table, int rows)
	{
		if (table.getFont().equals(JFaceResources.getDefaultFont()))
			table.setFont(JFaceResources.getDialogFont());
		int result = table.getItemHeight() * rows + table.getHeaderHeight();
		if (table.getLinesVisible())
			result += table.getGridLineWidth() * (rows - 1);
		return result;
	}

	// Names the data-model properties whose validation decides this page's status: the bean file
	// and the association list.
	protected String[] getValidationPropertyNames() 
	{
		return new String[]	{ "PROP_BEAN_FILE_URL",
		  "PROP_SERVICE_ENTITY_ASSOCIATIONS" };
      }

	// Returns a new list of the associations held as table item data, in the viewer's displayed,
	// sorted order.
	private List<ORMProperties.Association> getAssociationViewerItems()
	{
		ArrayList<ORMProperties.Association> list = new ArrayList<ORMProperties.Association>();
		final TableItem [] items = associationsTableViewer.getTable().getItems();
		for(TableItem item : items)
        {
	        ORMProperties.Association assc = (ORMProperties.Association) item.getData();
	        list.add(assc);
        }
		return list;
	}

	// Opens the workbench help for the wizard's context id.
	public final void performHelp()
	{
        PlatformUI.getWorkbench().getHelpSystem().
                                displayHelp("oracle.eclipse.tools.spring.ui.SpringORMClassGenWizard");
    }
}
