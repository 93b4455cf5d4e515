/*
 * Checks a permission in a module, optionally for one bean id.
 */
package cz.drabevex.mvc.interfaces;

public interface PermissionService {

	boolean hasPermission(String module, String permission);

	boolean hasPermission(String module, Integer id, String permission);
}
