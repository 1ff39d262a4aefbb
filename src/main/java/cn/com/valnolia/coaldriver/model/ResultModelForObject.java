/*
 * Holds one parsed server reply whose dat rows keep each value in its raw JSON type; callers check
 * ret before reading the rows and turn values into text or numbers themselves.
 */
package cn.com.valnolia.coaldriver.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Server reply parsed by Gson: ret (1 = success), msg and the dat rows with values of any JSON
 * type (numbers come as Double).
 */
public class ResultModelForObject {
	/**
	 * Stays 0 when the reply has no ret field, so a missing ret reads as failure.
	 */
	private int ret;
	private String msg;
	/** Starts empty: Gson keeps it when a reply has no dat, which then reads as one with no rows. */
	private List<Map<String, Object>> dat = new ArrayList<Map<String, Object>>();

	public int getRet() {
		return ret;
	}

	public String getMsg() {
		return msg;
	}

	public List<Map<String, Object>> getDat() {
		return dat;
	}
}
