/*
 * Binds a second-level tree row, showing the node's value as text. Rows whose data type is 1 are
 * drawn greyed out with their delete and link icons hidden. onNodeToggled animates the arrow when
 * the node is opened or closed.
 */
package com.health.client.common.scheme.treeview.helper;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.health.client.common.R;
import com.health.client.common.scheme.treeview.base.BaseNodeViewBinder;

public class SecondLevelNodeViewBinder extends BaseNodeViewBinder {
    ImageView imageView;
    /**
     * 删除
     */
    ImageView ivDelete;

    /**
     * 关联
     */
    ImageView ivItemTable;

    TextView textView;

    public SecondLevelNodeViewBinder(View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.node_name_view);
        imageView = itemView.findViewById(R.id.arrow_img);
        ivDelete = itemView.findViewById(R.id.iv_delete);
        ivItemTable = itemView.findViewById(R.id.iv_item_table);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_objective_second_level;
    }

    /**
     * Both branches set the text color, the text and both icons, so a recycled row never keeps the
     * other branch's look. getValue is cast to String, so these nodes must hold String values.
     */
    @Override
    public void bindView(TreeNode node) {
        if (node != null) {
            if (node.getDataType() == 1) {
                this.textView.setTextColor(Color.parseColor("#B0B0B0"));
                this.textView.setText((String) node.getValue());
                // INVISIBLE rather than GONE, so the icons still take up their space and the text
                // lines up with active rows.
                this.ivDelete.setVisibility(View.INVISIBLE);
                this.ivItemTable.setVisibility(View.INVISIBLE);
            } else {
                this.textView.setTextColor(itemView.getResources().getColor(R.color.text_dark));
                this.textView.setText((String) node.getValue());
                this.ivDelete.setVisibility(View.VISIBLE);
                this.ivItemTable.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onNodeToggled(TreeNode treeNode, boolean expand) {
        // The arrow turns to 90 degrees on expand and to 0 on collapse, over 200 ms.
        if (expand) {
            this.imageView.animate().rotation(90.0F).setDuration(200L).start();
        } else {
            this.imageView.animate().rotation(0.0F).setDuration(200L).start();
        }
    }
}
