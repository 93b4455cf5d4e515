/*
 * Provides one shared, stateless PermissionService. It maps permissions onto authority strings and
 * asks SecurityServiceFactory whether the current user holds any of them.
 */
package cz.drabevex.mvc.security;

import cz.drabevex.mvc.interfaces.PermissionService;

/**
 * Permissions as authorities of the current user: "module:permission", or for one bean
 * "module:id:permission".
 */
public final class PermissionServiceFactory {

	private static final PermissionService instance = new PermissionService() {

		public boolean hasPermission(String module, String permission) {
			return SecurityServiceFactory.get().hasAnyAuthority(module + ":" + permission);
		}

		public boolean hasPermission(String module, Integer id, String permission) {
			// A bean-level check passes with either the bean-specific or the module-wide
			// authority. For example, module "order", id 5 and permission "edit" accept
			// "order:5:edit" or "order:edit".
			return SecurityServiceFactory.get().hasAnyAuthority(module + ":" + id + ":" + permission, module + ":" + permission);
		}
	};

	private PermissionServiceFactory() {}

	public static PermissionService get() {
		return instance;
	}
}
