package cz.drabevex.mvc.spring;

import java.io.IOException;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.ResourcePatternResolver;

/**
 * Wraps a {@link ResourcePatternResolver}; {@link #getResource(String)} gives null instead of a
 * resource that does not exist.
 */
public class MVCResourcePatternResolver implements ResourcePatternResolver {

	private final ResourcePatternResolver resolver;

	public MVCResourcePatternResolver(ResourcePatternResolver resolver) {
		this.resolver = resolver;
	}

	/** @return the resource, or null when it does not exist */
	@Override
	public Resource getResource(String location) {
		final Resource resource = resolver.getResource(location);
		// A missing resource comes back as null, so callers test for null instead of calling
		// exists().
		return resource != null && resource.exists() ? resource : null;
	}

	@Override
	public Resource[] getResources(String locationPattern) throws IOException {
		// Passed through unchanged, so a pattern may still yield resources that do not exist.
		return resolver.getResources(locationPattern);
	}

	@Override
	public ClassLoader getClassLoader() {
		return resolver.getClassLoader();
	}
}
