/*
 * A popup dialog that shows a single guide image and closes when that image is tapped; callers
 * pick the picture with setGuideImage after construction.
 */
package com.zaltatro.game.showguys.app.ui.guide;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.showguys.framework.widget.dialog.PopupDialog;

public class GuideDialog extends PopupDialog implements View.OnClickListener {
    ImageView guideImageView;

    public GuideDialog(Context context) {
        super(context);
        setContentView(R.layout.sg_dialog_guide);
        guideImageView = (ImageView) findViewById(R.id.sg_iv_guide);
        guideImageView.setOnClickListener(this);
    }

    /**
     * rs is a drawable resource id; the call does nothing if the view lookup returned null.
     */
    public void setGuideImage(int rs){
        if (guideImageView != null){
            guideImageView.setImageResource(rs);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sg_iv_guide:
                this.dismiss();
                break;
        }
    }
}
