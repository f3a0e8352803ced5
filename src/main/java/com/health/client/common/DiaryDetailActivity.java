/*
 * Shows one diary entry (its text, a photo grid or a single video thumbnail, and its likes and
 * comments) and lets the viewer like, comment, reply, delete their own comments, and, when
 * allowed, delete, edit or share the diary. The diary arrives in the launching intent or, when
 * missing, through a request whose reply reaches a receiver registered in onRegisterMsgReceiver.
 * setInfo binds the views and builds the comment draft, and updateList redraws the like and
 * comment state from diaryInfo. Each user action sends a request through the shared diary manager;
 * the matching receiver applies a success to the local diaryInfo lists and calls updateList again.
 * On back, the possibly changed diaryInfo and the caller's list position are returned as the
 * activity result.
 */
package com.health.client.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.engine.BaseConfig;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.item.CommentConfig;
import com.health.client.common.item.CommentItem;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.CommonUtils;
import com.health.client.common.utils.MD5Util;
import com.health.client.common.utils.Utils;
import com.health.client.common.view.BaseDialog;
import com.health.client.common.view.DiaryCommentView;
import com.health.client.common.view.DiaryPraiseView;
import com.health.client.common.view.SharePopupWindow;
import com.health.client.common.view.TitleBar;
import com.jalvofen.health.core.domain.constant.BizConsts;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.jalvofen.health.core.domain.common.InfoRes;
import com.jalvofen.health.core.domain.common.People;
import com.jalvofen.health.core.domain.diary.CommentInfo;
import com.jalvofen.health.core.domain.diary.DiaryInfo;
import com.jalvofen.health.core.domain.diary.MultimediaInfo;
import com.jalvofen.health.core.domain.diary.PraiseInfo;
import com.jalvofen.health.core.domain.doctor.DoctorInfo;
import com.jalvofen.health.core.domain.user.UserInfo;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The views must be bound in initView before initData runs, because setInfo and the client-type
 * checks in initData write to those views.
 */
public class DiaryDetailActivity extends BaseActivity
{

    /**
     * The diary shown. The receivers change its praise and comment lists in place, and the back
     * handlers return it so the caller can refresh its own copy.
     */
    private DiaryInfo diaryInfo;
    private RecyclerView mRvPhotos;
    private TextView mTvContent;
    private ImageView mIvZan;
    private ImageView mIvComment;
    private ImageView mIvSend;
    private ImageView mIvShare;
    private ImageView mIvTriange;
    private LinearLayout mLlComment;

    /**
     * URLs passed to the image pager or video player. They are rebuilt on each setInfo: every
     * media URL for type 1, only the first one for type 2.
     */
    private ArrayList<String> urlList;
    private RelativeLayout edittextbody;
    private EditText mEtCommentValue;
    private String userId;
    private UserInfo userInfo;
    private String userName;
    private People creatorInfo;
    /**
     * Comment draft holding the target diary, the type, the current user as reviewer and, for
     * replies, the replied-to author. The comment icon, a tap on another user's comment and
     * setInfo each replace it.
     */
    private CommentInfo mCommentInfo;
    /**
     * The object actually sent by the send button. The add receiver assigns it the server id and
     * appends this same instance to the diary's comment list.
     */
    private CommentInfo mCommentInfoNew;
    /**
     * Remembered when a delete is requested, so the delete receiver knows which entry to remove
     * from the list.
     */
    private CommentInfo mDeleteCommentInfo;
    private DiaryCommentView mDiaryCommentList;
    private DoctorInfo doctorInfo;
    private View rightView;
    /**
     * The caller's list index from the "tag" extra, echoed back in every result so the caller can
     * update the right row.
     */
    private int position;
    /**
     * Workspace id passed to the editor and removed from the workspace manager after a successful
     * diary delete.
     */
    private String workId;
    private DiaryPraiseView mTvDiaryPraise;
    /**
     * Source for the 150x150 share thumbnail. It is assigned only by the image load started for
     * type 2 diaries in setInfo.
     */
    private Bitmap shareBitmap;

    CommentConfig commentConfig = new CommentConfig();

    /**
     * Keyboard metrics written by the global layout listener in setViewTreeObserver;
     * currentKeyboardH lets that listener skip layouts where the height did not change.
     */
    private int currentKeyboardH;
    private int screenHeight;
    private int editTextBodyHeight;
    private int selectCircleItemH;
    private int selectCommentItemOffset;

    private RelativeLayout bodyLayout;
    /**
     * Type value given to top-level comments and to every CommentItem built in updateList. Replies
     * use the REPLY value from BizConsts instead.
     */
    public static final int TYPE_COMMENT = 1;      //新评论类型

