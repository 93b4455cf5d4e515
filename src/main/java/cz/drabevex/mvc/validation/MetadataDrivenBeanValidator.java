/*
 * Adds an error.required message for each readable property that is required at validation time
 * but has no value. It decides what is required with the same rules as
 * MetadataDrivenFieldValidator.
 */
package cz.drabevex.mvc.validation;

import cz.drabevex.mvc.bean.Binder;
import cz.drabevex.mvc.interfaces.BeanContextApi;
import cz.drabevex.mvc.messages.Messages;
import cz.drabevex.mvc.messages.PropertyBindError;

import java.beans.PropertyDescriptor;
import java.util.Collection;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Checks that every required property of the bean has a value.
 */
public class MetadataDrivenBeanValidator implements BeanValidator<Object> {

	public Messages validate(BeanContextApi<Object> context, Object bean) {
		Messages messages = Messages.getInstance();
		validateBean("", bean, messages);
		return messages;
	}

	public void validateBean(String prefix, Object object, Messages messages) {
		if (object == null) {
			return;
		}
		// Nested beans pass a prefix, so property city under prefix address is reported as
		// address.city; an empty prefix gives the bare name.
		String path = StringUtils.isEmpty(prefix) ? "" : prefix + ".";
		for (PropertyDescriptor pd : PropertyUtils.getPropertyDescriptors(object)) {
			if (pd.getReadMethod() == null || !MetadataDrivenFieldValidator.isRequired(object, pd.getName())) {
				continue;
			}
			Object value = Binder.get(object, pd.getName());
			// A value counts as empty when it is null, blank after toString, or an empty
			// collection; a zero number counts as a value because "0" is not blank.
			if (value == null || StringUtils.isBlank(value.toString())
					|| (value instanceof Collection && ((Collection<?>) value).isEmpty())) {
				messages.add(new PropertyBindError(path + pd.getName(), "error.required"));
			}
		}
	}
}
