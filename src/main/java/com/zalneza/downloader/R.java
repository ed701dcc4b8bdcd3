package com.zalneza.downloader;

public final class R
{
  public static final class attr
  {
  }

  public static final class drawable
  {
    public static final int icon = 2130837504;
  }

  public static final class id
  {
    public static final int ad = 2131034112;
    public static final int linearLayout1 = 2131034113;
    public static final int textView1 = 2131034114;
    public static final int editText1 = 2131034115;
    public static final int textView2 = 2131034116;
    public static final int editText2 = 2131034117;
    public static final int button1 = 2131034118;
    public static final int progressBar1 = 2131034119;
    public static final int textView3 = 2131034120;
    public static final int textView4 = 2131034121;
  }

  public static final class layout
  {
    public static final int main = 2130903040;
  }

  public static final class string
  {
    public static final int app_name = 2130968576;
    public static final int nocode = 2130968577;
    public static final int urlerr = 2130968578;
    public static final int su1 = 2130968579;
    public static final int su2 = 2130968580;
    public static final int entercode = 2130968581;
    public static final int enterurl = 2130968582;
    public static final int download = 2130968583;
    public static final int notice = 2130968584;
    public static final int errcode = 2130968585;
  }
}
