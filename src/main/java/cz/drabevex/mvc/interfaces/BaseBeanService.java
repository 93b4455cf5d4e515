package cz.drabevex.mvc.interfaces;

/**
 * Adds lookup by primary key of type PK, plus copying.
 */
public interface BaseBeanService<B, PK> extends BaseService<B> {

	/**
	 * @return the bean with that id, null when there is none
	 */
	B get(PK id);

	/**
	 * @return a new, unsaved copy of the bean
	 */
	B copy(B bean);
}
