package com.rensanex.foodrun;

public final class R {
	public static final class color {
		public static int splash_color = 0x7f0600d9;
	}
	public static final class drawable {
		public static int hook = 0x7f0800fb;
		public static int ic_launcher = 0x7f080127;
		public static int ic_launcher_background = 0x7f080128;
		public static int ic_launcher_foreground = 0x7f080129;
		public static int square_cat = 0x7f0801df;
	}
	public static final class string {
		public static int app_name = 0x7f110054;
		public static int gcm_defaultSenderId = 0x7f110092;
		public static int google_api_key = 0x7f110093;
		public static int google_app_id = 0x7f110094;
		public static int google_crash_reporting_api_key = 0x7f110095;
		public static int google_storage_bucket = 0x7f110096;
		public static int project_id = 0x7f1100cf;
	}
	public static final class style {
		public static int Application_Fullscreen = 0x7f120027;
		public static int splashScreenTheme = 0x7f1201b7;
	}
	public static final class xml {
		public static int network_security_config = 0x7f140003;
	}
}
