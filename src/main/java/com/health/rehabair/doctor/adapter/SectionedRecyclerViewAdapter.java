package com.health.rehabair.doctor.adapter;

import android.util.Log;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.health.rehabair.doctor.bean.HotelEntity;
import com.health.rehabair.doctor.utils.GsonUtils;
import com.jalvofen.health.core.domain.appoint.AppointInfo;
import com.jalvofen.health.core.domain.constant.BizConsts;
import com.jalvofen.health.core.domain.task.TaskInfo;
import com.jalvofen.health.core.domain.workspace.WorkspaceInfo;

import java.util.List;

/**
 * Subclasses {@link RecyclerView.Adapter} to show items grouped in sections,
 * each section starting with a header and optionally ending with a footer.
 */
public abstract class SectionedRecyclerViewAdapter<H extends RecyclerView.ViewHolder, VH extends RecyclerView.ViewHolder, F extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "SectionedRecyclerView";

    /**
     * These are negative so they never collide with the item types 0–6 returned by
     * getSectionItemViewType().
     */
    protected static final int TYPE_SECTION_HEADER = -1;
    protected static final int TYPE_SECTION_FOOTER = -2;
    protected static final int TYPE_ITEM = -3;


    /**
     * These are parallel arrays indexed by adapter position, all of length count. They stay null
     * until the first setupIndices() call.
     */
    private int[] sectionForPosition = null;
    private int[] positionWithinSection = null;
    private boolean[] isHeader = null;
    private boolean[] isFooter = null;
    private int count = 0;
    private AppointInfo appointInfo;
    private TaskInfo taskInfo;
    private Integer taskInfoStatus;
    private List<HotelEntity.TagsEntity> listData;

    /**
     * Default constructor
     */
    public SectionedRecyclerViewAdapter() {
        // Only the full-change callback is handled. notifyDataSetChanged() rebuilds the position
        // tables, but the range notifications such as notifyItemInserted() leave count and the
        // arrays as they were at the last full rebuild.
        registerAdapterDataObserver(new SectionDataObserver());
    }

    /**
     * Computes the section indices as soon as the adapter is attached.
     *
     * @param recyclerView The RecyclerView to which it is be attached.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        setupIndices();
    }

    /**
     * @return The number of items found all sections of the dataset
     */
    @Override
    public int getItemCount() {
        return count;
    }

    /**
     * Order matters here. The count sizes the arrays, the arrays must exist before they are
     * filled, and listData is refreshed in the same pass so item types are read from the same data
     * the tables were built from.
     */
    private void setupIndices() {
        this.count = countItems();
        allocateAuxiliaryArrays(count);
        preComputeIndices();
        listData = getListData();
    }

    /**
     * Every section adds a header row even when it has no items. Example: sections of 2 and 0
     * items, where only the first has a footer, give (1 + 2 + 1) + (1 + 0) = 5.
     */
    private int countItems() {
        int itemCount = 0;
        int sectionCount = getSectionCount();

        for (int s = 0; s < sectionCount; s++) {
            itemCount += 1;                             // Add section header view
            itemCount += getItemCountForSection(s);           // Add section contents
            if (hasFooterInSection(s)) itemCount += 1;  // Add section footer view (if one exists)
        }

        return itemCount;
    }

    /**
     * This pass must write exactly the number of rows countItems() returned, because the arrays
     * were sized from that total. getItemCountForSection() and hasFooterInSection() are called
     * again here, so they must answer the same as during counting. Example: section 0 with 2 items
     * and a footer fills positions 0 (header), 1–2 (items 0 and 1) and 3 (footer), and section 1's
     * header lands at position 4.
     */
    private void preComputeIndices() {
        int index = 0;
        int sectionCount = getSectionCount();

        for (int s = 0; s < sectionCount; s++) {

            // Header and footer rows always record local position 0. Only item rows carry a
            // meaningful positionWithinSection value.
            setPrecomputedItem(index, true, false, s, 0);
            index++;

            for (int j = 0; j < getItemCountForSection(s); j++) {
                setPrecomputedItem(index, false, false, s, j);
                index++;
            }

            if (hasFooterInSection(s)) {
                setPrecomputedItem(index, false, true, s, 0);
                index++;
            }

        }
    }

    private void allocateAuxiliaryArrays(int count) {
        sectionForPosition = new int[count];
        positionWithinSection = new int[count];
        isHeader = new boolean[count];
        isFooter = new boolean[count];
    }

    private void setPrecomputedItem(int index, boolean isHeader, boolean isFooter, int section, int localPos) {
        this.isHeader[index] = isHeader;
        this.isFooter[index] = isFooter;
        this.sectionForPosition[index] = section;
        this.positionWithinSection[index] = localPos;
    }

    /**
     * returns a ViewHolder for the given view type
     * it invokes onCreateSectionHeaderViewHolder() with the found section header view type,
     * invokes onCreateSectionFooterViewHolder() with the found section footer view type
     * or invokes onCreateItemViewHolder() with the found view type
     *
     * @param parent   The RecyclerView the ViewHolder
     * @param viewType An integer used for identifying which
     *                 onCreateViewHolder() implementation
     *                 to invoke
     * @return a ViewHolder for the given view type
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (isSectionHeaderViewType(viewType))
            return onCreateSectionHeaderViewHolder(parent, viewType);
        else if (isSectionFooterViewType(viewType)) {
            return onCreateSectionFooterViewHolder(parent, viewType);
        } else
            return onCreateItemViewHolder(parent, viewType);
    }

    /**
     * Binds data to the given ViewHolder based in info derived
     * from the data's indices in the dataset
     * It invokes:
     * onBindSectionHeaderViewHolder()
     * or
     * onBindSectionFooterViewHolder()
     * or
     * onBindItemViewHolder()
     *
     * @param holder   The ViewHolder to bind the data to
     * @param position The index of the data to bind
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // These reads have no lazy setup and rely on the tables having been built by an attach, a
        // data change or a getItemViewType() call.
        int sectionIndex = sectionForPosition[position];
        int itemIndex = positionWithinSection[position];

        if (isSectionHeaderPosition(position)) {
            if (holder instanceof HeaderHolder) {
                onBindSectionHeaderViewHolder((H) holder, sectionIndex);
            }
        } else if (isSectionFooterPosition(position)) {
            if (holder instanceof HeaderHolder) {
                onBindSectionFooterViewHolder((F) holder, sectionIndex);

            }
        } else {
            // Generic casts are unchecked, so a holder of the wrong class only fails once the
            // subclass method uses it as VH.
            onBindItemViewHolder((VH) holder, sectionIndex, itemIndex);
        }
    }

    /**
     * Returns an integer that identifies the view type of the
     * element(s) that are located at the given dataset position.
     *
     * @param position The index of the data
     * @return An integer that identifies the view type
     * of the element located at position
     * got getSectionHeaderViewType() if the item is a section header
     * got getSectionFooterViewType() if the item is a section footer
     * or got getSectionItemViewType() if the item is a non-section item
     */
    @Override
    public int getItemViewType(int position) {
        // The tables are built lazily if neither an attach nor a full data change has happened
        // yet.
        if (sectionForPosition == null) setupIndices();

        int sectionIndex = sectionForPosition[position];
        int itemIndex = positionWithinSection[position];

        if (isSectionHeaderPosition(position))
            return getSectionHeaderViewType(sectionIndex);
        else if (isSectionFooterPosition(position))
            return getSectionFooterViewType(sectionIndex);
        else {
            return getSectionItemViewType(sectionIndex, itemIndex);
        }
    }

    /**
     * Override this to return a view type integer for
     * a non-section item of the given section
     * parameter
     *
     * @param section The position of to get the view type for
     * @param item    The item index within section
     * @return An integer representing the view type
     * for which a ViewHolder exists
     */
    protected int getSectionItemViewType(int section, int item) {
        // listData is indexed by section, so getListData() must return at least getSectionCount()
        // entries in section order. Each entry's workspace list is indexed by item, so it must
        // hold as many entries as getItemCountForSection() reports. Besides returning the type,
        // this writes it into tagsEntity.tagsType, so that field ends up holding the type of the
        // last item evaluated in the section.
        Log.d(TAG, "getSectionItemViewType() section = [" + section + "], position = [" + item + "]");
        HotelEntity.TagsEntity tagsEntity = listData.get(section);
        String tagsName = tagsEntity.tagsName;

        List<WorkspaceInfo> workspaceInfos = tagsEntity.getWorkspaceInfos();
        if (workspaceInfos != null && workspaceInfos.size() > 0) {
            WorkspaceInfo workspaceInfo = workspaceInfos.get(item);
            int centerType = workspaceInfo.getType();
            String content = workspaceInfo.getContent();
            appointInfo = GsonUtils.GsonToBean(content, AppointInfo.class);
            if(appointInfo != null) {
                taskInfo = appointInfo.getTaskInfo();
                taskInfoStatus = null;
                if(taskInfo != null) {
                    taskInfoStatus = taskInfo.getStatus();
                }
                // Booking and occupy items map to pairs of codes: the first tag name gives 0/1,
                // the second 2/3 and the third 4/5, and a cancelled booking gives 6. Section 0
                // falls back to 0/1 for any other name, section 1 only recognises the second and
                // third names, and section 2 ignores the name and always uses 4/5.
                if (section == 0) {
                    if (tagsName.equals("今日计划")) {
                        if (centerType == BizConsts.DoctorWorkspaceTypeEnum.BOOKING.getValue()) {
                            tagsEntity.tagsType = 0;
                            if (taskInfoStatus != null && BizConsts.TaskStatusEnum.CANCEL.getValue() == taskInfoStatus) {
                                tagsEntity.tagsType = 6;
                            }
                            return tagsEntity.tagsType;
                        } else if (centerType == BizConsts.DoctorWorkspaceTypeEnum.OCCUPY.getValue()) {
                            tagsEntity.tagsType = 1;
                            return tagsEntity.tagsType;
                        }
                    } else if (tagsName.equals("正在进行")) {
                        if (centerType == BizConsts.DoctorWorkspaceTypeEnum.BOOKING.getValue()) {
                            tagsEntity.tagsType = 2;
                            if (taskInfoStatus != null && BizConsts.TaskStatusEnum.CANCEL.getValue() == taskInfoStatus) {
                                tagsEntity.tagsType = 6;
                            }
                            return tagsEntity.tagsType;
                        } else if (centerType == BizConsts.DoctorWorkspaceTypeEnum.OCCUPY.getValue()) {
                            tagsEntity.tagsType = 3;
                            return tagsEntity.tagsType;
                        }
                    } else if (tagsName.equals("已发生")) {
                        if (centerType == BizConsts.DoctorWorkspaceTypeEnum.BOOKING.getValue()) {
                            tagsEntity.tagsType = 4;
                            if (taskInfoStatus != null && BizConsts.TaskStatusEnum.CANCEL.getValue() == taskInfoStatus) {
                                tagsEntity.tagsType = 6;
                            }
                            return tagsEntity.tagsType;
                        } else if (centerType == BizConsts.DoctorWorkspaceTypeEnum.OCCUPY.getValue()) {
                            tagsEntity.tagsType = 5;
                            return tagsEntity.tagsType;
                        }
                    } else {
                        if (centerType == BizConsts.DoctorWorkspaceTypeEnum.BOOKING.getValue()) {
                            tagsEntity.tagsType = 0;
                            if (taskInfoStatus != null && BizConsts.TaskStatusEnum.CANCEL.getValue() == taskInfoStatus) {
                                tagsEntity.tagsType = 6;
                            }
                            return tagsEntity.tagsType;
                        } else if (centerType == BizConsts.DoctorWorkspaceTypeEnum.OCCUPY.getValue()) {
                            tagsEntity.tagsType = 1;
                            return tagsEntity.tagsType;
                        }
                    }
                } else if (section == 1) {
                    if (tagsName.equals("正在进行")) {
                        if (centerType == BizConsts.DoctorWorkspaceTypeEnum.BOOKING.getValue()) {
                            tagsEntity.tagsType = 2;
                            if (taskInfoStatus != null && BizConsts.TaskStatusEnum.CANCEL.getValue() == taskInfoStatus) {
                                tagsEntity.tagsType = 6;
                            }
                            return tagsEntity.tagsType;
                        } else if (centerType == BizConsts.DoctorWorkspaceTypeEnum.OCCUPY.getValue()) {
                            tagsEntity.tagsType  = 3;
                            return tagsEntity.tagsType ;
                        }
                    } else if (tagsName.equals("已发生")) {
                        if (centerType == BizConsts.DoctorWorkspaceTypeEnum.BOOKING.getValue()) {
                            tagsEntity.tagsType = 4;
                            if (taskInfoStatus != null && BizConsts.TaskStatusEnum.CANCEL.getValue() == taskInfoStatus) {
                                tagsEntity.tagsType = 6;
                            }
                            return tagsEntity.tagsType;
                        } else if (centerType == BizConsts.DoctorWorkspaceTypeEnum.OCCUPY.getValue()) {
                            tagsEntity.tagsType = 5;
                            return tagsEntity.tagsType;
                        }
                    }
                } else if (section == 2) {
                    if (centerType == BizConsts.DoctorWorkspaceTypeEnum.BOOKING.getValue()) {
                        tagsEntity.tagsType = 4;
                        if (taskInfoStatus != null && BizConsts.TaskStatusEnum.CANCEL.getValue() == taskInfoStatus) {
                            tagsEntity.tagsType = 6;
                        }
                        return tagsEntity.tagsType;
                    } else if (centerType == BizConsts.DoctorWorkspaceTypeEnum.OCCUPY.getValue()) {
                        tagsEntity.tagsType = 5;
                        return tagsEntity.tagsType;
                    }
                }
            }
        }
        // Every unmatched case ends here as type 0: an empty or null workspace list, content that
        // parses to null, an unknown workspace type, or a section index above 2.
        return 0;
    }

    /**
     * @param position The position to test
     * @return true if the position is a section header
     */
    public boolean isSectionHeaderPosition(int position) {
        if (isHeader == null) setupIndices();
        // position must lie in [0, getItemCount()). Outside that range the array access throws.
        return isHeader[position];
    }

    /**
     * @param position The position to test
     * @return true if the position is a section footer
     */
    public boolean isSectionFooterPosition(int position) {
        if (isFooter == null) setupIndices();
        return isFooter[position];
    }

    /**
     * Given an item position, return the corresponding
     * position number within that section
     * Useful for resolving the correct index onto the
     * dataset
     *
     * @param position The position in the RecyclerView
     * @return The position in the corresponding section
     */
    public int getItemPosition(int position) {
        // This does no lazy setup. Header and footer positions return 0.
        return positionWithinSection[position];
    }

    /**
     * This only matches the default constant. A subclass that overrides getSectionHeaderViewType()
     * must override this check too, or its headers get item view holders.
     */
    protected boolean isSectionHeaderViewType(int viewType) {
        return viewType == TYPE_SECTION_HEADER;
    }

    protected boolean isSectionFooterViewType(int viewType) {
        return viewType == TYPE_SECTION_FOOTER;
    }

    /**
     * Returns the view type of section header items
     * Default is integer constant TYPE_SECTION_HEADER
     */
    protected int getSectionHeaderViewType(int section) {
        return TYPE_SECTION_HEADER;
    }

    /**
     * Returns the view type of section footer items
     * Default is integer constant TYPE_SECTION_FOOTER
     */
    protected int getSectionFooterViewType(int section) {
        return TYPE_SECTION_FOOTER;
    }

    /**
     * Override this to create the ViewHolder for section headers
     * in your implementation of this abstract class
     *
     * @param parent   The ViewGroup into which the new View will be added after it is bound to
     *                 an adapter position.
     * @param viewType The view type of the new View.
     * @return RecyclerView.ViewHolder representing the section views
     */
    protected abstract H onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract F onCreateSectionFooterViewHolder(ViewGroup parent, int viewType);

    /**
     * Override this to return a RecyclerView.ViewHolder for
     * a non-section item view with the given view type
     *
     * @param parent   The ViewGroup into which the new View will be added after it is bound to
     *                 an adapter position.
     * @param viewType The view type of the new View.
     * @return RecyclerView.ViewHolder for the item's views
     * @see {@link RecyclerView.Adapter}
     */
    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    /**
     * Override this to bind any header data in your implementation of this abstract class
     *
     * @param holder         The ViewHolder for the header you want to update
     * @param sectionIndex The index of the section itself (but not the position of the header!)
     */
    protected abstract void onBindSectionHeaderViewHolder(H holder, int sectionIndex);

    protected abstract void onBindSectionFooterViewHolder(F holder, int sectionIndex);

    /**
     * Override this to bind your data to the item ViewHolders
     * in your implementation of this abstract class
     *
     * @param holder       The ViewHolder for the item
     * @param sectionIndex The section index the item lies within
     * @param itemIndex    The index within the section the item lies within
     * @see RecyclerView.Adapter#onBindViewHolder(RecyclerView.ViewHolder, int)
     */
    protected abstract void onBindItemViewHolder(VH holder, int sectionIndex, int itemIndex);

    /**
     * Override this to return the number of sections in your implementation of this abstract class
     *
     * @return The total number of sections in the data set
     */
    protected abstract int getSectionCount();

    protected abstract List<HotelEntity.TagsEntity> getListData();

    /**
     * Override this to return the number of items in a particular section
     * in your implementation of this abstract class
     *
     * @param section An index indicating the section in which to return
     *                the number of items
     * @return The number of items in the specified section
     */
    protected abstract int getItemCountForSection(int section);

    /**
     * This must give the same answer for a section during both counting and precomputing.
     */
    protected abstract boolean hasFooterInSection(int section);

    class SectionDataObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            setupIndices();
        }
    }

}
