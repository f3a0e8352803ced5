/*
 * A RelativeLayout cell that draws one appointment on a day-by-time grid and lets the user drag
 * it. The view must be inflated from a layout holding the child ids looked up in onFinishInflate
 * before setInfo is called. setInfo places the cell by margins built from its day offset and
 * 15-step time slot, sizes its height by booked duration, picks a background from patient type and
 * status, and shows flags. onTouchEvent moves the cell with the finger, detects long press and
 * click from distance and elapsed time, and reports them through the three listener interfaces.
 */
package com.health.rehabair.doctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.health.client.common.appointment.bean.MyAppointInfo;
import com.health.client.common.utils.DateUtils;
import com.health.rehabair.doctor.R;
import com.jalvofen.health.core.domain.constant.BizConsts;
import com.jalvofen.health.core.domain.user.UserInfo;

public class AppointView extends RelativeLayout {

    //根布局
    private RelativeLayout appointView;

    //文字内容控件
    private TextView mTvCell;

    //新患者标志
    private ImageView ivFlagNew;
    //预约重叠标志
    private ImageView ivFlagOverlap;

    private Context mContext;

    //刻度之间的时间间隔（分钟）
    private int intervalTime =15;

    //预约占多少个时间段
    private int count;

    //单个小时间格的宽度 时间
    private final int mCellWidth =(int) getResources().getDimension(R.dimen.cell_width_60);
    //单个小时间格的长度 日期
    private final int mCellHeight =(int) getResources().getDimension(R.dimen.cell_height_80);

    /**
     * Field initializers run in textual order, so mCellHeight is already set here, and
     * getResources() works because the superclass constructor has run.
     */
    private int mTopMargin=mCellHeight;

    private int mLeftMargin=mCellWidth;


    //席位上的预约信息
    private MyAppointInfo myAppointInfo;

    /**
     * A field, not a local, so when a later setInfo call has no UserInfo it keeps the type from
     * the previous call (null on the first call).
     */
    private Integer patientType;
    //距上部的距离
    private int topDistance;
    //距左边的距离
    private int leftDistance;

    /**
     * mOnMoveListener must be set before the user drags, because the move branch of onTouchEvent
     * calls it directly.
     */
    private OnViewClickListener mOnViewClickListener;//单击监听器
    private OnViewLongClickListener mOnViewLongClickListener;//长按监听器
    private OnMoveListener mOnMoveListener;//触发监听器


    public AppointView(Context context) {
        super(context);
        mContext=context;
    }

