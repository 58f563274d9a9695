/*
 * Mutable bean for one download report: a numeric flag, a message, a percent and an extra string;
 * the tests read percents only from flag 1001 reports and take extra as the saved file's path.
 */
package com.quamevo.sanguolua.component.download;

public class xUtilsDownloadResponseDTO {
	private int flag;
	private String msg;
	private double percent;
	private String extra;

	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public double getPercent() {
		return percent;
	}
	public void setPercent(double percent) {
		this.percent = percent;
	}
	public String getExtra() {
		return extra;
	}
	public void setExtra(String extra) {
		this.extra = extra;
	}
}
