package cz.drabevex.mvc.spring;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class whose {@link SpringBean} fields and {@link SpringFactory} methods define beans of an
 * {@link AnnotationAwareWebApplicationContext}; the class itself is registered as a bean too.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SpringBeans {
}
