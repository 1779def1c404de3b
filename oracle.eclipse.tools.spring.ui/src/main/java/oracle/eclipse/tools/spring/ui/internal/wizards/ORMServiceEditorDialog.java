/*
 * Modal dialog that defines or edits one link between a service and a set of ORM entities: a
 * service name, a persistence unit, the checked entity classes, an exception class, and qualified
 * names for a service interface, service class, DAO interface and DAO class. The caller must call
 * setInitialValue(model, value) before opening the dialog, because building the controls reads the
 * project and the association that this call sets. Once the widgets and the button bar exist,
 * createContents fills them from the edited association, from the first existing association, or
 * from the initial package name. It then fills the entity table and runs validate. Edits rerun
 * validate, which enables OK only for complete, unique input, and okPressed writes the fields back
 * into the association that getNewAssociation returns.
 */
package oracle.eclipse.tools.spring.ui.internal.wizards;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import oracle.eclipse.tools.common.ui.CommonImages;
import oracle.eclipse.tools.common.ui.dialogs.PackageSelectionDialog;
import oracle.eclipse.tools.orm.internal.util.ObjectUtil;
import oracle.eclipse.tools.orm.internal.util.StringUtil;
import oracle.eclipse.tools.spring.ui.internal.SpringUiResources;
import oracle.eclipse.tools.spring.ui.orm.JpaUtil;
import oracle.eclipse.tools.spring.ui.orm.ORMProperties.Association;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.internal.ui.dialogs.FilteredTypesSelectionDialog;
import org.eclipse.jdt.internal.ui.wizards.NewWizardMessages;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

/**
 * The dialog to edit service and entity associations.
 */
public class ORMServiceEditorDialog extends TitleAreaDialog {
    /**
     * Key of the section in the workbench dialog settings that holds this dialog's size and
     * position.
     */
    private static final String DIALOG_SETTINGS_SECTION = "ORMServiceEditorDialogSettings"; //$NON-NLS-1$

    /**
     * Associations already held by the wizard's data model. validate and
     * isAssociatedWithOtherService skip the edited association by identity, so it is ignored when
     * this list contains it.
     */
    private List<Association> existingAssociations;

    /**
     * The association being edited. It is either the caller's initial value itself or a new one
     * with an empty sorted entity set, and okPressed writes every field into it.
     */
    private Association association;

    private Text serviceNameField;

    /**
     * Read-only list of the project's persistence units. Its text decides which entities the table
     * offers and is stored by okPressed.
     */
    private Combo persistenceUnitCombo;

    /**
     * Checkbox table of entity names. Its checked rows become the association's entity set in
     * okPressed.
     */
    private CheckboxTableViewer entityTableViewer;

    private Button okButton;

    private String title;

    private final String headerTitle;

    private final String message;

    private Text exceptionClassField;

    /**
     * Each editor adds a label, a package text, a browse button and a class name text, filling one
     * row of the four-column grid.
     */
    private PackageAndClassNameEditor serviceInterfaceEditor;

    private PackageAndClassNameEditor serviceClassEditor;

    private PackageAndClassNameEditor daoInterfaceEditor;

    private PackageAndClassNameEditor daoClassEditor;
    private IProject project;

    /**
     * Package put into all four package fields when neither an edited association nor any existing
     * association supplies one.
     */
    private String initialPackageName = ""; //$NON-NLS-1$

    /**
     * Non-null only when an existing association is being edited; setInitialValue() picks its
     * branch from this.
     */
    private Association initialValue;

    /**
     * Supplies the runnable context for the exception type search; only the two-argument
     * constructor sets it.
     */
    private IWizard wizard;

    /**
     * Uses the standard new-service texts for the window title, the header and the message.
     */
    public ORMServiceEditorDialog(final Shell parentShell, IWizard wizard) {
        this(parentShell, SpringUiResources.newORMClassesWizard_newService, SpringUiResources.newORMClassesWizard_defineService,
                SpringUiResources.newORMClassesWizard_assocEditorDesc);
        this.wizard = wizard;
    }

