/*
 * Binds a first-level tree row. It shows the node's value as text, sets an arrow to match the
 * expanded state, and shows a one-letter tag chosen from the node's item type.
 */
package com.health.client.common.scheme.treeview.helper;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.health.client.common.R;
import com.health.client.common.scheme.treeview.base.BaseNodeViewBinder;

public class FirstLevelNodeViewBinder extends BaseNodeViewBinder {
    private ImageView imageView;
    private ImageView ivItemEdit;

    private TextView textView;
    private TextView tvItemAcronym;

    /**
     * The views are looked up once here, so bindView only sets their contents.
     */
    public FirstLevelNodeViewBinder(View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.node_name_view);
        tvItemAcronym = itemView.findViewById(R.id.tv_item_acronym);
        imageView = itemView.findViewById(R.id.arrow_img);
        ivItemEdit = itemView.findViewById(R.id.iv_item_edit);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_objective_first_level;
    }

    @Override
    public void bindView(TreeNode treeNode) {
        this.textView.setText(treeNode.getValue().toString());
        // Rotation is set at once, not animated, so a recycled row shows the right arrow.
        // onNodeToggled animates only user toggles.
        this.imageView.setRotation(treeNode.isExpanded() ? 90.0F : 0.0F);

        if (treeNode != null) {
            // Types 1 to 4 each get one letter. Any other type gets empty text, so a recycled row
            // does not keep the letter from its previous node.
            int itemType = treeNode.getItemType();
            if (itemType == 1) {
                tvItemAcronym.setText("S");
            } else if (itemType == 2) {
                tvItemAcronym.setText("O");
            } else if (itemType == 3) {
                tvItemAcronym.setText("A");
            } else if (itemType == 4) {
                tvItemAcronym.setText("P");
            } else {
                tvItemAcronym.setText("");
            }
        }
    }

    @Override
    public void onNodeToggled(TreeNode treeNode, boolean expand) {
        // Turns the arrow to 90 degrees when the node opens and back to 0 when it closes, over 200
        // ms.
        if (expand) {
            this.imageView.animate().rotation(90.0F).setDuration(200L).start();
        } else {
            this.imageView.animate().rotation(0.0F).setDuration(200L).start();
        }
    }


}
