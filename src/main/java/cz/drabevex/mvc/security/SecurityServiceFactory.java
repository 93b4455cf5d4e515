/*
 * Provides one shared SecurityService that reads the Authentication from SecurityContextHolder on
 * every call. Its answers therefore follow whoever is authenticated in the calling thread.
 */
package cz.drabevex.mvc.security;

import cz.drabevex.mvc.interfaces.SecurityService;

import java.util.Arrays;
import java.util.List;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Security service over Spring Security's {@link SecurityContextHolder}.
 */
public final class SecurityServiceFactory {

	private static final SecurityService instance = new SecurityService() {

		public String authenticatedUserUsername() {
			Authentication auth = SecurityContextHolder.getContext().getAuthentication();
			// With no authentication, both name methods return null.
			return auth != null ? auth.getName() : null;
		}

		public String authenticatedUserFullName() {
			// The full name here is the same as the username.
			return authenticatedUserUsername();
		}

		public boolean hasAnyAuthority(String... authorities) {
			Authentication auth = SecurityContextHolder.getContext().getAuthentication();
			if (auth != null) {
				// Authorities are compared as exact strings. With no authentication, or with no
				// match, the result is false, and an empty argument list never matches.
				List<String> wanted = Arrays.asList(authorities);
				for (GrantedAuthority authority : auth.getAuthorities()) {
					if (wanted.contains(authority.getAuthority())) {
						return true;
					}
				}
			}
			return false;
		}
	};

	private SecurityServiceFactory() {}

	public static SecurityService get() {
		return instance;
	}
}
