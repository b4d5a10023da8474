/*
 * Message codes put in Message.what by WEMainActivity's senders and by WEZip's progress records,
 * and switched on by the activity's handler.
 */
package com.tq.we.lib;

public class WEMsg {
	
	public final static int UNZIP_BEGIN = 1;
    public final static int UNZIP_ING = 2;
    public final static int UNZIP_END = 3;
    public final static int SHOW_CIRCLE_PROGRESSBAR = 4;
    public final static int HIDE_CIRCLE_PROGRESSBAR = 5;
    public final static int DO_PROGRESS = 6;
    public final static int DO_PROGRESS_STR = 7;
    public final static int SHOW_GLVIEW = 8;
    public final static int CREATE_GLVIEW = 9;
    public final static int INIT_GLVIEW = 10;
   
}
