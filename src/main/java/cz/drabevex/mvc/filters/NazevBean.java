package cz.drabevex.mvc.filters;

import cz.drabevex.mvc.bean.Bean;

/**
 * Id and name of a bean.
 */
public class NazevBean extends Bean {

	/**
	 * Adds the property nazev to Bean.
	 */
	private String nazev;

	public String getNazev() {
		return nazev;
	}

	public void setNazev(String nazev) {
		this.nazev = nazev;
	}
}
