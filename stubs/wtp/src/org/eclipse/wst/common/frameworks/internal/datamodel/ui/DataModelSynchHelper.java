// Stand-in for WTP's data model synch helper: keeps widgets and model properties in step both ways.
package org.eclipse.wst.common.frameworks.internal.datamodel.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelListener;

public class DataModelSynchHelper implements IDataModelListener {
	private final IDataModel model;
	private final Map<String, Control> widgets = new HashMap<>();
	private final Map<String, Control[]> dependents = new HashMap<>();

	public DataModelSynchHelper(IDataModel model) {
		this.model = model;
		model.addListener(this);
	}

	/** Binds the combo's text to the property; the dependent controls are enabled while the text is not empty. */
	public void synchCombo(Combo combo, String property, Control[] deps) {
		bind(combo, property, deps);
		combo.addListener(SWT.Modify, e -> model.setProperty(property, combo.getText()));
		combo.addListener(SWT.Selection, e -> model.setProperty(property, combo.getText()));
	}

	/** Binds the button's selection to the boolean property; the dependent controls are enabled while it is selected. */
	public void synchRadio(Button button, String property, Control[] deps) {
		bind(button, property, deps);
		button.addListener(SWT.Selection, e -> model.setBooleanProperty(property, button.getSelection()));
	}

	private void bind(Control control, String property, Control[] deps) {
		widgets.put(property, control);
		if (deps != null) {
			dependents.put(property, deps);
		}
		Object value = model.getProperty(property);
		if (value != null) {
			propertyChanged(property, null, value);
		}
	}

	public void propertyChanged(String name, Object oldValue, Object newValue) {
		Control control = widgets.get(name);
		if (control == null || control.isDisposed()) {
			return;
		}
		if (control instanceof Combo combo) {
			String text = newValue == null ? "" : newValue.toString();
			if (!text.equals(combo.getText())) {
				int i = combo.indexOf(text);
				if (i >= 0) {
					combo.select(i);
				} else {
					combo.setText(text);
				}
			}
		} else {
			((Button) control).setSelection(Boolean.TRUE.equals(newValue));
		}
		boolean on = newValue instanceof Boolean b ? b : newValue != null && !newValue.toString().isEmpty();
		for (Control dep : dependents.getOrDefault(name, new Control[0])) {
			dep.setEnabled(on);
		}
	}

	public void dispose() {
		model.removeListener(this);
	}
}
