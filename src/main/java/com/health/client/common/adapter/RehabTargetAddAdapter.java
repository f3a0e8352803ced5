/*
 * Lists plain strings in a RecyclerView. The row layout is chosen once, from the flag passed to
 * the constructor, rather than per item. Each row shows its string, and when a listener was set
 * before binding, delete, whole-row and copy taps go to it with the position captured at bind
 * time. Here the copy text is hidden for flags 0 and 1; other flag values leave it as the layout
 * defines it.
 */
package com.health.client.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.R;

import java.util.List;

public class RehabTargetAddAdapter extends RecyclerView.Adapter {

    List<String> stringList;
    Context mContext;
    /**
     * 0 selects item_target_show and 1 selects item_target_show_delete; the value is fixed for the
     * adapter's life.
     */
    private int type;
    public RehabTargetAddAdapter(Context context, List<String> tmpList, int flag) {
        this.mContext = context;
        this.stringList = tmpList;
        this.type = flag;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        // Every row uses the same layout, so viewType is not consulted.
        if (type == 0) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_target_show, parent, false);
        } else  if (type == 1) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_target_show_delete, parent, false);
        }
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder1, final int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder1;
        String tmp = stringList.get(position);
        myViewHolder.tvContent.setText(tmp);

        if (type == 0) {
            myViewHolder.tvCopyContent.setVisibility(View.GONE);
        } else  if (type == 1) {
            // Hidden for flag 1 as well, yet it still gets a copy handler when a listener exists.
            myViewHolder.tvCopyContent.setVisibility(View.GONE);

            if (onItemClickListener != null) {
                myViewHolder.tvCopyContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.itemCopyClick(v, position);
                    }
                });
            }
        } else {
            if (onItemClickListener != null) {
                myViewHolder.tvCopyContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.itemCopyClick(v, position);
                    }
                });
            }
        }

        // Handlers use the position from this bind, so rows must be rebound, as setDataList does,
        // after items move.
        if (onItemClickListener != null) {
            myViewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.itemDeleteClick(v, position);
                }
            });

            holder1.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.itemClick(v, position);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // The list must be non-null whenever RecyclerView asks for the count.
        return stringList.size();
    }

    private class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvCopyContent;
        private TextView tvContent;
        private ImageView ivDelete;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvCopyContent = itemView.findViewById(R.id.tv_copy_content);
            tvContent = itemView.findViewById(R.id.tv_content);
            ivDelete = itemView.findViewById(R.id.iv_delete);

        }
    }

    /**
     * 刷新数据
     */

    public void setDataList(List<String> dataList) {
        // Swaps in the caller's list by reference and rebinds every row, so captured positions
        // match the new list.
        this.stringList = dataList;
        notifyDataSetChanged();
    }


    // 1.定义接口
    public interface OnItemClickListener{
        void itemClick(View view, int position);
        void itemDeleteClick(View view, int position);
        void itemCopyClick(View view, int position);
    }

    // 2.声明变量
    public OnItemClickListener onItemClickListener;

    // 3.提供set方法
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        // Rows already bound keep their handlers, or their lack of them, until they are rebound.
        this.onItemClickListener = onItemClickListener;
    }
}
