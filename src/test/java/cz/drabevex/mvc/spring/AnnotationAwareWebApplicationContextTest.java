/*
 * Boots an annotation-aware web application context from the primary configuration plus a test
 * bean class that supplies systemConfig, then checks the beans and placeholders it resolves. The
 * boot helper joins config locations with line breaks and spaces, then refreshes. A location
 * marked with ! may be missing or unresolvable, while a missing unmarked one fails the refresh.
 */
package cz.drabevex.mvc.spring;

import static org.junit.Assert.assertEquals;

import cz.drabevex.mvc.config.ConfigurationHolder;

import java.util.Locale;

import org.junit.Test;
import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.core.io.ClassPathResource;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.servlet.LocaleResolver;

/**
 * Boots the primary application context configuration with a test {@code systemConfig}.
 */
public class AnnotationAwareWebApplicationContextTest {

	/** Defines the {@code systemConfig} the primary placeholder configurer is wired with. */
	@SpringBeans
	public static class TestBeans {
		@SpringFactory
		ConfigurationHolder systemConfig() throws Exception {
			final ConfigurationHolder holder = new ConfigurationHolder();
			// The resource is looked up next to TestBeans, in its package on the classpath.
			holder.setLocation(new ClassPathResource("systemConfig.properties", TestBeans.class));
			return holder;
		}
	}

	private static AnnotationAwareWebApplicationContext boot(String locations) {
		final AnnotationAwareWebApplicationContext context = new AnnotationAwareWebApplicationContext();
		// The servlet context and locations have to be set before refresh, which builds the beans.
		context.setServletContext(new MockServletContext());
		context.setConfigLocation("annotation*:!spring.PrimaryApplicationContextConfig\n"
				+ "annotation*:" + TestBeans.class.getName() + "\n" + locations);
		context.refresh();
		return context;
	}

	@Test
	public void loadsAnnotatedBeansAndSkipsOptionalLocations() {
		final AnnotationAwareWebApplicationContext context =
				boot("classpath*:!context/none.xml annotation*:!${no.such.package}.**");
		try {
			// @Value("${default.locale}") of the factory method, resolved from systemConfig
			final LocaleResolver localeResolver = context.getBean("localeResolver", LocaleResolver.class);
			assertEquals(new Locale("cs", "CZ"), localeResolver.resolveLocale(new MockHttpServletRequest()));
			// only the BY_NAME wired systemConfig knows this key
			assertEquals("false", context.getBeanFactory().resolveEmbeddedValue("${config.saved}"));
		} finally {
			context.close();
		}
	}

	@Test(expected = BeanDefinitionStoreException.class)
	public void failsOnMissingRequiredLocation() {
		// Close is only reached if refresh succeeds; the expected failure comes from boot.
		boot("classpath*:context/none.xml").close();
	}
}
