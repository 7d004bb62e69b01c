package com.tencent.a.a.c;

import android.os.Bundle;

public class b_2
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

    /**
     * Stores the card list only when it is present and non-empty. Otherwise e keeps its previous
     * value and a message is logged.
     */
    @Override
    public void a(Bundle bundle)
    {
      super.a(bundle);
      String str = bundle.getString("_wxapi_choose_card_from_wx_card_list");
      if ((str != null) && (str.length() > 0))
      {
        this.e = str;
        return;
      }
      com.tencent.a.a.g.b_2.b("MicroMsg.ChooseCardFromWXCardPackage", "cardItemList is empty!");
    }

    @Override
    public boolean a()
    {
      return (this.e != null) && (this.e.length() != 0);
    }
  }
}