    /**
     * Returns the association object that okPressed fills. After a cancel it still holds what
     * setInitialValue(model, value) put there.
     */
    public Association getNewAssociation() {

        return association;
    }

    /**
     * Sets only the three texts; setInitialValue(model, value) must follow before the dialog
     * opens.
     */
    public ORMServiceEditorDialog(final Shell parentShell, String title, String headerTitle, String message) {
        super(parentShell);
        this.title = title;
        this.headerTitle = headerTitle;
        this.message = message;
    }

    public void setInitialPackageName(String name) {
        this.initialPackageName = name;
    }

    @Override
    protected void configureShell(final Shell shell) {
        super.configureShell(shell);
        shell.setText(title);
    }

    /**
     * Builds a four-column grid and adds, from top to bottom, the service name row, the
     * persistence unit and entity rows, the exception row and the class name rows. Each row must
     * fill four columns, so rows with fewer cells are padded with empty labels or spans. The
     * widgets stay mostly empty here; setInitialValue() fills them once the button bar exists.
     */
    @Override
    protected Control createDialogArea(final Composite parent) {
        final Composite parentComposite = (Composite) super.createDialogArea(parent);

        setTitle(headerTitle);
        setMessage(message);

        final int totalColumns = 4;

        final Composite contents = new Composite(parentComposite, SWT.NONE);

        contents.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        final GridLayout layout = new GridLayout(totalColumns, false);
        layout.marginLeft = 10;
        layout.marginRight = 10;
        contents.setLayout(layout);
        createServiceNameControls(contents);
        createEntitiesListControl(contents);
        createExceptionClassControl(contents);
        createServiceAndDaoClassControls(contents);
        Dialog.applyDialogFont(parentComposite);

        return contents;
    }

    /**
     * Adds a label and a text spanning three columns. Each change of the text runs
     * handleServiceNameChange, which rewrites the four class names from the service name.
     */
    private void createServiceNameControls(Composite contents) {
        Label label = new Label(contents, SWT.LEFT);
        label.setText(SpringUiResources.newORMClassesWizard_serviceNameLabel);
        label.setLayoutData(new GridData());
        serviceNameField = new Text(contents, SWT.SINGLE | SWT.BORDER);
        serviceNameField.addModifyListener(new ModifyListener() {

            public void modifyText(final ModifyEvent event) {
                if (event.widget == serviceNameField) {
                    handleServiceNameChange();
                }
            }
        });
        serviceNameField.setFocus();

        GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
        layoutData.horizontalSpan = 3;
        layoutData.horizontalIndent = 5;
        layoutData.grabExcessHorizontalSpace = true;
        layoutData.horizontalAlignment = SWT.BEGINNING;
        layoutData.widthHint = 150;
        serviceNameField.setLayoutData(layoutData);
    }

