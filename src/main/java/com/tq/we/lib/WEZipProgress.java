/*
 * Mutable progress record passed to IProgress.onUnzip, whose what field holds a WEMsg code.
 */
package com.tq.we.lib;

public class WEZipProgress {
	public int what;
	public int index;
	public int count;
    public String memo;
	public String filePath;
}
