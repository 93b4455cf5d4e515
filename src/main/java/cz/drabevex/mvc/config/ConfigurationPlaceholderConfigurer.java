package cz.drabevex.mvc.config;

import java.util.Properties;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

/**
 * Placeholder configurer resolving {@code ${key}} from the {@link ConfigurationHolder} set by
 * {@link #setSystemConfig(ConfigurationHolder)} (bean {@code systemConfig}, wired by name), then
 * from its own properties and system properties as {@link PropertyPlaceholderConfigurer} does.
 */
@SuppressWarnings("deprecation")
public class ConfigurationPlaceholderConfigurer extends PropertyPlaceholderConfigurer {

	private ConfigurationHolder systemConfig;

	/** @param systemConfig the configuration asked first for placeholder values */
	public void setSystemConfig(ConfigurationHolder systemConfig) {
		this.systemConfig = systemConfig;
	}

	@Override
	protected String resolvePlaceholder(String placeholder, Properties props) {
		final PropertiesConfiguration config = systemConfig != null ? systemConfig.getConfig() : null;
		// containsKey rather than a null check, so a key with an empty value resolves to "" and is
		// not looked up further.
		if (config != null && config.containsKey(placeholder)) {
			return config.getString(placeholder);
		}
		return super.resolvePlaceholder(placeholder, props);
	}
}
