/*
 * Offers a fixed list of professions, and the user can check at most one. The constructor builds
 * one SelectableProfession per label and pre-checks the one equal to the profession stored in the
 * session user. Tapping a row toggles it, unchecks every other row and passes the tapped label to
 * the registered listener. A full redraw then updates the check icons.
 */
package com.zaltatro.game.showguys.personalHome.lists;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.personalHome.entity.SelectableProfession;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.session.UserSession;
import com.zaltatro.showguys.framework.base.BaseRecyclerAdapter;

/**
 * 职业选择适配器
 */
public class ProfessionAdapter extends BaseRecyclerAdapter<SelectableProfession,ProfessionAdapter.ProfessionViewHolder >{
    /**
     * Twelve labels, shown in this order. The stored profession must equal one of them exactly to
     * be pre-checked.
     */
    static final String[] professions = new String[]{"计算机/互联网/通讯",
            "生产/工艺/制造",
            "医疗/护理/制药",
            "金融/银行/投资/保险",
            "商业/服务业/个体经营",
            "文化/广告/传媒",
            "娱乐/艺术/表演",
            "律师/法务",
            "教育/培训",
            "公务员/行政/事业单位",
            "学生",
            "其他行业"};

    public ProfessionAdapter(Context context) {
        super(context);
        // A session user must be present. If its profession is null or matches no label, nothing
        // starts checked.
        User user = UserSession.getPreferences().getUser();
        String oldProfession = user.getProfession();
        for(int i=0;i<professions.length;i++){
            SelectableProfession profession = new SelectableProfession();
            profession.setProfession(professions[i]);
            if(profession.getProfession().equals(oldProfession)){
                profession.setChecked(true);
            }
            // The items list from the base class is filled here, so the rows exist before the
            // first bind.
            items.add(profession);
        }
    }

    @Override
    public ProfessionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.sg_layout_item_professson, parent, false);
        return new ProfessionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProfessionViewHolder holder, final int position) {
        if(items!=null) {
            final SelectableProfession profession = items.get(position);
            holder.nameView.setText(profession.getProfession());
            if(profession.isChecked()){
                holder.checkedIcon.setVisibility(View.VISIBLE);
            }else {
                holder.checkedIcon.setVisibility(View.GONE);
            }
            // The click handler is replaced on every bind so it captures the row's current
            // position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped item is toggled and all others are cleared. For example, with
                    // item 3 checked, tapping 5 leaves only 5 checked, and tapping 5 again leaves
                    // none checked.
                    for(int i=0;i<items.size();i++){
                        SelectableProfession profession1 = items.get(i);
                        if(i==position){
                            boolean check = profession1.isChecked();
                            profession1.setChecked(!check);
                        }else {
                            profession1.setChecked(false);
                        }
                    }
                    if(chooseListener!=null){
                        // This runs even when the tap unchecked the item, so the listener gets the
                        // name in both cases.
                        chooseListener.onChoose(profession.getProfession());
                    }
                    // A full refresh is used because clearing other rows can change any visible
                    // icon.
                    notifyDataSetChanged();
                }
            });
        }
    }

    class ProfessionViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView checkedIcon;
        public ProfessionViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.sg_tv_profession_item);
            checkedIcon = (ImageView) itemView.findViewById(R.id.sg_iv_profession_item);
        }
    }

    OnProfessionChooseListener chooseListener;
    public interface OnProfessionChooseListener{
        void onChoose(String professionName);
    }
    /**
     * With no listener set, choices change only the checked state in items.
     */
    public void setChooseListener(OnProfessionChooseListener mChooseListener){
        this.chooseListener = mChooseListener;
    }

}
