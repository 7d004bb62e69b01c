package com.tencent.a.a.c;

import android.os.Bundle;

public class d_2
{
  /**
   * Adds no fields of its own, and a() always returns true.
   */
  public static class a_2 extends com.tencent.a.a.b.b_2
  {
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
    }

    @Override
    public boolean a()
    {
      return true;
    }
  }
}
