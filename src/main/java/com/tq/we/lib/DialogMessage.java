/*
 * Plain holder of two public, mutable strings, stored as the constructor receives them, with no
 * checks.
 */
package com.tq.we.lib;

/**
 * Title and message of the exit request that WEApp posts to its handler.
 */
public class DialogMessage {
	public String title;
	public String message;

	public DialogMessage(String title, String message) {
		this.title = title;
		this.message = message;
	}
}
