package cz.drabevex.mvc.spring;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field of a {@link SpringBeans} class defining a bean named like the field, of the field's type,
 * created by its no-arg constructor.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SpringBean {

	/** How the bean's properties (or constructor arguments) are autowired. */
	Autowire autowire() default Autowire.NO;
}
