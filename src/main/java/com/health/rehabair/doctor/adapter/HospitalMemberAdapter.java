/*
 * Shows hospital members as a letter-grouped contact list followed by one totals row. getItemCount
 * adds a single trailing position, which getItemViewType marks as the footer, and
 * onCreateViewHolder inflates a member row or the footer layout by type. A member row shows a
 * letter heading only if it is the first row with its initial. That row is found by pairing
 * getSectionForPosition, which maps a row to the character code of its name's first letter from
 * PinyinUtils, with getPositionForSection, which scans for the first row with that code, so
 * dataList is expected to be ordered by that letter. The footer splits dataList into inpatient and
 * outpatient lists and prints their counts, and taps on member rows reach the listener by
 * position.
 */
package com.health.rehabair.doctor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.utils.DateUtil;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.bean.EaseUser;
import com.health.rehabair.doctor.utils.PinyinUtils;
import com.health.rehabair.doctor.utils.Utils;
import com.jalvofen.health.core.domain.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class HospitalMemberAdapter extends RecyclerView.Adapter implements SectionIndexer {

    public static final int ITEM_TYPE_HEADER = 0;
    public static final int ITEM_TYPE_CONTENT = 1;
    private static final int ITEM_TYPE_FOOTER = 2;

    private OnRecyclerViewItemClickListener mOnItemClickListener;

    private Context mContext;
    /**
     * Shared with the caller and indexed directly by position: positions 0 to size-1 are members,
     * and position size is the footer.
     */
    List<EaseUser> dataList;
    /**
     * 门诊会员
     */
    protected List<EaseUser> outPatientMemberList = new ArrayList<>();
    /**
     * 住院会员
     */
    protected List<EaseUser> inHospatialMemberList = new ArrayList<>();
    private int mPosition = -1;
    /**
     * When true, every member row hides its type icon while keeping its space, instead of showing
     * the inpatient or outpatient mark.
     */
    private boolean isInHospital;

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public HospitalMemberAdapter(Context context, List<EaseUser> dataList, boolean isInHospital) {
        mContext = context;
        this.dataList = dataList;
        this.isInHospital = isInHospital;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return ITEM_TYPE_CONTENT;
        }

        //第position位的Item是不是最后一个
        if (position + 1 == getItemCount()) {
            // For three members getItemCount is 4, so position 3 is the footer and positions 0 to
            // 2 are members.
            return ITEM_TYPE_FOOTER;
        }
        return ITEM_TYPE_CONTENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_HEADER) {
            return null;

        } else if (viewType == ITEM_TYPE_FOOTER) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_contact_list_footer, parent, false);
            return new FooterHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_user, parent, false);
            return new MyViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MyViewHolder) {
            MyViewHolder myHolder = (MyViewHolder) holder;
            EaseUser userInfo = dataList.get(position);
            myHolder.ivUserIcon.setTag(userInfo.getPortrait());

            // With rows whose initials are A, B, B, row 2 maps to section 66, whose first position
            // is 1, so row 2 hides its letter and row 1 shows B.
            int firstCharPosition = getPositionForSection(getSectionForPosition(position));
            if (position == firstCharPosition) {
                myHolder.tvLetter.setVisibility(View.VISIBLE);
                String stringFirstLetter = getStringFirstLetter(userInfo.getName());
                myHolder.tvLetter.setText(stringFirstLetter);
            } else {
                myHolder.tvLetter.setVisibility(View.GONE);
            }


            if (userInfo != null) {
                String portrait = userInfo.getPortrait();
                String tag = (String) myHolder.ivUserIcon.getTag();
                // A non-empty portrait is handed to Utils.loadImage along with the default avatar
                // resource; an empty one shows the default avatar directly, which also replaces
                // any image left from a recycled row.
                if (TextUtils.isEmpty(portrait) == false) {
                    if (portrait.equals(tag) == false) {//判断网络图片路径有没有变化
                        myHolder.ivUserIcon.setImageResource(R.mipmap.ic_default_user_list_avatar);
                    }
                    myHolder.ivUserIcon.setTag(portrait);
                    Utils.loadImage(portrait, myHolder.ivUserIcon, R.mipmap.ic_default_user_list_avatar, R.mipmap.ic_default_user_list_avatar, 90);
                } else {
                    myHolder.ivUserIcon.setImageResource(R.mipmap.ic_default_user_list_avatar);
                }
                String doctorName = userInfo.getDoctorName();
                // Rows without a responsible doctor hide that badge with GONE, so no name from a
                // recycled row shows.
                if (TextUtils.isEmpty(doctorName) == false) {
                    myHolder.tvDoctorName.setVisibility(View.VISIBLE);
                    myHolder.tvDoctorName.setText(doctorName);
                    myHolder.tvDoctorName.setTextColor(Color.parseColor("#FF555555"));
                    myHolder.tvDoctorName.setBackgroundResource(R.drawable.bg_responsible_doctor);
                } else {
                    myHolder.tvDoctorName.setVisibility(View.GONE);
                }
                String name = userInfo.getName();
                // An unnamed member is shown by phone number instead; such a member also falls
                // under the # letter heading.
                if (TextUtils.isEmpty(name)) {
                    String phone = userInfo.getPhone();
                    myHolder.tvUserName.setText(phone);
                } else {
                    myHolder.tvUserName.setText(name);
                }
                String birthday = userInfo.getBirthday();

                if (TextUtils.isEmpty(birthday) == false) {
                    // The age text is set only when the computed age is above 0; otherwise it is cleared.
                    String age = "" + DateUtil.birthdayToAge(birthday);
                    int ageInt = Integer.parseInt(age);
                    if (ageInt > 0) {
                        if (age != null) {
                            myHolder.tvUserAge.setText(age + "岁");
                        } else {
                            myHolder.tvUserAge.setText("");
                        }
                    } else {
                        myHolder.tvUserAge.setText("");
                    }
                } else {
                    myHolder.tvUserAge.setText("");
                }

                Integer gender = userInfo.getGender();
                if (gender != null) {
                    myHolder.ivUserSex.setVisibility(View.VISIBLE);
                    // The background is cleared first so that a recycled row does not keep the
                    // previous member's icon when gender is -1 or any value other than 1 or 2.
                    myHolder.ivUserSex.setBackgroundResource(0);
                    if (gender != -1) {//2表示女，1表示男，-1表示未设置
                        if (gender == 2) {
                            myHolder.ivUserSex.setBackgroundResource(R.mipmap.ic_female);
                        } else if (gender == 1) {
                            myHolder.ivUserSex.setBackgroundResource(R.mipmap.ic_male);
                        }
                    }
                } else {
                    myHolder.ivUserSex.setVisibility(View.GONE);
                }
                if (isInHospital) {
                    myHolder.tvUserType.setVisibility(View.INVISIBLE);
                } else {
                    // Type 1 shows the inpatient icon and type 2 the outpatient icon, matching how
                    // the footer sorts members into its two lists.
                    Integer type = userInfo.getType();
                    if (type != null) {
                        myHolder.tvUserType.setVisibility(View.VISIBLE);
                        if (type == 1) {
                            myHolder.tvUserType.setImageResource(R.mipmap.icon_in_hospatial);
                        } else if (type == 2) {
                            myHolder.tvUserType.setImageResource(R.mipmap.icon_out_patient);
                        }
                    } else {
                        myHolder.tvUserType.setVisibility(View.GONE);
                    }
                }

            }
            // Every dataList entry must be non-null, since getPortrait and getUid are called on it
            // unconditionally.
            String uid = userInfo.getUid();
            if (TextUtils.isEmpty(uid) == false) {
                myHolder.tvPatientNumber.setText(uid);
            } else {
                myHolder.tvPatientNumber.setText("");
            }

            // The click reports the position captured at this bind and is attached only if a
            // listener is already set, so register it before the list is shown.
            if (mOnItemClickListener != null) {
                myHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onItemClick(v, position);
                    }
                });
            }

        } else if (holder instanceof FooterHolder) {
            FooterHolder footerHolder = (FooterHolder) holder;
            if (dataList != null && dataList.size() > 0) {
                // Both lists are cleared and rebuilt from dataList each time the footer binds, so
                // they reflect the data as of that bind.
                outPatientMemberList.clear();
                inHospatialMemberList.clear();
                for (int i = 0; i < dataList.size(); i++) {
                    EaseUser userInfo = dataList.get(i);
                    Integer type = userInfo.getType();
                    if (type != null) {
                        if (type == 1) {//住院
                            inHospatialMemberList.add(userInfo);
                        } else if (type == 2) {//门诊
                            outPatientMemberList.add(userInfo);
                        }
                    }
                }
                // With 3 type-1 and 2 type-2 members the footer reads 住院会员3位,门诊会员2位. With no
                // type-2 member it reports the size of dataList as the single total, which also
                // counts members whose type is null or unrecognized.
                if (outPatientMemberList.size() > 0) {
                    footerHolder.textViewFoot.setText("住院会员" + inHospatialMemberList.size() + "位,门诊会员" + outPatientMemberList.size() + "位");
                } else {
                    footerHolder.textViewFoot.setText("住院会员共" + dataList.size() + "位");
                }
            } else {
                footerHolder.textViewFoot.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One row per member and the totals row after them.
        return dataList == null || dataList.isEmpty() ? 0 : dataList.size() + 1;
    }

    /**
     * 设置选择的Position
     *
     * @param position
     */
    public void setPosition(int position) {
        mPosition = position;
    }

    /**
     * 返回item名字的首字母
     *
     * @param name
     * @return
     */
    @NonNull
    private String getStringFirstLetter(String name) {
        // An empty or null name gets the # heading; otherwise the letter from PinyinUtils is
        // upper-cased, so headings and section codes compare in capitals.
        if (TextUtils.isEmpty(name)) {
            return "#";
        }
        String pinYinFirstLetter = PinyinUtils.getPinYinFirstLetter(name);
        return pinYinFirstLetter.toUpperCase();
    }

    @Override
    public Object[] getSections() {
        // No section labels are provided; headings are derived per row instead.
        return null;
    }

    /**
     * 根据 Item 的位置返回该 Item的GroupName首字母的 Char 的 ASCLL码
     *
     * @param position
     * @return
     */
    @Override
    public int getSectionForPosition(int position) {
        // Returns the character code of the row's heading letter, so B gives 66 and an unnamed
        // member gives #, which is 35. An empty letter falls back to Z#, giving the code of Z.
        UserInfo o = dataList.get(position);
        String stringFirstLetter = getStringFirstLetter(o.getName());
        if (TextUtils.isEmpty(stringFirstLetter)) {
            Log.d("SortAdapter 名字: ", "名字: " + o.getName());
            stringFirstLetter = "Z#";
        }
        return stringFirstLetter.charAt(0);
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    @Override
    public int getPositionForSection(int section) {
        // Linear scan in list order that returns the first row whose heading code equals section,
        // or -1 when none does. It repeats the Z# fallback so both methods agree on every row, and
        // since it runs once per bound member row, each bind costs a pass over the list.
        for (int i = 0; i < dataList.size(); i++) {
            UserInfo userInfo = dataList.get(i);
            String name = userInfo.getName();
            String stringFirstLetter = getStringFirstLetter(name);
            if (TextUtils.isEmpty(stringFirstLetter)) {
                stringFirstLetter = "Z#";
            }
            char firstLetter = stringFirstLetter.toUpperCase().charAt(0);
            if (firstLetter == section) {
                return i;

            }
        }
        return -1;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvUserName;
        TextView tvDoctorName;
        ImageView ivUserIcon;
        ImageView ivUserSex;
        TextView tvUserAge;
        ImageView tvUserType;
        TextView tvLetter;
        TextView tvPatientNumber;

        public MyViewHolder(View itemView) {
            super(itemView);

            tvUserName = (TextView) itemView.findViewById(R.id.tv_user_name);
            tvDoctorName = (TextView) itemView.findViewById(R.id.tv_responsible_doctor);
            ivUserIcon = (ImageView) itemView.findViewById(R.id.iv_user_icon);
            ivUserSex = (ImageView) itemView.findViewById(R.id.iv_user_sex);
            tvUserAge = (TextView) itemView.findViewById(R.id.tv_user_age);
            tvUserType = (ImageView) itemView.findViewById(R.id.tv_user_type);
            tvLetter = (TextView) itemView.findViewById(R.id.tv_catagory);
            tvPatientNumber = (TextView) itemView.findViewById(R.id.tv_patient_number);
        }
    }

    private class FooterHolder extends RecyclerView.ViewHolder {
        private TextView textViewFoot;

        public FooterHolder(View itemView) {
            super(itemView);
            textViewFoot = (TextView) itemView.findViewById(R.id.tv_total);
        }
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View v, int position);
    }

}
