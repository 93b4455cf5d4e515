package cz.drabevex.mvc.validation;

import cz.drabevex.mvc.bean.Binder;
import cz.drabevex.mvc.messages.Message;
import cz.drabevex.mvc.messages.PropertyBindError;
import cz.drabevex.mvc.validation.annotations.NotRequiredIfFieldValidator;
import cz.drabevex.mvc.validation.annotations.RequiredIfFieldValidator;

import java.lang.reflect.Type;

import org.apache.commons.lang.StringUtils;

/**
 * Validates a property value by the annotations of the bean and the property type.
 */
public class MetadataDrivenFieldValidator implements FieldValidator<Object> {

	public Message validate(Object bean, String property, String value) {
		// A blank value is never converted. It is either a required error or accepted.
		if (StringUtils.isBlank(value)) {
			return isRequired(bean, property) ? new PropertyBindError(property, "error.required") : null;
		}
		Type type = Binder.type(bean, property);
		// Only a plain class is test-converted. A parameterized or other generic type passes
		// unchecked.
		if (type instanceof Class) {
			try {
				Binder.convert(value, (Class<?>) type);
			} catch (RuntimeException e) {
				return new PropertyBindError(property, "error.conversion");
			}
		}
		return null;
	}

	/**
	 * @return true when the property is required now: by its annotation, or by the value of the
	 * property its requiredIf / notRequiredIf annotation names
	 */
	static boolean isRequired(Object bean, String property) {
		if (Binder.isRequiredField(bean, property)) {
			return true;
		}
		RequiredIfFieldValidator requiredIf = Binder.requiredIfValidator(bean, property);
		// The other property is compared as text. When it is null it never matches value().
		if (requiredIf != null && requiredIf.value().equals(valueOf(bean, requiredIf.property()))) {
			return true;
		}
		NotRequiredIfFieldValidator notRequiredIf = Binder.notRequiredIfValidator(bean, property);
		// A null other property differs from value(), so it makes this property required.
		return notRequiredIf != null && !notRequiredIf.value().equals(valueOf(bean, notRequiredIf.property()));
	}

	private static String valueOf(Object bean, String property) {
		Object value = Binder.get(bean, property);
		// Text form of the value, so an enum compares by its toString() and the number 7 as "7".
		return value != null ? value.toString() : null;
	}
}
