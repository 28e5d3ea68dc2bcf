/*
 * Maps one row of the carBrand table through OrmLite's annotations. The string id is the primary
 * key, so a save with an existing id replaces that brand. firstLetter is what Adapter_lv_showtotal
 * reads to put each brand under its letter header.
 */
package com.talderio.entity.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A car brand; the id is the server's list_index padded to three digits.
 */
@DatabaseTable(tableName = "carBrand")
public class CarBrandEntity extends BaseEntity {
	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String name;
	@DatabaseField
	private String firstLetter;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFirstLetter() {
		return firstLetter;
	}

	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}
}
