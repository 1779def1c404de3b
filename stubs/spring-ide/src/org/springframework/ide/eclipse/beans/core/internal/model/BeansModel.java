// Stand-in for Spring IDE's beans model: re-reads a project when its .springBeans or a config changes.
package org.springframework.ide.eclipse.beans.core.internal.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.jobs.Job;
import org.springframework.ide.eclipse.beans.core.model.IBeansConfig;
import org.springframework.ide.eclipse.beans.core.model.IBeansModel;
import org.springframework.ide.eclipse.beans.core.model.IBeansProject;
import org.springframework.ide.eclipse.core.model.IModelChangeListener;
import org.springframework.ide.eclipse.core.model.IModelElement;
import org.springframework.ide.eclipse.core.model.ModelChangeEvent;

public class BeansModel implements IBeansModel, IResourceChangeListener {

	private final Map<IProject, IBeansProject> projects = new LinkedHashMap<>();
	private final ListenerList<IModelChangeListener> listeners = new ListenerList<>();
	private final Set<IProject> pending = new LinkedHashSet<>();

	/**
	 * Re-reads the changed projects and notifies listeners. It runs in the background after a
	 * short delay, so a caller that registers a listener right after a change still hears of it.
	 */
	private final Job job = Job.create("Reading Spring beans configs", monitor -> {
		List<IProject> changed;
		synchronized (pending) {
			changed = new ArrayList<>(pending);
			pending.clear();
		}
		for (IProject project : changed) {
			ModelChangeEvent event = load(project);
			if (event != null) {
				for (IModelChangeListener listener : listeners) {
					listener.elementChanged(event);
				}
			}
		}
	});

	public BeansModel() {
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			load(project);
		}
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);
	}

	/** Reads the project anew; returns the event to send, null when it is no beans project. */
	private synchronized ModelChangeEvent load(IProject project) {
		IBeansProject old = projects.remove(project);
		if (project.isOpen() && project.getFile(BeansProject.FILE).exists()) {
			BeansProject beansProject = new BeansProject(this, project);
			projects.put(project, beansProject);
			return new ModelChangeEvent(beansProject, old == null ? ModelChangeEvent.Type.ADDED : ModelChangeEvent.Type.CHANGED);
		}
		return old == null ? null : new ModelChangeEvent(old, ModelChangeEvent.Type.REMOVED);
	}

	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		for (IResourceDelta delta : event.getDelta().getAffectedChildren()) {
			IProject project = (IProject) delta.getResource();
			boolean changed = delta.getKind() != IResourceDelta.CHANGED
					|| (delta.getFlags() & IResourceDelta.OPEN) != 0 || touched(delta, IPath.fromOSString(BeansProject.FILE));
			IBeansProject beansProject = getProject(project);
			if (!changed && beansProject != null) {
				for (IBeansConfig config : beansProject.getConfigs()) {
					changed |= touched(delta, config.getElementResource().getProjectRelativePath());
				}
			}
			if (changed) {
				synchronized (pending) {
					pending.add(project);
				}
				job.schedule(300);
			}
		}
	}

	/** True when the file was added, removed or changed, not counting marker changes. */
	private static boolean touched(IResourceDelta projectDelta, IPath path) {
		IResourceDelta delta = projectDelta.findMember(path);
		return delta != null && (delta.getKind() != IResourceDelta.CHANGED || (delta.getFlags() & ~IResourceDelta.MARKERS) != 0);
	}

	@Override
	public synchronized IBeansProject getProject(IProject project) {
		return projects.get(project);
	}

	@Override
	public synchronized Set<IBeansProject> getProjects() {
		return new LinkedHashSet<>(projects.values());
	}

	@Override
	public void addChangeListener(IModelChangeListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeChangeListener(IModelChangeListener listener) {
		listeners.remove(listener);
	}

	@Override
	public String getElementName() {
		return "beans";
	}

	@Override
	public IModelElement getElementParent() {
		return null;
	}

	@Override
	public IModelElement[] getElementChildren() {
		return getProjects().toArray(new IModelElement[0]);
	}
}
