package cz.drabevex.mvc.spring;

import org.springframework.beans.factory.config.AutowireCapableBeanFactory;

/**
 * Autowire mode of a {@link SpringBean}, mapped to Spring's {@link AutowireCapableBeanFactory}
 * constants.
 */
public enum Autowire {
	/**
	 * Each value equals the Spring constant, so value() goes straight into setAutowireMode. NO is
	 * the SpringBean default.
	 */
	NO(AutowireCapableBeanFactory.AUTOWIRE_NO),
	BY_NAME(AutowireCapableBeanFactory.AUTOWIRE_BY_NAME),
	BY_TYPE(AutowireCapableBeanFactory.AUTOWIRE_BY_TYPE),
	CONSTRUCTOR(AutowireCapableBeanFactory.AUTOWIRE_CONSTRUCTOR);

	private final int value;

	Autowire(int value) {
		this.value = value;
	}

	/** @return the matching {@code AutowireCapableBeanFactory.AUTOWIRE_*} constant */
	public int value() {
		return value;
	}
}
