/*
 * Groups integer Android resource identifiers into nested classes named after resource types, so
 * code refers to them as, for example, ResourceIds.layout.overlay_customer. The outer class and
 * every nested class have private constructors, so none of them can be instantiated.
 */
package com.pelnobex.cerp;

public final class ResourceIds {
  private ResourceIds() {}

  public static final class drawable {
    /**
     * These fields are static but not final, so they are not compile-time constants and cannot be
     * used as switch case labels.
     */
    public static int launch_background = 2131230850;

    private drawable() {}
  }

  public static final class id {
    public static int tvName = 2131296495;

    public static int tvPhone = 2131296496;

    public static int tvTitle = 2131296497;

    private id() {}
  }

  public static final class layout {
    public static int overlay_customer = 2131492918;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131558400;

    private mipmap() {}
  }

  public static final class string {
    public static int rooted_device_unsupported = 2131624025;

    private string() {}
  }

  public static final class style {
    public static int LaunchTheme = 2131689634;

    public static int MainTheme = 2131689635;

    public static int NormalTheme = 2131689636;

    private style() {}
  }

  public static final class xml {
    public static int device_filter = 2131820544;

    public static int file_paths = 2131820545;

    public static int network_security_config = 2131820548;

    public static int nfc_tech_filter = 2131820549;

    private xml() {}
  }
}
