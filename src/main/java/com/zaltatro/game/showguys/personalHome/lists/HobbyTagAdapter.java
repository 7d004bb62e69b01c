/*
 * Shows hobby tags, each with text and an outline and text color picked by the tag's position from
 * a fixed palette.
 */
package com.zaltatro.game.showguys.personalHome.lists;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.showguys.framework.widget.tagview.TagAdapter;

/**
 * 显示爱好，标签。
 */
public class HobbyTagAdapter extends TagAdapter {

    public HobbyTagAdapter(Context context) {
        super(context,false);
    }
    /**
     * Ten colors: positions 0 to 9 use the matching entry, and positions 10 and up keep the
     * layout's default style.
     */
    public static final String[] colors = new String[] {"#5B9DAE", "#EE4055", "#C35CD7","#14A263","#F5A623","#D84E8C","#F1E229","#7480FE","#69B511","#B8E986"};
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TagViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sg_layout_item_hobby_tag, null);
            holder = new TagViewHolder();
            holder.tagText = (TextView) convertView.findViewById(R.id.sg_tv_tag_hobby);
            // The loop matches at most one index, so it amounts to using colors[position] when
            // position is below 10.
            for(int i=0;i<colors.length;i++) {
                if(position==i) {
                    int randomColor = Color.parseColor(colors[i]);
                    // mutate() gives this view its own drawable so the new stroke does not change
                    // other tags that share the same background.
                    GradientDrawable drawable = (GradientDrawable) holder.tagText.getBackground().mutate();
                    // The stroke is 3 pixels wide in the chosen color, and the text takes the same
                    // color.
                    drawable.setStroke(3, randomColor);
                    holder.tagText.setTextColor(randomColor);
                }
            }

            convertView.setTag(holder);
        } else {
            holder = (TagViewHolder) convertView.getTag();
        }
        // Text is set on every call, for new and reused views alike, while color is set only on
        // inflation.
        String text = getTagText(position);
        holder.tagText.setText(text);
        return convertView;
    }

    static class TagViewHolder {
        TextView tagText;
    }

}
