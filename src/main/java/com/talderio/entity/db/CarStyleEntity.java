package com.talderio.entity.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A car model of a series. codeId (brand + series + model index, nine digits) is the key and the
 * code sent to the server; parentId is the series' codeId.
 */
@DatabaseTable(tableName = "carStyle")
public class CarStyleEntity extends BaseEntity {
	/**
	 * For example brand "007", series "012" and model "003" give "007012003".
	 */
	@DatabaseField(id = true)
	private String codeId;
	/**
	 * The model index alone; it repeats across series, so it is not the key.
	 */
	@DatabaseField
	private String id;
	@DatabaseField
	private String name;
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
