package com.talderio.entity.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A province or a city of the bundled area table. A province row has isProvince 1 and its own code
 * as provinceId; a city row has the province's code as provinceId.
 */
@DatabaseTable(tableName = "area")
public class AreaEntity extends BaseEntity {
	/**
	 * The area code, taken from the bundled data rather than generated; the picker's row with id 0
	 * gets no index letter.
	 */
	@DatabaseField(id = true)
	private int id;
	@DatabaseField
	private String name;
	@DatabaseField
	private int provinceId;
	@DatabaseField
	private int isProvince;

	/** The parent province's name, set when a city is picked; not a column. */
	public String provinceName;

	/**
	 * ORMLite builds rows through this no-argument constructor.
	 */
	public AreaEntity() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}

	public int getIsProvince() {
		return isProvince;
	}

	public void setIsProvince(int isProvince) {
		this.isProvince = isProvince;
	}
}
