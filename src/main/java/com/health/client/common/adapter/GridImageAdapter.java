/*
 * Shows picked images and videos in a RecyclerView grid. Positions 0 to size-1 are media cells,
 * and position size is a "+" cell that exists only while fewer than selectMax items are picked.
 * Media cells load a thumbnail with Glide and show a delete button, and videos also show their
 * duration. Delete and item taps use the holder's position at click time. A delete removes the
 * item from the shared list and rebinds the whole grid.
 */
package com.health.client.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.health.client.common.R;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选图片/视频的网格(gv_filter_image)：每项显示缩略图、删除按钮，视频还显示时长 "mm:ss"；
 * while fewer than selectMax are picked, a last "+" cell asks the onAddPicClickListener for more.
 * The adapter works on the list given to setList itself, so a delete also removes the item from
 * the caller's list.
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {

    private static final int TYPE_ADD = 1;
    private static final int TYPE_PICTURE = 2;

    private final Context mContext;
    private final onAddPicClickListener mOnAddPicClickListener;
    private List<LocalMedia> list = new ArrayList<>();
    /**
     * Default cap of 9; setSelectMax does not notify, so the grid follows a new cap on its next
     * refresh.
     */
    private int selectMax = 9;
    private OnItemClickListener mOnItemClickListener;

    /**
     * 点击 "+" 添加图片
     */
    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    /**
     * 点击已选的一项(预览)
     */
    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    public GridImageAdapter(Context context, onAddPicClickListener listener) {
        mContext = context;
        mOnAddPicClickListener = listener;
    }

    public void setList(List<LocalMedia> list) {
        // A null list becomes a new empty list; setList does not notify, so the caller refreshes
        // afterwards.
        this.list = list == null ? new ArrayList<LocalMedia>() : list;
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // For example, 3 picked with a cap of 9 gives 4 cells, the last being "+"; 9 picked gives
        // 9 cells and no "+".
        return list.size() < selectMax ? list.size() + 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position size exists only when getItemCount added the extra cell, so the "+" is always
        // last.
        return position == list.size() ? TYPE_ADD : TYPE_PICTURE;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.gv_filter_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            // INVISIBLE rather than GONE keeps the delete button's space, so the "+" cell keeps
            // the same layout as the media cells.
            holder.ivDel.setVisibility(View.INVISIBLE);
            holder.tvDuration.setVisibility(View.GONE);
            // Cancels any thumbnail load still aimed at this image view, so it cannot replace the
            // plus icon later.
            Glide.with(mContext).clear(holder.ivImage);
            // CENTER shows the system icon at its own size instead of cropping it like a
            // thumbnail.
            holder.ivImage.setScaleType(ImageView.ScaleType.CENTER);
            holder.ivImage.setImageResource(android.R.drawable.ic_input_add);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnAddPicClickListener != null) {
                        mOnAddPicClickListener.onAddPicClick();
                    }
                }
            });
            return;
        }
        LocalMedia media = list.get(position);
        // The holder may have shown a video or an image before, so visibility and scale type are
        // set again on every bind.
        holder.ivDel.setVisibility(View.VISIBLE);
        if (PictureMimeType.isVideo(media.getPictureType())) {
            holder.tvDuration.setVisibility(View.VISIBLE);
            holder.tvDuration.setText(formatDuration(media.getDuration()));
        } else {
            holder.tvDuration.setVisibility(View.GONE);
        }
        // 压缩后的图片优先；编辑时已上传的项只有网络地址
        String path = !TextUtils.isEmpty(media.getCompressPath()) ? media.getCompressPath() : media.getPath();
        holder.ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A new Glide load into the same view replaces any earlier request on it.
        Glide.with(mContext).load(path).into(holder.ivImage);
        holder.ivDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Earlier deletes shift positions, so the bound position may be stale; the bounds
                // check keeps a removal within the list.
                int index = holder.getAdapterPosition();
                if (index != RecyclerView.NO_POSITION && index < list.size()) {
                    // This list is the one given to setList, so the caller's list loses the item
                    // too.
                    list.remove(index);
                    // the "+" cell may come back, so every later cell is rebound
                    notifyDataSetChanged();
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getAdapterPosition();
                // The position reported is the current one, which matches the caller's list after
                // any deletes.
                if (mOnItemClickListener != null && index != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(index, v);
                }
            }
        });
    }

    /**
     * Milliseconds as "mm:ss", e.g. 75000 gives "01:15".
     */
    private static String formatDuration(long durationMs) {
        // Integer division drops leftover milliseconds, and minutes are not capped at 59. For
        // example, 75999 gives 75 s ("01:15"), and 3725000 gives "62:05".
        long seconds = durationMs / 1000;
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivImage;
        ImageView ivDel;
        TextView tvDuration;

        ViewHolder(View view) {
            super(view);
            ivImage = (ImageView) view.findViewById(R.id.fiv);
            ivDel = (ImageView) view.findViewById(R.id.iv_del);
            tvDuration = (TextView) view.findViewById(R.id.tv_duration);
        }
    }
}
