/*
 * Shows a list of users as rows, with a letter header above the first row of each group that
 * shares a pinyin first letter of the name. getView fills each row from one UserInfo: avatar, name
 * (or phone when the name is empty), responsible doctor, age from birthday, gender and type icons,
 * and uid. getSectionForPosition and getPositionForSection, both built on getStringFirstLetter,
 * decide whether a row shows the header. Headers only group correctly when the list is ordered so
 * that users with the same first letter sit next to each other.
 */
package com.health.rehabair.doctor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.health.client.common.utils.DateUtil;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.utils.PinyinUtils;
import com.health.rehabair.doctor.utils.Utils;
import com.jalvofen.health.core.domain.user.UserInfo;

import java.util.List;

public class SortAdapter extends BaseAdapter implements SectionIndexer {
    private Context mContext;

    /**
     * Holds the caller's list reference, not a copy, so changes the caller makes to that list show
     * up the next time the view is refreshed.
     */
    private List<? extends UserInfo> list = null;

    public SortAdapter(Context mContext, List<? extends UserInfo> list) {
        this.mContext = mContext;
        this.list = list;
    }

    public void updateListView(List<UserInfo> list) {
    }

    public int getCount() {
        // A null list counts as zero rows, so the list view draws nothing instead of failing.
        return this.list == null ? 0 : this.list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        final UserInfo mContent = list.get(position);

        Log.d("SortAdapter", "SystemClock.currentThreadTimeMillis() 0: " + SystemClock.currentThreadTimeMillis());

        ViewHolder viewHolder = null;
        // On first use the row layout is inflated and its child views are looked up once and
        // cached in a ViewHolder stored as the view's tag; recycled views reuse that holder.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_user, null);
            viewHolder.tvUserName = convertView.findViewById(R.id.tv_user_name);
            viewHolder.tvDoctorName = convertView.findViewById(R.id.tv_responsible_doctor);
            viewHolder.ivUserIcon = convertView.findViewById(R.id.iv_user_icon);
            // Seeds the avatar tag with a portrait URL so the comparison further down always has a
            // previous value to check against.
            viewHolder.ivUserIcon.setTag(mContent.getPortrait());
            viewHolder.ivUserSex = convertView.findViewById(R.id.iv_user_sex);
            viewHolder.tvUserAge = convertView.findViewById(R.id.tv_user_age);
            viewHolder.tvUserType = convertView.findViewById(R.id.tv_user_type);
            viewHolder.tvPatientNumber = convertView.findViewById(R.id.tv_patient_number);
            viewHolder.tvLetter = convertView.findViewById(R.id.tv_catagory);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A row shows the header only if it is the first index whose letter matches its own. For
        // example, with names ordered Li, Liu, Wang, rows 0 and 2 show L and W and row 1 hides its
        // header. Each call scans the list from the start.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            String firstLetter = getStringFirstLetter(mContent.getName());
            viewHolder.tvLetter.setText(firstLetter);
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }

