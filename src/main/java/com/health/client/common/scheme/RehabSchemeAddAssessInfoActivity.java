/*
 * Edits the list of SchemeAssessment entries for a rehab scheme and hands it back to the calling
 * screen. The list comes from the RehabScheme passed under "TreeNode-A", or else starts empty.
 * NormalRecyclerViewAdapter draws the list and reports row taps and delete taps back here. One
 * input bar serves both editing and adding. isEditFlag records which action the next send applies,
 * editItemPosition tracks the row being edited, and isChangeFlag decides whether confirm returns
 * the list. Keyboard show and hide events swap the confirm and add controls, and mHandler runs
 * delayed scrolls after taps and sends.
 */
package com.health.client.common.scheme;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.BaseListActivity;
import com.health.client.common.R;
import com.health.client.common.utils.SoftKeyBoardListener;
import com.jalvofen.health.core.domain.rehab.RehabScheme;
import com.jalvofen.health.core.domain.rehab.SchemeAssessment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 方案能力评估诊断和处置
 */

public class RehabSchemeAddAssessInfoActivity extends BaseListActivity implements View.OnClickListener {
    RecyclerView mRecycleView;
    LinearLayout addItemContent;
    Button btnConfirm;
    Button btnCancel;
    TextView tvStageTarget;
    private Button btnSend;
    private EditText editTextMessage;
    private LinearLayout llInputLayout;
    private List<SchemeAssessment> assessment;
    /**
     * Set to 1 by a row tap and to 2 by the add control. It goes back to 0 after every send and
     * when the row being edited is deleted.
     */
    private int isEditFlag = 0; //0：未编辑 1：编辑某项 2：新增一项
    /**
     * Set by a non-empty send or a confirmed delete. Nothing in this screen clears it again.
     */
    private boolean isChangeFlag = false; //判断是否有更改
    /**
     * Set by row click and shifted when a row before it is deleted. Read by the delayed scroll and
     * by the edit branch of send.
     */
    private int editItemPosition;
    private NormalRecyclerViewAdapter contentAdapter;
    /**
     * Message codes handled by mHandler. Both are posted with a 250 ms delay.
     */
    public static final int MSG_WHAT_SCROLL_TO_POSITION = 1000;
    public static final int MSG_WHAT_SCROLL_TO_POSITION_LAST_ONE = 1002;
    /**
     * The first code scrolls back to the edited row. The second hides the input bar and keyboard,
     * then shows the last row after an append.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WHAT_SCROLL_TO_POSITION:
                    mRecycleView.scrollToPosition(editItemPosition);
                    break;
                case MSG_WHAT_SCROLL_TO_POSITION_LAST_ONE:
                    hideSoftInput(RehabSchemeAddAssessInfoActivity.this, editTextMessage);
                    //此处显示了最后一个就不需要判断是否需要再次滚动到当前的操作项了
                    mRecycleView.scrollToPosition(assessment.size() - 1);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rehab_scheme_add_complaint_info);
        initView();
        initData();

    }

    private void initView() {
        initTitle("主要问题");
        mRecycleView = findViewById(R.id.recycle_view_list);
        addItemContent = findViewById(R.id.add_item_content);
        addItemContent.setOnClickListener(this);
        btnConfirm = findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);
        btnCancel = findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
        editTextMessage = findViewById(R.id.editText_message);
        btnSend = (Button) findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);
        llInputLayout = findViewById(R.id.ll_input_layout);
        // Starts as an empty ArrayList, then is replaced by the scheme's own list when one is
        // present. Edits then change that list object directly, and confirm returns that same
        // object.
        assessment = new ArrayList<>();
        Intent data = getIntent();
        RehabScheme scheme = (RehabScheme) data.getSerializableExtra("TreeNode-A");
        if ( scheme != null) {
            List<SchemeAssessment> list = scheme.getAssessmentList();
            if (list != null)
                assessment = list;
        }
        mRecycleView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps this same list reference. Every change made to assessment is followed
        // by a notify call so the rows are redrawn.
        contentAdapter = new NormalRecyclerViewAdapter(this, assessment);
        mRecycleView.setAdapter(contentAdapter);
        contentAdapter.setOnItemClickListener(new NormalRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void itemClick(View view, int position) {
                // The keyboard opens even for an item with no content. The text is prefilled and
                // the scroll posted only when content is non-empty.
                editItemPosition = position;
                isEditFlag = 1;
                SchemeAssessment item = assessment.get(position);
                showInputBoxAndKeyboard(RehabSchemeAddAssessInfoActivity.this, editTextMessage);
                if (item != null) {
                    String content = item.getContent();
                    if (!TextUtils.isEmpty(content)) {
                        editTextMessage.setText(content);
                        //将光标移至文字最后
                        editTextMessage.setSelection(content.length());
                        mHandler.sendEmptyMessageDelayed(MSG_WHAT_SCROLL_TO_POSITION, 250);
                    }
                }
            }

            @Override
            public void itemDeleteClick(View view, int position) {
                // Nothing changes until the positive button is pressed. The negative button only
                // closes the dialog.
                AlertDialog mDeleteQuestionDialog = new AlertDialog.Builder(RehabSchemeAddAssessInfoActivity.this).create();
                mDeleteQuestionDialog.setTitle("提示");
                mDeleteQuestionDialog.setMessage("您确定要移除吗？");
                mDeleteQuestionDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                mDeleteQuestionDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isChangeFlag = true;
                        // The item is removed by the object taken at that position, not by index.
                        assessment.remove(assessment.get(position));
                        // Keeps a pending edit pointing at the same item. For example, while
                        // editing row 4, deleting row 1 moves the edit to row 3. Deleting the
                        // edited row itself drops edit mode, so the next send appends instead.
                        if (isEditFlag == 1) {
                            if (editItemPosition > position) {
                                editItemPosition--;
                            } else if (editItemPosition == position) {
                                isEditFlag = 0;
                            }
                        }
                        // A full rebind is needed because each row's click handlers capture their
                        // position when bound. After a removal, every later row's captured
                        // position is one too high until rebound.
                        contentAdapter.notifyDataSetChanged();
                    }
                });

                mDeleteQuestionDialog.show();
            }

            @Override
            public void itemCopyClick(View view, int position) {

            }
        });
        // While the keyboard is up, the confirm button and add control are hidden so they don't
        // appear beside the input bar.
        SoftKeyBoardListener.setKeyBoardListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                //键盘显示事件,防止显示编辑框和按钮一起
                btnConfirm.setVisibility(View.GONE);
                addItemContent.setVisibility(View.GONE);
            }

            @Override
            public void keyBoardHide(int height) {
                // Hiding the keyboard also closes the input bar. Confirm returns at once, and the
                // add control reappears after 300 ms.
                llInputLayout.setVisibility(View.GONE);
                btnConfirm.setVisibility(View.VISIBLE);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addItemContent.setVisibility(View.VISIBLE);
                    }
                }, 300);

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_stage_target || id == R.id.rl_creator) {
            return;
        }
        if (id == R.id.btn_cancel) {
            finish();
        } else if (id == R.id.btn_confirm) {
            Intent intent = new Intent();
            if (isChangeFlag) {
                intent.putExtra("DataList", (Serializable) assessment);
                // The list is returned under "DataList" only when something was added, edited or
                // deleted. Otherwise the screen closes with no result data.
                setResult(RESULT_OK, intent);
                finish();
            } else {
                finish();
            }
        } else if (id == R.id.add_item_content) {  //添加新事件
            // The next send appends a new item. The mode stays 2 until a send or a row tap changes
            // it.
            isEditFlag = 2;
            showInputBoxAndKeyboard(this, editTextMessage);
        } else if (id == R.id.btn_send) {
            // Text is trimmed, so input of only spaces counts as empty. An empty send shows a
            // toast and leaves the mode and the text unchanged.
            String content = editTextMessage.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(this, "输入内容不能为空", Toast.LENGTH_SHORT).show();
                return;
            } else {
                isChangeFlag = true;
            }
            // The field is cleared before the content is applied, so the bar is blank for the next
            // entry.
            editTextMessage.setText("");

            if (isEditFlag == 1) {
                //编辑原事件
                SchemeAssessment item = assessment.get(editItemPosition);
                item.setContent(content);
                assessment.set(editItemPosition, item);
                // Only this row rebinds. No positions shift, so the other rows' click handlers
                // stay correct.
                contentAdapter.notifyItemChanged(editItemPosition);
                mHandler.sendEmptyMessageDelayed(MSG_WHAT_SCROLL_TO_POSITION, 250);

            } else if (isEditFlag == 2) {
                //新增一项
                SchemeAssessment item = new SchemeAssessment();
                item.setContent(content);
                assessment.add(item);
                contentAdapter.notifyDataSetChanged();
                mHandler.sendEmptyMessageDelayed(MSG_WHAT_SCROLL_TO_POSITION_LAST_ONE, 250);

            } else {
                //没有事件的时候新增第一项
                SchemeAssessment item = new SchemeAssessment();
                item.setContent(content);
                assessment.add(item);
                contentAdapter.notifyDataSetChanged();
                mHandler.sendEmptyMessageDelayed(MSG_WHAT_SCROLL_TO_POSITION_LAST_ONE, 250);

            }
            // Every successful send ends any edit. A later send without a new tap takes the append
            // branch.
            isEditFlag = 0;
        }
    }

    private void showInputBoxAndKeyboard(Context context, EditText editTextMessage) {
        // The bar is made visible first, then the EditText takes focus, and only then is the
        // keyboard requested.
        llInputLayout.setVisibility(View.VISIBLE);
        editTextMessage.requestFocus();
        showSoftInput(context, editTextMessage);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The log tag and message are for debugging only and have no effect on the key handling.
        Log.d("RehabTargetEditProgress", "dispatchKeyEvent " + event.getAction());
        //输入框显示时，返回键收起输入框
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && llInputLayout != null && llInputLayout.getVisibility() == View.VISIBLE) {

            // Only the back release is caught, and only while the input bar is visible. The key
            // press itself still passes through. isEditFlag is left as it was, so the next send
            // still follows the old mode.
            llInputLayout.setVisibility(View.GONE);
            // Returning true keeps the release from reaching the default handling, so the activity
            // stays open.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public void showSoftInput(Context context, View view) {
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks the input method to show the keyboard even though no user touch on the
        // field requested it.
        inputManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    public void hideSoftInput(Context context, View view) {
        // Hiding the keyboard through this method always closes the input bar as well.
        llInputLayout.setVisibility(View.GONE);
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void initData() {

    }


    @Override
    protected void onImageLoaded(View view, int i, String s, int i1, Bitmap bitmap) {

    }

    @Override
    protected void onAvatarLoaded(View view, int i, String s, Bitmap bitmap) {

    }

    @Override
    protected String getLocalCacheDir() {
        return null;
    }

    @Override
    protected int getMoreType() {
        return 0;
    }

    /**
     * Holds the caller's list by reference and makes no copy. The activity's edits show here after
     * a notify call.
     */
    public static class NormalRecyclerViewAdapter extends RecyclerView.Adapter<NormalRecyclerViewAdapter.NormalTextViewHolder> {