    public AppointView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
    }
    public void setOnViewClickListener(OnViewClickListener onViewClickListener){
        mOnViewClickListener=onViewClickListener;
    }
    public void setOnViewLongClickListener(OnViewLongClickListener onViewLongClickListener){
        mOnViewLongClickListener=onViewLongClickListener;
    }
    public void setOnMoveListener(OnMoveListener onMoveListener){
        mOnMoveListener=onMoveListener;
    }

    /**
     * The child ids must exist in the inflated layout, since setInfo uses these references
     * directly.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        appointView=findViewById(R.id.appoint_view);
        mTvCell=findViewById(R.id.tv_cell);

        ivFlagNew=findViewById(R.id.iv_flag_new);
        ivFlagOverlap=findViewById(R.id.iv_flag_overlap);

    }

    /** 设置预约信息
     * @param myAppointInfo
     * @param mDate 开始日期
     * @param mTime 开始时间
     */
    public void setInfo(Context context,MyAppointInfo myAppointInfo,String mDate,String mTime) {
        // With null info the previous info, text, background and layout are kept.
        if(myAppointInfo ==null){
            return;
        }
        this.myAppointInfo=myAppointInfo;

        //时间（时分秒）
        String time= myAppointInfo.getBookStartTime();
        //该预约信息是属于哪个日期的横向纵坐标
        int index= DateUtils.compareStringDay(mDate, myAppointInfo.getBookDay());
        //该预约信息是属于哪个时间的纵坐标
        int lineIndex= DateUtils.compareStringTimeMin(mTime+":00",time);
        // Only a positive result is divided into slots: 45 becomes 3 and 50 becomes 3 by
        // truncation, while zero or a negative result stays undivided.
        if(lineIndex>0){
            lineIndex=lineIndex/15;
        }
        // A copy being prepared gets placeholder styling and no text, and skips the user and
        // status styling below.
        if(myAppointInfo.isPrepareCopy()){
            //准备预约时
            appointView.setBackgroundResource(R.drawable.bg_copy_select_status);
            mTvCell.setText("");
        }else {
            //真实的预约信息
            UserInfo userInfo =myAppointInfo.getUserInfo();
            if(userInfo !=null){
                String name= userInfo.getName();
                patientType= userInfo.getType();
                String id = userInfo.getUid();
                Integer duration= myAppointInfo.getServiceDuration();

                String text="";

                if(isMyUser){//适配学生自己

                    text = myAppointInfo.getDoctorName() +" \n"+(duration/15)+"U";
                }else {

                    // Name, slot count and uid on separate lines, e.g. a 60-minute service gives
                    // "4 U".
                    text = name +" \n "+(duration/15)+" U \n "+id;
                    mTvCell.setText(text);
                }

                myAppointInfo.getBookingItemList();
            }
            Integer status=myAppointInfo.getStatus();
            // Returning here also skips the height, flags and margins, so an appointment with no
            // known patient type keeps its old layout params.
            if(patientType ==null){

                return;
            }
            //预约类型====医嘱代做
            if(patientType ==1){

                // STARTING leaves the background as it was for type 1.
                if(status==BizConsts.BookingStatusEnum.STARTING.getValue()){

                }
                else if(status==BizConsts.BookingStatusEnum.NOSTART.getValue()){


                        appointView.setBackground(context.getResources().getDrawable(R.drawable.bg_cell_appoint_no_arrive));

                        //未到
                }
                else if(status==BizConsts.BookingStatusEnum.COMPLETE.getValue()){
                    appointView.setBackground(context.getResources().getDrawable(R.drawable.bg_cell_appoint_done));

                    //完成
                }
            }
            else if(patientType ==2){
                //预约类型====门诊预约
                if(status==BizConsts.BookingStatusEnum.STARTING.getValue()){

                }
                else if(status==BizConsts.BookingStatusEnum.NOSTART.getValue()){
                    // Type 2 uses its own drawables and, unlike type 1, also has a FAILED state.
                    appointView.setBackground(context.getResources().getDrawable(R.drawable.bg_cell_outpatient_appoint_no_arrive));

                    //未到
                }
                else if(status==BizConsts.BookingStatusEnum.COMPLETE.getValue()){
                    appointView.setBackground(context.getResources().getDrawable(R.drawable.bg_cell_outpatient_appoint_done));
                    appointView.setBackground(context.getResources().getDrawable(R.drawable.bg_cell_outpatient_appoint_done));

                    //完成
                }
                else if(status==BizConsts.BookingStatusEnum.FAILED.getValue()){
                    // Any other type or status keeps whatever background the view already had.
                    appointView.setBackground(context.getResources().getDrawable(R.drawable.bg_cell_outpatient_appoint_fail));

                    //失败
                }



            }
        }

        // The height is count cells: 60 / 15 = 4 cells and 50 / 15 = 3 by truncation. A null
        // duration keeps the previous count, which is 0 on the first call and gives zero height.
        Integer bookDuration=myAppointInfo.getBookDuration();
        if(bookDuration !=null){
            count =bookDuration / intervalTime;

        }
        //显示标志
        Integer firstFlag=myAppointInfo.getFirstFlag();
        // Flags are only ever made visible here, never hidden, so a reused view keeps a flag shown
        // for earlier info.
        if(firstFlag !=null){
            if(firstFlag >0){
                ivFlagNew.setVisibility(View.VISIBLE);
            }
        }
        Integer forcedFlag=myAppointInfo.getForcedFlag();
        if(forcedFlag !=null){
            if(forcedFlag >0){
                ivFlagOverlap.setVisibility(View.VISIBLE);
            }
        }

        //避免层叠问题
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mCellWidth,mCellHeight*count);
        //位置：偏移为0时使用单格边距
        if(index !=0){
            // Index 0 gives a single margin and index 1 gives two. Index 3 gives 4 * mLeftMargin.
            leftDistance =mLeftMargin*(index+1);
        }else {
            leftDistance =mLeftMargin;
        }

        if(lineIndex !=0){
            // Row 0 gives one mTopMargin and row 1 gives two. Row 3 gives 4 * mTopMargin.
            topDistance =mTopMargin*(lineIndex+1);
        }else {
            topDistance =mTopMargin;
        }

        // Negative offsets also multiply, so index -1 gives a zero margin. leftDistance and
        // topDistance are also the drag limits used in onTouchEvent.
        params.setMargins(leftDistance, topDistance, 0, 0);
        setLayoutParams(params);


    }

    /**
     * The down point in this view's coordinates, not updated on move. getX and getY are relative
     * to the view, so shifting the view by the offset brings the finger back to this local point.
     */
    private int lastX;
    private int lastY;


    //长按事件触发时间
    private final long longPressTime=500;
    /**
     * Once set it stays set until UP or CANCEL, so later MOVE events do not recheck.
     */
    boolean isLongClickModule=false;
    //触发移动监听器
    boolean isLongClicking=false;
    private boolean isMyUser=false;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // The view is dragged on every MOVE, whether or not a long press has been
                // detected.
                int offsetX = x - lastX;
                int offsetY = y - lastY;
                // A long press is only detected when a MOVE event arrives at least 500 ms after
                // down with the finger still within 10 px of the down point.
                if(!isLongClickModule){
                    //如果没有长按点击事件，检测是否长按
                    isLongClickModule=isLongPressed(lastX,lastY,event.getX(),event.getY(),event.getDownTime(),event.getEventTime(),longPressTime);
                }
                // isLongClicking makes the long-press callback fire once per gesture.
                if(isLongClickModule && !isLongClicking){
                    //长按点击事件发生，且移动监听器停止
                    if(mOnViewLongClickListener !=null){
                        //执行长按事件
                        mOnViewLongClickListener.onLongClick(myAppointInfo);
                    }
                    //长按事件执行后，移动监听器启动
                    isLongClicking=true;
                }
                //控制控件不能超出布局
                //右边已到最大长度和左边已到最大长度，不能向右滑以及向左滑
                //底部和顶部已到最大长度时，不能再向下和向上滑
                if((offsetX > 0 && getLeft() >= leftDistance)) {
                    // The view cannot be dragged right or down past its setInfo position. When
                    // that limit is hit, the whole event is dropped, including the other axis, and
                    // the move listener is not called.
                    offsetLeftAndRight(0);
                }else if(offsetY >0 && getTop() >= topDistance) {
                    offsetTopAndBottom(0);
                }else{
                    //移动执行接口
                    mOnMoveListener.move(-offsetX,-offsetY);
                    //在布局中重新绘制位置
                    offsetLeftAndRight(offsetX);
                    // The listener above got the offsets negated, e.g. a drag of 12 px left and 5
                    // px down is reported as move(12, -5).
                    offsetTopAndBottom(offsetY);
                }
                break;
            case MotionEvent.ACTION_UP:

                // After a long press, UP only resets the flags and no click is reported.
                if(isLongClickModule){
                    isLongClickModule=false;
                    //UP事件发生，如果长按点击事件发生，移动监听器恢复关闭状态
                    isLongClicking=false;
                }else{
                    //如果没有长按点击事件发生，就继续判断是否是短按点击事件
                    if(isClickPressed(lastX,lastY,event.getX(), event.getY(),event.getDownTime(),event.getEventTime(),longPressTime)){
                        // A click needs the finger to lift within 10 px of the down point in under
                        // 500 ms.
                        if(mOnViewClickListener !=null){
                            mOnViewClickListener.onclick(myAppointInfo);
                        }
                    }
                }
                break;
            // Resets both flags so the next gesture starts fresh.
            case MotionEvent.ACTION_CANCEL:
                isLongClickModule=false;
                isLongClicking=false;
                break;
        }
        // Consuming every event, DOWN included, is what makes the later MOVE and UP events reach
        // this view.
        return true;
    }


    /**
     * 判断是否是长按事件响应
     * @param x 起始x坐标
     * @param y 起始y坐标
     * @param x1 末尾x坐标
     * @param y1 末尾y坐标
     * @param startTime 按下时间
     * @param endTime 弹起时间
     * @param responseTime 长按事件响应时长
     * @return
     */
    private boolean isLongPressed(float x, float y, float x1, float y1, long startTime, long endTime, long responseTime) {
        // Both axes must stay within 10 px and the time since down must reach responseTime, e.g. 8
        // px after 520 ms is true, and 12 px is false at any time.
        float xl = Math.abs(x1 - x);
        float yl = Math.abs(y1 - y);
        return (xl <= 10 && yl <= 10 && (endTime - startTime)>=responseTime);

    }

    /**
     * 判断是否是短按事件
     * @param x 起始x坐标
     * @param y 起始y坐标
     * @param x1 末尾x坐标
     * @param y1 末尾y坐标
     * @param startTime 按下时间
     * @param endTime 弹起时间
     * @param responseTime 长按事件响应时长
     * @return
     */
    private boolean isClickPressed(float x, float y, float x1, float y1, long startTime, long endTime, long responseTime) {
        // Same 10 px tolerance, but the time must be under responseTime, e.g. 9 px lifted at 200
        // ms is a click.
        float xl = Math.abs(x1 - x);
        float yl = Math.abs(y1 - y);
        return (xl <= 10 && yl <= 10 && (endTime - startTime)<responseTime);

    }

    /**
     * Receives the drag offsets negated relative to the finger's movement.
     */
    public interface OnMoveListener {
        /** 滑动布局时触发
         * @param offsetX 水平方向偏移坐标
         * @param offsetY 竖直方向偏移坐标
         */
        void move(int offsetX,int offsetY);
    }

    /**
     * Called once per gesture with the info set by the last setInfo call.
     */
    public interface OnViewLongClickListener {
        /** 长按事件
         * @param myAppointInfo info
         */
        void onLongClick(MyAppointInfo myAppointInfo);
    }

    public interface OnViewClickListener {
        /** 点击事件
         * @param myAppointInfo info
         */
        void onclick(MyAppointInfo myAppointInfo);
    }


}
