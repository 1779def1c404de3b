// Stand-in for Dali's JPA project model: a listed class, read from its Java source without bindings.
package org.eclipse.jpt.core.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.ArrayInitializer;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.MemberValuePair;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.NodeFinder;
import org.eclipse.jdt.core.dom.NormalAnnotation;
import org.eclipse.jdt.core.dom.SingleMemberAnnotation;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.TextBlock;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jpt.core.context.EmbeddedIdMapping;
import org.eclipse.jpt.core.context.IdMapping;
import org.eclipse.jpt.core.context.BasicMapping;
import org.eclipse.jpt.core.context.java.JavaAttributeMapping;
import org.eclipse.jpt.core.context.java.JavaEntity;
import org.eclipse.jpt.core.context.java.JavaNamedQuery;
import org.eclipse.jpt.core.context.java.JavaPersistentAttribute;
import org.eclipse.jpt.core.context.java.JavaPersistentType;
import org.eclipse.jpt.core.context.java.JavaQueryContainer;
import org.eclipse.jpt.core.context.java.JavaTypeMapping;
import org.eclipse.jpt.core.resource.java.JavaResourcePersistentAttribute;

/** Annotations are matched by simple name, so javax and jakarta persistence both work. */
public final class JavaSourceType implements JavaPersistentType {
	private final String name;
	private final IType type;
	private final String source;
	private final AbstractTypeDeclaration decl;
	private final JavaEntity entity;
	private final List<JavaPersistentAttribute> attributes = new ArrayList<>();

	/** Null when the project has no source for the class. */
	static JavaSourceType read(IJavaProject project, String className) {
		try {
			IType type = project.findType(className);
			return type == null || type.getCompilationUnit() == null ? null : new JavaSourceType(type);
		} catch (JavaModelException e) {
			return null;
		}
	}

	private JavaSourceType(IType type) throws JavaModelException {
		this.type = type;
		name = type.getFullyQualifiedName('.');
		ICompilationUnit unit = type.getCompilationUnit();
		source = unit.getSource();
		ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
		parser.setSource(unit);
		CompilationUnit cu = (CompilationUnit) parser.createAST(null);
		decl = (AbstractTypeDeclaration) NodeFinder.perform(cu, type.getNameRange()).getParent();

		Annotation entityAnnotation = annotation(decl, "Entity"); //$NON-NLS-1$
		if (entityAnnotation == null) {
			entity = null;
		} else {
			String entityName = string(value(entityAnnotation, "name")); //$NON-NLS-1$
			List<JavaNamedQuery> queries = new ArrayList<>();
			for (Object m : decl.modifiers()) {
				if (!(m instanceof Annotation a))
					continue;
				if (simpleName(a).equals("NamedQuery")) //$NON-NLS-1$
					queries.add(namedQuery(a));
				else if (simpleName(a).equals("NamedQueries")) { //$NON-NLS-1$
					Expression v = value(a, "value"); //$NON-NLS-1$
					for (Object q : v instanceof ArrayInitializer ai ? ai.expressions() : List.of(v))
						queries.add(namedQuery((Annotation) q));
				}
			}
			entity = new Entity(entityName != null ? entityName : type.getElementName(), queries);
		}

		// property access when the id sits on a getter
		boolean property = decl.bodyDeclarations().stream().anyMatch(b -> b instanceof MethodDeclaration
				&& (annotation((BodyDeclaration) b, "Id") != null || annotation((BodyDeclaration) b, "EmbeddedId") != null)); //$NON-NLS-1$ //$NON-NLS-2$
		// Access here comes only from where @Id or @EmbeddedId sits, and an @Access annotation is
		// never read; Dali also honours @Access for JPA 2.0 projects.
		for (Object o : decl.bodyDeclarations()) {
			BodyDeclaration b = (BodyDeclaration) o;
			if (Modifier.isStatic(b.getModifiers()) || annotation(b, "Transient") != null) //$NON-NLS-1$
				continue;
			if (!property && b instanceof FieldDeclaration f && !Modifier.isTransient(f.getModifiers())) {
				for (Object v : f.fragments()) {
					VariableDeclarationFragment var = (VariableDeclarationFragment) v;
					attributes.add(new Attribute(var.getName().getIdentifier(), mapping(b), typeName(f.getType(), var.getExtraDimensions())));
				}
			} else if (property && b instanceof MethodDeclaration m && !m.isConstructor() && m.parameters().isEmpty()) {
				String n = m.getName().getIdentifier();
				int prefix = n.startsWith("get") ? 3 : n.startsWith("is") ? 2 : 0; //$NON-NLS-1$ //$NON-NLS-2$
				if (prefix == 0 || n.length() == prefix)
					continue;
				String typeName = typeName(m.getReturnType2(), m.getExtraDimensions());
				if (!typeName.equals("void")) //$NON-NLS-1$
					attributes.add(new Attribute(Character.toLowerCase(n.charAt(prefix)) + n.substring(prefix + 1), mapping(b), typeName));
			}
		}
	}

