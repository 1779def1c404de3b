/*
 * Looks up JPA projects, persistence units and entity class references for an Eclipse project and
 * the projects it references, using the Dali JPT context model. getJpaProject and getEntities
 * merge the project's own results with those of each project returned by
 * WtpProjectUtil.findReferencedProjects. findPersistenceUnitInProject resolves a unit by name
 * inside one project, and getEntityNames and getPrimaryKeyDataType build on getEntities. Nothing
 * is cached, so each call walks the model again.
 */
package oracle.eclipse.tools.spring.ui.orm;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import oracle.eclipse.tools.common.util.wtp.WtpProjectUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.jpt.core.JpaProject;
import org.eclipse.jpt.core.JptCorePlugin;
import org.eclipse.jpt.core.context.EmbeddedIdMapping;
import org.eclipse.jpt.core.context.IdMapping;
import org.eclipse.jpt.core.context.JpaRootContextNode;
import org.eclipse.jpt.core.context.java.JavaAttributeMapping;
import org.eclipse.jpt.core.context.java.JavaPersistentAttribute;
import org.eclipse.jpt.core.context.java.JavaPersistentType;
import org.eclipse.jpt.core.context.persistence.ClassRef;
import org.eclipse.jpt.core.context.persistence.Persistence;
import org.eclipse.jpt.core.context.persistence.PersistenceUnit;
import org.eclipse.jpt.core.context.persistence.PersistenceXml;

public class JpaUtil
{

	public static List<String> getPersistenceUnitNames(IProject project)
	{
		List<String> ret = new ArrayList<String>();
	
		// Covers the project itself and the projects it references, so one name can come from each
		// project that has a persistence.xml.
		Set<JpaProject> jpaProjects = getJpaProject( project);
		
		Iterator<JpaProject> it = jpaProjects.iterator();
		while (it.hasNext()) {
			JpaProject jpaProject = it.next();
	
			JpaRootContextNode rootContext = jpaProject.getRootContextNode();
			
			PersistenceXml persXml = rootContext.getPersistenceXml();
			// A JPA project without a persistence.xml adds no name.
			if (persXml == null)
				continue;
			
			Persistence persistence = persXml.getPersistence();
			ListIterator<PersistenceUnit> units = persistence.persistenceUnits();
			PersistenceUnit unit = null;
			
			// Only the first persistence unit of each persistence.xml is taken, so a file
			// declaring units A and B yields just A; a file with no units yields nothing.
			if (units.hasNext()) {
				unit = units.next();
				ret.add(unit.getName());
			}
		}
		
		return ret;
	}

	public static Set<JpaProject> getJpaProject(IProject project)
	{
		// A set, so a JpaProject reached more than once is added only once.
		Set<JpaProject> ret = new HashSet<JpaProject>();
		
		JpaProject jpaProj = JptCorePlugin.getJpaProject(project);
		if (jpaProj != null)
			ret.add(jpaProj);
		
		Set<IProject> refProjects = WtpProjectUtil.findReferencedProjects(project);
		Iterator<IProject> it = refProjects.iterator();
		while (it.hasNext()) {
			IProject nextRef = it.next();
			JpaProject p = JptCorePlugin.getJpaProject(nextRef);
			if (p != null)
				ret.add(p);
		}
		return ret;
	}

	public static Set<String> getEntityNames( IProject project,
											String persistenceUnitName )
	{
		// Collected as strings in a set, so a class listed by the same-named unit in two projects
		// appears once.
		Set<String> ret = new HashSet<String>();
		Set<ClassRef> entities = getEntities(project, persistenceUnitName);
		for (ClassRef entity:entities) {
			ret.add(entity.getClassName());
		}
		
		return ret;		
	}
	
	/**
	 * Returns the type name of the first Id or EmbeddedId attribute of the matching entity. Falls
	 * back to "long" when the class is not listed, can't be resolved or has no id mapping.
	 */
	public static String getPrimaryKeyDataType(IProject project, String qualifiedClassName, String persistenceUnitName )
	{
		Set<ClassRef> entities = getEntities(project, persistenceUnitName);		
		// Several ClassRefs may carry the same class name, one per project whose unit lists it.
		// The set's iteration order decides which one is checked first.
		for (ClassRef entity:entities) {
			String className = entity.getClassName();
			if (!className.equals(qualifiedClassName))
				continue;
			JavaPersistentType persistentType = entity.getJavaPersistentType();
			// No resolved Java type, for example when the listed class can't be found, so this
			// entry is skipped.
			if (persistentType == null)
				continue;
			ListIterator<JavaPersistentAttribute> attributes = persistentType.attributes();
			while ( attributes.hasNext() ) 
			{
				JavaPersistentAttribute attr = attributes.next();
				JavaAttributeMapping mapping = attr.getMapping();
				// The first Id or EmbeddedId attribute, in attribute order, decides the result;
				// for an EmbeddedId this is the embeddable key class.
				if (mapping instanceof IdMapping ||
					mapping instanceof EmbeddedIdMapping)
				{
					return attr.getResourcePersistentAttribute().getTypeName();
				}
			}						
		}
		
		return "long";		
	}
	
	public static Set<ClassRef> getEntities( IProject project,
									   String persistenceUnitName )
	{
		Set<ClassRef> entities = new HashSet<ClassRef>();
		// The unit name is looked up separately in this project and in each referenced project,
		// and the entities of every match are merged.
		PersistenceUnit pu1 = findPersistenceUnitInProject(project, persistenceUnitName);
		if (pu1 != null) {
			addEntitiesFromProject(entities, pu1);
		}
		
		Set<IProject> refProjects = WtpProjectUtil.findReferencedProjects(project);
		Iterator<IProject> it = refProjects.iterator();
		while (it.hasNext()) {
			IProject nextProj = it.next();
			PersistenceUnit pu = findPersistenceUnitInProject(nextProj, persistenceUnitName);
			if (pu != null)
				addEntitiesFromProject(entities, pu);
		}
		return entities;		
	}
	
	public static PersistenceUnit findPersistenceUnitInProject( IProject project, String persistenceUnitName )
	{
		JpaProject jpaProject = JptCorePlugin.getJpaProject(project);
		// Not a JPA project, so it has no unit to search.
		if (jpaProject == null)
			return null;
		
		JpaRootContextNode rootContext = jpaProject.getRootContextNode();
		
		PersistenceXml persXml = rootContext.getPersistenceXml();
		if (persXml == null)
			return null;
		
		Persistence persistence = persXml.getPersistence();
		ListIterator<PersistenceUnit> units = persistence.persistenceUnits();
		PersistenceUnit pu = null;
	
		while ( units.hasNext() )
		{	
			pu = units.next();
			// The name must match exactly, case included; if two units share a name, the first one
			// listed wins.
			if (pu.getName().equals( persistenceUnitName))
				return pu;
		}
		
		return null;
	}

	private static void addEntitiesFromProject(Set<ClassRef> entities, PersistenceUnit pu) 
	{
		Iterator<ClassRef> classRefs = pu.classRefs();
		while ( classRefs.hasNext() )
		{
			ClassRef classRef = classRefs.next();
			entities.add(classRef);
		}
	}
}
