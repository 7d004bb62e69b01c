/*
 * Shows a bottom-sheet style dialog that lists a video's comments and lets the logged-in user post
 * one. The video id comes from the fragment arguments set by newInstance. onCreateDialog builds
 * the views, creates a CommentPresenter and asks it for the first comments. The presenter answers
 * through the CommentView callbacks showComments, onCommentSubmitted and onLoginRequired. Tapping
 * a row prefills the input with a reply prefix that is also stored as the input's tag, and onClick
 * checks the text against that tag before sending.
 */
package com.zaltatro.game.showguys.home.detail;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.data.pojos.CommentEntity;
import com.zaltatro.game.showguys.globle.DialogHolder;
import com.zaltatro.game.showguys.holder.EventTypeHolder;
import com.zaltatro.game.showguys.home.contract.CommentContract;
import com.zaltatro.game.showguys.home.data.CommentModel;
import com.zaltatro.game.showguys.home.presenter.CommentPresenter;
import com.zaltatro.game.showguys.login.LoginDialog;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.session.UserSession;
import com.zaltatro.game.showguys.utils.ImageLoader;
import com.zaltatro.game.showguys.utils.ToastUtils;
import com.zaltatro.showguys.framework.base.BaseRecyclerAdapter;
import com.zaltatro.showguys.framework.widget.PressViews.PressTextView;
import com.zaltatro.showguys.framework.widget.irecyclerview.BaseViewHolder;
import com.zaltatro.showguys.framework.widget.irecyclerview.IRecyclerView;
import com.zaltatro.showguys.framework.widget.irecyclerview.OnLoadMoreListener;
import com.zaltatro.showguys.framework.widget.irecyclerview.OnRefreshListener;
import com.zaltatro.showguys.framework.widget.irecyclerview.footer.LoadMoreFooterView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class CommentDialog extends DialogFragment implements View.OnClickListener, CommentContract.CommentView, OnLoadMoreListener, OnRefreshListener {
    View fillingView;
    ImageView closeButton;
    EditText messageInput;
    PressTextView sendButton;
    /**
     * Created in onCreateDialog, so it is null until the dialog has been built; the callbacks
     * below check it before use.
     */
    CommentAdapter adapter;
    View emptyView;

    private TextView countText;

    private IRecyclerView recyclerView;
    private LoadMoreFooterView footerView;
    /**
     * Read from the arguments in onCreateDialog and passed unchanged to both loadComments and
     * postComment.
     */
    String videoId;
    CommentContract.CommentPresenterApi presenter;
    int pageNumber = 0;

    LoginDialog resultDialog;

    /**
     * While the login dialog is showing, activity results go to it so its flow can finish.
     * Otherwise they go to DialogHolder, which onLoginRequired uses to open dialogs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultDialog != null && resultDialog.isShowing()) {
            resultDialog.dispatchActivityResult(requestCode, resultCode, data);
        }else{
            DialogHolder.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Stores the id under the "VideoId" key in the fragment arguments, which Android keeps when
     * the fragment is recreated; onCreateDialog reads it back from the same key.
     */
    public static CommentDialog newInstance(String videoId) {
        CommentDialog commentFragment = new CommentDialog();
        Bundle bundle = new Bundle();
        bundle.putString("VideoId", videoId);
        commentFragment.setArguments(bundle);
        return commentFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getContext(), R.style.sg_theme_bottomdialog);
        // A dim amount of 0 leaves the screen behind the dialog undarkened.
        dialog.getWindow().setDimAmount(0.f);
        dialog.setContentView(R.layout.sg_dialog_comment);
        // Full width and wrap-content height let the sheet size itself to its layout. The object
        // returned here is a WindowManager.LayoutParams, which the cast in setAttributes relies
        // on.
        ViewGroup.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes((WindowManager.LayoutParams) params);
        // ADJUST_RESIZE shrinks the window when the soft keyboard opens, so the input row stays
        // above the keyboard.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        fillingView = dialog.findViewById(R.id.sg_v_filling);
        closeButton = (ImageView) dialog.findViewById(R.id.sg_iv_commentclose);
        closeButton.setOnClickListener(this);

        countText = (TextView) dialog.findViewById(R.id.sg_tv_comment_count);
        emptyView = dialog.findViewById(R.id.sg_ll_empty);
        // Any touch on the filler area dismisses the dialog, and returning true consumes the
        // touch.
        fillingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });

        recyclerView = (IRecyclerView) dialog.findViewById(R.id.sg_list_comment);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        // Both load-more and refresh are enabled, but their handlers below only animate the footer
        // and header for one second.
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setRefreshEnabled(true);
        footerView = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
        adapter = new CommentAdapter(getContext());
        recyclerView.setIAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setOnRefreshListener(this);

        messageInput = (EditText) dialog.findViewById(R.id.sg_et_message);
        // 未登录时点击输入框，发出登录事件并拦截触摸
        messageInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                    if(!UserSession.getPreferences().isLoggedIn()){
                        EventBus.getDefault().post(new EventTypeHolder(1));
                        return true;
                    }
                }
                return false;
            }
        });
        sendButton = (PressTextView) dialog.findViewById(R.id.sg_btn_send);
        sendButton.setOnClickListener(this);
        // This presenter is the one sendComment reuses, unless setPresenter has replaced it.
        presenter = new CommentPresenter(this, new CommentModel());

        // Without arguments videoId stays null, and that null is what loadComments receives.
        if (getArguments() != null) {
            videoId = getArguments().getString("VideoId");
        }

        // Asks for the first batch with the arguments 1 and 10; the results arrive through
        // showComments.
        presenter.loadComments(videoId, 1, 10);
        return dialog;
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // showSoftInput only opens the keyboard for the input, so a call while it is already shown
        // keeps it open.
        imm.showSoftInput(messageInput, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Row taps arrive here from CommentViewHolder, and the tag is the CommentEntity that
            // bindComment stored.
            case R.id.sg_ll_comment:
                Object toEntity = view.getTag();
                if(toEntity != null){
                    CommentEntity commentEntity = (CommentEntity)toEntity;
                    // For the nickname Ann the prefix is "回复@Ann " with a trailing space. The
                    // cursor goes after the prefix, and the same string is kept as the input's tag
                    // for the check in the send case.
                    String hint = "回复@" + commentEntity.getNickName() + " ";
                    // Focus is requested first so that the keyboard request in showKeyboard
                    // targets this input.
                    messageInput.requestFocus();
                    messageInput.setText(hint);
                    messageInput.setSelection(hint.length());
                    messageInput.setTag(hint);
                    showKeyboard();
                }
                break;
            case R.id.sg_iv_commentclose:
                dismiss();
                break;
            case R.id.sg_btn_send:
                // When no user is logged in, a tap on send does nothing here; the input's touch
                // listener is what asks for login.
                if(UserSession.getPreferences().isLoggedIn()){
                    if (TextUtils.isEmpty(messageInput.getText().toString().trim())) {
                        ToastUtils.show("评论不能为空");
                    } else {
                        // A null tag means no reply prefix was ever set, so the trimmed text is
                        // sent as it is.
                        Object message = messageInput.getTag();
                        if (message == null){
                            // Both send paths always pass "0" and null as the recipient arguments.
                            sendComment(videoId, "0", null, messageInput.getText().toString().trim());
                            messageInput.setText("");
                        }else{
                            String hintMessage = (String)message;
                            // The untrimmed text is compared with the prefix, so "回复@Ann " is
                            // refused and "回复@Ann hi" is sent whole, prefix included. The tag is
                            // not cleared after a send, so later messages are still compared with
                            // it.
                            if (messageInput.getText().toString().equals(hintMessage)) {
                                ToastUtils.show("评论不能为空");
                            } else {
                                sendComment(videoId, "0", null, messageInput.getText().toString().trim());
                                messageInput.setText("");
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadMore(View loadMoreView) {
        footerView.setStatus(LoadMoreFooterView.FooterStatus.LOADING);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                footerView.setStatus(LoadMoreFooterView.FooterStatus.GONE);
            }
        }, 1000);
    }

    @Override
    public void onRefresh() {
        recyclerView.setRefreshing(true);
        footerView.setStatus(LoadMoreFooterView.FooterStatus.GONE);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                recyclerView.setRefreshing(false);

            }
        }, 1000);

    }

    @Override
    public void showComments(ArrayList<CommentEntity> items) {
        if (adapter != null && items != null) {
            adapter.addItems(items);
            if(items.size() > 0){
                emptyView.setVisibility(View.GONE);
            }
            countText.setText("评论（" + adapter.getItemCount() + "）");

        }
    }

    @Override
    public void onCommentSubmitted(String videoId, String toKgId, String toNickName, String content) {
        ToastUtils.show("评论成功");
        if(emptyView != null){
            emptyView.setVisibility(View.GONE);
        }

        User user = UserSession.getPreferences().getUser();
        if (user != null) {
            CommentEntity item = new CommentEntity();
            item.setContent(content);
            item.setNickName(user.getNickName());
            item.setHeadUrl(user.getHeadUrl());
            item.setUserId("" + user.getUserId());
            item.setToNickName(toNickName);
            item.setToKgId(toKgId);
            if (adapter != null) {
                adapter.addItem(item);
            }
            if(countText != null){
                countText.setText("评论（" + adapter.getItemCount() + "）");
            }
            // Posts EventTypeHolder(2) on the default EventBus, and only after a local row has
            // been added.
            EventBus.getDefault().post(new EventTypeHolder(2));
        }
    }

    /**
     * Hides the empty view before the request, then posts through the presenter, creating a new
     * one if the field is null. With no session user nothing is sent, even though the empty view
     * may already be hidden.
     */
    public void sendComment(String videoId, String toKgId, String toNickName, String content) {
        if(content != null && videoId != null && emptyView != null){
            emptyView.setVisibility(View.GONE);
        }
        User user = UserSession.getPreferences().getUser();
        if (user != null) {
            if (presenter == null) {
                presenter = new CommentPresenter(this, new CommentModel());
            }
            presenter.postComment(videoId, toKgId, toNickName, content);
        }
    }

    @Override
    public void onLoginRequired() {
        DialogHolder.getInstance(CommentDialog.this).showDialog(9);
    }

    @Override
    public void setPresenter(CommentContract.CommentPresenterApi presenter) {
        this.presenter = presenter;
    }

    /**
     * Binds CommentEntity rows taken from the base adapter's items list; every row's container
     * click goes to the dialog's onClick.
     */
    class CommentAdapter extends BaseRecyclerAdapter{

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindComment((CommentViewHolder)viewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCommentHolder(parent, viewType);
        }

        public CommentAdapter(Context context) {
            super(context);
        }

        public CommentViewHolder createCommentHolder(ViewGroup parent, int viewType){
            CommentViewHolder holder = new CommentViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.sg_item_comment, parent, false));
            return holder;
        }

        public void bindComment(CommentViewHolder holder, int position){
            // items holds whatever addItems and addItem received, and every entry is cast to
            // CommentEntity here.
            CommentEntity entity = (CommentEntity) items.get(position);
            if(entity != null) {
                // The entity is stored on the container so that onClick can read the nickname for
                // the reply prefix.
                holder.containerView.setTag(entity);
                // A null nickname, avatar URL or content leaves that view as it was from its
                // previous binding.
                if (entity.getNickName() != null) {
                    holder.nameView.setText("@" + entity.getNickName());
                }
                if (entity.getHeadUrl() != null) {
                    ImageLoader.loadSimple(holder.avatarView, entity.getHeadUrl());
                }
                if(entity.getContent() != null){
                    holder.messageView.setText(entity.getContent());
                }
            }
        }

        class CommentViewHolder extends BaseViewHolder {
            ImageView avatarView;
            TextView nameView;
            TextView messageView;

            View containerView;
            /**
             * Looks up the views once per holder and wires the container to CommentDialog.this, so
             * row taps reach the sg_ll_comment case.
             */
            public CommentViewHolder(View itemView) {
                super(itemView);
                avatarView = (ImageView) itemView.findViewById(R.id.sg_iv_commentavatar);
                nameView = (TextView) itemView.findViewById(R.id.sg_tv_commentusername);
                messageView = (TextView) itemView.findViewById(R.id.sg_tv_commentmessage);
                containerView = itemView.findViewById(R.id.sg_ll_comment);
                containerView.setOnClickListener(CommentDialog.this);
            }
        }
    }
}
