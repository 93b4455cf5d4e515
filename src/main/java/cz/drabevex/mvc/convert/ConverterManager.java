/*
 * Creating an instance installs one converter per listed type in the global ConvertUtils registry.
 * Each wraps a commons-beanutils converter so that null and blank strings become null before the
 * wrapped converter is asked. The registry is process-wide static state, and a later registration
 * for the same type replaces an earlier one.
 */
package cz.drabevex.mvc.convert;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.Converter;
import org.apache.commons.beanutils.converters.BigDecimalConverter;
import org.apache.commons.beanutils.converters.BigIntegerConverter;
import org.apache.commons.beanutils.converters.BooleanConverter;
import org.apache.commons.beanutils.converters.ByteConverter;
import org.apache.commons.beanutils.converters.DateConverter;
import org.apache.commons.beanutils.converters.DoubleConverter;
import org.apache.commons.beanutils.converters.FloatConverter;
import org.apache.commons.beanutils.converters.IntegerConverter;
import org.apache.commons.beanutils.converters.LongConverter;
import org.apache.commons.beanutils.converters.ShortConverter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers the commons-beanutils converters turning request strings into bean property types:
 * number wrappers, {@code Boolean}, {@code BigDecimal}, {@code BigInteger} and {@code java.util.Date}
 * ({@code yyyy-MM-dd} or {@code yyyy-MM-dd HH:mm}). Null or blank gives null; any other value that
 * does not convert throws {@link org.apache.commons.beanutils.ConversionException}.
 */
public class ConverterManager {

	private static final Logger log = LoggerFactory.getLogger(ConverterManager.class);

	public ConverterManager() {
		register(new IntegerConverter(), Integer.class);
		register(new LongConverter(), Long.class);
		register(new ShortConverter(), Short.class);
		register(new ByteConverter(), Byte.class);
		register(new DoubleConverter(), Double.class);
		register(new FloatConverter(), Float.class);
		register(new BooleanConverter(), Boolean.class);
		register(new BigDecimalConverter(), BigDecimal.class);
		register(new BigIntegerConverter(), BigInteger.class);
		final DateConverter dateConverter = new DateConverter();
		// Both patterns are accepted: a date alone, or a date with hours and minutes.
		dateConverter.setPatterns(new String[] {"yyyy-MM-dd", "yyyy-MM-dd HH:mm"});
		register(dateConverter, Date.class);
		log.debug("Bean property converters registered");
	}

	/**
	 * Null, an empty string or a whitespace-only string returns null and never reaches the wrapped
	 * converter. For example, "  " gives null for Integer, while "abc" still reaches
	 * IntegerConverter and fails there.
	 */
	private static void register(final Converter converter, Class<?> type) {
		ConvertUtils.register(new Converter() {
			@Override
			public <T> T convert(Class<T> target, Object value) {
				// trim() makes whitespace-only input count as blank. Because && binds tighter than
				// ||, the instanceof check guards the cast.
				if (value == null || value instanceof String && ((String) value).trim().isEmpty()) {
					return null;
				}
				return converter.convert(target, value);
			}
		}, type);
	}
}
