package oracle.eclipse.tools.orm.internal.util;

/**
 * A settable holder, e.g. for results found inside anonymous visitors.
 */
public final class MutableObjectRef {

	private Object object;

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}
}
