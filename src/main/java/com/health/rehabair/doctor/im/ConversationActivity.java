/*
 * Opens a private chat from the conversation URI in the launching intent. It reads the targetId
 * and title query parameters, finishes at once when the target is missing, and otherwise sets the
 * title and hosts the chat fragment in the conversation container.
 */
package com.health.rehabair.doctor.im;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.health.client.common.BaseActivity;
import com.health.rehabair.doctor.R;

import io.rong.imkit.fragment.ConversationFragment;

/**
 * 单聊界面：由 RongIM.startPrivateChat 发出的
 * rong://{包名}/conversation/private?targetId=..&title=.. 打开，标题为 title，
 * 会话内容(消息列表与输入框)由融云的 ConversationFragment 显示。
 */
public class ConversationActivity extends BaseActivity {
    private static final String TAG = "ConversationActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        Uri uri = getIntent().getData();
        // An intent with no data URI gives a null target, which leads to the finish below.
        String targetId = uri == null ? null : uri.getQueryParameter("targetId");
        if (TextUtils.isEmpty(targetId)) {
            Log.e(TAG, "no conversation target in " + uri);
            finish();
            return;
        }
        String title = uri.getQueryParameter("title");
        initTitle(title == null ? "" : title);
        // On recreation the fragment manager restores the earlier fragment, so adding another
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.conversation, new ConversationFragment())
                    .commit();
        }
    }

    /** 会话内容，在 onStart 之后可用 */
    public ConversationFragment getConversationFragment() {
        // Returns null before the transaction above has run, and also when the activity finished
        // for a missing target.
        return (ConversationFragment) getSupportFragmentManager().findFragmentById(R.id.conversation);
    }
}
