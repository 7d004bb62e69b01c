/*
 * Response type for COMMAND_HANDLE_SCAN_RESULT that carries only what BaseResp itself reads from a
 * bundle.
 */
package com.tencent.a.a.c;

import android.os.Bundle;

public class d_2
{
  /**
   * Adds no fields of its own, and checkArgs() always returns true.
   */
  public static class a_2 extends com.tencent.mm.opensdk.modelbase.BaseResp
  {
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
      // The override still delegates, so the bundle constructor fills the inherited fields; no
      // extra keys are read.
      super.fromBundle(bundle);
    }

    @Override
    public int getType()
    {
      return com.tencent.mm.opensdk.constants.ConstantsAPI.COMMAND_HANDLE_SCAN_RESULT;
    }

    @Override
    public boolean checkArgs()
    {
      return true;
    }
  }
}
