/*
 * Lets the user review and edit the plan entries of the RehabScheme passed in the "TreeNode-P"
 * intent extra, shown in a RecyclerView with one shared input row for adding and rewriting
 * entries. isEditFlag decides whether the next send rewrites the entry at editItemPosition or
 * appends a new one, and isChangeFlag records whether any add, edit or delete happened. The nested
 * adapter reports row taps and delete taps to listeners set in initView. A Handler delays
 * scrolling until the keyboard and list have settled. On confirm, the edited list goes back as the
 * "DataList" result only when something changed.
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
import com.jalvofen.health.core.domain.rehab.SchemePlan;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RehabSchemeAddPlanInfoActivity extends BaseListActivity implements View.OnClickListener {

    LinearLayout addItemContent;
    RecyclerView mRecycleView;
    Button btnCancel;
    Button btnConfirm;
    TextView tvStageTarget;

    private EditText editTextMessage;
    private Button btnSend;

    // 0 默认显示值 1 点击编辑按钮后，显示值 2 点击增加内容按钮后，显示值
    private int isEditFlag = 0;

    //列表数据改变标记
    private boolean isChangeFlag = false;

    /**
     * Row holding editTextMessage and btnSend; it is shown before typing and hidden on send, on
     * keyboard hide and on back-key release.
     */
    private LinearLayout llInputLayout;

    /**
     * Codes for delayed handler messages: the first scrolls to the entry being edited, the second
     * hides the keyboard and scrolls to the last entry after an append.
     */
    public static final int MSG_WHAT_SCROLL_TO_POSITION = 1000;
    public static final int MSG_WHAT_SCROLL_TO_POSITION_LAST_ONE = 1002;

    //保存需要修改的选中item下
    private int editItemPosition;

    /**
     * Backing list shared by reference with contentAdapter; every add, set or remove on it is
     * followed by an adapter notify call so the rows match the data.
     */
    private List<SchemePlan> schemePlan;
    private NormalRecyclerViewAdapter contentAdapter;

    /**
     * Created with no Looper argument, so it runs its messages on the thread that builds the
     * activity, the main thread here, where touching views is allowed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WHAT_SCROLL_TO_POSITION:
                    mRecycleView.scrollToPosition(editItemPosition);
                    break;
                case MSG_WHAT_SCROLL_TO_POSITION_LAST_ONE:
                    hideSoftInput(RehabSchemeAddPlanInfoActivity.this, editTextMessage);
                    // Only sent right after an append, so size()-1 is at least 0; with three
                    // entries, appending a fourth scrolls to index 3.
                    mRecycleView.scrollToPosition(schemePlan.size()-1);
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
        initTitle("规划");

        mRecycleView = (RecyclerView) findViewById(R.id.recycle_view_list);
        addItemContent = (LinearLayout) findViewById(R.id.add_item_content);
        addItemContent.setOnClickListener(this);

        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);

        editTextMessage = (EditText) findViewById(R.id.editText_message);
        btnSend = (Button) findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);
        llInputLayout = (LinearLayout) findViewById(R.id.ll_input_layout);

        // Empty default used when no scheme or no plan list arrives; when a plan list does arrive,
        // that same list object is edited in place and later returned.
        schemePlan = new ArrayList<>();
        Intent intentFromCtivity = getIntent();
        RehabScheme rehabScheme = (RehabScheme) intentFromCtivity.getSerializableExtra("TreeNode-P");
        if(rehabScheme != null){
            List<SchemePlan> schemePlanTempList = rehabScheme.getPlanList();
            if(schemePlanTempList != null){
                schemePlan = schemePlanTempList;
            }
        }

        mRecycleView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps this same list reference, so changes made through schemePlan show up
        // after a notify call with no copying.
        contentAdapter = new NormalRecyclerViewAdapter(this, schemePlan);
        mRecycleView.setAdapter(contentAdapter);

        contentAdapter.setOnItemClickListener(new NormalRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void itemClick(View view, int position) {
                // Edit mode is set before the input row opens, so the next send rewrites this
                // entry instead of appending.
                editItemPosition = position;
                isEditFlag = 1;
                SchemePlan mSchemePlan = schemePlan.get(position);
                showInputBoxAndKeyboard(RehabSchemeAddPlanInfoActivity.this, editTextMessage);
                if(mSchemePlan != null){
                    String itemContent = mSchemePlan.getContent();
                    // With empty content the field is not filled and no scroll is queued, but edit
                    // mode stays on, so a send still replaces this entry.
                    if(!TextUtils.isEmpty(itemContent)){
                        editTextMessage.setText(itemContent);
                        editTextMessage.setSelection(itemContent.length()); //将光标追踪到内容的最后

                        // The 250 ms delay lets the keyboard open and the layout shrink before
                        // scrolling, so the edited row stays in view.
                        handler.sendEmptyMessageDelayed(MSG_WHAT_SCROLL_TO_POSITION, 250);
                    }
                }
            }

            @Override
            public void itemCopyClick(View view, int position) {

            }

            @Override
            public void itemDeleteClick(View view, final int position) {
                // Removal happens only from the positive button; the negative button closes the
                // dialog without changing anything.
                AlertDialog builder = new AlertDialog.Builder(RehabSchemeAddPlanInfoActivity.this).create();
                builder.setTitle("提示");
                builder.setMessage("您确定要移除吗？");
                builder.setButton(AlertDialog.BUTTON_NEGATIVE, "取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                builder.setButton(AlertDialog.BUTTON_POSITIVE, "确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Keeps the edit target pointing at the same entry as indices
                                // shift: while editing index 3, deleting index 1 moves
                                // editItemPosition to 2; deleting index 3 itself drops to mode 0
                                // so the next send appends; deleting index 5 changes nothing.
                                isChangeFlag = true;
                                if (isEditFlag == 1) {
                                    if (position == editItemPosition) {
                                        isEditFlag = 0;
                                    } else if (position < editItemPosition) {
                                        editItemPosition--;
                                    }
                                }
                                // List.remove(Object) removes the first element equal to the entry
                                // fetched at this position.
                                schemePlan.remove(schemePlan.get(position));
                                // A full rebind is needed rather than a single-row removal,
                                // because each row's click listeners hold the position they were
                                // bound with, and every later row has shifted down by one.
                                contentAdapter.notifyDataSetChanged();
                            }
                        });
                builder.show();

            }
        });

        // While the keyboard is up, the confirm button and add row are hidden; when it goes down,
        // the input row is hidden too.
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

                // The add row comes back 300 ms after the keyboard hides, while the confirm button
                // returns at once.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addItemContent.setVisibility(View.VISIBLE);
                    }
                }, 300);
            }
        });
    }

    private void initData() {

    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rl_stage_target || id == R.id.rl_creator) {
            // 无需处理
        } else if (id == R.id.btn_cancel) {
            finish();
        } else if (id == R.id.btn_confirm) {
            Intent intentResult = new Intent();
            // Without changes the activity finishes with no result set, so the caller gets the
            // default RESULT_CANCELED and no "DataList".
            if(isChangeFlag){
                intentResult.putExtra("DataList", (Serializable) schemePlan);
                setResult(RESULT_OK, intentResult);
                finish();
            }else {
                finish();
            }
        } else if (id == R.id.add_item_content) {
            // Mode 2 marks the next send as an append.
            isEditFlag = 2;
            showInputBoxAndKeyboard(RehabSchemeAddPlanInfoActivity.this, editTextMessage);
        } else if (id == R.id.btn_send) {
            // Trimming means input of only spaces counts as empty and is rejected with a toast,
            // leaving the mode and list untouched.
            final String sendContent = editTextMessage.getText().toString().trim();

            if(TextUtils.isEmpty(sendContent)){
                Toast.makeText(this, "输入内容不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            isChangeFlag = true;

            // The field is cleared before branching, so it is empty for the next entry whichever
            // branch runs.
            editTextMessage.setText("");

            // Mode 1 rewrites the stored entry in place at editItemPosition, kept in step with
            // deletes by the delete dialog.
            if(isEditFlag == 1){
                //查询条目数据
                SchemePlan mSchemePlan = schemePlan.get(editItemPosition);
                mSchemePlan.setContent(sendContent);
                schemePlan.set(editItemPosition, mSchemePlan);

                // Only the changed row is rebound because positions don't shift on an edit.
                contentAdapter.notifyItemChanged(editItemPosition);

                handler.sendEmptyMessageDelayed(MSG_WHAT_SCROLL_TO_POSITION, 250);

            }else if(isEditFlag == 2){
                SchemePlan newSchemePlan = new SchemePlan();
                newSchemePlan.setContent(sendContent);
                schemePlan.add(newSchemePlan);

                contentAdapter.notifyDataSetChanged();

                handler.sendEmptyMessageDelayed(MSG_WHAT_SCROLL_TO_POSITION_LAST_ONE, 250);
            }else {
                SchemePlan newSchemePlan = new SchemePlan();
                newSchemePlan.setContent(sendContent);
                schemePlan.add(newSchemePlan);

                contentAdapter.notifyDataSetChanged();

                handler.sendEmptyMessageDelayed(MSG_WHAT_SCROLL_TO_POSITION_LAST_ONE, 250);
            }
            // Reset after every send, so a later send appends unless a row tap sets edit mode
            // again.
            isEditFlag = 0;
        }
    }

    /**
     * 将输入框和软键盘显示出来
     */
    private void showInputBoxAndKeyboard(Context mContext,EditText mEditText){
        // The row is made visible and focused before the keyboard is requested, because the input
        // method shows for a focused view.
        llInputLayout.setVisibility(View.VISIBLE);
        mEditText.requestFocus();
        //弹出键盘
        showSoftInput(mContext, mEditText);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Logs every key action that passes through the activity.
        Log.d("RehabTargetEditProgress", "dispatchKeyEvent " + event.getAction());
        //手机屏幕键盘的收回
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            // Hides the input row on back key release and consumes the key, so the screen stays
            // open.
            if (llInputLayout != null && llInputLayout.getVisibility() == View.VISIBLE) {
                llInputLayout.setVisibility(View.GONE);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
    /**
     * 动态显示软键盘
     *
     * @param ctx
     *            上下文
     * @param edittext
     *            输入框
     */
    public void showSoftInput(Context ctx, View edittext) {
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, as hideSoftInput does.
        InputMethodManager inManager = (InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        inManager.showSoftInput(edittext, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 隐藏软键盘
     *
     * @param ctx
     *            上下文
     * @param view
     *            输入框
     */
    public void hideSoftInput(Context ctx, View view) {
        // The input row is hidden along with the keyboard, so it doesn't stay open above the list
        // after an append.
        llInputLayout.setVisibility(View.GONE);
        InputMethodManager manager = (InputMethodManager) ctx
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Hooks required by BaseListActivity; this screen needs no cache directory, no load-more type
     * and no image or avatar handling.
     */
    @Override
    protected String getLocalCacheDir() {
        return null;
    }

    @Override
    protected int getMoreType() {
        return 0;
    }

    @Override
    protected void onImageLoaded(View view, int position, String imgUrl, int progress, Bitmap bmp) {

    }

    @Override
    protected void onAvatarLoaded(View view, int position, String imgUrl, Bitmap bmp) {

    }


    /**
     * Binds each SchemePlan's content into an item_content row and reports row taps and
     * delete-icon taps through OnItemClickListener.
     */
    public static class NormalRecyclerViewAdapter extends RecyclerView.Adapter<NormalRecyclerViewAdapter.NormalTextViewHolder> {
        private final Context mContext;
        private final LayoutInflater mLayoutInflater;
        private List<SchemePlan> mSubjectiveList;
        public NormalRecyclerViewAdapter.OnItemClickListener onItemClickListener;

        public NormalRecyclerViewAdapter(Context context, List<SchemePlan> mSubjectiveList) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(context);
            this.mSubjectiveList  = mSubjectiveList;
        }

        @Override
        public NormalTextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NormalTextViewHolder(mLayoutInflater.inflate(R.layout.item_content,
                    parent, false));
        }

        @Override
        public void onBindViewHolder(final NormalTextViewHolder holder, final int position) {

            // With an empty or null list getItemCount returns 0, so no row is bound and this guard
            // only skips the text.
            if(mSubjectiveList != null && mSubjectiveList.size() > 0){
                String contentItem = mSubjectiveList.get(position).getContent();
                holder.textView.setText(contentItem);
            }

            // Listeners are attached only if one was set before binding; initView sets it right
            // after setAdapter, before rows are laid out.
            if (onItemClickListener != null) {

                holder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The position is the one captured at bind time, which is why callers
                        // rebind all rows after deletes.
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
            // A null list shows as zero rows instead of throwing.
            return mSubjectiveList == null ? 0 :  mSubjectiveList.size();
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener){
            this.onItemClickListener = onItemClickListener;
        }

        public class NormalTextViewHolder extends RecyclerView.ViewHolder {
            TextView textView;
            ImageView ivDelete;

            public NormalTextViewHolder(View view) {
                super(view);
                textView = (TextView) view.findViewById(R.id.tv_item_content);
                ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
            }
        }

        /**
         * Callbacks the hosting screen implements; the adapter fires itemClick from the whole row
         * and itemDeleteClick from the delete icon.
         */
        public interface OnItemClickListener {
            /**
             * single item click
             *
             * @param position item index
             */
            void itemClick(View view, int position);
            /**
             * single item delete
             *
             * @param position item index
             */
            void itemDeleteClick(View view, int position);

            /**
             * single item copy
             *
             * @param position item index
             */
            void itemCopyClick(View view, int position);
        }

    }
}
