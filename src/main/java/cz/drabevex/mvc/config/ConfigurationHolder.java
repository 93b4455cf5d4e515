package cz.drabevex.mvc.config;

import java.io.IOException;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;

/**
 * Holds the application's editable configuration, a properties file read by commons-configuration
 * (the bean {@code systemConfig}). The file is set by the property {@code location}, a Spring
 * {@link Resource} ({@code classpath:config.properties}, {@code file:/etc/app.properties},
 * {@code /WEB-INF/config.properties}); it must exist and, to be saved, be a writable file.
 * Values are kept verbatim (no list splitting at commas).
 */
public class ConfigurationHolder {

	private static final Logger log = LoggerFactory.getLogger(ConfigurationHolder.class);

	private PropertiesConfiguration config;

	/** Loads the configuration from the given properties file. */
	public void setLocation(Resource location) throws IOException, ConfigurationException {
		final PropertiesConfiguration loaded = new PropertiesConfiguration();
		// Without this, "a,b" would become a two-element list and getString would return only "a".
		loaded.setDelimiterParsingDisabled(true);
		// The URL is kept, so save() writes back to the same place. A classpath resource packed in
		// a jar cannot be saved.
		loaded.setURL(location.getURL());
		loaded.load();
		log.debug("Configuration loaded from {}", location);
		// Assigned only after load() succeeds.
		this.config = loaded;
	}

	/** @return the configuration, null until {@link #setLocation(Resource)} is called */
	public PropertiesConfiguration getConfig() {
		return config;
	}

	/** Writes the configuration back to its file. */
	public void save() throws ConfigurationException {
		config.save();
		log.info("Configuration saved to {}", config.getURL());
	}
}