        if (mContent != null) {
            String portrait = mContent.getPortrait();
            if (!TextUtils.isEmpty(portrait)) {
                String url = portrait;
                // The tag holds the URL last bound to this image view. When a recycled row gets a
                // different user, the default avatar is set first so the previous user's picture
                // is not left showing while the new one loads.
                String s = (String) viewHolder.ivUserIcon.getTag();
                if (!portrait.equals(s)) {
                    viewHolder.ivUserIcon.setImageResource(R.mipmap.ic_default_user_list_avatar);
                }
                viewHolder.ivUserIcon.setTag(url);
                // The default avatar is passed both as the placeholder and as the fallback image
                // for the load.
                Utils.loadImage(url, viewHolder.ivUserIcon, R.mipmap.ic_default_user_list_avatar,
                        R.mipmap.ic_default_user_list_avatar,
                        90);

            } else {
                viewHolder.ivUserIcon.setImageResource(R.mipmap.ic_default_user_list_avatar);
            }

            String doctorName = mContent.getDoctorName();
            if (!TextUtils.isEmpty(doctorName)) {
                viewHolder.tvDoctorName.setText(doctorName);
                viewHolder.tvDoctorName.setTextColor(Color.parseColor("#FF555555"));
                viewHolder.tvDoctorName.setBackgroundResource(R.drawable.bg_responsible_doctor);
            } else {
                // Clears both text and background, so a recycled row does not keep the styling it
                // had for a user who had a doctor.
                viewHolder.tvDoctorName.setText("");
                viewHolder.tvDoctorName.setBackgroundColor(Color.TRANSPARENT);
            }

            String name = mContent.getName();
            // A null name becomes the text "null" here, but isEmpty(null) is true, so the next
            // line replaces it with the phone number.
            viewHolder.tvUserName.setText("" + name);
            if (TextUtils.isEmpty(name)) {
                viewHolder.tvUserName.setText(mContent.getPhone());
            }

            String birthday = mContent.getBirthday();
            if (!TextUtils.isEmpty(birthday)) {
                // Only a positive age is shown, with a suffix; a result of zero or below leaves
                // the field blank.
                int ageNumber = DateUtil.birthdayToAge(birthday);
                String age = "" + ageNumber;
                if (Integer.parseInt(age) > 0) {
                    if (age != null) {
                        viewHolder.tvUserAge.setText(age + "岁");
                    } else {
                        viewHolder.tvUserAge.setText("");
                    }
                } else {
                    viewHolder.tvUserAge.setText("");
                }
            } else {
                viewHolder.tvUserAge.setText("");
            }

            Integer gender = mContent.getGender();
            if (gender != null) {
                // Visibility is restored first because this view may have been hidden while it
                // showed another user.
                viewHolder.ivUserSex.setVisibility(View.VISIBLE);
                // Gender codes: 2 is female and 1 is male. -1 and null hide the icon.
                if (gender == -1) {
                    viewHolder.ivUserSex.setVisibility(View.GONE);
                } else if (gender == 2) {
                    viewHolder.ivUserSex.setImageResource(R.mipmap.ic_female);
                } else if (gender == 1) {
                    viewHolder.ivUserSex.setImageResource(R.mipmap.ic_male);

                }
            } else {
                viewHolder.ivUserSex.setVisibility(View.GONE);
            }

            Integer type = mContent.getType();
            // Type 1 and type 2 each pick their own icon, and a null type hides the view.
            if (type != null) {
                viewHolder.tvUserType.setVisibility(View.VISIBLE);
                if (type == 1) {
                    viewHolder.tvUserType.setImageResource(R.mipmap.icon_in_hospatial);
                } else if (type == 2) {
                    viewHolder.tvUserType.setImageResource(R.mipmap.icon_out_patient);
                }

            } else {
                viewHolder.tvUserType.setVisibility(View.GONE);
            }

            String uid = mContent.getUid();
            // An empty uid clears the field, so a recycled row never shows another patient's
            // number.
            if (!TextUtils.isEmpty(uid)) {
                viewHolder.tvPatientNumber.setText(uid);
            } else {
                viewHolder.tvPatientNumber.setText("");
            }
        }

        return convertView;

    }

    @NonNull
    private String getStringFirstLetter(String name) {
        String firstLetter = "";
        if (TextUtils.isEmpty(name)) {
            return "#";
        } else {
            firstLetter = PinyinUtils.getPinYinFirstLetter(name).toUpperCase();
        }
        return firstLetter;
    }


    /**
     * Caches the child views of one row so that getView does not repeat findViewById on recycled
     * rows.
     */
    final static class ViewHolder {
        ImageView ivUserIcon;
        TextView tvUserName;
        TextView tvDoctorName;
        ImageView ivUserSex;
        TextView tvUserAge;
        ImageView tvUserType;
        TextView tvPatientNumber;
        TextView tvLetter;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * 根据ListView的当前位置获取分类的首字母的char ascii值
     */
    public int getSectionForPosition(int position) {
        // Returns the character code of the row's group letter, for example 76 for a name whose
        // letter is L.
        UserInfo userInfo = list.get(position);
        String firstLetter = getStringFirstLetter(userInfo.getName());
        // An empty letter falls back to "Z#" so charAt(0) has a character to read, and such rows
        // are grouped under Z.
        if (TextUtils.isEmpty(firstLetter)) {
            Log.d("SortAdapter 名字: ", "名字: " + userInfo.getName());
            firstLetter = "Z#";
        }

        return firstLetter.charAt(0);
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(int section) {
        // Linear scan from index 0 that returns the first row whose letter code equals the
        // section. It uses the same "Z#" fallback as getSectionForPosition, so both methods agree
        // on every row.
        for (int i = 0; i < getCount(); i++) {
            UserInfo userInfo = list.get(i);

            String firstLetter = getStringFirstLetter(userInfo.getName());
            if (TextUtils.isEmpty(firstLetter)) {
                firstLetter = "Z#";
            }

            char firstChar = firstLetter.toUpperCase().charAt(0);

            if (firstChar == section) {
                return i;
            }

        }

        // -1 means no row has that letter. getView compares it with a valid position, so it never
        // matches there.
        return -1;
    }

}
