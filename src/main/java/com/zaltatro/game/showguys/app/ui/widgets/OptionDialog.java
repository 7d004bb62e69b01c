/*
 * A dialog that lists options supplied by the caller above a fixed cancel row. Each addOption call
 * builds one styled row and appends it both to the on-screen container and to optionViews. A row's
 * index in that list therefore matches its on-screen order and is the index reported to the
 * listener. One onClick handles both cancel and option taps. Only cancel dismisses the dialog; an
 * option tap leaves it open.
 */
package com.zaltatro.game.showguys.app.ui.widgets;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.showguys.framework.util.Logger;
import com.zaltatro.showguys.framework.util.DensityUtil2;
import com.zaltatro.showguys.framework.widget.dialog.BaseDialog;

import java.util.ArrayList;

public class OptionDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Holds any object the caller attaches; the dialog itself never reads it.
     */
    Object tag;

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    LinearLayout container;
    /**
     * Created on the first successful addOption, so it stays null while no option has been added.
     */
    ArrayList<View> optionViews;

    public OptionDialog(Context context) {
        // With no theme given, the dialog uses the sg_PopDialogTheme style.
        this(context, R.style.sg_PopDialogTheme);
    }

    public OptionDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.sg_dialog_option);
        container = (LinearLayout) findViewById(R.id.sg_ll_container);
        TextView tvCancel = (TextView) findViewById(R.id.sg_tv_cancel);
        tvCancel.setOnClickListener(this);
    }

    public void addOption(String optionTitle) {
        // A null title is logged and skipped, so it takes no index; an empty string still adds a
        // row.
        if (optionTitle != null) {
            TextView optionItem = new TextView(getContext());
            // Each row fills the width and is 45 dp tall, converted to pixels.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil2.dpToPx(getContext(), 45f)
            );
            optionItem.setLayoutParams(lp);
            optionItem.setBackgroundResource(R.drawable.sg_selector_dialogitem);
            optionItem.setText(optionTitle);
            optionItem.setTextColor(
                    getContext().getResources().getColor(R.color.sg_text_commonblack)
            );
            // getDimension already returns pixels, so the size is applied in PX units to avoid
            // scaling it a second time.
            optionItem.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    getContext().getResources().getDimension(R.dimen.sg_sizetitle)
            );
            optionItem.setGravity(Gravity.CENTER);
            optionItem.setOnClickListener(this);

            if (optionViews == null) {
                optionViews = new ArrayList<View>();
            }
            optionViews.add(optionItem);

            container.addView(optionItem);
        } else {
            Logger.log("OptionDialog optionTitle 不能为空");
        }
    }

    @Override
    public void onClick(View v) {
        // The cancel row comes from the layout and is matched by its id; option rows are made in
        // code and are matched by reference below.
        if (v.getId() == R.id.sg_tv_cancel) {
            if (optionListener != null) {
                // The listener's onCancel runs before the dialog is dismissed.
                optionListener.onCancel();
            }

            dismiss();
        } else {
            if (optionViews == null) {
                return;
            }

            // This is a linear search by reference. For example, tapping the third row that was
            // added reports index 2. The dialog is not dismissed after an option tap.
            for (int index = 0; index < optionViews.size(); ++index) {
                if (v == optionViews.get(index)) {
                    if (optionListener != null) {
                        optionListener.onOptionClick(index, v);
                    }
                    break;
                }
            }
        }
    }

    OptionListener optionListener;

    public void setOptionListener(OptionListener optionListener) {
        this.optionListener = optionListener;
    }

    public static interface OptionListener {

        public void onOptionClick(int clickIndex, View view);

        public void onCancel();
    }
}
