package cz.drabevex.mvc.bean;

import cz.drabevex.mvc.enums.EnumLabel;
import cz.drabevex.mvc.enums.EnumLabelBean;
import cz.drabevex.mvc.util.CollectionUtils;
import cz.drabevex.mvc.validation.annotations.NotRequiredIfFieldValidator;
import cz.drabevex.mvc.validation.annotations.RequiredFieldValidator;
import cz.drabevex.mvc.validation.annotations.RequiredIfFieldValidator;

import java.beans.PropertyDescriptor;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Reads, writes and describes bean properties by their (nested) names, such as
 * "notes[0].text".
 */
public final class Binder {

	private Binder() {}

	/**
	 * @return the value, null when a step of the path is null or missing
	 */
	public static Object get(Object bean, String property) {
		// Any failure, such as a null step, a missing property or an index past the end, gives
		// null, so a null value and a bad path look alike.
		try {
			return PropertyUtils.getProperty(bean, property);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Sets the value; a string is converted to the property type (enums by name, blank to
	 * null), so are the strings of a list of enums.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static void set(Object bean, String property, Object value) {
		try {
			// The type comes from the declared getters, not from the runtime values, and is null
			// when a step has no getter.
			Type type = type(bean, property);
			Class<?> clazz = rawClass(type);
			// When no class is known, the string is set as given, without conversion.
			if (value instanceof String && clazz != null) {
				value = convert((String) value, clazz);
			} else if (value instanceof Collection) {
				Class<?> entryType = listEntryType(type);
				// listEntryType gives Object when the entry type is unknown, so only lists
				// declared with an enum entry type are converted. Items that are not strings pass
				// through unchanged.
				if (Enum.class.isAssignableFrom(entryType)) {
					List converted = CollectionUtils.newList();
					for (Object item : (Collection<?>) value) {
						converted.add(item instanceof String ? convert((String) item, entryType) : item);
					}
					value = converted;
				}
			}
			PropertyUtils.setProperty(bean, property, value);
		} catch (RuntimeException e) {
			// Runtime exceptions, including a bad enum name, pass through unwrapped; only checked
			// ones are wrapped.
			throw e;
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot set " + property, e);
		}
	}

	/**
	 * Converts request text to the type; blank gives null.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static Object convert(String value, Class<?> type) {
		if (StringUtils.isBlank(value)) {
			return null;
		}
		// String and Object targets keep the text untrimmed; every other type gets it trimmed.
		if (type == String.class || type == Object.class) {
			return value;
		}
		if (type.isEnum()) {
			// Enum.valueOf throws IllegalArgumentException for a name that is not a constant, and
			// the match is case-sensitive.
			return Enum.valueOf((Class) type, value.trim());
		}
		return ConvertUtils.convert(value.trim(), type);
	}

	/**
	 * @return generic type of the (nested) property of the bean
	 */
	public static Type type(Object bean, String property) {
		return type(bean.getClass(), property);
	}

	/**
	 * @return generic type of the property of the bean class beansPackage.module, null when
	 * there is no such class
	 */
	public static Type type(String beansPackage, String module, String property) {
		try {
			return type(Class.forName(beansPackage + "." + module), property);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	private static Type type(Class<?> clazz, String property) {
		Type type = clazz;
		// Example: "notes[0].text" reads getNotes, takes its List entry type, then the type of
		// getText. The index itself is never checked.
		for (String fragment : property.split("[.]")) {
			boolean indexed = fragment.contains("[");
			Method getter = getter(rawClass(type), indexed ? fragment.substring(0, fragment.indexOf('[')) : fragment);
			if (getter == null) {
				return null;
			}
			type = getter.getGenericReturnType();
			if (indexed) {
				type = listEntryType(type);
			}
		}
		return type;
	}

	private static Method getter(Class<?> clazz, String name) {
		if (clazz == null) {
			return null;
		}
		for (PropertyDescriptor pd : PropertyUtils.getPropertyDescriptors(clazz)) {
			if (pd.getName().equals(name)) {
				return pd.getReadMethod();
			}
		}
		return null;
	}

	private static Class<?> rawClass(Type type) {
		if (type instanceof Class) {
			return (Class<?>) type;
		}
		if (type instanceof ParameterizedType) {
			return (Class<?>) ((ParameterizedType) type).getRawType();
		}
		return null;
	}

	/**
	 * @return the class of the entries of a list type, Object when it is not known
	 */
	public static Class<?> listEntryType(Type type) {
		if (type instanceof ParameterizedType) {
			// Only the first type argument counts: List<Note> gives Note, and a wildcard or type
			// variable gives Object.
			Class<?> entry = rawClass(((ParameterizedType) type).getActualTypeArguments()[0]);
			if (entry != null) {
				return entry;
			}
		}
		return Object.class;
	}

	public static void copyBeanProperties(Object source, Object target) {
		try {
			// PropertyUtils takes the target first, the reverse of this method's argument order.
			PropertyUtils.copyProperties(target, source);
		} catch (Exception e) {
			throw new IllegalStateException("cannot copy bean properties", e);
		}
	}

	/**
	 * @return labels of the enum constants: the text is the message key
	 * "EnumSimpleName.CONSTANT" (or the label text of an EnumLabel enum), the value the name
	 */
	public static List<EnumLabel> labels(Class<?> enumClass) {
		List<EnumLabel> result = CollectionUtils.newList();
		for (Object constant : enumClass.getEnumConstants()) {
			Enum<?> e = (Enum<?>) constant;
			// An EnumLabel enum supplies its own text; all other enums get a message key.
			String text = e instanceof EnumLabel ? ((EnumLabel) e).getLabelText()
					: enumClass.getSimpleName() + "." + e.name();
			result.add(new EnumLabelBean(text, e.name()));
		}
		return result;
	}

	/**
	 * @return the readable properties as {@code "p":v,...}, without braces
	 */
	public static String toJSON(Object bean) {
		StringBuilder sb = new StringBuilder();
		for (PropertyDescriptor pd : PropertyUtils.getPropertyDescriptors(bean)) {
			if (pd.getReadMethod() == null || "class".equals(pd.getName())) {
				continue;
			}
			Object value = get(bean, pd.getName());
			if (sb.length() != 0) {
				sb.append(",");
			}
			sb.append('"').append(pd.getName()).append("\":");
			if (value instanceof String) {
				// Only strings are quoted and escaped. Other values go through
				// StringBuilder.append, so null prints as null.
				sb.append('"').append(StringEscapeUtils.escapeJavaScript((String) value)).append('"');
			} else {
				sb.append(value);
			}
		}
		return sb.toString();
	}

	public static boolean isRequiredField(Object bean, String property) {
		return annotation(bean, property, RequiredFieldValidator.class) != null;
	}

	public static RequiredIfFieldValidator requiredIfValidator(Object bean, String property) {
		return annotation(bean, property, RequiredIfFieldValidator.class);
	}

	public static NotRequiredIfFieldValidator notRequiredIfValidator(Object bean, String property) {
		return annotation(bean, property, NotRequiredIfFieldValidator.class);
	}

	/**
	 * Finds the annotation on the field or the getter of the (nested) property.
	 */
	private static <A extends Annotation> A annotation(Object bean, String property, Class<A> annotationClass) {
		if (bean == null || property == null) {
			return null;
		}
		Class<?> owner = bean.getClass();
		String name = property;
		int lastDot = property.lastIndexOf('.');
		if (lastDot != -1) {
			// The owner is the class of the parent path. When that cannot be resolved it is null
			// and no annotation is found.
			owner = rawClass(type(owner, property.substring(0, lastDot)));
			name = property.substring(lastDot + 1);
		}
		if (name.contains("[")) {
			name = name.substring(0, name.indexOf('['));
		}
		Method getter = getter(owner, name);
		// An annotation on the getter wins over one on the field.
		if (getter != null && getter.isAnnotationPresent(annotationClass)) {
			return getter.getAnnotation(annotationClass);
		}
		for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.getName().equals(name)) {
					// The nearest field with this name decides, even when it lacks the annotation.
					return field.getAnnotation(annotationClass);
				}
			}
		}
		return null;
	}
}
