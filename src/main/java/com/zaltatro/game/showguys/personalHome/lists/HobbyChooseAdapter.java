/*
 * Inflates one tag view per hobby item, showing its text, and reports a tap through
 * OnChooseListener with the item's position. Text and click handler are set only when a new view
 * is inflated. A reused convertView keeps what it was first given.
 */
package com.zaltatro.game.showguys.personalHome.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.showguys.framework.widget.tagview.TagAdapter;

public class HobbyChooseAdapter extends TagAdapter {

    public HobbyChooseAdapter(Context context) {
        super(context,false);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ChooseViewHolder holder = null;
        if (convertView == null) {
            // No parent is passed, so the root's layout params from the XML are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.sg_layout_item_hobby_tag_choose, null);
            holder = new ChooseViewHolder();
            holder.tagText = (TextView) convertView.findViewById(R.id.sg_tv_tag_hobby_choose);
            holder.tagText.setText(items.get(position));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        // position is the value captured when this view was inflated, not the
                        // position at click time.
                        listener.onChoose(position);
                    }
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ChooseViewHolder) convertView.getTag();
        }
        return convertView;
    }

    static class ChooseViewHolder {
        TextView tagText;
    }

    /**
     * Taps are reported only while this is non-null.
     */
    private OnChooseListener listener;
    interface OnChooseListener{
        void onChoose(int position);
    }
}
