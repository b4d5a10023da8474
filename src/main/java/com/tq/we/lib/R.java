package com.tq.we.lib;

public final class R {
	
	public static final class drawable {
		public static final int gm_default;
		public static final int gm_icon;
		
		static {
			gm_default = 0x7f020000;
			gm_icon = 0x7f020001;
		};
	};

	public static final class layout {
		public static final int gm_main;
		
		static {
			gm_main = 0x7f030000;
		};
	};

	public static final class id {
		public static final int gm_bgLayout;

		public static final int gm_progressBar;

		public static final int gm_progressBarCircle;

		public static final int gm_progressText;
		
		public static final int gm_textField;
		
		public static final int gm_mainLayout;
		
		static {
			gm_bgLayout = 0x7f060003;
			gm_mainLayout = 0x7f060000;
			gm_progressBar = 0x7f060004;
			gm_progressBarCircle = 0x7f060002;
			gm_progressText = 0x7f060005;
			gm_textField = 0x7f060001;
		};
	};

	public static final class string {
		public static final int gm_app_name;
		public static final int nd91_app_name;
		public static final int ts_app_name;
		
		static {
			gm_app_name = 0x7f050000;
			nd91_app_name = 0x7f050001;
			ts_app_name = 0x7f050002;
		};
	};

	public static final class color {
		public static final int gm_background_dark;
		public static final int gm_black;
		public static final int gm_blue;
		public static final int gm_white;
		
		static {
			gm_background_dark = 0x7f040001;
			gm_black = 0x7f040000;
			gm_blue = 0x7f040002;
			gm_white = 0x7f040003;
		};
	};
}
