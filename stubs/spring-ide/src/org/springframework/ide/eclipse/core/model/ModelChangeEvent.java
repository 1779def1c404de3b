// Stand-in for Spring IDE's model change event; the source is the beans project that changed.
package org.springframework.ide.eclipse.core.model;

import java.util.EventObject;

public class ModelChangeEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public enum Type { ADDED, REMOVED, CHANGED }

	private final Type type;

	public ModelChangeEvent(Object source, Type type) {
		super(source);
		this.type = type;
	}

	public Type getType() {
		return type;
	}
}
