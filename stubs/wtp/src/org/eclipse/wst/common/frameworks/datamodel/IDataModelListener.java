// Stand-in for WTP's data model listener: told of each property change.
package org.eclipse.wst.common.frameworks.datamodel;

public interface IDataModelListener {
	void propertyChanged(String name, Object oldValue, Object newValue);
}
