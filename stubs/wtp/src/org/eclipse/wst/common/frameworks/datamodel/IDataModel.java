// Stand-in for WTP's data model: named properties declared and validated by an IDataModelProvider.
package org.eclipse.wst.common.frameworks.datamodel;

import org.eclipse.core.runtime.IStatus;

public interface IDataModel {
	/** Throws IllegalArgumentException for a name the provider does not declare; null when unset. */
	Object getProperty(String name);

	/** Listeners hear of the change when the new value differs from the old one. */
	void setProperty(String name, Object value);

	/** False when unset. */
	boolean getBooleanProperty(String name);

	void setBooleanProperty(String name, boolean value);

	/** "" when unset. */
	String getStringProperty(String name);

	void setStringProperty(String name, String value);

	/** The provider's verdict on one property. */
	IStatus validateProperty(String name);

	/** The first non-OK status over all declared properties, or OK. */
	IStatus validate();

	IDataModelOperation getDefaultOperation();

	void addListener(IDataModelListener listener);

	void removeListener(IDataModelListener listener);
}
