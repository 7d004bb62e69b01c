/*
 * Response for COMMAND_JOIN_CHATROOM: after BaseResp reads its common fields, the bundle's extra
 * message string is copied into e.
 */
package com.tencent.a.a.c;

import android.os.Bundle;

public class e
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
      // e becomes null when the key is absent, and checkArgs still returns true.
      this.e = bundle.getString("_wxapi_join_chatroom_ext_msg");
    }

    @Override
    public int getType()
    {
      return com.tencent.mm.opensdk.constants.ConstantsAPI.COMMAND_JOIN_CHATROOM;
    }

    @Override
    public boolean checkArgs()
    {
      return true;
    }
  }
}
