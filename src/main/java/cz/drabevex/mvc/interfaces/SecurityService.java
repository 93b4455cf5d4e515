/*
 * Reports the authenticated user's names and checks their authorities.
 */
package cz.drabevex.mvc.interfaces;

public interface SecurityService {

	String authenticatedUserUsername();

	String authenticatedUserFullName();

	boolean hasAnyAuthority(String... authorities);
}
