/*
 * Shows a fixed menu of entry screens as a list. Each row has an icon plus Chinese and English
 * labels and, when tapped, opens its target activity. The Item enum is the only source of rows:
 * its declaration order is the row order, and each constant bundles two string resources, an icon
 * and a target class. onCreate inflates the layout, sets up the immersive title bar with a back
 * button, reads the patient_id extra, and attaches MyListItemAdapter over Item.values().
 */
package com.health.client.common.archive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.health.client.common.BaseListActivity;
import com.health.client.common.R;
import com.health.client.common.richtext.TaskSummaryListActivity;
import com.health.client.common.utils.DisplayUtil;
import com.health.client.common.utils.ScreenUtils;
import com.health.client.common.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RiskEnterListActivity extends BaseListActivity {
    private static final String[] CHANNELS = new String[]{"概况", "目标", "处方", "计划"};
    private List<String> mDataList = Arrays.asList(CHANNELS);
    private ArrayList<Fragment> mFragments;
    private RecyclerView recyclerView;
    private String userId;
    private ViewPager mViewPager;
    /**
     * Derived in onCreate as the screen width minus 96dp in pixels. For example, a 1080px-wide
     * screen at density 3 gives 1080 − 288 = 792.
     */
    private int screenWidth;
    private int minWidth;

    /**
     * 高危制定页面入口列表
     */
    private enum Item {
        /**
         * Constants are listed in display order, and each one names its title resources, icon and
         * the activity it opens. Adding a constant adds a row with no other change.
         */
        Diagnosis_Of_Entry(R.string.diagnosis_of_entry, R.string.us_diagnosis_of_entry, R.mipmap.ic_diagnosis_of_entry, DiagnosisEntryListActivity.class),
        Risk_Management(R.string.risk_management, R.string.us_risk_management, R.mipmap.ic_risk_management, RiskListManageActivity.class),
        Package_Management(R.string.package_management, R.string.us_package_management, R.mipmap.ic_package_management, PackageManagementListActivity.class),
        Task_Summary(R.string.summary, R.string.overview, R.mipmap.ic_overview, TaskSummaryListActivity.class),
        Rehab_Target(R.string.rehab_target, R.string.us_rehab_target, R.mipmap.ic_rehab_target, RehabTargetListActivity.class);

        @StringRes
        public int chinaName;

        @StringRes
        public int englishName;

        @DrawableRes
        public int itemIcon;
        public Class<?> clazz;

        /**
         * Both names are string resource ids and the icon is a drawable id, so the row binds them
         * straight with setText and setBackgroundResource.
         */
        Item(@StringRes int chinaName, @StringRes int englishName, @DrawableRes int itemIcon, Class<?> clazz) {
            this.chinaName = chinaName;
            this.englishName = englishName;
            this.itemIcon = itemIcon;
            this.clazz = clazz;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_risk_enter_list);
        mViewPager = findViewById(R.id.view_pager);
        initView();
        screenWidth = ScreenUtils.getScreenWidth(this);
        // Computed after initView, so nothing set up inside initView can read these two fields
        // yet.
        minWidth = screenWidth - DisplayUtil.dip2px(this, 96);
    }

    private void initView() {
        initTitle("概况");
        // setPaddingSmart runs after immersive, adding top padding to the title bar so it is not
        // drawn under the status bar.
        RelativeLayout relativeLayout = findViewById(R.id.rl_title);
        ImageView ivBack = findViewById(R.id.iv_title_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        StatusBarUtil.immersive(this);
        StatusBarUtil.setPaddingSmart(this, relativeLayout);

        // Read from the "patient_id" extra. It is null if the launching intent did not supply it.
        userId = getIntent().getStringExtra("patient_id");

        recyclerView = findViewById(R.id.recycle_list);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // 初始化适配器
        MyListItemAdapter listItemAdapter = new MyListItemAdapter(this);
        recyclerView.setAdapter(listItemAdapter);

    }

    @Override
    protected void onAvatarLoaded(View view, int index, String userid, Bitmap bm) {

    }

    @Override
    protected int getMoreType() {
        return 0;
    }

    @Override
    protected void onImageLoaded(View view, int count, String url, int index, Bitmap bm) {

    }

    @Override
    protected String getLocalCacheDir() {
        return null;
    }


    public class MyListItemAdapter extends RecyclerView.Adapter {
        Context mContext;
        private final List<Item> itemList;

        public MyListItemAdapter(Context context) {
            this.mContext = context;
            // Wraps a fresh values() array, giving a fixed-size list in declaration order.
            this.itemList = Arrays.asList(Item.values());
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(mContext).inflate(R.layout.enter_list_item, null);
            return new ItemViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            Item item = itemList.get(position);
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            viewHolder.ivItemIcon.setBackgroundResource(item.itemIcon);

            viewHolder.tvItemChineseName.setText(item.chinaName);
            viewHolder.tvItemEnglishName.setText(item.englishName);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The constant is looked up again through Item.values() by the bound position.
                    // This matches itemList because both follow declaration order. Only classes
                    // that are Activity subclasses are launched, and with no extras.
                    if (Activity.class.isAssignableFrom(Item.values()[position].clazz)) {
                        startActivity(new Intent(mContext, Item.values()[position].clazz));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count comes from the enum, the same source as itemList, so the two always agree.
            return Item.values().length;
        }


        class ItemViewHolder extends RecyclerView.ViewHolder {

            TextView tvItemChineseName, tvItemEnglishName;

            ImageView ivItemIcon;

            RelativeLayout rlLayout;


            public ItemViewHolder(View itemView) {
                super(itemView);
                ivItemIcon = itemView.findViewById(R.id.iv_item_icon);
                tvItemChineseName = itemView.findViewById(R.id.tv_item_chinese_name);
                tvItemEnglishName = itemView.findViewById(R.id.tv_item_english_name);
                rlLayout = itemView.findViewById(R.id.rl_layout);

            }


        }


    }
}
