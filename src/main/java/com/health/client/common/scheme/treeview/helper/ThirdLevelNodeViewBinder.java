/*
 * Binds a third-level tree row. It shows the node's value as text and an arrow whose rotation
 * follows the node's expanded state.
 */
package com.health.client.common.scheme.treeview.helper;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.health.client.common.R;
import com.health.client.common.scheme.treeview.base.BaseNodeViewBinder;

public class ThirdLevelNodeViewBinder extends BaseNodeViewBinder {

    TextView textView;
    private final ImageView imageView;
    private final static String TAG = "ThirdLevelNodeView";

    public ThirdLevelNodeViewBinder(View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.node_name_view);
        imageView = itemView.findViewById(R.id.arrow_img);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_third_level;
    }

    @Override
    public void bindView(TreeNode treeNode) {
        this.textView.setText(treeNode.getValue().toString());
        // The arrow angle is set directly from the node state, so recycled rows match without
        // animating.
        this.imageView.setRotation(treeNode.isExpanded() ? 90.0F : 0.0F);
    }

    @Override
    public void onNodeToggled(TreeNode treeNode, boolean expand) {
        // The base handling runs first, then the arrow animates to 90 or 0 degrees over 200 ms.
        super.onNodeToggled(treeNode, expand);
        if (expand) {
            this.imageView.animate().rotation(90.0F).setDuration(200L).start();
        } else {
            this.imageView.animate().rotation(0.0F).setDuration(200L).start();
        }
    }

}
