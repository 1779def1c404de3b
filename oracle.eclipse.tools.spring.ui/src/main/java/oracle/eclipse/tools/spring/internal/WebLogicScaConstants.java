package oracle.eclipse.tools.spring.internal;

/**
 * Constants of WebLogic's SCA Spring extension, for the classes that show and complete SCA
 * elements in Spring bean files.
 */
public interface WebLogicScaConstants {

	/**
	 * Namespace of the binding elements (binding.ws, binding.ejb) inside SCA services and
	 * references.
	 */
	String SCA_BINDING_NAMESPACE_URI = "http://xmlns.oracle.com/weblogic/weblogic-sca-binding";
}
