/*
 * Reuses JDT's new-type page only to choose a source folder, package and class name. init seeds
 * these fields from the selection before the controls are built. Each field change runs the checks
 * of the superclass, plus a check in typeNameChanged that the type does not already exist.
 * handleFieldChanged then stores the qualified name in the wizard's data model, or null while any
 * field is in error.
 */
package oracle.eclipse.tools.spring.ui.internal.wizards;

import java.util.Arrays;

import oracle.eclipse.tools.spring.ui.internal.SpringUiPlugin;
import oracle.eclipse.tools.spring.ui.internal.SpringUiResources;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.wizards.NewTypeWizardPage;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The web service wizard's page for the source folder, package and name of the generated class.
 * The qualified name goes into the wizard's PROP_WS_CLASS_NAME while the page is valid.
 */
public class NewWebServiceNameWizardPage extends NewTypeWizardPage {
	private final SpringBeanWebServiceWizard wizard;

	public NewWebServiceNameWizardPage(SpringBeanWebServiceWizard wizard) {
		// true makes this a page for a class.
		super(true, "NewWebServiceNamePage");
		this.wizard = wizard;
		setTitle(SpringUiResources.wsClassName);
		setDescription(SpringUiResources.wsClassNameDesc);
	}

	public void init(IStructuredSelection selection) {
		IJavaElement element = getInitialJavaElement(selection);
		initContainerPage(element);
		initTypePage(element);
	}

	public void createControl(Composite parent) {
		initializeDialogUnits(parent);
		Composite composite = new Composite(parent, SWT.NONE);
		// Each of the JDT control rows spans the four columns passed in.
		int nColumns = 4;
		composite.setLayout(new GridLayout(nColumns, false));
		createContainerControls(composite, nColumns);
		createPackageControls(composite, nColumns);
		createTypeNameControls(composite, nColumns);
		setControl(composite);
		Dialog.applyDialogFont(composite);
	}

	private String getQualifiedTypeName() {
		String pkg = getPackageText();
		// An empty package text gives the bare name: "Foo" rather than "p.Foo".
		return pkg.length() == 0 ? getTypeName() : pkg + "." + getTypeName();
	}

	@Override
	protected IStatus typeNameChanged() {
		IStatus status = super.typeNameChanged();
		IJavaProject javaProject = getJavaProject();
		// Without a project or a name, the status from the superclass stands.
		if (javaProject != null && getTypeName().length() > 0) {
			try {
				// A type found in the project or on its classpath makes the name an error. On a
				// JavaModelException the error is logged and the status from the superclass is
				// kept.
				if (javaProject.findType(getQualifiedTypeName()) != null) {
					String msg = NLS.bind(SpringUiResources.wsClassDuplicateType, getQualifiedTypeName());
					return new Status(IStatus.ERROR, SpringUiPlugin.PLUGIN_ID, msg);
				}
			} catch (JavaModelException e) {
				SpringUiPlugin.log(e);
			}
		}
		return status;
	}

	@Override
	protected void handleFieldChanged(String fieldName) {
		super.handleFieldChanged(fieldName);
		// These are the statuses as super.handleFieldChanged has just recomputed them.
		IStatus[] status = { fContainerStatus, fPackageStatus, fTypeNameStatus };
		// The name goes into the model before updateStatus updates the wizard's buttons, so Finish sees it.
		wizard.getDataModel().setProperty(SpringBeanWebServiceWizard.PROP_WS_CLASS_NAME,
				Arrays.stream(status).anyMatch(s -> s.matches(IStatus.ERROR)) ? null : getQualifiedTypeName());
		updateStatus(status);
	}
}
