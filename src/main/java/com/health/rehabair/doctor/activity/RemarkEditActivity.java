/*
 * Lets the user edit one remark passed in through the "remark_content" extra, and returns the
 * edited text to the caller under the same key. The title-bar save button reads the editor,
 * refuses empty text, then sets RESULT_OK and finishes. A text watcher sets isChange on any edit.
 * The title-bar back icon and the hardware back key both check isChange and ask for confirmation
 * before leaving an edited remark unsaved. A nested TextView subclass can show a live "length/max"
 * counter for a bound EditText.
 */
package com.health.rehabair.doctor.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.health.client.common.BaseActivity;
import com.health.client.common.view.BaseDialog;
import com.health.client.common.view.TitleBar;
import com.health.rehabair.doctor.R;

public class RemarkEditActivity extends BaseActivity {
    /**
     * Holds the latest remark text. The watcher updates it on each edit, and the save handler
     * overwrites it from the editor.
     */
    private String remarkContent;
    private EditText etRemark;
    private int mMaxLength;
    /**
     * Starts false, becomes true on the first text change, and is never reset, so once the user
     * edits, every exit asks for confirmation.
     */
    private boolean isChange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remark_edit);
        initView();

    }

    private void initView() {
        initTitle(getResources().getString(R.string.remark));
        String remarkContents = getIntent().getStringExtra("remark_content");
        // The title bar creates the right-hand tool, and it is used as the save button.
        Button btnSave = (Button) mTitleBar.setRightTool(TitleBar.TOOL_NEXT);
        btnSave.setText(getResources().getString(R.string.save));
        btnSave.setTextColor(Color.parseColor("#FFB858"));
        btnSave.setPadding(60, 0, 60, 0);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Reads the editor directly so untouched pre-filled text is saved as well.
                remarkContent = etRemark.getText().toString();
                // TextUtils.isEmpty rejects only null or zero-length text, so a remark made only
                // of spaces is still saved.
                if (TextUtils.isEmpty(remarkContent)){
                    Toast.makeText(RemarkEditActivity.this,"输入内容不能为空",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The result uses the same key as the input extra, so the caller reads the edited
                // remark where it passed the original.
                intent.putExtra("remark_content", remarkContent);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        ImageView leftImg = (ImageView) mTitleBar.setLeftTool(TitleBar.TOOL_BACK);
        leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isChange) {
                    final AlertDialog dialog = new AlertDialog.Builder(RemarkEditActivity.this).create();
                    dialog.setTitle("提示");
                    dialog.setMessage(getResources().getString(R.string.confirm_not_save));
                    // The cancel button has an empty handler, so pressing it only closes the
                    // dialog and the user stays on the editor.
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Leaves through back() only after the user confirms discarding the
                            // edits.
                            back();
                        }
                    });
                    dialog.show();
                } else {
                    back();
                }
            }
        });


        etRemark = (EditText) findViewById(R.id.et_remark);
        // The field is pre-filled before the watcher is attached, so loading the original remark
        // does not mark the screen as changed.
        if (!TextUtils.isEmpty(remarkContents)) {
            etRemark.setText(remarkContents);
            // Puts the cursor after the last character; for a 5-character remark the selection
            // index is 5.
            etRemark.setSelection(remarkContents.length());
        }
        etRemark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit marks the screen as changed, even one that restores the original text.
                isChange = true;
                remarkContent =s.toString();
            }
        });
    }

    @SuppressLint("AppCompatCustomView")
    class EditTextLengthTips extends TextView {
        private int mMaxLength;
        private EditText mEditText;

        public EditTextLengthTips(Context context) {
            super(context);
        }

        public EditTextLengthTips(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Shows the current count at once, for example "12/200" for 12 characters with a maximum
         * of 200. The watcher that keeps it current is attached only when maxLength is above zero.
         */
        public void bindEditText(EditText editText, int maxLength) {
            mEditText = editText;
            mMaxLength = maxLength;

            setText(editText.getText().length() + "/" + mMaxLength);

            if (editText != null && maxLength > 0) {
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence text, int start, int before, int count) {
                        // onTextChanged receives the text after the change, so the count matches
                        // what the user now sees.
                        int length = text.toString().length();
                        setText(length + "/" + mMaxLength);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reacts only to the first down event of the back key, so holding the key does not open
        // several dialogs.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            {
                if (isChange) {
                    // Confirming finishes the activity directly; the negative handler is empty, so
                    // cancelling keeps the editor open.
                    BaseDialog.showCommonDialog(this,
                            R.string.presentation, R.string.confirm_not_save, null,true,
                            R.string.confirm, R.string.cancel,
                            new BaseDialog.OnDlgClickListener() {
                                @Override
                                public void onPositiveClick() {
                                    RemarkEditActivity.this.finish();
                                }

                                @Override
                                public void onNegativeClick() {

                                }
                            });
                } else {
                    finish();
                }
            }
            // Returning true consumes the key, so the default back handling cannot close the
            // screen without the isChange check.
            return true;
        }


        return super.onKeyDown(keyCode, event);
    }
}
