// Stand-in for Spring IDE's bean reference content assist: ids of the beans in the project's beans configs.
package org.springframework.ide.eclipse.beans.ui.editor.contentassist;

import java.util.Map;
import java.util.TreeMap;

import org.eclipse.swt.graphics.Image;
import org.springframework.ide.eclipse.beans.core.BeansCorePlugin;
import org.springframework.ide.eclipse.beans.core.model.IBean;
import org.springframework.ide.eclipse.beans.core.model.IBeansConfig;
import org.springframework.ide.eclipse.beans.core.model.IBeansProject;
import org.springframework.ide.eclipse.beans.ui.BeansUIImages;

public class BeanReferenceContentAssistCalculator implements IContentAssistCalculator {

	public void computeProposals(IContentAssistContext context, IContentAssistProposalRecorder recorder) {
		IBeansProject project = context.getFile() == null ? null
				: BeansCorePlugin.getModel().getProject(context.getFile().getProject());
		if (project == null) {
			return;
		}
		Map<String, IBean> beans = new TreeMap<>();
		// Only beans of the project's registered configs are proposed; Spring IDE also proposes
		// the beans declared in the open document itself.
		for (IBeansConfig config : project.getConfigs()) {
			for (IBean bean : config.getBeans()) {
				if (bean.getElementName() != null && bean.getElementName().startsWith(context.getMatchString())) {
					beans.putIfAbsent(bean.getElementName(), bean);
				}
			}
		}
		Image image = BeansUIImages.getImage("org.springframework.ide.eclipse.beans.ui.bean_obj.gif");
		beans.forEach((id, bean) -> recorder.recordProposal(image, 10,
				bean.getClassName() == null ? id : id + " [" + bean.getClassName() + "]", id));
	}
}
