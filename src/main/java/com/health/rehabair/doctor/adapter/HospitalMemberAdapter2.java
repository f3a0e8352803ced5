/*
 * Binds patient entries into list rows grouped by the uppercase first pinyin letter of each name,
 * and implements SectionIndexer so an index can jump between those groups. For each row, convert
 * asks getSectionForPosition for the row's letter and getPositionForSection for the first row with
 * that letter, and only that first row shows the letter header, so rows must already be ordered by
 * letter. It then fills the name (falling back to the phone number), age, gender icon and
 * patient-type badge. The avatar loads on a background thread, and the view's tag stops a late
 * result from landing on a recycled row.
 */
package com.health.rehabair.doctor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.SectionIndexer;

import androidx.annotation.NonNull;

import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.DateUtil;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.bean.EaseUser;
import com.health.rehabair.doctor.utils.PinyinUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvofen.health.core.domain.user.UserInfo;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class HospitalMemberAdapter2 extends CommonAdapter<EaseUser> implements SectionIndexer {
    Bitmap bitmap;
    /**
     * Kept so the section lookups can read entries by adapter position.
     */
    List<EaseUser> dataList;
    private int mPosition = -1;

    public HospitalMemberAdapter2(Context context, int layoutId, List<EaseUser> datas) {
        super(context, layoutId, datas);
        dataList = datas;
    }

    @Override
    protected void convert(ViewHolder holder, EaseUser member, int position) {

        String name = member.getName();
        String iv_url = member.getPortrait();
        holder.setText(R.id.tv_user_name, name);
        // Tagging the icon view with this member's raw portrait string lets the background load
        // below check that the view still belongs to this member before setting the bitmap.
        holder.setTag(R.id.iv_user_icon, iv_url);

        int section = getSectionForPosition(position);
        // A header shows only on the first row of a letter group: if rows 0 and 1 both map to 'A'
        // (section 65), getPositionForSection(65) returns 0, so row 1 hides its header.
        if (position == getPositionForSection(section)) {
            holder.setVisible(R.id.tv_catagory, true);
            holder.setText(R.id.tv_catagory, getStringFirstLetter(member.getName()));
        } else {
            holder.setVisible(R.id.tv_catagory, false);
        }

        if (member != null) {

            String url = member.getPortrait();
            if (!TextUtils.isEmpty(url)) {
                // A portrait string without OSS_URL_HEAD loses its first character and gets the
                // prefix, e.g. "/a/b.png" becomes OSS_URL_HEAD + "a/b.png".
                if (!url.contains(BaseConstant.OSS_URL_HEAD)) {
                    url = url.substring(1, url.length());
                    url = BaseConstant.OSS_URL_HEAD + url;
                }
                final String fUrl = url;
                final ImageView iconView = holder.getView(R.id.iv_user_icon);
                // The default avatar shows until the download finishes, so a recycled view does
                // not keep the previous member's picture in the meantime.
                holder.setImageResource(R.id.iv_user_icon, R.mipmap.ic_default_user_list_avatar);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // loadImageSync blocks, so it runs off the main thread; post then hands
                        // the bitmap back to the UI thread that owns the view.
                        final Bitmap loaded = ImageLoader.getInstance().loadImageSync(fUrl);
                        iconView.post(new Runnable() {
                            @Override
                            public void run() {
                                // The view may have been rebound to another member while loading,
                                // and comparing its tag with this member's portrait string drops
                                // that stale bitmap.
                                if (iv_url.equals(iconView.getTag())) {
                                    iconView.setImageBitmap(loaded);
                                }
                            }
                        });
                    }
                }).start();
            } else {
                holder.setImageResource(R.id.iv_user_icon, R.mipmap.ic_default_user_list_avatar);
            }
            // Replaces the name set earlier with the phone number when the name is empty.
            if (TextUtils.isEmpty(member.getName())) {
                holder.setText(R.id.tv_user_name, member.getPhone());
            }

            String birthDay = member.getBirthday();
            if (!TextUtils.isEmpty(birthDay)) {
                // A birthday giving age 35 shows "35岁"; ages of 0 or below and empty birthdays set
                // empty text, so a recycled row never keeps an older age.
                String age = "" + DateUtil.birthdayToAge(birthDay);
                int ageInt = Integer.parseInt(age);
                // An age of zero or below clears the age text.
                if (ageInt > 0) {
                    if (age != null) {
                        holder.setText(R.id.tv_user_age, age + "岁");
                    } else {
                        holder.setText(R.id.tv_user_age, "");
                    }
                } else {
                    holder.setText(R.id.tv_user_age, "");
                }
            } else {
                holder.setText(R.id.tv_user_age, "");
            }

            Integer sexInt = member.getGender();

            // Gender 2 shows the female icon and 1 the male icon. Any other value shows no icon,
            // and null hides the icon view.
            if (sexInt != null) {
                holder.setVisible(R.id.iv_user_sex, true);
                // Clearing the background first means a recycled row shows no icon when the gender
                // is neither 1 nor 2.
                holder.setBackgroundRes(R.id.iv_user_sex, 0);
                if (sexInt != -1) {
                    if (sexInt == 2) {
                        holder.setBackgroundRes(R.id.iv_user_sex, R.mipmap.ic_female);
                    } else if (sexInt == 1) {
                        holder.setBackgroundRes(R.id.iv_user_sex, R.mipmap.ic_male);
                    }
                }
            } else {
                holder.setVisible(R.id.iv_user_sex, false);
            }
            Integer type = member.getType();
            // Type 1 shows the 住院 label in white and type 2 the 门诊 label with transparent text,
            // both on the same badge background; null clears the text, and other values leave the
            // view as last bound.
            if (type != null) {
                if (type == 1) {
                    holder.setTextColor(R.id.tv_user_type, Color.WHITE);
                    holder.setText(R.id.tv_user_type, "住院");
                    holder.setBackgroundRes(R.id.tv_user_type, R.drawable.bg_patient_type);
                } else if (type == 2) {
                    holder.setTextColor(R.id.tv_user_type, Color.TRANSPARENT);
                    holder.setText(R.id.tv_user_type, "门诊");
                    holder.setBackgroundRes(R.id.tv_user_type, R.drawable.bg_patient_type);
                }
            } else {
                holder.setText(R.id.tv_user_type, "");
                holder.setTextColor(R.id.tv_user_type, Color.TRANSPARENT);
            }
        }


    }

    public void setPosition(int position) {
        mPosition = position;
    }

    /**
     * 获取字符串的首字母
     */
    @NonNull
    private String getStringFirstLetter(String string) {
        // Null or empty names go into the "#" group; any other name uses PinyinUtils' first
        // letter, uppercased.
        String letter = "#";
        if (TextUtils.isEmpty(string)) {
            return letter;
        }

        letter = PinyinUtils.getPinYinFirstLetter(string).toUpperCase();

        return letter;
    }


    @Override
    public int getSectionForPosition(int position) {

        // The section number is the character code of the group letter, e.g. 'A' gives 65; an
        // empty letter falls back to "Z#", which gives 'Z'.
        UserInfo phoneContact = dataList.get(position);
        String letter = getStringFirstLetter(phoneContact.getName());

        if (TextUtils.isEmpty(letter)) {
            Log.d("SortAdapter 名字: ", "名字: " + phoneContact.getName());
            letter = "Z#";
        }

        return letter.charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        // Linear scan that returns the first row whose letter matches and -1 when none does;
        // convert calls it for each bound row, so its cost grows with the list size.
        for (int i = 0; i < dataList.size(); i++) {
            UserInfo phoneContact = dataList.get(i);
            String letter = getStringFirstLetter(phoneContact.getName());

            // An empty letter is treated as "Z#", as in getSectionForPosition.
            if (TextUtils.isEmpty(letter)) {
                letter = "Z#";
            }

            letter = letter.toUpperCase();

            if (letter.charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

}
