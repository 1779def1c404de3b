// Stand-in for Dali's JPA project model: how a class is mapped.
package org.eclipse.jpt.core.context;

public interface TypeMapping {
}
