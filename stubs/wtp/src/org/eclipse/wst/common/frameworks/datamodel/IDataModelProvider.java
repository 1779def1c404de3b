// Stand-in for WTP's data model provider: declares a model's properties, validates them and gives its operation.
package org.eclipse.wst.common.frameworks.datamodel;

import java.util.Set;

import org.eclipse.core.runtime.IStatus;

public interface IDataModelProvider {
	Set<String> getPropertyNames();

	/** Called once by the model that this provider serves. */
	void setDataModel(IDataModel model);

	IDataModel getDataModel();

	IStatus validate(String name);

	IDataModelOperation getDefaultOperation();
}
