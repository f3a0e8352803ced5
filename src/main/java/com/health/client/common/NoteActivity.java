package com.health.client.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.health.client.common.utils.Utils;
import com.jalvofen.health.core.domain.rehab.RehabSummary;
import com.jalvofen.health.core.domain.task.TaskInfo;
import com.jalvofen.health.core.domain.task.TaskItemInfo;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 只读查看：flag 1 + "task_info" 显示任务说明(notes)；flag 3 + "rehab_summary" 显示康复总结。
 * Rich content is shown as its text parts only; image and video tags are left out.
 */
public class NoteActivity extends BaseActivity {

    public static final int FLAG_TASK_NOTES = 1;
    public static final int FLAG_REHAB_SUMMARY = 3;

    /** The editor's image and video tags (TaskDetailActivity.showEditData splits on these). */
    private static final Pattern MEDIA_TAG = Pattern.compile("<(img|video)\\b[^>]*>(\\s*</video>)?", Pattern.CASE_INSENSITIVE);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
        TextView tvTitle = findViewById(R.id.tv_note_title);
        TextView tvTime = findViewById(R.id.tv_note_time);
        TextView tvContent = findViewById(R.id.tv_note_content);

        int flag = getIntent().getIntExtra("flag", FLAG_TASK_NOTES);
        if (flag == FLAG_REHAB_SUMMARY) {
            initTitle("康复总结");
            RehabSummary summary = (RehabSummary) getIntent().getSerializableExtra("rehab_summary");
            if (summary != null) {
                tvTitle.setText(summary.getTitle() == null ? "" : summary.getTitle());
                tvTime.setText(summary.getCreatedTime() == null ? "" : summary.getCreatedTime());
                tvContent.setText(textOf(summary.getContent()));
            }
        } else {
            initTitle("作业说明");
            TaskInfo taskInfo = (TaskInfo) getIntent().getSerializableExtra("task_info");
            if (taskInfo != null) {
                tvTitle.setText(itemNames(taskInfo));
                String time = taskInfo.getStartTime() == null ? "" : taskInfo.getStartTime();
                if (!TextUtils.isEmpty(taskInfo.getEndTime())) {
                    time = time + " - " + taskInfo.getEndTime();
                }
                tvTime.setText(time);
                tvContent.setText(textOf(decodeNotes(taskInfo.getNotes())));
            }
        }
    }

    /** The task's item names joined with "、". */
    private static String itemNames(TaskInfo taskInfo) {
        List<String> names = new ArrayList<>();
        List<TaskItemInfo> items = taskInfo.getTaskItemList();
        if (items != null) {
            for (TaskItemInfo item : items) {
                if (item != null && !TextUtils.isEmpty(item.getName())) {
                    names.add(item.getName());
                }
            }
        }
        return TextUtils.join("、", names);
    }

    /**
     * Task notes are stored URL-encoded (TaskDetailActivity.showData decodes them the same way).
     * Text that does not decode is returned as it is.
     */
    public static String decodeNotes(String notes) {
        if (TextUtils.isEmpty(notes)) {
            return "";
        }
        try {
            return Utils.urlDecode(URLDecoder.decode(notes, "UTF-8"));
        } catch (Exception e) {
            return notes;
        }
    }

    /** The text parts of rich content: image and video tags become line breaks. */
    public static String textOf(String html) {
        if (TextUtils.isEmpty(html)) {
            return "";
        }
        return MEDIA_TAG.matcher(html).replaceAll("\n").trim();
    }

    /** The image and video tags of rich content, in order, so an editor can keep them. */
    public static String mediaOf(String html) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(html)) {
            Matcher m = MEDIA_TAG.matcher(html);
            while (m.find()) {
                sb.append(m.group());
            }
        }
        return sb.toString();
    }
}
