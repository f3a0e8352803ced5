/*
 * Shows a user's profile card and a short photo strip, and opens related screens from its entries.
 * onCreate binds the views and calls initData, which fills the card from the user stored in the
 * engine config and sends two requests. Replies arrive as messages to the receivers set up in
 * onRegisterMsgReceiver. The photo receiver rebuilds MyPhotoAdapter from the diary manager's list,
 * the user-info receiver keeps the fetched profile in resInfo and opens a chat, and the
 * parameter-range receiver only logs. onViewClicked and the strip's touch listener start other
 * activities, passing resInfo in preference to the stored user.
 */
package com.health.rehabair.doctor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.health.client.common.BaseActivity;
import com.health.client.common.DailyBillsListActivity;
import com.health.client.common.archive.RehabTargetListActivity;
import com.health.client.common.archive.RiskEnterListActivity2;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.scheme.RehabSchemeListActivity;
import com.health.client.common.utils.BaseConstant;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.appointment.TableMemberActivity;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.utils.Constant;
import com.health.rehabair.doctor.utils.Utils;
import com.jalvofen.health.core.domain.common.InfoRes;
import com.jalvofen.health.core.domain.diary.MultimediaInfo;
import com.jalvofen.health.core.domain.rehab.RehabItemParamRange;
import com.jalvofen.health.core.domain.rehab.RehabParamRangeAll;
import com.jalvofen.health.core.domain.rehab.RehabParamRangeCategory;
import com.jalvofen.health.core.domain.rehab.RehabParamRangeCategoryRel;
import com.jalvofen.health.core.domain.user.UserInfo;

