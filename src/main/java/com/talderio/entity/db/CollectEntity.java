package com.talderio.entity.db;

/**
 * A favourite as getshoucang lists it; toDel marks it for deletion in the list.
 */
public class CollectEntity {
	private String id;
	private String sid;
	private String stype_name;
	private String car_name;
	private String dateline;
	/**
	 * Local state only; it stays false until the list sets it.
	 */
	private boolean toDel;

	public String getId() {
		return id;
	}

	public String getSid() {
		return sid;
	}

	public String getStype_name() {
		return stype_name;
	}

	public String getCar_name() {
		return car_name;
	}

	public String getDateline() {
		return dateline;
	}

	public boolean isToDel() {
		return toDel;
	}

	public void setToDel(boolean toDel) {
		this.toDel = toDel;
	}
}
