package cz.drabevex.mvc.context;

import cz.drabevex.mvc.bean.core.SimpleBean;
import cz.drabevex.mvc.interfaces.BaseBeanService;
import cz.drabevex.mvc.interfaces.BaseEditService;

/**
 * Servis beanu je vyhledan podle nazvu modulu (&lt;modul&gt;Service).<br>
 * Ukladani a mazani se deleguje na servis, pokud implementuje BaseEditService.
 *
 * @param <B> typ beanu
 * @param <PK> typ primarniho klice
 */
public abstract class GenericBeanContext<B extends SimpleBean,PK extends Comparable<PK>> extends BaseBeanContext<B,BaseBeanService<B,PK>,PK> {

	@Override
	public void invokeSaveMethod() {
		// Services without edit support make save a silent no-op.
		if(beanService instanceof BaseEditService){
			((BaseEditService<B,PK>)beanService).save(bean);
		}
	}
	
	@Override
	public void invokeDeleteMethod() {
		// Services without edit support make delete a silent no-op.
		if(beanService instanceof BaseEditService){
			((BaseEditService<B,PK>)beanService).delete(bean);
		}
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		super.afterPropertiesSet();
		// For module "Order" this looks up the bean "orderService"; if no such bean exists,
		// beanService is left as the superclass set it.
		String serviceName = toServiceName(getModule());
		if(wac.containsBean(serviceName)){
			this.beanService = (BaseBeanService<B,PK>) wac.getBean(serviceName);
		}
	}
}
