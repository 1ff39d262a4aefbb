/*
 * Holds one parsed server reply whose dat rows map each key to text; AgentUtils.checkUpdateVersion
 * reads it through AgentUtils.fromJson.
 */
package cn.com.valnolia.coaldriver.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Server reply parsed by Gson: ret (1 = success), msg and the dat rows with text values.
 */
public class ResultModelForString {
	/**
	 * Stays 0 when the reply omits ret, which checkUpdateVersion treats as failure.
	 */
	private int ret;
	private String msg;
	/** Starts empty: Gson keeps it when a reply has no dat, which then reads as one with no rows. */
	private List<Map<String, String>> dat = new ArrayList<Map<String, String>>();

	public int getRet() {
		return ret;
	}

	public String getMsg() {
		return msg;
	}

	public List<Map<String, String>> getDat() {
		return dat;
	}
}
