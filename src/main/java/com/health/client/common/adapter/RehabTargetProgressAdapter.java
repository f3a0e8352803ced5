/*
 * Shows a list of strings as RecyclerView rows, with type choosing the row layout when each view
 * is created and how the copy text is set up when it is bound. Each bind sets the row text from
 * stringList at its position and wires the row and its delete icon to the OnItemClickListener,
 * passing that position. Callers must call setOnItemClickListener before rows are tapped, since
 * the handlers use the listener without a null check.
 */
package com.health.client.common.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.R;

import java.util.List;

public class RehabTargetProgressAdapter extends RecyclerView.Adapter {

    Context mContext;
    List<String> stringList;
    /**
     * Fixed at construction: 0 inflates item_target_show, 1 inflates item_target_show_delete, and
     * binding treats 0 apart from every other value.
     */
    private int type;

    public RehabTargetProgressAdapter(Context context, List<String> stringList,int type) {
        mContext = context;
        this.stringList = stringList;
        this.type=type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view=null;
        if(type==0){
            view = LayoutInflater.from(mContext).inflate(R.layout.item_target_show, parent, false);
        }else if(type==1){
            view = LayoutInflater.from(mContext).inflate(R.layout.item_target_show_delete, parent, false);
        }

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever builds MyViewHolder instances.
        final MyViewHolder viewHolder = (MyViewHolder) holder;
        // The position indexes stringList directly, and getItemCount reports the size of the same
        // list, so bound positions fall inside it.
        String content = stringList.get(position);
        viewHolder.tvContent.setText(content);

        if(type==0){
            viewHolder.tvCopyContent.setVisibility(View.GONE);
        }else {
            viewHolder.tvCopyContent.setVisibility(View.GONE);
            viewHolder.tvCopyContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(mContext, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
                }
            });
        }


        viewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mContext, "删除 " + position, Toast.LENGTH_SHORT).show();
                AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                alertDialog.setTitle("提示");
                alertDialog.setMessage("您确定要移除吗？");
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                stringList.remove(stringList.get(position));
                                notifyDataSetChanged();
                            }
                        });
                alertDialog.show();
            }
        });

        viewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // position is the value captured when this row was bound, so the listener gets
                // that value until the row is bound again, even if rows have moved since.
                onItemClickListener.itemDeleteClick(view, position);
                Toast.makeText(mContext, "删除 " + position, Toast.LENGTH_SHORT).show();
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.itemClick(view, position);
            }
        });

    }


    @Override
    public int getItemCount() {
        // Reads the live list, so changes the caller makes to it show up once the adapter is
        // notified.
        return stringList.size();
    }

    /**
     * Looks up the three child views once per inflated row; every bind uses all three, so both
     * layouts need tv_copy_content, tv_content and iv_delete.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tvCopyContent;
        private TextView tvContent;
        private ImageView ivDelete;

        public MyViewHolder(View view) {
            super(view);
            tvCopyContent = (TextView) view.findViewById(R.id.tv_copy_content);
            tvContent = (TextView) view.findViewById(R.id.tv_content);
            ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
        }

    }


    /**
     * Null until setOnItemClickListener runs; the click handlers read this field at tap time, so a
     * listener set after rows are bound still reaches them.
     */
    OnItemClickListener onItemClickListener;

    /**
     * 给RecyclerView的Item设置点击监听的接口
     */
    public interface OnItemClickListener {
        /**
         * Receives the delete icon view and the row position captured at bind time.
         */
        void itemDeleteClick(View view, int position);

        void itemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }
}
