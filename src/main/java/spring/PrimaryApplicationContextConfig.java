/*
 * Declares the application-wide beans: placeholder configuration, a parent message source, type
 * conversion, messages, a session-based locale resolver, and a reloadable message source built
 * from application and library bundles.
 */
package spring;

import cz.drabevex.mvc.config.ConfigurationPlaceholderConfigurer;
import cz.drabevex.mvc.convert.ConverterManager;
import cz.drabevex.mvc.messages.MessagesImpl;
import cz.drabevex.mvc.spring.Autowire;
import cz.drabevex.mvc.spring.SpringBean;
import cz.drabevex.mvc.spring.SpringBeans;
import cz.drabevex.mvc.spring.SpringFactory;

import java.util.Locale;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.web.servlet.LocaleResolver;
import org.springframework.web.servlet.i18n.SessionLocaleResolver;

@SpringBeans
public class PrimaryApplicationContextConfig {

    @SpringBean(autowire = Autowire.BY_NAME)
    ConfigurationPlaceholderConfigurer propertyConfigurer;

    @SpringBean
    ResourceBundleMessageSource parentMessageSource;

    @SpringBean
    ConverterManager converterManager;

    @SpringBean
    MessagesImpl messages;

    @SpringFactory
    public LocaleResolver localeResolver(@Value("${default.locale}") Locale defaultLocale) {
        SessionLocaleResolver lr = new SessionLocaleResolver();
        lr.setDefaultLocale(defaultLocale);
        return lr;
    }

    @SpringFactory
    ReloadableResourceBundleMessageSource messageSource() {
        ReloadableResourceBundleMessageSource ms = new ReloadableResourceBundleMessageSource();
        // Unprefixed names load as resources relative to the application context, classpath: ones
        // from the classpath; the first basename holding a key wins.
        ms.setBasenames(
            "Application", "Beans", "EnumLabels", 
            "classpath:cz/drabevex/mvc/Application", "classpath:org/springframework/security/messages"
        );
        // A missing locale file falls back to the base file, e.g. Application.properties, not to
        // the JVM's locale.
        ms.setFallbackToSystemLocale(false);
        return ms;
    }


}