    /**
     * Adds a read-only text for the exception class, defaulting to java.lang.Exception, and a
     * browse button that fills it from a type search. Changes to the text rerun validate.
     */
    private void createExceptionClassControl(Composite contents) {
        Label label = new Label(contents, SWT.LEFT | SWT.WRAP);
        label.setText(SpringUiResources.newORMClassesWizard_exceptionLabel);
        GridData layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        label.setLayoutData(layoutData);

        Composite comp = new Composite(contents, SWT.NONE);
        comp.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));
        comp.setLayout(new GridLayout(2, false));

        exceptionClassField = new Text(comp, SWT.SINGLE | SWT.BORDER | SWT.READ_ONLY);
        exceptionClassField.addModifyListener(new ModifyListener() {

            public void modifyText(final ModifyEvent event) {
                if (event.widget == exceptionClassField) {
                    validate();
                }
            }
        });
        layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        layoutData.grabExcessHorizontalSpace = true;
        exceptionClassField.setLayoutData(layoutData);
        // This default stays unless setInitialValue() overwrites it with a saved or inherited
        // exception class.
        exceptionClassField.setText("java.lang.Exception"); //$NON-NLS-1$

        Button browse = new Button(comp, SWT.NONE);
        browse.setImage(CommonImages.createImage(CommonImages.DESC_BUTTON_BROWSE));
        browse.setToolTipText("Browse...");
        browse.setLayoutData(new GridData());
        browse.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                super.widgetSelected(e);
                IType exceptionClass = chooseExceptionClass();
                // A cancelled search returns null and leaves the field as it was.
                if (exceptionClass != null) {
                    exceptionClassField.setText(exceptionClass.getFullyQualifiedName());
                }
            }

        });

    }

    /**
     * Opens a single-selection type dialog over this project's classes, prefilled with the pattern
     * *Exception. It returns the first chosen type, or null when the dialog is not confirmed with
     * OK.
     */
    protected IType chooseExceptionClass() {
        IJavaProject javaProj = JavaCore.create(project);
        IJavaElement[] elements = new IJavaElement[] {javaProj};
        IJavaSearchScope scope = SearchEngine.createJavaSearchScope(elements);
        FilteredTypesSelectionDialog dialog = new FilteredTypesSelectionDialog(getShell(), false, wizard.getContainer(), scope,
                IJavaSearchConstants.CLASS);
        dialog.setTitle(NewWizardMessages.NewTypeWizardPage_SuperClassDialog_title);
        dialog.setMessage(NewWizardMessages.NewTypeWizardPage_SuperClassDialog_message);
        dialog.setInitialPattern("*Exception"); //$NON-NLS-1$
        if (dialog.open() == Dialog.OK) {
            return (IType) dialog.getFirstResult();
        }
        return null;
    }

    /**
     * super.createContents builds both the dialog area and the button bar, so the fields are
     * filled only afterwards; that way the validate call at the end of setInitialValue() can reach
     * the OK button.
     */
    @Override
    protected Control createContents(Composite parent) {
        Control ret = super.createContents(parent);
        setInitialValue();
        return ret;
    }

    /**
     * Builds a hint row, the persistence unit combo and the checkbox table of entities, with
     * select and deselect buttons beside the table. The table's input is a String array, its
     * sorter orders rows by string comparison, and a change of the table selection reruns
     * validate.
     */
    private void createEntitiesListControl(Composite contents) {
        Label label = new Label(contents, SWT.LEFT);
        label.setLayoutData(gdFill(1));
        label = new Label(contents, SWT.LEFT | SWT.WRAP);
        label.setText(SpringUiResources.newORMClassesWizard_selectEntitiesLabel1);
        label.setForeground(SpringORMClassGenWizard.COLOR_LIGHT_DESCRIPTION);
        GridData layoutData = gdFill(3);
        layoutData.horizontalIndent = 5;
        label.setLayoutData(layoutData);
        label = new Label(contents, SWT.LEFT);
        label.setText("Persistence &unit:");
        label.setLayoutData(gdFill(1));

        persistenceUnitCombo = new Combo(contents, SWT.READ_ONLY | SWT.DROP_DOWN);
        layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
        layoutData.horizontalSpan = 3;
        layoutData.horizontalIndent = 5;
        persistenceUnitCombo.setLayoutData(layoutData);
        // Units are added in the order JpaUtil returns them. None is selected here, so the combo
        // shows nothing until setInitialValue() picks one.
        List<String> puNames = JpaUtil.getPersistenceUnitNames(project);
        for (String s : puNames) {
            persistenceUnitCombo.add(s);
        }

        persistenceUnitCombo.addSelectionListener(new SelectionListener() {

            public void widgetDefaultSelected(final SelectionEvent e) {
            }

            public void widgetSelected(final SelectionEvent e) {
                populateEntityList();
                // the checks were dropped, so OK is decided anew
                validate();
            }

        });
        label = new Label(contents, SWT.LEFT);
        label.setText("ORM &entities:");
        label.setLayoutData(gdFill(1));

        Composite comp = new Composite(contents, SWT.NONE);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
        comp.setLayoutData(gd);
        comp.setLayout(new GridLayout(2, false));

        entityTableViewer = CheckboxTableViewer.newCheckList(comp, SWT.V_SCROLL | SWT.BORDER);
        layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
        layoutData.grabExcessHorizontalSpace = true;
        layoutData.grabExcessVerticalSpace = false;
        layoutData.heightHint = 100;
        entityTableViewer.getTable().setLayoutData(layoutData);

        entityTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

            public void selectionChanged(SelectionChangedEvent event) {
                validate();
            }
        });
        entityTableViewer.setSorter(new ViewerSorter() {

            @Override
            public int compare(Viewer viewer, Object e1, Object e2) {
                return e1.toString().compareTo(e2.toString());
            }
        });
        // Returns the input array itself when it is a String[], which is what populateEntityList
        // sets; any other input yields null.
        entityTableViewer.setContentProvider(new IStructuredContentProvider() {

            public Object[] getElements(final Object input) {
                if (input instanceof String[]) {
                    return (String[]) input;
                }
                return null;
            }

            public void dispose() {
            }

            public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
            }
        });

        createSelectButtonsComposite(comp);
    }

    /**
     * Refills the table for the unit shown in the combo. Setting an empty array drops the old rows
     * and their checks. Each entity of that unit is then added unless another association owns it,
     * and is checked only if the edited association already lists it. For a new association the
     * set is empty, so no row starts checked. Example: with entities A and B, where another
     * service already holds B, only A appears.
     */
    private void populateEntityList() {
        String puName = persistenceUnitCombo.getText();
        entityTableViewer.setInput(new String[0]);
        // Rows are added one by one in JpaUtil's order, and the sorter places them by name.
        Iterator<String> it = JpaUtil.getEntityNames(project, puName).iterator();
        while (it.hasNext()) {
            String item = it.next();
            // entities already bound to another service are not offered
            if (isAssociatedWithOtherService(item)) {
                continue;
            }
            entityTableViewer.add(item);
            boolean checked = association.getEntityClassNames().contains(item);
            entityTableViewer.setChecked(item, checked);
        }
    }

    /**
     * Stacks Select All and Deselect All icon buttons in one column to the right of the table.
     */
    private void createSelectButtonsComposite(Composite parent) {
        Composite buttonComposite = new Composite(parent, SWT.NONE);
        GridLayout buttonLayout = new GridLayout(1, false);
        buttonComposite.setLayout(buttonLayout);
        GridData data = new GridData();
        data.horizontalAlignment = SWT.FILL;
        data.verticalAlignment = SWT.BEGINNING;
        buttonComposite.setLayoutData(data);

        Button selectAllButton = new Button(buttonComposite, SWT.PUSH);
        selectAllButton.setImage(CommonImages.createImage(CommonImages.DESC_BUTTON_SELECT_ALL));
        selectAllButton.setToolTipText("Select All");

        GridData gridData = new GridData();
        gridData.horizontalAlignment = SWT.FILL;
        selectAllButton.setLayoutData(gridData);
        selectAllButton.addSelectionListener(new SelectionListener() {

            public void widgetDefaultSelected(final SelectionEvent e) {
            }

            public void widgetSelected(final SelectionEvent e) {
                selectAllEntities(true);
            }

        });

        Button deselectAllButton = new Button(buttonComposite, SWT.PUSH);
        deselectAllButton.setImage(CommonImages.createImage(CommonImages.DESC_BUTTON_DESELECT_ALL));
        deselectAllButton.setToolTipText("Deselect All");

        gridData = new GridData();
        gridData.horizontalAlignment = SWT.FILL;
        deselectAllButton.setLayoutData(gridData);
        deselectAllButton.addSelectionListener(new SelectionListener() {

            public void widgetDefaultSelected(final SelectionEvent e) {
            }

            public void widgetSelected(final SelectionEvent e) {
                selectAllEntities(false);
            }

        });
    }

    /**
     * Checks or unchecks every row, then calls validate so the OK state follows the new checks.
     */
    protected void selectAllEntities(boolean checked) {
        entityTableViewer.setAllChecked(checked);
        validate();
    }

    /**
     * Returns true when any association other than the edited one, compared by identity, already
     * lists this entity name.
     */
    private boolean isAssociatedWithOtherService(String item) {
        for (Association a : existingAssociations) {
            if (a != association && a.getEntityClassNames().contains(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds a hint row, then a header row with empty cells over the label and browse columns so the
     * package and name captions sit over their fields. Four editor rows follow, for the service
     * interface, service class, DAO interface and DAO class, each seeded from the association's
     * saved qualified name.
     */
    private void createServiceAndDaoClassControls(Composite contents) {
        Label label = new Label(contents, SWT.LEFT);
        label.setLayoutData(gdFill(1));
        label = new Label(contents, SWT.LEFT | SWT.WRAP);
        label.setText(SpringUiResources.newORMClassesWizard_specifyClassesLabel1);
        label.setForeground(SpringORMClassGenWizard.COLOR_LIGHT_DESCRIPTION);
        GridData layoutData = gdFill(3);
        layoutData.horizontalIndent = 5;
        label.setLayoutData(layoutData);
        // Empty labels fill the first and third columns of the header row.
        newLabel(contents, ""); //$NON-NLS-1$
        label = newLabel(contents, SpringUiResources.packageName);
        layoutData = gdFill(1);
        layoutData.horizontalIndent = 5;
        label.setLayoutData(layoutData);
        newLabel(contents, ""); //$NON-NLS-1$
        newLabel(contents, SpringUiResources.name);

        serviceInterfaceEditor = new PackageAndClassNameEditor(contents, SpringUiResources.serviceInterfaceLabel,
                association.getServiceInterfaceName());

        serviceClassEditor = new PackageAndClassNameEditor(contents, SpringUiResources.serviceClassLabel,
                association.getServiceClassName());

        daoInterfaceEditor = new PackageAndClassNameEditor(contents, SpringUiResources.daoInterfaceLabel,
                association.getDaoInterfaceName());

        daoClassEditor = new PackageAndClassNameEditor(contents, SpringUiResources.daoClassLabel, association.getDaoClassName());

    }

    private Label newLabel(Composite parent, String text) {
        Label label = new Label(parent, SWT.LEFT);
        label.setText(text);
        return label;
    }

    /**
     * Layout data spanning columnSpan columns, aligned left and top, taking spare horizontal
     * space.
     */
    private GridData gdFill(int columnSpan) {
        return new GridData(SWT.BEGINNING, SWT.TOP, true, false, columnSpan, 1);
    }

    /**
     * OK starts disabled; validate enables it once the input is complete.
     */
    @Override
    protected void createButtonsForButtonBar(final Composite parent) {
        okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        okButton.setEnabled(false);

        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    /**
     * Checks the input, shows at most one error in the title area, sets OK to match and returns
     * the verdict. An empty name clears the message and returns false without showing an error. A
     * name used by another association, or one whose first character is a to z, is rejected, and
     * the lowercase message replaces the duplicate one. Only when the name passes are the entities
     * and editors checked: no checked entity, or any editor missing a package or class name, is an
     * error.
     */
    private boolean validate() {
        // Trimmed as okPressed stores it, so a trailing space hides no duplicate.
        String serviceName = serviceNameField.getText().trim();
        if (serviceName.length() == 0) {
            setErrorMessage(null);
            return false;
        }

        String error = null;

        boolean valid = true;
        for (final Iterator<Association> iter = existingAssociations.iterator(); iter.hasNext();) {
            final Association assoc = iter.next();

            if (assoc != association && serviceName.equals(assoc.getServiceName())) {
                error = SpringUiResources.newORMClassesWizard_serviceExists;
                valid = false;
                break;
            }
        }
        // Only ASCII lowercase letters are caught here: "order" fails, while "Order" or "_order"
        // pass.
        if (serviceName.charAt(0) <= 'z' && serviceName.charAt(0) >= 'a') {
            error = SpringUiResources.newORMClassesWizard_serviceNameStartWithUpperCase;
            valid = false;
        }

        if (error == null) {
            Object[] checkedElements = entityTableViewer.getCheckedElements();
            if (checkedElements.length == 0) {
                error = SpringUiResources.newORMClassesWizard_selectEntitiesWarning;
                valid = false;
            } else if (!serviceInterfaceEditor.isValid() || !serviceClassEditor.isValid() || !daoInterfaceEditor.isValid()
                    || !daoClassEditor.isValid()) {
                error = SpringUiResources.newORMClassesWizard_selectPackageWarning;
                valid = false;
            }

        }

        // validate can run from modify listeners while createDialogArea is still building, before
        // createButtonsForButtonBar has made the button.
        if (okButton != null) {
            okButton.setEnabled(valid);
        }
        setErrorMessage(error);
        return valid;
    }

    /**
     * Must run before the dialog opens. It takes the shared association list and the project from
     * the data model, and either adopts the given association for editing or starts a new one with
     * an empty sorted entity set. A missing list property is replaced by a new empty list.
     */
    public void setInitialValue(IDataModel model, Association initialValue) {
        Object value = model.getProperty("PROP_SERVICE_ENTITY_ASSOCIATIONS"); //$NON-NLS-1$
        if (value == null) {
            value = new ArrayList<Association>();
        }
        existingAssociations = (List<Association>) value;
        this.initialValue = initialValue;
        project = (IProject) model.getProperty("PROP_PROJECT"); //$NON-NLS-1$

        if (initialValue != null) {
            // The given object itself is edited, so okPressed changes it in place, and the change
            // shows wherever that object is held.
            association = initialValue;
        } else {
            association = new Association();
            association.setEntityClassNames(new TreeSet<String>());
        }

    }

    /**
     * Fills the widgets in one of three ways: from the edited association, from the first existing
     * association when another one is added, or from initialPackageName when none exists yet. It
     * ends by refilling the entity table for the unit now shown and running validate, because the
     * combo changes made here do not raise the combo's selection listener.
     */
    private void setInitialValue() {
        if (initialValue != null) {
            serviceNameField.setText(association.getServiceName());
            // Setting the name derives the four class names; the saved ones are put back.
            serviceInterfaceEditor.classNameField.setText(ObjectUtil.getClassName(association.getServiceInterfaceName()));
            serviceClassEditor.classNameField.setText(ObjectUtil.getClassName(association.getServiceClassName()));
            daoInterfaceEditor.classNameField.setText(ObjectUtil.getClassName(association.getDaoInterfaceName()));
            daoClassEditor.classNameField.setText(ObjectUtil.getClassName(association.getDaoClassName()));
            exceptionClassField.setText(association.getExceptionClassName());

            // When the association has no unit, the project's first unit is used. A unit that
            // matches no combo item leaves the combo unselected and enabled; a match selects and
            // locks it.
            String puName = association.getPersistenceUnitName();
            if (puName == null) {
                puName = JpaUtil.getPersistenceUnitNames(project).get(0);
            }
            for (String s : persistenceUnitCombo.getItems()) {
                if (s.equals(puName)) {
                    persistenceUnitCombo.setText(puName);
                    persistenceUnitCombo.setEnabled(false);
                }
            }
        } else if (existingAssociations.size() > 0) {
            // A new service takes the packages, exception class and unit of the first existing
            // association. The unit combo is disabled even when no item matched that unit.
            Association otherAssoc = existingAssociations.get(0);
            serviceInterfaceEditor.packageField.setText(ObjectUtil.getPackageName(otherAssoc.getServiceInterfaceName()));
            serviceClassEditor.packageField.setText(ObjectUtil.getPackageName(otherAssoc.getServiceClassName()));
            daoInterfaceEditor.packageField.setText(ObjectUtil.getPackageName(otherAssoc.getDaoInterfaceName()));
            daoClassEditor.packageField.setText(ObjectUtil.getPackageName(otherAssoc.getDaoClassName()));
            exceptionClassField.setText(otherAssoc.getExceptionClassName());
            String puName = otherAssoc.getPersistenceUnitName();
            String[] items = persistenceUnitCombo.getItems();
            for (int i = 0; i < items.length; i++) {
                if (items[i].equals(puName)) {
                    persistenceUnitCombo.select(i);
                }
            }
            persistenceUnitCombo.setEnabled(false);
        } else {
            // Class names stay empty here until a service name is typed.
            serviceInterfaceEditor.packageField.setText(initialPackageName);
            serviceClassEditor.packageField.setText(initialPackageName);
            daoInterfaceEditor.packageField.setText(initialPackageName);
            daoClassEditor.packageField.setText(initialPackageName);
        }
        populateEntityList();
        validate();
    }

    /**
     * Only the service interface editor's package spreads: once it is non-empty, it is copied into
     * each of the other three package fields that is still empty. Example: choosing com.acme for
     * the service interface while the DAO class already has com.acme.dao fills the service class
     * and DAO interface with com.acme and keeps com.acme.dao.
     */
    private void packageFieldChanged(PackageAndClassNameEditor editor) {
        if (editor != serviceInterfaceEditor) {
            return;
        }
        String pkg = StringUtil.nullIfEmpty(editor.packageField.getText());
        if (pkg == null) {
            return;
        }
        if (StringUtil.nullIfEmpty(serviceClassEditor.packageField.getText()) == null) {
            serviceClassEditor.packageField.setText(pkg);
        }
        if (StringUtil.nullIfEmpty(daoInterfaceEditor.packageField.getText()) == null) {
            daoInterfaceEditor.packageField.setText(pkg);
        }
        if (StringUtil.nullIfEmpty(daoClassEditor.packageField.getText()) == null) {
            daoClassEditor.packageField.setText(pkg);
        }

    }

    /**
     * Returns the bounds settings of this control's shell, initializing it from
     * the dialog settings of the workbench if required. Does not return null.
     */
    @Override
    protected IDialogSettings getDialogBoundsSettings() {
        IDialogSettings settings = WorkbenchPlugin.getDefault().getDialogSettings();
        IDialogSettings section = settings.getSection(DIALOG_SETTINGS_SECTION);
        if (section == null) {
            section = settings.addNewSection(DIALOG_SETTINGS_SECTION);
        }
        return section;
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected void okPressed() {
        // The entity names are collected into a TreeSet, so they are stored sorted and without
        // duplicates. The service and exception names are trimmed, as validate() trims the name.
        Object[] checkedElements = entityTableViewer.getCheckedElements();
        TreeSet<String> entities = new TreeSet<String>();
        for (Object element : checkedElements) {
            entities.add(element.toString());
        }
        // The combo text is the selected unit, or empty when nothing is selected.
        association.setPersistenceUnitName(persistenceUnitCombo.getText());
        association.setEntityClassNames(entities);
        association.setServiceName(serviceNameField.getText().trim());
        association.setExceptionClassName(exceptionClassField.getText().trim());
        // Class names are stored qualified: package com.acme and class IOrderService give
        // com.acme.IOrderService.
        association.setServiceInterfaceName(serviceInterfaceEditor.getQualifiedClassName());
        association.setServiceClassName(serviceClassEditor.getQualifiedClassName());
        association.setDaoInterfaceName(daoInterfaceEditor.getQualifiedClassName());
        association.setDaoClassName(daoClassEditor.getQualifiedClassName());

        super.okPressed();
    }

    /**
     * One row of the class name grid: a label, a non-editable package text filled only through its
     * browse button, the browse button, and an editable class name text. Its fields are public so
     * the dialog can set them directly when it derives or restores names.
     */
    private class PackageAndClassNameEditor {

        public Text packageField;

        public Button packageBrowseButton;

        public Text classNameField;

        public PackageAndClassNameEditor(Composite parent, String name, String qualifiedClassName) {
            Label label = new Label(parent, SWT.NONE);
            label.setText(name);
            packageField = new Text(parent, SWT.BORDER);
            packageField.setEditable(false);
            GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
            gd.grabExcessHorizontalSpace = true;
            gd.horizontalIndent = 5;
            gd.widthHint = 100;
            packageField.setLayoutData(gd);
            packageBrowseButton = new Button(parent, SWT.NONE);
            packageBrowseButton.setImage(CommonImages.createImage(CommonImages.DESC_BUTTON_BROWSE));
            packageBrowseButton.setToolTipText("Browse...");
            classNameField = new Text(parent, SWT.BORDER);
            // A null saved name leaves both fields empty; otherwise the name is split into its
            // package and its simple name.
            if (qualifiedClassName != null) {
                packageField.setText(ObjectUtil.getPackageName(qualifiedClassName));
                classNameField.setText(ObjectUtil.getClassName(qualifiedClassName));
            }

            // The listener is added after the seeding above, so seeding does not run validate.
            classNameField.addModifyListener(new ModifyListener() {

                public void modifyText(final ModifyEvent event) {
                    validate();
                }
            });

            gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
            gd.widthHint = 100;
            classNameField.setLayoutData(gd);
            // After the package dialog closes, the choice may spread to the other editors and the
            // input is revalidated, even when the dialog was cancelled.
            packageBrowseButton.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    handlePackageButtonPressed(packageField);
                    packageFieldChanged(PackageAndClassNameEditor.this);
                    validate();
                }
            });
        }

        /**
         * The row is complete only when StringUtil.nullIfEmpty returns non-null for both the
         * package text and the class name text.
         */
        public boolean isValid() {
            if (StringUtil.nullIfEmpty(packageField.getText()) == null || StringUtil.nullIfEmpty(classNameField.getText()) == null) {
                return false;
            }
            return true;
        }

        /**
         * Joins the package and the class with a dot and leaves out missing parts: com.acme plus
         * OrderDao gives com.acme.OrderDao, no package gives OrderDao alone, and neither gives an
         * empty string.
         */
        public String getQualifiedClassName() {
            String pkg = StringUtil.nullIfEmpty(packageField.getText());
            String className = StringUtil.nullIfEmpty(classNameField.getText());
            String qName = ""; //$NON-NLS-1$
            if (pkg != null) {
                qName += pkg + '.';
            }
            if (className != null) {
                qName += className;
            }
            return qName;
        }
    }

    /**
     * Offers the packages of the project's first package fragment root. On OK the field takes the
     * chosen package's name, or is cleared when nothing was chosen. A JavaModelException is shown
     * in an error dialog and leaves the field as it was.
     */
    protected void handlePackageButtonPressed(Text packageField) {
        IJavaProject javaProj = JavaCore.create(project);
        try {
            IPackageFragmentRoot[] roots = javaProj.getPackageFragmentRoots();
            IPackageFragmentRoot packRoot = roots[0];
            PackageSelectionDialog dialog = new PackageSelectionDialog(getShell(), packRoot);
            if (dialog.open() == PackageSelectionDialog.OK) {
                IPackageFragment fragment = (IPackageFragment) dialog.getFirstResult();
                if (fragment != null) {
                    packageField.setText(fragment.getElementName());
                } else {
                    packageField.setText(""); //$NON-NLS-1$
                }
            }
        } catch (JavaModelException e1) {
            ErrorDialog.openError(getShell(), null, null, e1.getStatus());
        }
    }

    /**
     * Derives the four class names from the untrimmed service name, overwriting any names typed
     * before: Order gives IOrderService, OrderSpringService, IOrderDao and OrderJPADao. An empty
     * name leaves them as they are, and validate runs for the new name in either case.
     */
    private void handleServiceNameChange() {
        String serviceName = serviceNameField.getText();
        if (serviceName.length() > 0) {
            serviceInterfaceEditor.classNameField.setText("I" + serviceName + "Service"); //$NON-NLS-1$ //$NON-NLS-2$
            serviceClassEditor.classNameField.setText(serviceName + "SpringService"); //$NON-NLS-1$
            daoInterfaceEditor.classNameField.setText("I" + serviceName + "Dao"); //$NON-NLS-1$ //$NON-NLS-2$
            daoClassEditor.classNameField.setText(serviceName + "JPADao"); //$NON-NLS-1$
        }
        validate();

    }

}
