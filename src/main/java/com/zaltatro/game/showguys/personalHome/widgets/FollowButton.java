/*
 * A pressable horizontal row that shows a small add icon followed by a one-line label, and
 * switches between four looks: follow, followed, mutual and edit. Every constructor calls
 * initView, which builds both children and puts the view in the follow look. The show methods then
 * change the icon's visibility, the label text and the background. The status field records which
 * of the first three looks was last applied, so callers can read it through getStatus.
 */
package com.zaltatro.game.showguys.personalHome.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.showguys.framework.util.DensityUtil2;
import com.zaltatro.showguys.framework.widget.PressViews.PressLinearLayout;

public class FollowButton extends PressLinearLayout{

    public int getStatus() {
        return status;
    }

    /**
     * Holds 0 for the follow look, 1 for followed and 2 for mutual. It starts at 0 to match the
     * look that initView sets up, and showEdit never changes it.
     */
    private int status = 0;
    private ImageView imageAdd;
    private TextView label;
    public FollowButton(Context context) {
        super(context);
        initView();
    }

    public FollowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FollowButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public ImageView getImageAdd() {
        return imageAdd;
    }

    /**
     * A null text is ignored and the current label stays, so callers can pass an unchecked value;
     * label is only null before initView has run.
     */
    public void setText(String text){
        if(text == null || label == null){
            return;
        }

        label.setText(text);
    }

    private void initView(){
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // This is the same background that showFollow restores, so a freshly built view already
        // matches status 0.
        setBackgroundDrawable(getResources().getDrawable(R.drawable.sg_bg_gradient_from_da0c27_to_ec3e12));

        imageAdd = new ImageView(getContext());
        // The icon is 10 dip square, converted to pixels so its size holds across screen
        // densities.
        LayoutParams imageParams = new LayoutParams(DensityUtil2.dip2px(getContext(), 10f), DensityUtil2.dip2px(getContext(), 10f));
        imageAdd.setLayoutParams(imageParams);
        imageAdd.setImageResource(R.drawable.sg_img_follow_add);
        addView(imageAdd);

        label = new TextView(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // This gap between icon and label is given in pixels, as layout params take them; unlike
        // the icon size, it is not passed through DensityUtil2.
        layoutParams.leftMargin = 10;
        label.setLayoutParams(layoutParams);
        label.setTextColor(getResources().getColor(R.color.sg_text_common));
        // The text size is set in dip units rather than sp, and setMaxLines(1) keeps longer labels
        // to a single line.
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        label.setMaxLines(1);
        label.setText("关注");
        addView(label);

    }

    /**
     * Restores the initial look: icon shown, label reset to the initial text and the gradient
     * background. If the children are absent, the guard returns without touching status.
     */
    public void showFollow(){
        if(imageAdd == null || label == null){
            return;
        }

        status = 0;
        imageAdd.setVisibility(VISIBLE);
        label.setVisibility(VISIBLE);
        label.setText("关注");
        setBackgroundDrawable(getResources().getDrawable(R.drawable.sg_bg_gradient_from_da0c27_to_ec3e12));
    }

    public void showFollowed(){
        if(imageAdd == null || label == null){
            return;
        }

        status = 1;
        // GONE rather than INVISIBLE, so the icon takes no space and the label is centred on its
        // own.
        imageAdd.setVisibility(GONE);
        label.setVisibility(VISIBLE);
        label.setText("已关注");
        setBackgroundDrawable(getResources().getDrawable(R.drawable.sg_shaperect_trans_20dp_strokenwhite));
    }

    /**
     * Gives the same look as showFollowed apart from the label text; status 2 lets getStatus tell
     * the two apart.
     */
    public void showMutual(){
        if(imageAdd == null || label == null){
            return;
        }
        status = 2;
        imageAdd.setVisibility(GONE);
        label.setVisibility(VISIBLE);
        label.setText("互相关注");
        setBackgroundDrawable(getResources().getDrawable(R.drawable.sg_shaperect_trans_20dp_strokenwhite));
    }

    /**
     * Leaves status untouched, so getStatus keeps returning whichever follow state was set before.
     */
    public void showEdit(){
        if(imageAdd == null || label == null){
            return;
        }
        imageAdd.setVisibility(GONE);
        label.setVisibility(VISIBLE);
        label.setText("编辑资料");
        setBackgroundDrawable(getResources().getDrawable(R.drawable.sg_shaperect_trans_20dp_strokenwhite));
    }
}
