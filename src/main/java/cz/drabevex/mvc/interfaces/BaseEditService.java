/*
 * Bean service that can also save and delete beans.
 */
package cz.drabevex.mvc.interfaces;

public interface BaseEditService<B, PK> extends BaseBeanService<B, PK> {

	void save(B bean);

	void delete(B bean);
}
