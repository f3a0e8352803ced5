/*
 * Shows a fixed menu of archive and plan screens as a vertical RecyclerView list inside a
 * BaseListFragment page. The entries come only from the Item enum. Its declaration order is the
 * row order, and each constant carries two string resources, an icon and the screen class that a
 * tap opens. initView wires the list to MyListItemAdapter, which binds each row from the enum and
 * starts the entry's class as a new activity. Nothing is loaded here; the base class's image,
 * avatar, cache-dir and more-type hooks get empty, null or zero results.
 */
package com.health.client.common.fragment;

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
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.BaseListFragment;
import com.health.client.common.R;
import com.health.client.common.archive.DiagnosisEntryListActivity;
import com.health.client.common.archive.PackageManagementListActivity;
import com.health.client.common.archive.RehabTargetListActivity;
import com.health.client.common.archive.RiskListManageActivity;
import com.health.client.common.richtext.TaskSummaryListActivity;
import com.health.client.common.scheme.RehabSchemeListActivity;

import java.util.Arrays;
import java.util.List;

public class OverviewFragment extends BaseListFragment {
    public static final String PAGE_TITLE = "PAGETITLE";
    private String title;

    private RecyclerView recyclerView;

    /**
     * The title travels in the fragment arguments under PAGE_TITLE, and the system keeps these
     * when it recreates the fragment.
     */
    public static OverviewFragment newInstance(String pageTitle) {
        Bundle args = new Bundle();
        args.putString(PAGE_TITLE, pageTitle);
        OverviewFragment fragment = new OverviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int setLayoutResourceId() {
        return R.layout.fragment_tab;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        recyclerView = (RecyclerView) findViewById(R.id.recycle_list);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The list gets a vertical LinearLayoutManager and a fresh MyListItemAdapter. No later
        // data load is needed, because the rows are the enum constants.
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setAdapter(new MyListItemAdapter(mActivity));
    }

    @Override
    protected String getLocalCacheDir() {
        return null;
    }

    @Override
    protected void onImageLoaded(View view, int position, String imageId, int attachType, Bitmap bitmap) {

    }

    @Override
    protected void onAvatarLoaded(View view, int position, String userId, Bitmap bitmap) {

    }

    @Override
    protected int getMoreType() {
        return 0;
    }

    public class MyListItemAdapter extends RecyclerView.Adapter {
        Context mContext;
        private final List<Item> itemList;

        public MyListItemAdapter(Context context) {
            mContext = context;
            // Arrays.asList over Item.values() keeps declaration order, so position n is the n-th
            // constant. The click handler and getItemCount use the same indexing.
            itemList = Arrays.asList(Item.values());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row is inflated from enter_list_item and wrapped in an ItemViewHolder that
            // looks up its views once.
            View view = LayoutInflater.from(mContext).inflate(R.layout.enter_list_item, null);
            return new ItemViewHolder(view);
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            Item item = itemList.get(position);
            ((ItemViewHolder) holder).ivItemIcon.setBackgroundResource(item.itemIcon);
            ((ItemViewHolder) holder).tvItemChineseName.setText(item.chinaName);
            ((ItemViewHolder) holder).tvItemEnglishName.setText(item.englishName);

            ((ItemViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The constant is re-read from Item.values() at the bound position, which
                    // matches itemList.get(position) because both follow declaration order. For
                    // example, a tap on row 3 gives Task_Summary, since Diagnosis_Of_Entry,
                    // Risk_Management and Package_Management hold rows 0 to 2.
                    Item selectedItem = Item.values()[position];
                    Class selectedClass = selectedItem.clazz;
                    // Only classes that are Activity subtypes are started; for any other class the
                    // tap does nothing.
                    if (Activity.class.isAssignableFrom(selectedClass)) {
                        OverviewFragment.this.startActivity(new Intent(mContext, selectedItem.clazz));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the six enum constants, the same number as itemList holds.
            return Item.values().length;
        }

        /**
         * Caches the icon, the two label views and the row layout of enter_list_item, so binding
         * does not search the view tree again.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {
            ImageView ivItemIcon;
            TextView tvItemChineseName;
            TextView tvItemEnglishName;
            RelativeLayout rlLayout;

            public ItemViewHolder(View itemView) {
                super(itemView);
                ivItemIcon = (ImageView) itemView.findViewById(R.id.iv_item_icon);
                tvItemChineseName = (TextView) itemView.findViewById(R.id.tv_item_chinese_name);
                tvItemEnglishName = (TextView) itemView.findViewById(R.id.tv_item_english_name);
                rlLayout = (RelativeLayout) itemView.findViewById(R.id.rl_layout);
            }
        }
    }

    /**
     * Each constant is one menu row: the string shown in tv_item_chinese_name, the string shown in
     * tv_item_english_name, the icon drawable and the class opened on tap. Adding a constant adds
     * a row at its position in the declaration.
     */
    private enum Item {
        Diagnosis_Of_Entry(R.string.diagnosis_of_entry, R.string.us_diagnosis_of_entry, R.mipmap.ic_diagnosis_of_entry, DiagnosisEntryListActivity.class),
        Risk_Management(R.string.risk_management, R.string.us_risk_management, R.mipmap.ic_risk_management, RiskListManageActivity.class),
        Package_Management(R.string.package_management, R.string.us_package_management, R.mipmap.ic_package_management, PackageManagementListActivity.class),
        /**
         * This entry uses the summary and overview strings as its two labels and opens
         * TaskSummaryListActivity.
         */
        Task_Summary(R.string.summary, R.string.overview, R.mipmap.ic_overview, TaskSummaryListActivity.class),
        Rehab_Target(R.string.rehab_target, R.string.us_rehab_target, R.mipmap.ic_rehab_target, RehabTargetListActivity.class),
        Rehab_Scheme(R.string.rehab_scheme, R.string.us_rehab_scheme, R.mipmap.ic_rehab_scheme, RehabSchemeListActivity.class);

        @StringRes
        public int chinaName;
        @StringRes
        public int englishName;
        @DrawableRes
        public int itemIcon;
        public Class<?> clazz;

        Item(@StringRes int chinaName, @StringRes int englishName, @DrawableRes int itemIcon, Class<?> clazz) {
            this.chinaName = chinaName;
            this.englishName = englishName;
            this.itemIcon = itemIcon;
            this.clazz = clazz;
        }
    }
}
