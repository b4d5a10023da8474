package com.tq.we.lib;

/**
 * Java side of the sound library; WEMainActivity sets the work path that sounds load from.
 */
public class WEMusic {
	public static String WorkPath = "";
}
