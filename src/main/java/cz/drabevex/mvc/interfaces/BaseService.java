package cz.drabevex.mvc.interfaces;

/**
 * Services that can create new beans.
 */
public interface BaseService<B> extends Service<B> {

	/**
	 * @return a new, unsaved bean
	 */
	B create();
}