import io.rong.imkit.RongIM;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UserTransferDetailsActivity extends BaseActivity {
    private static final String TAG = "UserTransferDetailsAty";
    @BindView(R.id.iv_avatar)
    ImageView mIvAvatar;
    @BindView(R.id.tv_name)
    TextView mTvName;
    @BindView(R.id.iv_user_type)
    ImageView mIvUserType;
    @BindView(R.id.tv_age)
    TextView mTvAge;
    @BindView(R.id.iv_user_sex)
    ImageView mIvUserSex;
    @BindView(R.id.tv_phone)
    TextView mTvPhone;
    @BindView(R.id.tv_birth_date)
    TextView mTvBirthDate;
    @BindView(R.id.rv_image_list)
    RecyclerView mRvPhotoList;

    @BindView(R.id.rl_record)
    RelativeLayout mRlRecord;
    @BindView(R.id.rl_recipe)
    RelativeLayout mRlRecipe;
    @BindView(R.id.rl_booking)
    RelativeLayout mRlBooking;
    @BindView(R.id.btn_msg)
    Button mBtnMsg;

    @BindView(R.id.rl_daily_bill)
    RelativeLayout mRlDailyBill;
    @BindView(R.id.ll_user_detail)
    LinearLayout llUserDetail;
    @BindView(R.id.ll_pic_layout)
    LinearLayout llPicLayout;

    @BindView(R.id.rl_rehab_target)
    RelativeLayout rlRehabTarget;
    @BindView(R.id.rl_rehab_scheme)
    RelativeLayout rlRehabScheme;

    /**
     * Starts as an adapter over no data and is replaced by a new one each time a non-empty photo
     * list arrives. Only the replacements are attached to mRvPhotoList.
     */
    private MyPhotoAdapter photoAdapter;

    int[] images = {R.mipmap.ic_risk_management, R.mipmap.ic_package_management, R.mipmap.ic_overview};
    private String mImUserId;//对方的im id
    private String userId;
    /**
     * The name from the stored user, used as the chat title when the chat opens directly by
     * mImUserId.
     */
    private String mUserInfoName;
    /**
     * userInfo is the profile read from config at start. resInfo is set only by a successful
     * "/user/info/get" reply and, once set, is the profile passed to UserInfoActivity.
     */
    private UserInfo userInfo;
    private UserInfo resInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_details);
        // Views must be bound before initData, since initData writes to them straight away.
        ButterKnife.bind(this);
        initTitle("");

        initData();
    }

    private void initData() {
        // Clears the prescription manager's stored data before asking for the full parameter range
        // list again.
        BaseEngine.singleton().getPrescriptionMgr().deleteAll();
        BaseEngine.singleton().getPrescriptionMgr().requestRehabItemParamRangeAllShow(null);
        // The photo strip stays empty until the photo message is received and updatePhotoList
        // runs.
        BaseEngine.singleton().getDiaryMgr().requestDiaryLatestPhotoList();

        userInfo = BaseEngine.singleton().getConfig().getUserInfo();
        // With no stored user, the card keeps its layout defaults and only the photo strip is set
        // up.
        if (userInfo != null) {
            mImUserId = userInfo.getImUserId();
            userId = userInfo.getUserId();
            String portrait = userInfo.getPortrait();
            if (!TextUtils.isEmpty(portrait)) {
                String url;
                // A portrait that already holds a full address is used as is. A bare key such as
                // a/p.png becomes Constant.OSS_URL_HEAD_HTTPS + a/p.png. The default avatar
                // drawable serves as both the placeholder and the error image.
                if (portrait.contains("http") || portrait.contains("https")) {
                    url = portrait;
                } else {
                    url = Constant.OSS_URL_HEAD_HTTPS + portrait;
                }
                Utils.loadImage(url, mIvAvatar, R.mipmap.ic_user_detail_default_avatar, R.mipmap.ic_user_detail_default_avatar, 360);
            }

            mUserInfoName = userInfo.getName();
            if (!TextUtils.isEmpty(mUserInfoName)) {
                mTvName.setText(mUserInfoName);
            } else {
                mTvName.setText("");
            }

            // The birthday is rewritten from yyyy-MM-dd to yyyy.MM.dd, so 1985-04-09 is shown as
            // 1985.04.09 in mTvAge. A value that fails to parse leaves date null and shows empty
            // text. An empty birthday leaves mTvAge untouched.
            String birthday = userInfo.getBirthday();
            if (!TextUtils.isEmpty(birthday)) {
                Date date = null;
                try {
                    date = new SimpleDateFormat("yyyy-MM-dd").parse(birthday);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String birth = date != null ? new SimpleDateFormat("yyyy.MM.dd").format(date) : "";

                if (!TextUtils.isEmpty(birth)) {
                    mTvAge.setText(birth);
                } else {
                    mTvAge.setText("");
                }

            }

            // A null gender hides the icon. A value of 2 shows the female image and 1 the male
            // image, while -1 or any other value keeps whatever image the layout gives.
            Integer gender = userInfo.getGender();
            if (gender != null) {
                if (gender != -1) {
                    if (gender == 2) {
                        mIvUserSex.setImageResource(R.mipmap.ic_female);
                    } else if (gender == 1) {
                        mIvUserSex.setImageResource(R.mipmap.ic_male);
                    }
                }
            } else {
                mIvUserSex.setVisibility(View.GONE);
            }

            String phone = userInfo.getPhone();
            if (!TextUtils.isEmpty(phone)) {
                mTvPhone.setText(phone);
            } else {
                mTvPhone.setText("");
            }

            // Types 1 and 2 choose the icon_in_hospatial and icon_out_patient images. A null type
            // hides the icon, and any other value keeps the layout image.
            Integer type = userInfo.getType();
            if (type != null) {
                if (type == 1) {
                    mIvUserType.setImageResource(R.mipmap.icon_in_hospatial);
                } else if (type == 2) {
                    mIvUserType.setImageResource(R.mipmap.icon_out_patient);
                }
            } else {
                mIvUserType.setVisibility(View.GONE);
            }

        }

        // 图片列表
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayout.HORIZONTAL, false);
        mRvPhotoList.setLayoutManager(manager);
        // This adapter is not attached yet. mRvPhotoList gets an adapter only in updatePhotoList,
        // and getItemCount treats a null list as zero rows.
        photoAdapter = new MyPhotoAdapter(UserTransferDetailsActivity.this, null);

        mRvPhotoList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any finger lift on the strip opens the profile screen, with resInfo taking
                // priority over the stored user. Returning false leaves the event to the
                // RecyclerView, so scrolling still works.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Intent intent = new Intent();
                    intent.setClass(UserTransferDetailsActivity.this, UserInfoActivity.class);
                    if (UserTransferDetailsActivity.this.resInfo != null) {
                        intent.putExtra("user_info", resInfo);
                    } else {
                        intent.putExtra("user_info", userInfo);
                    }
                    startActivity(intent);
                }
                return false;
            }
        });
    }

    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();

        // On success the diary manager's list is read again. On error the error_code string from
        // the message bundle is shown as a tip.
        registerMsgReceiver("/diary/user/photo/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                String errCode = msg.getData().getString("error_code");
                if (isMsgOK(msg)) {
                    updatePhotoList();
                } else if (isMsgError(msg)) {
                    Constant.showTipInfo(UserTransferDetailsActivity.this, errCode);
                }
            }
        });

        //获取用户信息
        registerMsgReceiver("/user/info/get", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                msg.getData().getString("error_code");
                // A successful reply is stored in resInfo even when no chat can start, so later
                // profile screens get the fetched data. A chat opens only if RongIM has an
                // instance and the profile has an IM id; with no IM id, a toast tells the user. An
                // error reply shows the same toast.
                if (BaseActivity.isMsgOK(msg)) {
                    InfoRes res = (InfoRes) msg.obj;
                    if (res != null) {
                        resInfo = (UserInfo) res.getInfo();
                        if (resInfo != null) {
                            if (RongIM.getInstance() != null) {
                                String imUserId = resInfo.getImUserId();
                                if (!TextUtils.isEmpty(imUserId)) {
                                    if (RongIM.getInstance() != null) {
                                        RongIM.getInstance().startPrivateChat(UserTransferDetailsActivity.this, imUserId, resInfo.getName());
                                    }
                                } else {
                                    Toast.makeText(UserTransferDetailsActivity.this, R.string.login_APP_can_send_message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                } else if (BaseActivity.isMsgError(msg)) {
                    Toast.makeText(UserTransferDetailsActivity.this, R.string.login_APP_can_send_message, Toast.LENGTH_SHORT).show();
                }
            }
        });

        registerMsgReceiver(CommonAPI.API_REHAB_ITEM_PARAM_RANGE_ALL_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // Unlike the photo receiver, any reply that is not OK, not only an error, shows a
                // tip here.
                String errCode = (String) msg.getData().get("error_code");
                if (isMsgOK(msg)) {
                    InfoRes res = (InfoRes) msg.obj;
                    if (null != res) {
                        // The three lists are only written to the debug log, one line per entry
                        // with its index. A null list is skipped by the loop conditions.
                        RehabParamRangeAll info = (RehabParamRangeAll) res.getInfo();
                        if (info != null) {
                            List<RehabItemParamRange> rehabItemParamRangeList = info.getRehabItemParamRangeList();
                            if (rehabItemParamRangeList != null && rehabItemParamRangeList.size() > 0) {
                                RehabItemParamRange itemParamRange;
                                for (int i = 0; i < rehabItemParamRangeList.size(); i++) {
                                    itemParamRange = rehabItemParamRangeList.get(i);
                                    Log.d(TAG,i + " -- id: " +itemParamRange.getId() + " name: " + itemParamRange.getName() + " paramId: " + itemParamRange.getParamId());
                                }
                            }

                            List<RehabParamRangeCategory> rehabParamRangeCategoryList = info.getRehabParamRangeCategoryList();
                            RehabParamRangeCategory  rehabParamRangeCategory ;
                            for (int i = 0; rehabParamRangeCategoryList != null && i < rehabParamRangeCategoryList.size(); i++) {
                                rehabParamRangeCategory =  rehabParamRangeCategoryList.get(i);
                                Log.d(TAG,i + " -- id: " +rehabParamRangeCategory.getId() + " name: " + rehabParamRangeCategory.getName() + " paramId: " + rehabParamRangeCategory.getParamId() + " pId: " + rehabParamRangeCategory.getPid());
                            }
                            List<RehabParamRangeCategoryRel> rehabParamRangeCategoryRelList = info.getRehabParamRangeCategoryRelList();
                            RehabParamRangeCategoryRel rehabParamRangeCategoryRel ;
                            for (int i = 0; rehabParamRangeCategoryRelList != null && i < rehabParamRangeCategoryRelList.size(); i++) {
                                rehabParamRangeCategoryRel = rehabParamRangeCategoryRelList.get(i);
                                Log.d(TAG,i + " -- categoryId: " +rehabParamRangeCategoryRel.getCategoryId() + " rangeId: " + rehabParamRangeCategoryRel.getRangeId());
                            }
                        }
                    }
                } else {
                    BaseConstant.showTipInfo(UserTransferDetailsActivity.this, errCode);
                }
            }
        });
    }


    /**
     * A null or empty list leaves the current adapter and rows untouched. Otherwise a new adapter
     * wraps the list and is attached, so at most three of its photos appear.
     */
    private void updatePhotoList() {
        List<MultimediaInfo> data = BaseEngine.singleton().getDiaryMgr().getMediaInfoPhotoList();
        if (data != null && data.size() > 0) {
            photoAdapter = new MyPhotoAdapter(UserTransferDetailsActivity.this, data);
            mRvPhotoList.setAdapter(photoAdapter);
            photoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * All nine bound entries land here. The switch picks the destination by the clicked view's id,
     * and each branch starts the activity it sets on the shared intent.
     */
    @OnClick({R.id.rl_record, R.id.rl_recipe, R.id.rl_booking, R.id.btn_msg, R.id.rl_daily_bill, R.id.ll_user_detail,
            R.id.rl_rehab_target, R.id.ll_pic_layout, R.id.rl_rehab_scheme})
    public void onViewClicked(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            // The user-detail row and the photo area share one branch, the same path the photo
            // strip's touch listener follows.
            case R.id.ll_user_detail://用户基本信息
            case R.id.ll_pic_layout://图片
                intent.setClass(UserTransferDetailsActivity.this, UserInfoActivity.class);
                if (UserTransferDetailsActivity.this.resInfo != null) {
                    intent.putExtra("user_info", resInfo);
                } else {
                    intent.putExtra("user_info", userInfo);
                }
                startActivity(intent);
                break;
            case R.id.rl_record:
                intent.setClass(this, MedicalRecordNewActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_recipe:
                intent.setClass(this, RiskEnterListActivity2.class);
                // Unlike the other destinations in this switch, this screen is launched with an
                // int extra named id set to 1.
                intent.putExtra("id", 1);
                startActivity(intent);
                break;
            case R.id.rl_booking:
                intent.setClass(this, TableMemberActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_daily_bill:
                intent.setClass(this, DailyBillsListActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_rehab_target:
                intent.setClass(this, RehabTargetListActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_rehab_scheme://康复方案
                intent.setClass(this, RehabSchemeListActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_msg: //聊天
                // With an IM id from the stored user, the chat opens at once. Without one, the
                // profile is fetched by userId, and the chat can then open only from the
                // "/user/info/get" receiver, using the fetched IM id.
                if (!TextUtils.isEmpty(mImUserId)) {
                    if (RongIM.getInstance() != null) {
                        RongIM.getInstance().startPrivateChat(this, mImUserId, mUserInfoName);
                    }
                } else {
                    MyEngine.singleton().getUserMgr().requestUserInfoByUserId(userId);
                }
                break;
        }

    }


    /**
     * Shows the first photos of a diary list as thumbnails. As an inner class, it keeps a
     * reference to the activity.
     */
    public class MyPhotoAdapter extends RecyclerView.Adapter<MyPhotoAdapter.MyViewHolder> {
        private Context mContext;
        private List<MultimediaInfo> mediaInfoPhotoList;

        public MyPhotoAdapter(Context mContext, List<MultimediaInfo> mediaInfoPhotoList) {
            this.mContext = mContext;
            this.mediaInfoPhotoList = mediaInfoPhotoList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_rv_image, null);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Rows come only from positions below getItemCount, so at most the first three entries
            // are read. A null entry or an empty url leaves the image view as it was.
            MultimediaInfo mediaInfoPhoto = mediaInfoPhotoList.get(position);
            if (mediaInfoPhoto != null) {
                String url = mediaInfoPhoto.getUrl();
                if (!TextUtils.isEmpty(url)) {

                    // A video shows a still image named after it. For .../clips/abc.mp4, the name
                    // between the last slash and the last dot is abc, so the image loads from
                    // BaseConstant.OSS_URL_HEAD + BaseConstant.OSS_URL_DIARY_PHOTO + abc.jpg.
                    if (url.endsWith(".mp4")) {
                        String fileName = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
                        Utils.loadImage(BaseConstant.OSS_URL_HEAD + BaseConstant.OSS_URL_DIARY_PHOTO + fileName + ".jpg",
                                holder.mIvImage, R.mipmap.icon_empty_photo, R.mipmap.icon_empty_photo, 10);
                    } else {
                        Utils.loadImage(url, holder.mIvImage, R.mipmap.icon_empty_photo, R.mipmap.icon_empty_photo, 10);
                    }
                }
            }

        }

        @Override
        public int getItemCount() {
            // Caps the strip at three rows: 5 photos give 3, 2 give 2, and an empty or null list
            // gives 0.
            if (mediaInfoPhotoList != null && mediaInfoPhotoList.size() > 0) {
                if (mediaInfoPhotoList.size() > 3) {
                    return 3;
                } else {
                    return mediaInfoPhotoList.size();
                }
            } else {
                return mediaInfoPhotoList == null ? 0 : mediaInfoPhotoList.size();
            }
        }

        /**
         * Looks up mIvImage through ButterKnife when the row view is created, so binding a row
         * only loads an image into it.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.iv_image)
            ImageView mIvImage;

            MyViewHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
            }
        }
    }
}
