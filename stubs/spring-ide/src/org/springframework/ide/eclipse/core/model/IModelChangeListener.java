// Stand-in for Spring IDE's model change listener.
package org.springframework.ide.eclipse.core.model;

public interface IModelChangeListener {

	void elementChanged(ModelChangeEvent event);
}
