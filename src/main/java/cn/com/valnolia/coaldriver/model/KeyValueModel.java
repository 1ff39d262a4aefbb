/*
 * Two String fields, id and value, with plain accessors. Both are null until set.
 */
package cn.com.valnolia.coaldriver.model;

/**
 * 通用的键值对
 */
public class KeyValueModel {
	private String id;
	private String value;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
