// Stand-in for Spring IDE's beans core plug-in: access to the workspace's beans model.
package org.springframework.ide.eclipse.beans.core;

import org.springframework.ide.eclipse.beans.core.internal.model.BeansModel;
import org.springframework.ide.eclipse.beans.core.model.IBeansModel;

public final class BeansCorePlugin {

	private static BeansModel model;

	private BeansCorePlugin() {
	}

	public static synchronized IBeansModel getModel() {
		if (model == null) {
			model = new BeansModel();
		}
		return model;
	}
}
