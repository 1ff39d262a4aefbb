// Stand-in for the Baidu location options, written for this app.
package com.baidu.location;

/**
 * It keeps what it is given.
 */
public class LocationClientOption {
	private boolean openGps;
	private String coorType;
	private int scanSpan;
	private boolean needAddress;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}
}
