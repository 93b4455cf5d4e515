package cz.drabevex.mvc.interfaces;

import cz.drabevex.mvc.bean.core.ExampleBean;

import java.util.List;

/**
 * Service of Integer-keyed beans searched by an example.
 */
public interface BeanService<B, BE extends ExampleBean> extends BaseEditService<B, Integer> {

	/**
	 * BE is the example (search criteria) passed to list.
	 */
	BE createExample();

	List<B> list(BE example);
}