        private final Context mContext;
        private final LayoutInflater mLayoutInflater;
        private List<SchemeAssessment> mSubjectiveList;
        public OnItemClickListener onItemClickListener;

        public NormalRecyclerViewAdapter(Context context, List<SchemeAssessment> subjectiveLayoutList) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(mContext);
            mSubjectiveList = subjectiveLayoutList;
        }

        @Override
        public NormalTextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NormalTextViewHolder(mLayoutInflater.inflate(R.layout.item_content, parent, false));
        }

        @Override
        public void onBindViewHolder(final NormalTextViewHolder holder, final int position) {
            // The guard checks only that the list is non-null and non-empty. The position passed
            // in is not checked against the size.
            if (mSubjectiveList != null && mSubjectiveList.size() > 0) {
                String context = mSubjectiveList.get(position).getContent();
                holder.textView.setText(context);


            }
            // Click handlers are attached only when a listener is already set at bind time. Rows
            // bound before then get none until they are rebound.
            if (onItemClickListener != null) {

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is the one captured at bind time. It goes stale after a
                        // removal until the rows are rebound.
                        onItemClickListener.itemClick(v, position);
                    }
                });

                holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.itemDeleteClick(v, position);
                    }
                });
            }

        }

        @Override
        public int getItemCount() {
            // A null list gives zero rows rather than an exception.
            return mSubjectiveList == null ? 0 : mSubjectiveList.size();
        }

        public class NormalTextViewHolder extends RecyclerView.ViewHolder {
            TextView textView;
            ImageView ivDelete;

            public NormalTextViewHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView.findViewById(R.id.tv_item_content);
                ivDelete = (ImageView) itemView.findViewById(R.id.iv_delete);
            }
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.onItemClickListener = listener;
        }

        // 通过接口回传事件
        public interface OnItemClickListener {
            /**
             * This adapter calls only itemClick and itemDeleteClick. itemCopyClick is part of the
             * interface, but nothing in this adapter calls it.
             */
            void itemClick(View view, int position);

            void itemDeleteClick(View view, int position);

            void itemCopyClick(View view, int position);
        }
    }


}
