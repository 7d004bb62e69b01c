/*
 * Holds the response for ConstantsAPI.COMMAND_CHOOSE_CARD_FROM_EX_CARD_PACKAGE. fromBundle lets
 * BaseResp read the common fields, then keeps the card-list string in e only when it is non-empty,
 * and otherwise logs an error.
 */
package com.tencent.a.a.c;

import android.os.Bundle;

public class b_2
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
      String str = bundle.getString("_wxapi_choose_card_from_wx_card_list");
      // A null or empty string leaves e unchanged, so checkArgs returns false unless e was already
      // set.
      if ((str != null) && (str.length() > 0))
      {
        this.e = str;
        return;
      }
      com.tencent.mm.opensdk.utils.Log.e("MicroMsg.ChooseCardFromWXCardPackage", "cardItemList is empty!");
    }

    @Override
    public int getType()
    {
      return com.tencent.mm.opensdk.constants.ConstantsAPI.COMMAND_CHOOSE_CARD_FROM_EX_CARD_PACKAGE;
    }

    @Override
    public boolean checkArgs()
    {
      return (this.e != null) && (this.e.length() != 0);
    }
  }
}
