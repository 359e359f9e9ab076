package gr.gartevio.martfinder;

public final class R {
	private R() {}
	public static final class string { public static int app_name = 2131558428; private string() {} }
	public static final class mipmap { public static int ic_launcher = 2131492864; private mipmap() {} }
	public static final class xml { public static int network_security_config = 2131755008; private xml() {} }
	public static final class drawable { public static int themart_logo = 2131165305; private drawable() {} }
}
