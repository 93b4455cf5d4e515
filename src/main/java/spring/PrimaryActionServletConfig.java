/*
 * Declares the web-layer beans: the placeholder configurer, a view resolver, two controllers, and
 * factory methods for locale handling and URL mapping. A request on a mapped path first passes the
 * locale interceptor, which can switch the session locale through the "lang" parameter. It then
 * reaches the controller bean named for that path.
 */
package spring;

import cz.drabevex.mvc.config.ConfigController;
import cz.drabevex.mvc.config.ConfigurationPlaceholderConfigurer;
import cz.drabevex.mvc.spring.Autowire;
import cz.drabevex.mvc.spring.SpringBean;
import cz.drabevex.mvc.spring.SpringBeans;
import cz.drabevex.mvc.spring.SpringFactory;
import cz.drabevex.mvc.util.CollectionUtils;

import java.util.Locale;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.servlet.LocaleResolver;
import org.springframework.web.servlet.handler.SimpleUrlHandlerMapping;
import org.springframework.web.servlet.i18n.LocaleChangeInterceptor;
import org.springframework.web.servlet.i18n.SessionLocaleResolver;
import org.springframework.web.servlet.mvc.UrlFilenameViewController;
import org.springframework.web.servlet.view.InternalResourceViewResolver;

@SpringBeans
public class PrimaryActionServletConfig {

    @SpringBean(autowire = Autowire.BY_NAME)
    ConfigurationPlaceholderConfigurer propertyConfigurer;

    @SpringBean
    InternalResourceViewResolver internalResourceViewResolver;
    @SpringBean
    UrlFilenameViewController staticFileController;
    @SpringBean
    ConfigController configController;

    @SpringFactory
     public LocaleResolver localeResolver(@Value("${default.locale}") Locale defaultLocale) {
        SessionLocaleResolver lr = new SessionLocaleResolver();
        lr.setDefaultLocale(defaultLocale);
        return lr;
    }

    @SpringFactory
    public LocaleChangeInterceptor localeChangeInterceptor() {
        LocaleChangeInterceptor ci = new LocaleChangeInterceptor();
        // A request such as /Config?lang=de stores the German locale in the session; the
        // interceptor runs only for handlers mapped below.
        ci.setParamName("lang");
        return ci;
    }

    @SpringFactory
    public SimpleUrlHandlerMapping urlMapping(LocaleChangeInterceptor localeChangeInterceptor) {
        SimpleUrlHandlerMapping urlMapping = new SimpleUrlHandlerMapping();
        urlMapping.setInterceptors(new Object[] {localeChangeInterceptor});
        // Patterns are matched against the full path inside the web application, not the part
        // after the servlet mapping.
        urlMapping.setAlwaysUseFullPath(true);
        // Values are bean names looked up in the context; each static folder, at any depth thanks
        // to **, goes to the filename view controller.
        urlMapping.setUrlMap(CollectionUtils.newMap(
            "/Config", "configController",
            
            "/skins/**", "staticFileController",
            "/js/**", "staticFileController",
            "/css/**", "staticFileController",
            "/images/**", "staticFileController",
            "/docs/**", "staticFileController"
        ));
        return urlMapping;
    }
}