	public String getName() {
		return name;
	}

	public JavaTypeMapping getMapping() {
		// A class without @Entity gives null here, unlike Dali, which represents an unmapped type
		// with a non-null null-type mapping object.
		return entity;
	}

	public ListIterator<JavaPersistentAttribute> attributes() {
		return attributes.listIterator();
	}

	private static String simpleName(Annotation a) {
		String n = a.getTypeName().getFullyQualifiedName();
		return n.substring(n.lastIndexOf('.') + 1);
	}

	private static Annotation annotation(BodyDeclaration b, String simpleName) {
		for (Object m : b.modifiers())
			if (m instanceof Annotation a && simpleName(a).equals(simpleName))
				return a;
		return null;
	}

	private static Expression value(Annotation a, String member) {
		if (a instanceof SingleMemberAnnotation s && member.equals("value")) //$NON-NLS-1$
			return s.getValue();
		if (a instanceof NormalAnnotation n)
			for (Object p : n.values())
				if (((MemberValuePair) p).getName().getIdentifier().equals(member))
					return ((MemberValuePair) p).getValue();
		return null;
	}

	private JavaNamedQuery namedQuery(Annotation a) {
		return new Query(string(value(a, "name")), string(value(a, "query"))); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The value of a string literal, a concatenation, or a constant of this class; else null. */
	private String string(Expression e) {
		if (e instanceof StringLiteral s)
			return s.getLiteralValue();
		if (e instanceof TextBlock t)
			return t.getLiteralValue();
		if (e instanceof InfixExpression i && i.getOperator() == InfixExpression.Operator.PLUS) {
			List<Object> parts = new ArrayList<>(List.of(i.getLeftOperand(), i.getRightOperand()));
			parts.addAll(i.extendedOperands());
			StringBuilder sb = new StringBuilder();
			for (Object part : parts) {
				String s = string((Expression) part);
				if (s == null)
					return null;
				sb.append(s);
			}
			return sb.toString();
		}
		if (e instanceof Name n) {
			String id = n.getFullyQualifiedName().replaceFirst(".*\\.", ""); //$NON-NLS-1$ //$NON-NLS-2$
			for (Object b : decl.bodyDeclarations())
				if (b instanceof FieldDeclaration f)
					for (Object v : f.fragments())
						if (((VariableDeclarationFragment) v).getName().getIdentifier().equals(id))
							return string(((VariableDeclarationFragment) v).getInitializer());
		}
		return null;
	}

	private static JavaAttributeMapping mapping(BodyDeclaration b) {
		// Only @Id and @EmbeddedId are told apart here, and every other persistent attribute gets
		// a basic mapping, including ones marked @ManyToOne, @OneToMany, @Embedded or @Version;
		// Dali gives each of those its own mapping kind.
		return annotation(b, "Id") != null ? new Id() : annotation(b, "EmbeddedId") != null ? new EmbeddedId() : new Basic(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The type as written, its raw part qualified where the type resolves (primitives don't). */
	private String typeName(Type t, int extraDimensions) {
		String written = source.substring(t.getStartPosition(), t.getStartPosition() + t.getLength()) + "[]".repeat(extraDimensions); //$NON-NLS-1$
		String raw = written.replaceFirst("(?s)[<\\[].*", ""); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			String[][] resolved = type.resolveType(raw.trim());
			if (resolved != null)
				return (resolved[0][0].isEmpty() ? "" : resolved[0][0] + '.') + resolved[0][1] + written.substring(raw.length()); //$NON-NLS-1$
		} catch (JavaModelException e) {
			// keep it as written
		}
		return written;
	}

	private record Entity(String getName, List<JavaNamedQuery> queries) implements JavaEntity, JavaQueryContainer {
		public JavaQueryContainer getQueryContainer() {
			return this;
		}

		public ListIterator<JavaNamedQuery> namedQueries() {
			return queries.listIterator();
		}
	}

	private record Query(String getName, String getQuery) implements JavaNamedQuery {
	}

	private record Attribute(String getName, JavaAttributeMapping getMapping, String getTypeName)
			implements JavaPersistentAttribute, JavaResourcePersistentAttribute {
		public JavaResourcePersistentAttribute getResourcePersistentAttribute() {
			return this;
		}
	}

	private static final class Id implements JavaAttributeMapping, IdMapping {
	}

	private static final class EmbeddedId implements JavaAttributeMapping, EmbeddedIdMapping {
	}

	private static final class Basic implements JavaAttributeMapping, BasicMapping {
	}
}
