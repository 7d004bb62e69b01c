/*
 * Builds the chat input row from a layout in init and wires its send and more buttons to onClick.
 * The text field and extend menu found there are held in fields, so init must run before menu
 * items are registered, the menu is hidden, or any click arrives. Sent text reaches the listener
 * set through setChatInputMenuListener.
 */
package com.zaltatro.game.showguys.easeui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.easeui.domain.EmojiconItem;

import java.util.List;

/**
 * The chat input: a text field, a send button that hands over non-empty text, and a "+" button that
 * shows or hides the extend menu.
 */
public class EaseChatInputMenu extends LinearLayout implements View.OnClickListener {

    public interface OnChatInputListener {
        void onSendMessage(String content);

        void onEmojiconClicked(EmojiconItem emojicon);
    }

    private EditText editText;
    private EaseChatExtendMenu extendMenu;
    private OnChatInputListener listener;

    public EaseChatInputMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Builds the menu. The app has no emoji groups, so emojiconGroups is null and no emoji panel is
     * shown.
     */
    public void init(List<EmojiconItem> emojiconGroups) {
        LayoutInflater.from(getContext()).inflate(R.layout.ease_widget_chat_input_menu, this);
        editText = (EditText) findViewById(R.id.et_sendmessage);
        extendMenu = (EaseChatExtendMenu) findViewById(R.id.extend_menu);
        findViewById(R.id.btn_send).setOnClickListener(this);
        findViewById(R.id.btn_more).setOnClickListener(this);
    }

    public void setChatInputMenuListener(OnChatInputListener listener) {
        this.listener = listener;
    }

    public void registerExtendMenuItem(int nameRes, int drawableRes, int itemId,
                                       EaseChatExtendMenu.ExtendMenuItemCallback callback) {
        extendMenu.registerMenuItem(nameRes, drawableRes, itemId, callback);
    }

    public void hideExtendMenuContainer() {
        extendMenu.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_send) {
            String content = editText.getText().toString();
            // Text that is empty after trimming is ignored, but the untrimmed text is what gets
            // sent; with no listener set, the field keeps its text.
            if (!TextUtils.isEmpty(content.trim()) && listener != null) {
                // The field is cleared before the callback, so a listener that reads the field
                // sees it empty.
                editText.setText("");
                listener.onSendMessage(content);
            }
        } else {
            // Any other click routed here comes from the more button, which toggles the extend
            // menu between shown and gone.
            extendMenu.setVisibility(extendMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }
}
