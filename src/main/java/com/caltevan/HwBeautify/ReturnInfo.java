package com.caltevan.HwBeautify;

/*
 * 引擎调用的返回信息
 */
public class ReturnInfo {
	// 0 on success
	public int resultValue;
	// ints written to the output array, end mark included
	public int contourNum;
	// text only: characters laid out, and where the next one goes
	public short retUnicodeNum;
	public short retOffsetX;
	public short retOffsetY;
}
