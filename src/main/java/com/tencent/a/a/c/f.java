/*
 * Response for COMMAND_OPEN_WEBVIEW that keeps the bundle's web view result string in e after
 * BaseResp reads the common fields.
 */
package com.tencent.a.a.c;

import android.os.Bundle;

public class f
{
  public static class a_2 extends com.tencent.mm.opensdk.modelbase.BaseResp
  {
    public String e;

    public a_2()
    {
    }

    public a_2(Bundle bundle)
    {
      fromBundle(bundle);
    }

    @Override
    public void fromBundle(Bundle bundle)
    {
      super.fromBundle(bundle);
      // A missing key leaves e null, and checkArgs accepts it anyway.
      this.e = bundle.getString("_wxapi_open_webview_result");
    }

    @Override
    public int getType()
    {
      return com.tencent.mm.opensdk.constants.ConstantsAPI.COMMAND_OPEN_WEBVIEW;
    }

    @Override
    public boolean checkArgs()
    {
      return true;
    }
  }
}
