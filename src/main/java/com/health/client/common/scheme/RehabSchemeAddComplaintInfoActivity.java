/*
 * Shows the complaint entries of a RehabScheme passed in the intent and lets the user edit, add
 * and remove them, then hands the list back as the activity result. initView binds the list to the
 * nested adapter. Row clicks and the add row set a mode in isEditFlag. The send button applies the
 * typed text according to that mode, then resets it. Deletes go through a confirmation dialog and
 * keep editItemPosition pointing at the same item. The confirm button returns the list under
 * "DataList" only if isChangeFlag was set. A soft-keyboard listener swaps the bottom buttons and
 * the input row, and a Handler runs the scroll steps after short delays.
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
import com.jalvofen.health.core.domain.rehab.SchemeSubjective;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RehabSchemeAddComplaintInfoActivity extends BaseListActivity implements View.OnClickListener {

    RecyclerView mRecycleView;
    TextView tvStageTarget;
    LinearLayout addItemContent;
    Button btnCancel;
    Button btnConfirm;
    private List<SchemeSubjective> subjectiveList;
    private Button btnSend;
    private EditText editTextMessage;
    private LinearLayout llInputLayout;
    private NormalRecyclerViewAdapter contentAdapter;
    /**
     * Index of the item being edited. It only matters while isEditFlag is 1, and the delete
     * handler shifts it so it keeps naming the same item.
     */
    private int editItemPosition;
    private int isEditFlag = 0;//0:默认模式，1：编辑模式，2：新增模式
    /**
     * Set by a confirmed delete and by each accepted send, and never cleared, so one change is
     * enough for confirm to return the list.
     */
    private boolean isChangeFlag = false;//有增加、修改或删除时才返回数据
    /**
     * Message codes for handler. Both are sent with a 250 ms delay, so the scroll runs after the
     * list and input changes have been posted.
     */
    public static final int MSG_WHAT_SCROLL_TO_POSITION = 1000;
    public static final int MSG_WHAT_SCROLL_TO_POSITION_LAST_ONE = 1002;
    /**
     * For code 1000 it scrolls to editItemPosition as it stands when the message runs. For code
     * 1002 it hides the keyboard and the input row, then scrolls to the last item, which is the
     * one just appended.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WHAT_SCROLL_TO_POSITION:
                    mRecycleView.scrollToPosition(editItemPosition);
                    break;
                case MSG_WHAT_SCROLL_TO_POSITION_LAST_ONE:
                    hideSoftInput(RehabSchemeAddComplaintInfoActivity.this, editTextMessage);
                    mRecycleView.scrollToPosition(subjectiveList.size() - 1);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rehab_scheme_add_complaint_info);
        // The layout must be set before initView, because initView looks up every view with
        // findViewById.
        initView();
        initData();
    }

    private void initView() {
        initTitle("主诉信息");

        mRecycleView = findViewById(R.id.recycle_view_list);

        addItemContent = findViewById(R.id.add_item_content);
        addItemContent.setOnClickListener(this);
        btnConfirm = findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);

        btnCancel = findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);

        editTextMessage = (EditText) findViewById(R.id.editText_message);
        btnSend = (Button) findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);
        llInputLayout = (LinearLayout) findViewById(R.id.ll_input_layout);


        // Starts with an empty list. It is replaced only when the "TreeNode-S" extra is present
        // and its subjective list is non-null.
        subjectiveList = new ArrayList<>();
        RehabScheme scheme = (RehabScheme) getIntent().getSerializableExtra("TreeNode-S");

        if (scheme != null) {
            List<SchemeSubjective> dataList = scheme.getSubjectiveList();
            if (dataList != null) {
                // Takes the scheme's list object itself, so edits here are made on that object.
                subjectiveList = dataList;
            }
        }

        mRecycleView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter holds this same list reference, so each change in this activity only needs a
        // notify call on the adapter.
        contentAdapter = new NormalRecyclerViewAdapter(this, subjectiveList);
        mRecycleView.setAdapter(contentAdapter);
        contentAdapter.setOnItemClickListener(new NormalRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void itemClick(View view, final int position) {
                // A row click enters edit mode for that position. The input row and keyboard open
                // even when the content is empty, but the text is filled in and the scroll is
                // scheduled only when the content is non-empty.
                editItemPosition = position;
                isEditFlag = 1;
                SchemeSubjective subjective = subjectiveList.get(position);
                showInputBoxAndKeyboard(RehabSchemeAddComplaintInfoActivity.this, editTextMessage);
                if (subjective != null) {
                    String content = subjective.getContent();
                    if (!TextUtils.isEmpty(content)) {
                        editTextMessage.setText(content);
                        editTextMessage.setSelection(content.length());
                        handler.sendEmptyMessageDelayed(MSG_WHAT_SCROLL_TO_POSITION, 250);
                    }
                }
            }

            @Override
            public void itemDeleteClick(View view, final int position) {
                // Removal is asked for first, and only the positive button changes the list.
                AlertDialog alertDialog = new AlertDialog.Builder(RehabSchemeAddComplaintInfoActivity.this).create();
                alertDialog.setTitle("提示");
                alertDialog.setMessage("您确定要移除吗？");
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isChangeFlag = true;
                        subjectiveList.remove(subjectiveList.get(position));
                        // Example: while item 3 is being edited, deleting item 1 moves
                        // editItemPosition to 2, which is still the same item. Deleting item 3
                        // drops back to mode 0, so the next send appends a new item. Deleting item
                        // 5 leaves the index alone.
                        if (isEditFlag == 1) {
                            if (position < editItemPosition) {
                                editItemPosition--;
                            } else if (position == editItemPosition) {
                                isEditFlag = 0;
                            }
                        }
                        // A full rebind is needed, because each row's listeners capture their
                        // position at bind time, and after a removal the later rows' positions are
                        // stale.
                        contentAdapter.notifyDataSetChanged();
                    }
                });
                alertDialog.show();
            }

            //无用回调暂不处理
            @Override
            public void itemCopyClick(View view, final int position) {
            }
        });
        // When the keyboard shows, the confirm button and the add row are hidden. When it hides,
        // the input row is hidden and confirm comes back at once, while the add row reappears 300
        // ms later.
        SoftKeyBoardListener.setKeyBoardListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                btnConfirm.setVisibility(View.GONE);
                addItemContent.setVisibility(View.GONE);
            }

            @Override
            public void keyBoardHide(int height) {
                llInputLayout.setVisibility(View.GONE);
                btnConfirm.setVisibility(View.VISIBLE);
                handler.postDelayed(new Runnable() {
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
        // Clicks whose id is one of these two are ignored.
        if (id == R.id.rl_stage_target || id == R.id.rl_creator) {
            return;
        }
        if (id == R.id.btn_cancel) {
            finish();
        } else if (id == R.id.btn_confirm) {
            //根据是否有增删来做不同逻辑处理
            Intent intent = new Intent();
            // With no change, the activity finishes without calling setResult.
            if (isChangeFlag) {
                intent.putExtra("DataList", (Serializable) subjectiveList);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                finish();
            }
        } else if (id == R.id.add_item_content) {
            // Add mode: the next send appends a new item instead of overwriting one.
            isEditFlag = 2;
            showInputBoxAndKeyboard(this, editTextMessage);
        } else if (id == R.id.btn_send) {
            // The text is trimmed first, so input that is only whitespace is rejected with a
            // toast. Both the mode and the text field stay as they were in that case.
            String content = editTextMessage.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(RehabSchemeAddComplaintInfoActivity.this, "输入内容不能为空", Toast.LENGTH_SHORT).show();
                return;

            }
            isChangeFlag = true;
            editTextMessage.setText("");
            // Edit mode changes the existing object in place, and only that row is refreshed.
            if (isEditFlag == 1) {
                SchemeSubjective oldData = subjectiveList.get(editItemPosition);
                oldData.setContent(content);
                subjectiveList.set(editItemPosition, oldData);
                contentAdapter.notifyItemChanged(editItemPosition);

                handler.sendEmptyMessageDelayed(MSG_WHAT_SCROLL_TO_POSITION, 250);
            } else if (isEditFlag == 2) {
                SchemeSubjective addContentData = new SchemeSubjective();
                addContentData.setContent(content);

                subjectiveList.add(addContentData);
                contentAdapter.notifyDataSetChanged();
                handler.sendEmptyMessageDelayed(MSG_WHAT_SCROLL_TO_POSITION_LAST_ONE, 250);
            } else {
                SchemeSubjective addContentData = new SchemeSubjective();
                addContentData.setContent(content);

                subjectiveList.add(addContentData);
                contentAdapter.notifyDataSetChanged();
                handler.sendEmptyMessageDelayed(MSG_WHAT_SCROLL_TO_POSITION_LAST_ONE, 250);
            }
            // Every accepted send returns to mode 0, so a later send appends unless a row or the
            // add row is tapped again.
            isEditFlag = 0;
        }
    }

    /**
     * Focus is requested before the keyboard is shown, so the keyboard targets this field.
     */
    private void showInputBoxAndKeyboard(Context context, EditText editText) {
        llInputLayout.setVisibility(View.VISIBLE);
        editText.requestFocus();
        //弹出键盘
        showSoftInput(context, editText);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d("RehabTargetEditProgress", "dispatchKeyEvent " + event.getAction());
        // Back on key-up only hides the input row. The key is consumed there, so the screen stays
        // open.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            //直接隐藏EditText内容
            if (llInputLayout != null && llInputLayout.getVisibility() == View.VISIBLE) {
                llInputLayout.setVisibility(View.GONE);
                return true;
            }
        }
        // Other keys, and Back when the input row is already hidden, go to the default handling.
        return super.dispatchKeyEvent(event);
    }

    public void showSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks the input method to show even when it would not show on its own.
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Hides the input row along with the keyboard, so the handler's scroll step closes both.
     */
    public void hideSoftInput(Context context, View view) {
        llInputLayout.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //隐藏键盘
    }


    private void initData() {


    }

    /**
     * Inflates item_content for each entry, shows its content, and forwards row and delete-icon
     * taps to the listener with the position from bind time.
     */
    public static class NormalRecyclerViewAdapter extends RecyclerView.Adapter<NormalRecyclerViewAdapter.NormalTextViewHolder> {

        private final Context mContext;
        private final LayoutInflater mLayoutInflater;
        /**
         * The same list object the activity edits; it is not copied.
         */
        private List<SchemeSubjective> mSubjectiveList;

        public interface OnItemClickListener {
            void itemClick(View view, int position);

            void itemDeleteClick(View view, int position);

            void itemCopyClick(View view, int position);
        }

        /**
         * While this is null, rows are bound with no click handlers.
         */
        public RehabSchemeAddComplaintInfoActivity.NormalRecyclerViewAdapter.OnItemClickListener onItemClickListener;

        public NormalRecyclerViewAdapter(Context context, List<SchemeSubjective> dataList) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(context);
            this.mSubjectiveList = dataList;
        }

        @Override
        public RehabSchemeAddComplaintInfoActivity.NormalRecyclerViewAdapter.NormalTextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RehabSchemeAddComplaintInfoActivity.NormalRecyclerViewAdapter.NormalTextViewHolder(mLayoutInflater.inflate(R.layout.item_content, parent, false));
        }

        @Override
        public void onBindViewHolder(RehabSchemeAddComplaintInfoActivity.NormalRecyclerViewAdapter.NormalTextViewHolder holder, final int position) {
            // Text is set only for a non-empty list, although getItemCount already returns 0 for a
            // null list.
            if (mSubjectiveList != null && mSubjectiveList.size() > 0) {
                String mContent = mSubjectiveList.get(position).getContent();
                holder.textView.setText(mContent);
            }

            if (onItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This passes the position captured when the row was bound, which is why
                        // the activity rebinds every row after a removal.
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
            // A null list yields no rows.
            return mSubjectiveList == null ? 0 : mSubjectiveList.size();
        }

        public void setOnItemClickListener(RehabSchemeAddComplaintInfoActivity.NormalRecyclerViewAdapter.OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        /**
         * Keeps the content text view and the delete icon of one row.
         */
        public class NormalTextViewHolder extends RecyclerView.ViewHolder {
            TextView textView;
            ImageView ivDelete;

            public NormalTextViewHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView.findViewById(R.id.tv_item_content);
                ivDelete = itemView.findViewById(R.id.iv_delete);
            }
        }

    }

    /**
     * Base-class hooks: this screen reports type 0 and no local cache directory.
     */
    @Override
    protected int getMoreType() {
        return 0;
    }

    @Override
    protected String getLocalCacheDir() {
        return null;
    }

    @Override
    protected void onAvatarLoaded(View view, int position, String url, Bitmap bmp) {

    }

    @Override
    protected void onImageLoaded(View view, int position, String url, int size, Bitmap bmp) {

    }
}
