/*
 * Fixes the id type to Integer for SimpleBean contexts: a non-empty id string is parsed, while
 * null or empty becomes 0.
 */
package cz.drabevex.mvc.context;

import cz.drabevex.mvc.bean.core.SimpleBean;
import cz.drabevex.mvc.interfaces.BaseBeanService;

import org.apache.commons.lang.StringUtils;

public abstract class SimpleBeanContext<B extends SimpleBean> extends
		BaseBeanContext<B, BaseBeanService<B, Integer>, Integer> {

	@Override
	protected Integer resolveId(String id) {
		return StringUtils.isNotEmpty(id) ? new Integer(id) : 0;
	}
}
