// Replacement of the com.ab framework written for this app from its callers.
package com.ab.model;

/** One entry of a popup menu: a text and an icon drawable. */
public class AbMenuItem {
	private String text;
	private int iconId;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}
}
