/*
 * Serializable base class that carries errcode, errinfo, a checked flag and tempname, plus three
 * string constants holding key names.
 */
package com.talderio.entity.db;

import java.io.Serializable;

public class BaseEntity implements Serializable{
	public static final String ERRCODE = "errcode";
	public static final String ERRINFO = "errinfo";
	public static final String DATAINFO = "datainfo";
	public boolean isChecked;
	public int errcode;
	public String errinfo;
	public String tempname;

}
