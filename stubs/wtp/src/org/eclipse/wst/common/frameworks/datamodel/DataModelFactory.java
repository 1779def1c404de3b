// Stand-in for WTP's data model factory: makes the model for a provider.
package org.eclipse.wst.common.frameworks.datamodel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public final class DataModelFactory {
	private DataModelFactory() {
	}

	public static IDataModel createDataModel(IDataModelProvider provider) {
		return new DataModel(provider);
	}

	private static final class DataModel implements IDataModel {
		private final IDataModelProvider provider;
		private final Set<String> names;
		private final Map<String, Object> values = new HashMap<>();
		private final List<IDataModelListener> listeners = new CopyOnWriteArrayList<>();

		DataModel(IDataModelProvider provider) {
			this.provider = provider;
			provider.setDataModel(this);
			names = provider.getPropertyNames();
		}

		private String check(String name) {
			if (!names.contains(name)) {
				throw new IllegalArgumentException("Undeclared data model property " + name);
			}
			return name;
		}

		/**
		 * An unset property gives null here, whereas WTP's data model asks the provider for its
		 * default value. WTP's factory also calls the provider's init, which this stub never does.
		 */
		public Object getProperty(String name) {
			return values.get(check(name));
		}

		public void setProperty(String name, Object value) {
			Object old = values.put(check(name), value);
			if (!Objects.equals(old, value)) {
				listeners.forEach(l -> l.propertyChanged(name, old, value));
			}
		}

		public boolean getBooleanProperty(String name) {
			return Boolean.TRUE.equals(getProperty(name));
		}

		public void setBooleanProperty(String name, boolean value) {
			setProperty(name, value);
		}

		public String getStringProperty(String name) {
			Object value = getProperty(name);
			return value == null ? "" : value.toString();
		}

		public void setStringProperty(String name, String value) {
			setProperty(name, value);
		}

		public IStatus validateProperty(String name) {
			return provider.validate(check(name));
		}

		public IStatus validate() {
			return names.stream().map(this::validateProperty).filter(s -> !s.isOK()).findFirst().orElse(Status.OK_STATUS);
		}

		public IDataModelOperation getDefaultOperation() {
			return provider.getDefaultOperation();
		}

		public void addListener(IDataModelListener listener) {
			listeners.add(listener);
		}

		public void removeListener(IDataModelListener listener) {
			listeners.remove(listener);
		}
	}
}
