// Stand-in for Spring IDE's source model element: a model element defined by XML in a beans config.
package org.springframework.ide.eclipse.core.model;

public interface ISourceModelElement extends IModelElement {
}
