// Stand-in for WTP's data model wizard page: its widgets are bound to model properties, which the model's provider validates.
package org.eclipse.wst.common.frameworks.internal.datamodel.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelListener;

public abstract class DataModelWizardPage extends WizardPage implements IDataModelListener {
	protected IDataModel model;
	protected DataModelSynchHelper synchHelper;

	protected DataModelWizardPage(IDataModel model, String pageName) {
		super(pageName);
		this.model = model;
		synchHelper = new DataModelSynchHelper(model);
		model.addListener(this);
	}

	public IDataModel getDataModel() {
		return model;
	}

	/** Builds the page's widgets; the result becomes the page control. */
	protected abstract Composite createTopLevelComposite(Composite parent);

	/** The properties that must validate OK for the page to be complete. */
	protected abstract String[] getValidationPropertyNames();

	public void createControl(Composite parent) {
		setControl(createTopLevelComposite(parent));
		validatePage();
	}

	/** Any property change revalidates the page. */
	public void propertyChanged(String name, Object oldValue, Object newValue) {
		validatePage();
	}

	/** Shows the first validation error of the page's properties (or none) and updates the buttons. */
	protected void validatePage() {
		String error = firstError();
		setErrorMessage(error);
		setPageComplete(error == null);
	}

	@Override
	public boolean isPageComplete() {
		return firstError() == null;
	}

	private String firstError() {
		for (String name : getValidationPropertyNames()) {
			IStatus status = model.validateProperty(name);
			if (!status.isOK()) {
				return status.getMessage();
			}
		}
		return null;
	}

	@Override
	public void dispose() {
		model.removeListener(this);
		synchHelper.dispose();
		super.dispose();
	}
}