    /**
     * Labels for the "more" menu, filled when that menu is tapped according to the client type.
     */
    String [] items ;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diary_detail);
        // The order matters: initData may call setInfo, which writes into the views that initView
        // looks up.
        initView();
        initData();
    }

    private void initView()
    {
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle("日记详情");
        mTitleBar.setLeftTool(TitleBar.TOOL_BACK);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View view) {
                // The keyboard is hidden before finishing so it does not stay open over the
                // previous screen.
                CommonUtils.hideSoftInput(DiaryDetailActivity.this,mEtCommentValue);
                Intent intent = new Intent();
                // Returns the diary with any like or comment changes, along with the original
                // position, using the same keys the back key handler uses.
                intent.putExtra("data", diaryInfo);
                intent.putExtra("tag", position);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        // The title bar's right image acts as the "more" menu; initData may hide it for
        // specialists.
        rightView = mTitleBar.setRightTool(TitleBar.TOOL_IMAGE, R.mipmap.ic_titlebar_more);
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The VIP user client offers delete, edit and share. The dialog index chosen picks
                // the action below.
                if(BaseConfig.APP_CLIENT_TYPE == BaseConstant.APP_CLIENT_TYPE.APP_CLIENT_VIP_USER) {
                    items = new String[]{"删除", "编辑", "分享"};
                    BaseDialog.showListDialog(DiaryDetailActivity.this, "操作", items, true, new BaseDialog.OnDlgListItemClickListener() {
                        @Override
                        public void onListItemClick(int position) {
                            // Delete asks for confirmation first. A positive click only sends the
                            // request, and the API_DIARY_DELETE receiver finishes the screen on
                            // success.
                            if (position == 0) {
                                BaseDialog.showCommonDialog(DiaryDetailActivity.this, R.string.presentation, R.string.str_sure_delete,
                                        null, true, R.string.confirm, R.string.cancel, new BaseDialog.OnDlgClickListener() {
                                            @Override
                                            public void onPositiveClick() {
                                                BaseEngine.singleton().getDiaryMgr().requestDiaryDelete(diaryInfo);
                                            }

                                            @Override
                                            public void onNegativeClick() {

                                            }
                                        });
                            } else if (position == 1) {
                                // Opens the editor in edit mode with the current diary and
                                // workspace id; onActivityResult handles a successful edit.
                                Intent intent = new Intent(DiaryDetailActivity.this, AddDiaryActivity.class);
                                intent.putExtra("edit_flag", true);
                                intent.putExtra("data", diaryInfo);
                                intent.putExtra("work_id", workId);
                                startActivityForResult(intent, BaseConstant.REQUEST_CODE_EDIT_DIARY);
                            } else if (position == 2) {
                                // The diary id is DES-encrypted for the share page's query string.
                                // An exception is swallowed and leaves the initial value in place.
                                String diaryId = diaryInfo.getId();
                                String encryptDiaryId = "";
                                try {
                                    encryptDiaryId = MD5Util.encryptByDES(diaryId, "PLACEHOLDER_DES_KEY");
                                } catch (Exception e) {
                                }
                                //初始化一个WXWebpageObject对象
                                WXWebpageObject wxWebpageObject = new WXWebpageObject();
                                wxWebpageObject.webpageUrl = "https://share.example:7082/health/diary/share.html?diaryId=" + encryptDiaryId;
                                //用WXWebpageObject对象初始化一个WXMediaMessage对象
                                WXMediaMessage msg = new WXMediaMessage(wxWebpageObject);
                                msg.title = "爱康复";
                                // The description is "#", the first ten characters of the created
                                // time, "# ", then the content if there is any. substring(0, 10)
                                // requires the created time to have at least ten characters.
                                String description = "#" + diaryInfo.getCreatedTime().substring(0, 10) + "# ";

                                if (!TextUtils.isEmpty(diaryInfo.getContent())) {
                                    description += diaryInfo.getContent();
                                }
                                msg.description = description;
                                // The thumbnail is cropped and scaled to 150x150 from shareBitmap,
                                // which only the type 2 loader in setInfo assigns.
                                Bitmap thumb = ThumbnailUtils.extractThumbnail(shareBitmap, 150, 150);
                                msg.setThumbImage(thumb);
                                SharePopupWindow menuWindow = new SharePopupWindow(DiaryDetailActivity.this, msg);
                                menuWindow.setIMShareShow(View.GONE);
                                menuWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                            }
                        }
                    });
                }else if(BaseConfig.APP_CLIENT_TYPE == BaseConstant.APP_CLIENT_TYPE.APP_CLIENT_SPECIALIST){
                    String id = creatorInfo.getId();
                    if(doctorInfo.getDoctorId().equals(id)){
                        items = new String[]{"编辑",};
                    }
                    BaseDialog.showListDialog(DiaryDetailActivity.this, "操作", items, true, new BaseDialog.OnDlgListItemClickListener() {
                        @Override
                        public void onListItemClick(int position) {
                            // The single entry at index 0 opens the editor exactly as in the user
                            // client's edit branch.
                            if (position == 0) {
                                Intent intent = new Intent(DiaryDetailActivity.this, AddDiaryActivity.class);
                                intent.putExtra("edit_flag", true);
                                intent.putExtra("data", diaryInfo);
                                intent.putExtra("work_id", workId);
                                startActivityForResult(intent, BaseConstant.REQUEST_CODE_EDIT_DIARY);
                            }
                        }
                    });
                }
            }
        });


        mRvPhotos = (RecyclerView) findViewById(R.id.rv_photos);
        mTvContent = (TextView) findViewById(R.id.tv_content);
        mIvZan = (ImageView) findViewById(R.id.iv_zan);
        mIvComment = (ImageView) findViewById(R.id.iv_comment);
        mIvShare = (ImageView) findViewById(R.id.iv_share);
        mIvTriange = (ImageView) findViewById(R.id.iv_triangle);
        mLlComment = (LinearLayout)findViewById(R.id.ll_comment);
        mTvDiaryPraise = (DiaryPraiseView)findViewById(R.id.tv_diary_praise);
        mDiaryCommentList = (DiaryCommentView)findViewById(R.id.tv_diary_comment);

        edittextbody = (RelativeLayout)findViewById(R.id.editTextBodyLl);
        mEtCommentValue = (EditText)findViewById(R.id.et_comment_value);
        mIvSend = (ImageView) findViewById(R.id.iv_send);
        // Nothing is sent for empty text. Fields are copied from the draft into a new CommentInfo
        // so the sent object stays separate from the draft, which later taps replace. This needs
        // setInfo to have run first, because that is where mCommentInfo is first created.
        mIvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(mEtCommentValue.getText().toString())){
                    mCommentInfo.setContent(mEtCommentValue.getText().toString());
                    mCommentInfoNew = new CommentInfo();
                    mCommentInfoNew.setPid(mCommentInfo.getPid());
                    mCommentInfoNew.setType(mCommentInfo.getType());
                    mCommentInfoNew.setPreviewerInfo(mCommentInfo.getPreviewerInfo());
                    mCommentInfoNew.setDiaryId(mCommentInfo.getDiaryId());
                    mCommentInfoNew.setReviewerInfo(mCommentInfo.getReviewerInfo());
                    mCommentInfoNew.setModifiedTime(mCommentInfo.getModifiedTime());
                    mCommentInfoNew.setContent(mEtCommentValue.getText().toString());
                    BaseEngine.singleton().getDiaryMgr().requestCommentAdd(mCommentInfoNew);
                }
            }
        });
        // The share icon builds the same web page message as the menu's share entry and shows the
        // share popup anchored at the bottom.
        mIvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String diaryId = diaryInfo.getId();
                String encryptDiaryId = "";
                try {
                    encryptDiaryId = MD5Util.encryptByDES(diaryId,"PLACEHOLDER_DES_KEY");
                }catch (Exception e){

                }
                //初始化一个WXWebpageObject对象
                WXWebpageObject wxWebpageObject = new WXWebpageObject();
                wxWebpageObject.webpageUrl = "https://share.example:7082/health/diary/share.html?diaryId="+encryptDiaryId;
                //用WXWebpageObject对象初始化一个WXMediaMessage对象
                WXMediaMessage msg = new WXMediaMessage(wxWebpageObject);
                msg.title = "爱康复";
                String description = "#"+diaryInfo.getCreatedTime().substring(0,10)+"# ";

                if(!TextUtils.isEmpty(diaryInfo.getContent())) {
                    description += diaryInfo.getContent();
                }
                msg.description = description;
                Bitmap thumb = ThumbnailUtils.extractThumbnail(shareBitmap, 150, 150);
                msg.setThumbImage(thumb);
                SharePopupWindow menuWindow = new SharePopupWindow(DiaryDetailActivity.this, msg);
                menuWindow.setIMShareShow(View.GONE);
                menuWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
            }
        });
    }

    /**
     * Reads the diary ("data"), a fallback diary id ("id"), the caller's position ("tag", default
     * 0) and the workspace id ("work_id"). It then loads the current user's id and display name
     * for use in likes and comment drafts.
     */
    private void initData()
    {
        Intent intent = getIntent();
        diaryInfo = (DiaryInfo) intent.getSerializableExtra("data");
        String diaryId = intent.getStringExtra("id");
        position = intent.getIntExtra("tag",0);
        workId = intent.getStringExtra("work_id");
        userId = BaseEngine.singleton().getConfig().getUID();
        // The display name comes from the user profile in the VIP user client and from the doctor
        // profile otherwise. It stays null if that profile is missing.
        if(BaseConfig.APP_CLIENT_TYPE == BaseConstant.APP_CLIENT_TYPE.APP_CLIENT_VIP_USER){
            userInfo = BaseEngine.singleton().getConfig().getUserInfo();
            if(userInfo!=null){
                userName = userInfo.getName();
            }
        }else {
            doctorInfo = BaseEngine.singleton().getConfig().getDoctorInfo();
            if(doctorInfo!=null){
                userName = doctorInfo.getName();
            }
        }
        // Without a passed diary, only the id is known. The fetch reply reaches the
        // API_DIARY_INFO_GET receiver, which assigns diaryInfo and calls setInfo.
        if (diaryInfo == null)
        {
            BaseEngine.singleton().getDiaryMgr().requestDiaryInfo(diaryId);
        } else
        {
            setInfo();
        }
        // creatorInfo is set only when the diary came in the intent, not when it is fetched later.
        if(diaryInfo != null){
            creatorInfo = diaryInfo.getCreatorInfo();
            Integer type = creatorInfo.getType();
            if(type!=null && type==1){

            }
        }
        // For specialists, the share icon is always hidden, and the more menu is hidden unless
        // this doctor created the diary. A null creator id never equals the doctor id, so a
        // fetched diary also hides the menu.
        if(BaseConfig.APP_CLIENT_TYPE == BaseConstant.APP_CLIENT_TYPE.APP_CLIENT_SPECIALIST){
            //医生客户端
            mIvShare.setVisibility(View.GONE);
            String id = creatorInfo != null ? creatorInfo.getId() : null;
            if(!doctorInfo.getDoctorId().equals(id)){
                rightView.setVisibility(View.GONE);
            }
        }else if(BaseConfig.APP_CLIENT_TYPE == BaseConstant.APP_CLIENT_TYPE.APP_CLIENT_VIP_USER){
            //用户客户端
            String id = creatorInfo != null ? creatorInfo.getId() : null;
            userInfo.getUserId().equals(id);
        }

    }

    /**
     * Each receiver acts on isMsgOK. The comment and praise receivers and the info receiver show
     * an error only when isMsgError holds, and ignore any other message state.
     */
    @Override
    public void onRegisterMsgReceiver()
    {
        // A successful delete drops the diary from the diary manager and the workspace entry from
        // the workspace manager, then closes the screen without setting a result.
        registerMsgReceiver(CommonAPI.API_DIARY_DELETE, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg))
                {
                    BaseEngine.singleton().getDiaryMgr().delete(diaryInfo.getId());
                    BaseEngine.singleton().getWorkspaceMgr().delete(workId);
                    finish();

                } else
                {
                    BaseConstant.showError(DiaryDetailActivity.this, msg);
                }
            }
        });

        // The reply carries an InfoRes whose info is the new comment id. The comment is appended
        // locally instead of re-fetching the diary, then the keyboard is hidden and the input
        // cleared.
        registerMsgReceiver(CommonAPI.API_COMMENT_ADD, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg))
                {
                    InfoRes commentInfoId = (InfoRes) msg.obj;

                    if(commentInfoId!=null) {
                        String id = (String) commentInfoId.getInfo();
                        mCommentInfoNew.setId(id);
                    }
                    List<CommentInfo> commentInfos = diaryInfo.getCommentList();
                    // A diary with no comments yet may have a null list, so a new one is attached
                    // to the diary before adding.
                    if(commentInfos == null){
                        commentInfos = new ArrayList<>();
                        diaryInfo.setCommentList(commentInfos);
                    }
                    commentInfos.add(mCommentInfoNew);
                    updateList();
                    updateEditTextBodyVisible(View.GONE,null);
                    mEtCommentValue.setText("");
                } else if(isMsgError(msg))
                {
                    BaseConstant.showError(DiaryDetailActivity.this, msg);
                }
            }
        });

        // Removes the comment remembered in mDeleteCommentInfo, which List.remove matches with
        // equals.
        registerMsgReceiver(CommonAPI.API_COMMENT_DELETE, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg))
                {
                    diaryInfo.getCommentList().remove(mDeleteCommentInfo);
                    updateList();
                } else if(isMsgError(msg))
                {
                    BaseConstant.showError(DiaryDetailActivity.this, msg);
                }
            }
        });

        // The server reply is not read. A local PraiseInfo with the current user's id and name is
        // appended, so updateList then shows the clicked icon.
        registerMsgReceiver(CommonAPI.API_PRAISE_ADD, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg))
                {
                    List<PraiseInfo> praiseInfos = diaryInfo.getPraiseList();
                    if(praiseInfos==null){
                        praiseInfos = new ArrayList<>();
                        diaryInfo.setPraiseList(praiseInfos);
                    }
                    PraiseInfo praiseInfo = new PraiseInfo();
                    praiseInfo.setDiaryId(diaryInfo.getId());
                    praiseInfo.setUid(userId);
                    praiseInfo.setName(userName);
                    praiseInfos.add(praiseInfo);
                    updateList();
                } else if(isMsgError(msg))
                {
                    BaseConstant.showError(DiaryDetailActivity.this, msg);
                }
            }
        });

        // Removes every praise whose uid matches the current user. The Iterator's remove lets
        // entries be dropped during the loop without a ConcurrentModificationException.
        registerMsgReceiver(CommonAPI.API_PRAISE_DELETE, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg))
                {
                    List<PraiseInfo> praiseInfos = diaryInfo.getPraiseList();
                    Iterator<PraiseInfo> iterator = praiseInfos.iterator();
                    while(iterator.hasNext()){
                        if(userId.equals(iterator.next().getUid())){
                            iterator.remove();
                        }
                    }
                    updateList();
                } else if(isMsgError(msg))
                {
                    BaseConstant.showError(DiaryDetailActivity.this, msg);
                }
            }
        });

        // Fetch path started in initData: the reply's info replaces diaryInfo and the views are
        // bound from it.
        registerMsgReceiver(CommonAPI.API_DIARY_INFO_GET, new BaseMsgLooper.OnMsgListener()
        {
            @Override
            public void onMsg(Message msg)
            {
                if (isMsgOK(msg))
                {

                    InfoRes diaryDto = (InfoRes) msg.obj;
                    if (diaryDto != null)
                    {
                        diaryInfo = (DiaryInfo) diaryDto.getInfo();
                        setInfo();
                    }
                } else if(isMsgError(msg))
                {
                    BaseConstant.showError(DiaryDetailActivity.this, msg);
                }

            }
        });
    }

    /**
     * After a successful edit, the editor's own result intent is passed back to the caller with
     * the position and edit_flag, and this screen closes so the caller reloads the edited diary.
     * Cancelled or other results leave the screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            if(requestCode==BaseConstant.REQUEST_CODE_EDIT_DIARY){
                intent.putExtra("tag", position);
                intent.putExtra("edit_flag", true);
                setResult(RESULT_OK,intent);
                finish();
            }
        }
    }

    /**
     * Does nothing until a diary is present. It resets the draft to a top-level comment by the
     * current user, wires the like and comment icons, builds the media list for the diary type,
     * and ends with updateList.
     */
    private void setInfo()
    {

        if (diaryInfo == null)
        {
            return;
        }
        commentConfig = new CommentConfig();
        commentConfig.commentType = CommentConfig.Type.PUBLIC;
        mCommentInfo = new CommentInfo();
        mCommentInfo.setDiaryId(diaryInfo.getId());
        mCommentInfo.setType(TYPE_COMMENT);
        People reviewInfo = new People();
        reviewInfo.setId(userId);
        reviewInfo.setName(userName);
        mCommentInfo.setReviewerInfo(reviewInfo);

        if (!TextUtils.isEmpty(diaryInfo.getContent()))
        {
            mTvContent.setText(diaryInfo.getContent());
        } else
        {
            mTvContent.setText("");
        }
        // The icon's tag, set by updateList, decides the request: the plain icon means not yet
        // liked, so it sends add; the clicked icon sends delete. The tag holds a boxed resource
        // id, so equals compares the int values.
        mIvZan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PraiseInfo praiseInfo = new PraiseInfo();
                praiseInfo.setDiaryId(diaryInfo.getId());
                praiseInfo.setUid(BaseEngine.singleton().getConfig().getUID());
                if(mIvZan.getTag().equals(R.mipmap.ic_diary_zan)){
                    BaseEngine.singleton().getDiaryMgr().requestPraiseAdd(praiseInfo);
                }else {
                    BaseEngine.singleton().getDiaryMgr().requestPraiseDelete(praiseInfo);
                }
            }
        });
        // Starts a new top-level comment each time, discarding any reply draft, and then opens the
        // keyboard.
        mIvComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCommentInfo = new CommentInfo();
                mCommentInfo.setDiaryId(diaryInfo.getId());
                mCommentInfo.setType(TYPE_COMMENT);
                People reviewerInfo = new People();
                reviewerInfo.setId(userId);
                reviewerInfo.setName(userName);
                mCommentInfo.setReviewerInfo(reviewerInfo);
                clickComment(commentConfig,mCommentInfo);
            }
        });
        //图片和视频

        List<MultimediaInfo> multimediaInfoList = diaryInfo.getMultimediaList();

        // Type 1 is a photo diary. Every media URL goes into urlList for the pager, shown in a
        // one-column grid. Nested scrolling is turned off so the enclosing layout scrolls instead
        // of the list.
        if(diaryInfo.getType()==1){
            urlList = new ArrayList<>();
            List<MultimediaInfo> list = new ArrayList<>();
            for (MultimediaInfo info : multimediaInfoList) {
                urlList.add(info.getUrl());
            }
            list.addAll(multimediaInfoList);
            mRvPhotos.setLayoutManager(new GridLayoutManager(this,1));
            mRvPhotos.setNestedScrollingEnabled(false);
            CommonAdapter adapter = new CommonAdapter<MultimediaInfo>(this, R.layout.item_image, list) {
                @Override
                public void convert(ViewHolder holder, final MultimediaInfo multimediaInfo, final int position) {
                    ImageView imageView = holder.getView(R.id.iv_image);
                    ImageView playView = holder.getView(R.id.ic_play_video);
                    playView.setVisibility(View.GONE);
                    TextView mask = holder.getView(R.id.cover);
                    String path;
                    // For remote URLs the thumbnail is built from the OSS head, the diary photo
                    // path, and the file name between the last "/" and the last ".", plus ".jpg".
                    // For example, ".../a/p1.png" gives name "p1", so "p1.jpg" is loaded. The URL
                    // must contain both "/" and ".".
                    if(multimediaInfo.getUrl().contains("http")){
                        String firstFrame;
                        String resizeUrl;
                        String url = multimediaInfo.getUrl();
                        resizeUrl = url + BaseConstant.OSS_IMAGE_PROCESS_RESIZE ;
                        firstFrame = url + BaseConstant.OSS_VIDEO_FRAME_FIRST ;
                        String fileName = url.substring(url.lastIndexOf("/") + 1,url.lastIndexOf("."));
                        String url2 = BaseConstant.OSS_URL_HEAD+BaseConstant.OSS_URL_DIARY_PHOTO + fileName+".jpg" ;

                        Log.e("视频缩略图:详情1","" + url2);
                        Log.d("视频缩略图:详情2",firstFrame);
                        ImageLoader.getInstance().displayImage(url2,imageView);
                    }else {
                        path = "file://" + multimediaInfo.getUrl();
                    }
                    //设置子项边距
                    Utils.setMargins(imageView, Utils.dp2px(3, DiaryDetailActivity.this),
                            Utils.dp2px(3, DiaryDetailActivity.this), Utils.dp2px(3, DiaryDetailActivity.this),
                            Utils.dp2px(3, DiaryDetailActivity.this));
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty diary id means the diary is still uploading, so a tip is
                            // shown instead of opening the viewer.
                            if(TextUtils.isEmpty(diaryInfo.getId())){
                                BaseConstant.showTipInfo(DiaryDetailActivity.this,R.string.str_data_is_uploading);
                            }else {
                                // The pager opens at the tapped adapter position over the full
                                // urlList.
                                Intent intentImage = new Intent(mContext,ImagePagerActivity.class);
                                intentImage.putExtra("image_index", position);
                                intentImage.putExtra("image_urls",urlList);
                                mContext.startActivity(intentImage);
                            }
                        }
                    });
                }
            };
            mRvPhotos.setAdapter(adapter);
        }else if(diaryInfo.getType()==2){
            urlList = new ArrayList<>();
            if(multimediaInfoList.size() ==1 && multimediaInfoList.get(0).getUrl() ==null){
                mRvPhotos.setVisibility(View.GONE);
            }else {
                mRvPhotos.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadImage(multimediaInfoList.get(0).getUrl(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        shareBitmap = loadedImage;
                    }
                });
            }
            urlList.add(multimediaInfoList.get(0).getUrl());

            // A first item of media type 2 is shown as one thumbnail with the play overlay
            // visible; any other media type hides the area.
            if(multimediaInfoList.get(0).getType()==2){
                List<MultimediaInfo> list = new ArrayList<>();
                final String videoPath = multimediaInfoList.get(0).getUrl();
                list.add(multimediaInfoList.get(0));

                mRvPhotos.setLayoutManager(new GridLayoutManager(this,1));
                mRvPhotos.setNestedScrollingEnabled(false);

                CommonAdapter adapter = new CommonAdapter<MultimediaInfo>(this, R.layout.item_image, list) {
                    @Override
                    public void convert(ViewHolder holder, final MultimediaInfo multimediaInfo, final int position) {
                        ImageView imageView = holder.getView(R.id.iv_image);
                        ImageView playView = holder.getView(R.id.ic_play_video);
                        playView.setVisibility(View.VISIBLE);
                        TextView mask = holder.getView(R.id.cover);
                        String path;
                        if(multimediaInfo.getUrl().contains("http")){
                            String firstFrame;
                            String resizeUrl;
                            String url = multimediaInfo.getUrl();
                            resizeUrl = url + BaseConstant.OSS_IMAGE_PROCESS_RESIZE ;
                            firstFrame = url + BaseConstant.OSS_VIDEO_FRAME_FIRST ;
                            String fileName = url.substring(url.lastIndexOf("/") + 1,url.lastIndexOf("."));
                            String url2 = BaseConstant.OSS_URL_HEAD+BaseConstant.OSS_URL_DIARY_PHOTO + fileName+".jpg" ;

                            Log.e("视频缩略图:详情1","" + url2);
                            Log.d("视频缩略图:详情2",firstFrame);
                            ImageLoader.getInstance().displayImage(url2,imageView);
                        }else {
                            path = "file://" + multimediaInfo.getUrl();
                        }

                        Utils.setMargins(imageView, Utils.dp2px(3, DiaryDetailActivity.this),
                                Utils.dp2px(3, DiaryDetailActivity.this), Utils.dp2px(3, DiaryDetailActivity.this),
                                Utils.dp2px(3, DiaryDetailActivity.this));
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(TextUtils.isEmpty(diaryInfo.getId())){
                                    BaseConstant.showTipInfo(DiaryDetailActivity.this,R.string.str_data_is_uploading);
                                }else {
                                    // Opens the player with the first URL as both the single-item
                                    // list and the video path.
                                    Intent intentImage = new Intent(DiaryDetailActivity.this,PictureVideoPlayActivity2.class);
                                    intentImage.putExtra("image_index", position);
                                    intentImage.putExtra("image_urls",urlList);
                                    intentImage.putExtra("video_path",videoPath);
                                    startActivity(intentImage);
                                }
                            }
                        });
                    }
                };
                mRvPhotos.setAdapter(adapter);
            }else {
                mRvPhotos.setVisibility(View.GONE);
            }
        }

        // Called last so the like icon's tag exists before the like handler set above can be
        // tapped.
        updateList();
    }

    /**
     * Redraws the likes and comments from diaryInfo after every local change. The triangle and the
     * panel show when either list has entries.
     */
    private void updateList(){
        List<CommentInfo> commentList = diaryInfo.getCommentList();
        List<PraiseInfo> praiseList = diaryInfo.getPraiseList();
        if( (commentList==null||commentList.size()==0) && (praiseList==null||praiseList.size()==0)){
            mIvTriange.setVisibility(View.GONE);
            mLlComment.setVisibility(View.GONE);
        }else {
            mIvTriange.setVisibility(View.VISIBLE);
            mLlComment.setVisibility(View.VISIBLE);
        }
        // The icon starts as not liked and switches to clicked at the first praise by the current
        // user. For example, with three likes where the second is the user's, the icon shows
        // clicked and the next tap sends a delete.
        if(praiseList!=null && praiseList.size()>0){
            mTvDiaryPraise.setDatas(praiseList);
            mTvDiaryPraise.setVisibility(View.VISIBLE);
            mIvZan.setTag(R.mipmap.ic_diary_zan);
            mIvZan.setImageResource(R.mipmap.ic_diary_zan);
            for(PraiseInfo praiseInfo : praiseList){
                // Each praise's uid must be non-null here, since equals is called on it.
                if(praiseInfo.getUid().equals(BaseEngine.singleton().getConfig().getUID())){
                    mIvZan.setImageResource(R.mipmap.ic_diary_zan_clicked);
                    mIvZan.setTag(R.mipmap.ic_diary_zan_clicked);
                    break;
                }
            }
            mTvDiaryPraise.setOnItemClickListener(new DiaryPraiseView.OnItemClickListener() {
                @Override
                public void onClick(int position) {

                }
            });
        }else {
            mIvZan.setImageResource(R.mipmap.ic_diary_zan);
            mIvZan.setTag(R.mipmap.ic_diary_zan);
            mTvDiaryPraise.setVisibility(View.GONE);
        }
        if(commentList!=null && commentList.size()>0){
            // Every comment, including replies, is wrapped with TYPE_COMMENT for the comment view.
            List<CommentItem> commentItemList = new ArrayList<>();
            for (int i = 0; i < commentList.size(); i++) {
                CommentInfo commentInfo = commentList.get(i);
                CommentItem commentItem = new CommentItem(commentInfo,TYPE_COMMENT);
                commentItemList.add(commentItem);
            }
            mDiaryCommentList.setVisibility(View.VISIBLE);
            mDiaryCommentList.setDatas(commentItemList);

            mDiaryCommentList.setOnItemClickListener(new DiaryCommentView.OnItemClickListener() {
                @Override
                public void onItemClick(View view, final int position, final CommentInfo commentInfo) {
                    People reviewerInfo = commentInfo.getReviewerInfo();
                    if(reviewerInfo==null){
                        return;
                    }
                    String commentUserId = reviewerInfo.getId();
                    // The reviewer id must be non-null here, since equals is called on it.
                    if (commentUserId.equals(userId)) {
                        BaseDialog.showListDialog(DiaryDetailActivity.this, "操作", new String[]{"删除"}, true, new BaseDialog.OnDlgListItemClickListener() {
                            @Override
                            public void onListItemClick(int position) {
                                if (position == 0) {
                                    mDeleteCommentInfo = commentInfo;
                                    BaseEngine.singleton().getDiaryMgr().requestCommentDelete(commentInfo);
                                }
                            }
                        });
                    } else {
                        updateSendData(position,commentInfo);
                    }
                }
            });
        }else {
            mDiaryCommentList.setVisibility(View.GONE);
        }
    }

    /**
     * Only opens the input. The draft the send button uses is already in mCommentInfo.
     */
    private void clickComment(CommentConfig config,CommentInfo commentInfo) {
        updateEditTextBodyVisible(View.VISIBLE, config);
    }

    /**
     * 显示或隐藏评论输入的软键盘
     */
    public void updateEditTextBodyVisible(int visibility, CommentConfig commentConfig) {
        if(View.VISIBLE==visibility){
            mEtCommentValue.requestFocus();
            CommonUtils.showSoftInput(mEtCommentValue.getContext(), mEtCommentValue);
        }else if(View.GONE==visibility){
            CommonUtils.hideSoftInput(mEtCommentValue.getContext(), mEtCommentValue);
        }
    }


    /**
     * Keyboard height is the root view height minus the visible frame height, with the frame top
     * forced to the status bar height. For example, a root of 1920 with a frame from 60 to 1100
     * gives 1920 - 1040 = 880.
     */
    private void setViewTreeObserver() {
        bodyLayout = (RelativeLayout)findViewById(R.id.bodyLayout);
        final ViewTreeObserver swipeRefreshLayoutVTO = bodyLayout.getViewTreeObserver();
        swipeRefreshLayoutVTO.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                Rect r = new Rect();

                bodyLayout.getWindowVisibleDisplayFrame(r);
                int statusBarH =  Utils.getStatusBarHeight(DiaryDetailActivity.this);//状态栏高度
                int screenH = bodyLayout.getRootView().getHeight();
                if(r.top != statusBarH ){
                    //沉浸式状态栏时r.top＝0，通过getStatusBarHeight获取状态栏高度
                    r.top = statusBarH;
                }
                int keyboardH = screenH - (r.bottom - r.top);

                // Layouts where the keyboard height is unchanged are skipped, so the stored sizes
                // update only on a real change.
                if(keyboardH == currentKeyboardH){//有变化时才处理
                    return;
                }

                currentKeyboardH = keyboardH;
                screenHeight = screenH;//应用屏幕的高度
                editTextBodyHeight = edittextbody.getHeight();
            }
        });
    }

    /**
     * Builds a reply draft: the current user is the reviewer, a copy of the tapped comment's
     * author is the previewer, and the type is REPLY. The tapped position is kept in
     * commentConfig.
     */
    private void updateSendData(int commentPosition,CommentInfo commentInfo) {
        People previewerInfo = commentInfo.getReviewerInfo();

        commentConfig = new CommentConfig();
        commentConfig.commentType = CommentConfig.Type.PUBLIC;
        commentConfig.commentPosition = commentPosition;

        mCommentInfo = new CommentInfo();
        mCommentInfo.setDiaryId(commentInfo.getDiaryId());
        People reviewerInfo = new People();
        reviewerInfo.setId(userId);
        reviewerInfo.setName(userName);
        People previewInfo = new People();
        previewInfo.setId(previewerInfo.getId());
        previewInfo.setName(previewerInfo.getName());
        mCommentInfo.setReviewerInfo(reviewerInfo);
        mCommentInfo.setPreviewerInfo(previewInfo);
        mCommentInfo.setType(BizConsts.CommentTypeEnum.REPLY.getValue());

        clickComment(commentConfig,mCommentInfo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * The hardware back key returns the same result as the title bar back and consumes the event
     * by returning true. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("data", diaryInfo);
            intent.putExtra("tag", position);
            setResult(RESULT_OK,intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
