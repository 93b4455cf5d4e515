package cz.drabevex.mvc.bean;

/**
 * Row of a master bean's list, kept in order by poradi (from 1).
 *
 * @param <M> master bean type
 */
public abstract class EntryBean<M> extends Bean {

	private Integer masterId;
	private Short poradi;
	/**
	 * Changed only through setLast; poradi has no effect on it.
	 */
	private boolean last;

	public Integer getMasterId() {
		return masterId;
	}

	public void setMasterId(Integer masterId) {
		this.masterId = masterId;
	}

	public Short getPoradi() {
		return poradi;
	}

	public void setPoradi(Short poradi) {
		this.poradi = poradi;
	}

	/**
	 * Set by the service when no entry follows.
	 */
	public boolean isLast() {
		return last;
	}

	public void setLast(boolean last) {
		this.last = last;
	}

	public boolean isFirst() {
		// Null and every value up to 1, zero and negatives included, count as first.
		return poradi == null || poradi.shortValue() <= 1;
	}
}
