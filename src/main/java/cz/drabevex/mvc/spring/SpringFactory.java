package cz.drabevex.mvc.spring;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Method of a {@link SpringBeans} class defining a bean named like the method and made by calling
 * it; its parameters are autowired ({@code @Value} honoured). Any visibility is allowed.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SpringFactory {
}
