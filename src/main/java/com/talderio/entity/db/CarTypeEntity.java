package com.talderio.entity.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A car series of a brand. codeId (brand id + series index, six digits) is the key, as the series
 * index alone repeats across brands.
 */
@DatabaseTable(tableName = "carType")
public class CarTypeEntity extends BaseEntity {
	/**
	 * For example brand "007" and series index "012" give "007012".
	 */
	@DatabaseField(id = true)
	private String codeId;
	/**
	 * The series index alone, the part that repeats across brands.
	 */
	@DatabaseField
	private String id;
	@DatabaseField
	private String name;
	/**
	 * The first character, upper-cased, is the series' index letter.
	 */
	@DatabaseField
	private String firstLetter;
	@DatabaseField
	private String parentId;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getCodeId() {
		return codeId;
	}

	public void setCodeId(String codeId) {
		this.codeId = codeId;
	}
}
