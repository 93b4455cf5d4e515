package cz.drabevex.mvc.dwr;

import org.directwebremoting.convert.BeanConverter;

/**
 * Converter of the framework's transfer objects.
 */
public class MVCBeanConverter extends BeanConverter {
}
