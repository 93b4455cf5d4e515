/*
 * Common view of a page context: its shared map, its page name and the choice labels of each
 * property.
 */
package cz.drabevex.mvc.interfaces;

import cz.drabevex.mvc.enums.EnumLabel;

import java.util.List;
import java.util.Map;

public interface PageContextApi {

	Map<String, Object> getContextMap();

	String getPageName();

	List<? extends EnumLabel> getEnumLabels(String property);
}
