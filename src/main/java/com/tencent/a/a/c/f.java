package com.tencent.a.a.c;

import android.os.Bundle;

public class f
{
  public static class a_2 extends com.tencent.a.a.b.b_2
  {
    public String e;

    public a_2()
    {
    }

    public a_2(Bundle bundle)
    {
      a(bundle);
    }

    @Override
    public void a(Bundle bundle)
    {
      super.a(bundle);
      this.e = bundle.getString("_wxapi_open_webview_result");
    }

    /**
     * Reports valid even when the Bundle had no webview result and e is null.
     */
    @Override
    public boolean a()
    {
      return true;
    }
  }
}
