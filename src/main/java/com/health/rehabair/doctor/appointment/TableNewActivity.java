/*
 * Shows a doctor's bookings as a scrollable grid of time-slot cells, drawn by ExcelPanel through
 * CustomAdapterNew, with one AppointView per appointment overlaid in mRlAppoint and kept aligned
 * through onMove. In the doctor tab the rows are schedule days; in the member tab the rows are
 * patients or hospital users for one chosen day. Cell taps and overlay taps pick a booking,
 * editing or occupancy screen from the cell status and the active tab. Long presses offer copy,
 * cancel with a reason, or forced booking. Choosing copy sets isCopyFlag through refreshTopTitle,
 * so later taps on status-0 cells place copies of copyMyAppointInfo into copyBookInfoList, and the
 * confirm bar sends them as one batch. Doctor selection, schedules, day views and copies are all
 * requested through MyEngine singletons.
 */
package com.health.rehabair.doctor.appointment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.google.gson.Gson;
import com.health.client.common.BaseActivity;
import com.health.client.common.appointment.bean.Cell;
import com.health.client.common.appointment.bean.MyAppointInfo;
import com.health.client.common.appointment.bean.MyAppointInfoNew;
import com.health.client.common.utils.DisplayUtil;
import com.health.client.common.utils.ScreenUtils;
import com.health.client.common.view.AppointViewAll;
import com.health.client.common.view.BaseDialog;
import com.health.client.common.view.TitleBar;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.activity.AddBookingActivity;
import com.health.rehabair.doctor.appointment.AddBookingActivityNew;
import com.health.rehabair.doctor.activity.AddOccupyActivity;
import com.health.rehabair.doctor.appointment.AddOccupyActivityNew;
import com.health.rehabair.doctor.activity.AppointAndOccupyActivity;
import com.health.rehabair.doctor.appointment.AppointAndOccupyActivityNew;
import com.health.rehabair.doctor.adapter.CopyAppointAdapter;
import com.health.rehabair.doctor.adapter.ForceAppointInfoAdapter;
import com.health.rehabair.doctor.appointment.adapter.TitleAdapter;
import com.health.rehabair.doctor.appointment.bean.ColumnTitle;
import com.health.rehabair.doctor.appointment.bean.RowTitle;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.item.DeptDoctorItem;
import com.health.rehabair.doctor.utils.CalendarUtil;
import com.health.rehabair.doctor.utils.Constant;
import com.health.rehabair.doctor.utils.DateUtils;
import com.health.rehabair.doctor.utils.Utils;
import com.health.rehabair.doctor.view.AppointView;
import com.health.rehabair.doctor.view.excelpanel.ExcelPanel;
import com.health.rehabair.doctor.window.CustomPopWindow;
import com.jalvofen.health.core.domain.booking.BookingParam;
import com.jalvofen.health.core.domain.constant.BizConsts;
import com.jalvofen.health.core.domain.doctor.DeptInfo;
import com.jalvofen.health.core.domain.doctor.DoctorInfo;
import com.jalvofen.health.core.domain.occupancy.OccupancyInfo;
import com.jalvofen.health.core.domain.schedule.SchedulesInfo;
import com.jalvofen.health.core.domain.schedule.WorkRestInfo;
import com.jalvofen.health.core.domain.user.UserInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Serves as the doctor-picker item listener (onTitleItemClick), the panel scroll listener
 * (onMove), and the click and long-click listener for every AppointView overlay built in getView.
 */
public class TableNewActivity extends BaseActivity implements TitleAdapter.OnRecyclerViewItemClickListener, ExcelPanel.OnMoveListener,AppointView.OnViewClickListener,
		AppointView.OnViewLongClickListener{

	/**
	 * Tab group whose check-change listener in initViews switches the grid between the doctor view
	 * (mRb1) and the member view (mRb2).
	 */
	private RadioGroup mTab;
	private RadioButton mRb1;
	private RadioButton mRb2;
	/**
	 * Dimming view that is made visible while a dropdown or bottom popup is open and hidden again
	 * in each popup's dismiss listener.
	 */
	private View masking;
	/**
	 * Holds only the most recently built popup; every show method replaces it, so each dismiss
	 * call acts on whichever popup was created last.
	 */
	private CustomPopWindow mCustomPopWindow;
	/**
	 * Flat list of department headers (TYPE_TITLE, empty doctor id) each followed by that
	 * department's doctors (TYPE_VALUE); handleTitleLogic uses the item type to give headers a
	 * full row of 5 grid spans.
	 */
	private List<DeptDoctorItem> mDepDoctorItems;
	/**
	 * Doctor whose schedule fills the grid; it starts as the logged-in doctor in requestData,
	 * changes in onTitleItemClick, and is passed in every booking intent and in the copy request.
	 */
	private String checkedDoctorId;
	private String checkedDoctorName;

	private ExcelPanel excelPanel;
	private CustomAdapterNew adapter;
	/**
	 * Day rows of the doctor view, built from schedule days by updateRowTitle; row i of cells
	 * lines up with entry i.
	 */
	private List<RowTitle> rowTitles;
	/**
	 * Person rows of the member view; every entry carries the same MM.dd date (myUserDate) as its
	 * date string.
	 */
	private List<RowTitle> rowTitlesMe;
	private List<ColumnTitle> columnTitles;
	/**
	 * Grid of the doctor view indexed as cells.get(row).get(column), where rows follow rowTitles
	 * and columns follow columnTitles; the cell tap listener reads it with its x argument as the
	 * row.
	 */
	private List<List<Cell>> cells;
	private List<List<Cell>> cellsMe;
	private List<Integer> durations;
	/**
	 * Per-row totals in 15-minute units produced by refreshCellBottom and passed to the adapter
	 * together with the doctor-view grid.
	 */
	private List<Integer> serviceDurations;
	private List<Integer> serviceDurationsMe;
	private List<Integer> serviceDurationList;
	private List<String> doctorList;
	/**
	 * Formats and parses full days such as those in schedules, occupancies and the member day
	 * request.
	 */
	private SimpleDateFormat dayFormatDay = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Short month.day form stored on member-view row titles.
	 */
	private SimpleDateFormat dayFormatDayMyUser = new SimpleDateFormat("MM.dd");
	private SimpleDateFormat dateFormat;
	private SimpleDateFormat timeFormat;
	private List<SchedulesInfo> mSchedulesInfoList;
	private List<OccupancyInfo> mOccupancyInfoList1;
	private List<OccupancyInfo> mOccupancyInfoList;
	/**
	 * Appointments drawn as overlays; updateAppointViews adds one AppointView per entry in list
	 * order, so child i of mRlAppoint belongs to entry i.
	 */
	private List<MyAppointInfo> mMyAppointInfoList;
	private WorkRestInfo mWorkRestInfo;
	// 时间间隔单位
	private int intervalTime = 15;
	private int rowNum;
	private int colNum;
	/**
	 * Length in minutes that copy-mode taps check ahead of the tapped slot; bookDuration /
	 * intervalTime gives the slot count, so a value of 0 gives a count of 0 and no slots are
	 * checked.
	 */
	private int bookDuration;
	/**
	 * Number of slots spanned by the last long-pressed grid booking, its appointDuration divided
	 * by intervalTime.
	 */
	private int timeCount;
	private String appointTime = "";
	private String wheelViewText1 = "";
	private String wheelViewText2 = "";
	private String wheelViewText3 = "";
	private String wheelViewNeedText3 = "";
	private AppointViewAll mRlAppoint;
	/**
	 * Id of the booking or occupancy last opened for editing or long-pressed; updateCellOccupancy
	 * turns that booking's cells back to status 0 before redrawing occupancies.
	 */
	private String updateBookingId;
	/**
	 * Fresh object created on every cell tap; in copy mode it is toggled in and out of
	 * myAppointInfos.
	 */
	private MyAppointInfo MyAppointInfo;
	/**
	 * Source appointment for copy mode, set on every overlay long press, including ones that
	 * happen while copy mode is already on.
	 */
	private MyAppointInfo copyMyAppointInfo;
	/**
	 * Set when the doctor tab becomes checked so that the click event that caused the switch does
	 * not also open the doctor picker; mRb1's click listener clears it again.
	 */
	private boolean isChange;
	/**
	 * Same guard as isChange, for the member tab and its member-type popup.
	 */
	private boolean isGroupMemberSelect;
	private OptionsPickerView pvOptions;
	private TimePickerView pvTime;
	/**
	 * Member list in use: 1 loads the doctor's patient list and day view, 2 loads the hospital
	 * user list and hospital day view.
	 */
	private int memberType;
	private String myUserDate;
	/**
	 * Full-form day of the member view; it is sent with the day-view requests and seeds the date
	 * picker.
	 */
	private String myUserDateday;
	private Cell clickUpdateCell;
	private int screenWidth;
	private int screenHeight;
	/**
	 * True while the member tab is active; it is handed to the adapter on every updateData call.
	 */
	private boolean isMemberAppoint = false;
	private long mExitTime; // 退出时间
	// 直接使用屏幕顶端
	private WindowManager wManager;
	private WindowManager.LayoutParams mParams;
	private View topView;
	private TextView mTvUpdateAppointTime;
	private RelativeLayout  mCopyAppointTitleLayout;
	private TextView tvCancelCopy,tvConfirmCopy;
	/**
	 * Message code that tells mHandler to remove topView.
	 */
	private final int TIPS_COPY_SUCCESS = 1000;
	private LayoutInflater mLayoutInflater ;
	/**
	 * Copy-mode switch. refreshTopTitle turns it on, and the cancel and confirm buttons turn it
	 * off. While it is on, overlay long presses only record their appointment, grid long presses
	 * fall through, and cell taps place copies.
	 */
	private boolean isCopyFlag = false;
	/**
	 * Cells whose isPreparingCopy mark is cleared when copy mode is cancelled.
	 */
	private List<Cell> copyCellDataList = new ArrayList<>();
	private List<MyAppointInfo> myAppointInfos = new ArrayList<>();
	private List<Cell> targetCellList = new ArrayList<>();
	/**
	 * Cell from the last long press on the grid; the copy option passes it to refreshTopTitle.
	 */
	private Cell newCell;

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and topView is removed from the thread that owns the view.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case TIPS_COPY_SUCCESS:
					if (wManager != null && topView != null){
						wManager.removeView(topView);
					}
					break;
			}
		}
	};
	/**
	 * Copies placed during the current copy mode; refreshTopTitle empties it and the confirm
	 * button sends it as one batch request.
	 */
	private List<MyAppointInfo> copyBookInfoList = new ArrayList<>();
	/**
	 * Sends TIPS_COPY_SUCCESS through mHandler, so posting this runnable, delayed or from another
	 * thread, still removes topView on the main thread.
	 */
	Runnable tipsCopySuccess = new Runnable() {
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = TIPS_COPY_SUCCESS;
			mHandler.sendMessage(msg);
		}
	};
	/**
	 * 预约推荐单元格点击监听
	 */
	CustomAdapterNew.OnCellItemClickListener cellItemClickListener = new CustomAdapterNew.OnCellItemClickListener() {
		// Handles a tap on cell (x = row, y = column). In copy mode, a status-0 cell first passes
		// a span check and then gets a placed copy; the second copy-mode block repeats the check
		// and toggles the tap's new object in myAppointInfos. Other statuses only show a tip.
		// Outside copy mode, a forced cell opens the list of overlapping appointments, and other
		// cells open a screen chosen by status.
		@Override
		public void onCellItemClick(View view, final int x, final int y) {

			Cell tag = (Cell) view.getTag();
			clickUpdateCell = tag;
			Cell cell = adapter.getMajorItem(x, y);
			MyAppointInfo = new MyAppointInfo();
			if (isCopyFlag) {
				// Only status 0 can take a copy; every branch for other statuses shows a tip and
				// returns before anything is queued.
				if (tag.getStatus()==0) {
					List<Boolean> booleanList = new ArrayList<>();
					// Counts the slots the copy would cover starting at the tapped column; for
					// example bookDuration 45 with intervalTime 15 gives 3, so columns y, y+1 and
					// y+2 are checked. After the loop, cell is the last checked slot, or the
					// tapped slot when the count is 0.
					int count = bookDuration / intervalTime;
					Log.d("TableNewActivity", "SystemClock.elapsedRealtime()1: " + SystemClock.elapsedRealtime());

					for (int i = 0; i < count; i++) {
						cell = adapter.getMajorItem(x, y + i);

						booleanList.add(cell.isPreparingCopy);
					}

					// Looks up the grid cell with the same day and time as the last checked slot,
					// and runs the span check only when that cell is still status 0.
					List<Cell> cellList = cells.get(x);
					for (Cell cell1 : cellList) {
						if (cell1.getDay().equals(cell.getDay()) && cell1.getTime().equals(cell.getTime())) {
							if (cell1.getStatus() == 0) {
								// Rejects a span that starts on a slot already holding a placed
								// copy but also covers free slots; for example [true, false,
								// false] is refused, while [false, false, false] or [true, true,
								// true] passes this check.
								if (!booleanList.isEmpty() && booleanList.get(0)) {
									if (booleanList.contains(false) && booleanList.contains(true)) {
										Constant.showTipInfo(TableNewActivity.this, getString(R.string.cannot_be_booked));
										Log.d("TableNewActivity", "SystemClock.elapsedRealtime()2: " + SystemClock.elapsedRealtime());
										return;
									}
								}
								// Same mixed-span rejection when the last checked slot is the one
								// holding a placed copy.
								if (cell.isPreparingCopy) {
									if (booleanList.contains(false) && booleanList.contains(true)) {
										Constant.showTipInfo(TableNewActivity.this, getString(R.string.cannot_be_booked));
										Log.d("TableNewActivity", "SystemClock.elapsedRealtime()3: " + SystemClock.elapsedRealtime());
										return;
									}
								}
							}

						}
					}

					// A copy of the long-pressed appointment, so the source and every earlier
					// placement keep their own day, times and id.
					MyAppointInfo myAppointInfoCopy = new Gson().fromJson(new Gson().toJson(copyMyAppointInfo), MyAppointInfo.class);
					// Marks the object as a placed copy, so onclick removes it from
					// mMyAppointInfoList instead of opening it.
					myAppointInfoCopy.setPrepareCopy(true);
					myAppointInfoCopy.setBookDay(tag.getDay());
					// The grid time is HH:mm, so ":00" completes it to HH:mm:ss; for example
					// "09:15" becomes "09:15:00".
					myAppointInfoCopy.setBookStartTime(tag.getTime() + ":00");
					// End time and id are blanked, so the copy keeps only its new day and start
					// time along with the source's other fields.
					myAppointInfoCopy.setBookEndTime("");
					myAppointInfoCopy.setAppointInfoId("");
					// Appends one overlay at the end of mRlAppoint; updateCopyAppointView adds
					// nothing while mMyAppointInfoList is null or empty.
					updateCopyAppointView(myAppointInfoCopy, false);
					// With a null list the copy is still queued below; it only gets no list entry.
					if (mMyAppointInfoList == null) {
					} else {
						mMyAppointInfoList.add(mMyAppointInfoList.size(), myAppointInfoCopy);
					}
					// Each placement is its own copy, so each one is queued.
					if (!copyBookInfoList.contains(myAppointInfoCopy)) {
						copyBookInfoList.add(myAppointInfoCopy);
					}
				} else if(tag.getStatus()==1){
					Toast.makeText(TableNewActivity.this, "已预约", Toast.LENGTH_SHORT).show();

					return;
				}else {
					if (cell.isPreparingCopy ) {
						Toast.makeText(TableNewActivity.this, "已预约", Toast.LENGTH_SHORT).show();
						return;
					}else if (tag.getStatus() == 4) {
						Toast.makeText(TableNewActivity.this, "已占用", Toast.LENGTH_SHORT).show();
						return;
					}
					if (tag.getStatus() == 3) {
						Constant.showTipInfo(TableNewActivity.this, getString(R.string.already_booked));
						return;
					}
					Constant.showTipInfo(TableNewActivity.this, getString(R.string.cannot_be_booked));
					return;
				}
			}
			// Reached in copy mode only after the status-0 path above has placed a copy, since
			// every other status returned. It repeats the span check; any matching slot whose
			// status is not 0 shows a tip and returns before the toggle.
			if(isCopyFlag){
				if (tag.getStatus()==0) {
					List<Boolean> booleanList = new ArrayList<>();
					int count = bookDuration / intervalTime;
					for (int i = 0; i < count; i++) {
						cell = adapter.getMajorItem(x, y + i);
						booleanList.add(cell.isPreparingCopy);
					}
					List<Cell> cellList = cells.get(x);
					for (Cell cell1 : cellList) {
						if (cell1.getDay().equals(cell.getDay()) && cell1.getTime().equals(cell.getTime())) {
							if (cell1.getStatus() == 0) {
								if (!booleanList.isEmpty() && booleanList.get(0)) {
									if (booleanList.contains(false) && booleanList.contains(true)) {
										Constant.showTipInfo(TableNewActivity.this, getString(R.string.cannot_be_booked));
										return;
									}
								}
								if (cell.isPreparingCopy) {
									if (booleanList.contains(false) && booleanList.contains(true)) {
										Constant.showTipInfo(TableNewActivity.this, getString(R.string.cannot_be_booked));
										return;
									}
								}
							} else if (cell1.getStatus()==1){
							Constant.showTipInfo(TableNewActivity.this, getString(R.string.cannot_be_booked));

								return;
						}else if (cell.isPreparingCopy) {
							Constant.showTipInfo(TableNewActivity.this, getString(R.string.cannot_be_booked));
							return;
						}else if (cell1.getStatus()==4) {
							Constant.showTipInfo(TableNewActivity.this, getString(R.string.already_booked));
							return;
						}else  if (cell1.getStatus() == 3) {
							Constant.showTipInfo(TableNewActivity.this, getString(R.string.already_booked));
							return;
						}else {
							Constant.showTipInfo(TableNewActivity.this, getString(R.string.cannot_be_booked));
							return;
						}
						}

					}

					Log.d("TableNewActivity", "SystemClock.elapsedRealtime()2:" + SystemClock.elapsedRealtime());
					// Tapping the same selection again removes it.
					if (!myAppointInfos.contains(MyAppointInfo)) {
						myAppointInfos.add(MyAppointInfo);
					} else {
						myAppointInfos.remove(MyAppointInfo);
					}
				} else if(tag.getStatus()==1){
					Toast.makeText(TableNewActivity.this, "已预约", Toast.LENGTH_SHORT).show();
					return;
				}else {
					if (cell.isPreparingCopy ) {
						Toast.makeText(TableNewActivity.this, "已预约", Toast.LENGTH_SHORT).show();
						return;
					}else if (tag.getStatus() == 4) {
						Toast.makeText(TableNewActivity.this, "已占用", Toast.LENGTH_SHORT).show();
						return;
					}
					if (tag.getStatus() == 3) {
						Constant.showTipInfo(TableNewActivity.this, getString(R.string.already_booked));
						return;
					}
					Constant.showTipInfo(TableNewActivity.this, getString(R.string.cannot_be_booked));
					return;
				}
			}else {
				// A forced cell gathers every overlay entry whose AppointInfoId equals the cell's
				// overlap id and shows them in a popup. It returns even when nothing matched, so
				// forced cells never reach the status routing below.
				if (tag.isForceFlag) {

					List<MyAppointInfo> myAppointInfoList = new ArrayList<>();
					Cell cell1 = adapter.getMajorItem(x, y);
					String appointID = cell1.getBookingOverlapId();

					List<Cell> cellList = cells.get(x);
					if (cellList != null && cellList.size() > 0) {

						for (int i = 0; i < cellList.size(); i++) {
							Cell cell2 = cellList.get(i);
							String appointId1 = cell2.getBookingOverlapId();
							if (TextUtils.isEmpty(appointId1)) {
								continue;
							}
							if (appointId1.equals(appointID)) {
								if (cell2.isFirst) {

								}
							}
						}
						// Matches on AppointInfoId, which updateAppointViews sets equal to each
						// entry's id.
						for (int i = 0; i < mMyAppointInfoList.size(); i++) {
							MyAppointInfo appointInfo = mMyAppointInfoList.get(i);
							if (appointID.equals(appointInfo.getAppointInfoId())) {
								myAppointInfoList.add(appointInfo);
							}
						}
					}
					if (myAppointInfoList.size() > 0) {
						showForceAppointList(view, myAppointInfoList);
					}
					return;
				}
				if (tag != null) {

					Intent intent = null;
					// Status 0 starts a new booking: the member tab opens the booking screen in
					// member mode, and the doctor tab opens the combined booking and occupancy
					// screen. The tapped cell and current doctor go along as extras.
					if (tag.getStatus() == 0) {

						if (mRb2.isChecked()) {
							intent = new Intent(TableNewActivity.this, AddBookingActivity.class);
							intent.putExtra("member_appoint", true);
						} else {
							intent = new Intent(TableNewActivity.this, AppointAndOccupyActivity.class);
						}
						intent.putExtra("key_cell_data", tag);
						intent.putExtra("key_doctor_id", checkedDoctorId);

					} else if (tag.getStatus() == 1) {

						intent = new Intent(TableNewActivity.this, AddBookingActivity.class);
						if (mRb2.isChecked()) {
							intent.putExtra("member_appoint", true);
						}
						intent.putExtra("key_update_appoint", true);
						intent.putExtra("key_cell_data", tag);
						intent.putExtra("key_doctor_id", checkedDoctorId);
						updateBookingId = tag.getBookingId();

					} else if (tag.getStatus() == 4) {
						intent = new Intent(TableNewActivity.this, AddOccupyActivity.class);
						intent.putExtra("key_update_appoint", true);
						intent.putExtra("key_cell_data", tag);
						intent.putExtra("key_doctor_id", checkedDoctorId);
						updateBookingId = tag.getBookingId();
					} else if (tag.getStatus() == 2) {
						Constant.showTipInfo(TableNewActivity.this, getString(R.string.cannot_be_booked));
					} else if (tag.getStatus() == 3) {
						Constant.showTipInfo(TableNewActivity.this, getString(R.string.already_booked));

					} else {
						Constant.showTipInfo(TableNewActivity.this, getString(R.string.cannot_be_booked));

					}
					if (intent != null) {
						startActivity(intent);
					}
				}
			}
		}
	};

	/**
	 * This object holds the copy request. handleSelectLogic replaces it for each new popup, so
	 * target days and copy type start unset there.
	 */
	BookingParam bookingParam = new BookingParam();

	/**
	 * 日期条目点击监听
	 */
	CustomAdapterNew.OnRecyclerViewItemClickListener itemTitleClickListener = new CustomAdapterNew.OnRecyclerViewItemClickListener(){

		// A tap on a day header opens the copy-day popup without the doctor selector, and only in
		// the doctor tab; member-view headers are people, not days.
		@Override
		public void onTopTitleItemClick(int position) {
			if (mRb1.isChecked()) {
				RowTitle rowTitle = rowTitles.get(position);
				showCopyAppointPopWindow(excelPanel, rowTitle.getDateString(), false);
			}
		}

		// Rather than acting directly, this installs a long-click listener on the header view. The
		// popup then opens on the next long press of that header, with the doctor selector visible
		// and a toast showing the header's date.
		@Override
		public void onTopTitleItemLongClick(View view, final int position) {

			view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (mRb1.isChecked()) {
						RowTitle rowTitle = rowTitles.get(position);
						Toast.makeText(TableNewActivity.this, "rowTitle:" + rowTitle.getDateString() + "\n" + rowTitle.getDateValue(), Toast.LENGTH_SHORT).show();
						showCopyAppointPopWindow(excelPanel, rowTitle.getDateString(), true);
					}
					return true;
				}
			});

		}
	};




	/**
	 * 联动列表数据源
	 */
	private List<Cell> cellTestList = new ArrayList<>();

	/**
	 * Long press on a grid cell. In copy mode it returns false so the press is not consumed.
	 * Otherwise, for a status-1 cell in the doctor tab, it shows copy, delete and force options.
	 * Every other case still consumes the press without showing anything.
	 */
	private View.OnLongClickListener blockLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
					if(isCopyFlag){
			return false;
		}
			Cell cell = (Cell)v.getTag();
			newCell = (Cell)v.getTag();
			BaseDialog.OnDlgListItemClickListener listenerForce;
			String strings[] = {"拷贝", "删除", "强制预约"};
			String[] newStrings = strings;
			// A forced cell gets an empty first entry, and index 0 returns early for forced cells,
			// so that row does nothing.
			if (cell.isForceFlag) {
				newStrings = new String[]{"", "删除", "强制预约"};
			}

			//强制预约点击监听
			listenerForce = new BaseDialog.OnDlgListItemClickListener() {

				@Override
				public void onListItemClick(int index) {
					// Copy empties the earlier selections and target cells, then enters copy mode
					// through refreshTopTitle.
					if (index == 0) {
						if (cell.isForceFlag) {
							return;
						}else {
						if (myAppointInfos != null) {
							myAppointInfos.clear();
						}
						if (targetCellList != null) {
							targetCellList.clear();
						}
						refreshTopTitle(newCell);
						}
					} else if (index == 1) {
						MyAppointInfo MyAppointInfo = new MyAppointInfo();
						MyAppointInfo.setId(cell.getBookingId());
						AlertDialog.Builder inputDialog =
								new AlertDialog.Builder(TableNewActivity.this);
						LayoutInflater inflater = LayoutInflater.from(TableNewActivity.this);
						final View dialogView = inflater.inflate(R.layout.input_dialog, null);
						inputDialog.setTitle(R.string.enter_the_reason).setIcon(android.R.drawable.ic_dialog_info).setView(dialogView);
						final EditText etCancelDesc = (EditText) dialogView.findViewById(R.id.et_cancel_desc);
						etCancelDesc.addTextChangedListener(new TextWatcher() {
							@Override
							public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

							}

							@Override
							public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

							}

							@Override
							public void afterTextChanged(Editable s) {
								MyAppointInfo.setReason(s.toString());

							}
						});
						inputDialog.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String trim = etCancelDesc.getText().toString().trim();
								if (!TextUtils.isEmpty(trim)) {
									MyAppointInfo.setReason(trim);
									MyEngine.singleton().getAppointMgr().requestBookingCancel(MyAppointInfo);
								} else {
									Toast.makeText(TableNewActivity.this, R.string.text_cannot_be_empty, Toast.LENGTH_SHORT).show();
								}
							}
						}).setNegativeButton(getResources().getText(R.string.cancel), null);
						inputDialog.show();

					} else if (index == 2) {
						Intent intent = new Intent(TableNewActivity.this, AppointAndOccupyActivity.class);
						intent.putExtra("key_cell_data", cell);
						intent.putExtra("force_appoint", true);
						intent.putExtra("key_doctor_id", checkedDoctorId);
						startActivity(intent);
					}
				}
			};

			if (cell.getStatus() == 1) {
				updateBookingId = cell.getBookingId();
				if (mRb1.isChecked()) {
					// The dialog is shown before the duration is parsed; appointDuration must be a
					// whole number of minutes, or Integer.parseInt throws.
					BaseDialog.showListDialog(TableNewActivity.this, "", newStrings, true, listenerForce);
					String appointDuration = newCell.getAppointDuration();
					int x=Integer.parseInt(appointDuration);

					// For example, "60" with intervalTime 15 gives 4, and the pressed cell is
					// appended to cellTestList four times. Repeated presses keep appending.
					timeCount = x / intervalTime;
					for (int i = 0; i < timeCount; i++) {
						cellTestList.add(newCell);
					}
				}


			}

			return true;
		}
	};

	List<Cell> targetCancelCellList = new ArrayList<>();

	/**
	 * initViews must run before requestData, because requestData writes the doctor name into mRb1.
	 * The window parameters then describe a full-width, non-focusable bar pinned to the top-left
	 * corner for topView.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.table_layout);
		initViews();
		requestData();
		// 直接使用屏幕顶端
		wManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		mParams = new WindowManager.LayoutParams();
		// 类型
		mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		// 设置浮动窗口不获取Focus
		mParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		mParams.gravity = Gravity.TOP | Gravity.LEFT;
		// x y 设置位置的偏移量
		mParams.x = 0;
		mParams.y = 0;
		// 设置悬浮窗口长宽数据
		mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mParams.format = PixelFormat.RGBA_8888;
		screenWidth = ScreenUtils.getScreenWidth(this);
		screenHeight = ScreenUtils.getScreenHeight(this);
	}

	/**
	 * Builds the title bar, tabs, copy bar and grid. The adapter receives the cell tap, header and
	 * cell long-press listeners declared above. rowTitles and columnTitles start as empty lists to
	 * be filled by later updates.
	 */
	private void initViews() {
		initTitle(getString(R.string.my_appoint));
		topView = LayoutInflater.from(this).inflate(R.layout.top_prompt_bar, null);
		mRlAppoint = (AppointViewAll) findViewById(R.id.rl_appoint);
		mCopyAppointTitleLayout = (RelativeLayout) findViewById(R.id.rl_copy_appoint_title_layout);
		tvCancelCopy = (TextView)findViewById(R.id.tv_cancel_copy);
		tvConfirmCopy = (TextView)findViewById(R.id.tv_confirm_copy);
		mTab = (RadioGroup) findViewById(R.id.tab);
		mRb1 = (RadioButton) findViewById(R.id.btn1);
		mRb2 = (RadioButton) findViewById(R.id.btn2);
		// Checked before the tab listener is attached, so opening the screen neither triggers a
		// tab switch nor sets isChange.
		mRb1.setChecked(true);
		mTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int i) {
				switch (i) {

					case R.id.btn1:
						mRb1.setTextColor(Color.WHITE);
						mRb1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_open_down, 0);
						mRb2.setTextColor(getResources().getColor(R.color.main_bg));
						// Both branches make the same call, so the doctor view is redrawn from its
						// stored rows, columns, cells and totals whether or not cells has data.
						if (cells != null && cells.size() > 0) {
							updateData(rowTitles, columnTitles, cells, serviceDurations);
						} else {
							updateData(rowTitles, columnTitles, cells, serviceDurations);
						}

						isChange = true;
						mTitleBar.setRightTool(TitleBar.TOOL_IMAGE, 0);
						isMemberAppoint = false;
						break;
					case R.id.btn2:
						// Entering the member tab always returns to the patient list (type 1).
						// Cached member cells are reused; otherwise rows and cells are rebuilt for
						// today and the day view is requested.
						memberType = 1;
						isMemberAppoint = true;
						mRb1.setTextColor(getResources().getColor(R.color.main_bg));
						mRb2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_open_down, 0);
						mRb2.setTextColor(Color.WHITE);
						isGroupMemberSelect = true;
						// The wait dialog opened here is closed by updateData.
						showWaitDialog();
						if (cellsMe != null && cellsMe.size() > 0) {
							updateData(rowTitlesMe, columnTitles, cellsMe, serviceDurationsMe);
						} else {
							rowTitlesMe = new ArrayList<RowTitle>();
							Date date = new Date();
							myUserDateday = dayFormatDay.format(date);
							myUserDate = dayFormatDayMyUser.format(date);
							updateRowTitleMe(rowTitlesMe, memberType);

							cellsMe = genCellDataMe(rowTitlesMe, columnTitles);
							String doctorID = MyEngine.singleton().getConfig().getDoctorID();
							MyEngine.singleton().getAppointMgr().requestBookingUserDayShow(doctorID, myUserDateday);

						}
						// Only the member tab shows the date icon; switching back to the doctor
						// tab sets the icon to 0.
						mTitleBar.setRightTool(TitleBar.TOOL_IMAGE, R.mipmap.ic_title_date);
						mTitleBar.setOnClickImageListener(new TitleBar.OnClickImageListener() {
							@Override
							public void onClickImage(View v) {
								showDatePickerView(memberType);
							}
						});

						break;
				}
			}
		});
		// RadioButton performs its toggle before its click listener runs, so on the click that
		// switches tabs isGroupMemberSelect is already true and the popup stays closed. A click on
		// the already-checked tab toggles the member-type popup.
		mRb2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isGroupMemberSelect) {
					if (mCustomPopWindow != null) {
						if (mCustomPopWindow.isShow()) {
							mCustomPopWindow.dissmiss();
						} else {
							showSelectGroupMemberWindow(v, true);
						}
					} else {
						showSelectGroupMemberWindow(v, true);
					}
				}
				isGroupMemberSelect = false;
			}
		});
		// Same pattern for the doctor tab: only a click on the already-checked tab toggles the
		// doctor picker.
		mRb1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isChange) {
					if (mCustomPopWindow != null) {
						if (mCustomPopWindow.isShow()) {
							mCustomPopWindow.dissmiss();
						} else {
							showSelectWindow(v, true);
						}
					} else {
						showSelectWindow(v, true);
					}
				}
				isChange = false;
			}
		});

		mTitleBar.setTitleImg(0, 0, R.mipmap.ic_titlebar_open, 0, Utils.dp2px(1, this));
		// The title toggles the doctor picker regardless of which tab is active.
		mTitleBar.setOnClickTitleListener(new TitleBar.OnClickTitleListener() {
			@Override
			public void onClickTitle(View v) {
				if (mCustomPopWindow != null && mCustomPopWindow.isShow()) {
					mCustomPopWindow.dissmiss();
				} else {
					showSelectWindow(v, true);
				}
			}
		});

		masking = findViewById(R.id.masking);
		excelPanel = (ExcelPanel) findViewById(R.id.content_container);
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		timeFormat = new SimpleDateFormat("HH:mm");
		adapter = new CustomAdapterNew(this,cellItemClickListener,
				itemTitleClickListener,blockLongClickListener);
		adapter.disableHeader();
		adapter.disableFooter();
		excelPanel.setAdapter(adapter);
		excelPanel.setOnMoveListener(this);

		rowTitles = new ArrayList<RowTitle>();
		columnTitles = new ArrayList<ColumnTitle>();
		updateBookingId = "";
		appointTime = getString(R.string.str_appoint_time);
	}

	/**
	 * Keeps the overlays lined up with the scrolled grid by shifting every AppointView by the same
	 * dx and dy; offsets move the views without a new layout pass.
	 */
	@Override
	public void onMove(int dx, int dy) {

		if (mRlAppoint == null) {
			return;
		}
		for (int i = 0; i < mRlAppoint.getChildCount(); i++) {
			View view = mRlAppoint.getChildAt(i);
			view.offsetLeftAndRight(dx);
			view.offsetTopAndBottom(dy);
		}
	}

	
	/**
	 * Rebuilds all overlays from mMyAppointInfoList, in list order, so child indexes match list
	 * indexes. An empty or null list leaves mRlAppoint empty.
	 */
	private void updateAppointViews() {

		mRlAppoint.removeAllViews();
		if (mMyAppointInfoList == null || mMyAppointInfoList.size() == 0) {

		} else {

			for (int i = 0; i < mMyAppointInfoList.size(); i++) {
				MyAppointInfo appointInfo = mMyAppointInfoList.get(i);

				String str_start_time = "";
				String str_end_time = "";
				// Both strings were just set to empty, so this is true for every entry, and each
				// entry's AppointInfoId becomes its id before the view is built.
				if (TextUtils.isEmpty(str_start_time) || TextUtils.isEmpty(str_end_time)) {
					appointInfo.setAppointInfoId(appointInfo.getId());
				}
				View view = getView(appointInfo, i);
				if (view == null) {
					throw new NullPointerException("listview item layout is null, please check getView()...");
				}
				mRlAppoint.addView(view, i);
			}
		}
	}
	
	/**
	 * Adds one overlay for a placed copy at index = current child count, so it lands after all
	 * existing overlays. Nothing happens while mMyAppointInfoList is null or empty. With isRemove
	 * the method calls removeView and shows a "removed" toast.
	 */
	private void updateCopyAppointView(MyAppointInfo myAppointInfo ,boolean isRemove) {
		if (mMyAppointInfoList == null || mMyAppointInfoList.size() == 0) {
		} else {

			int i = mRlAppoint.getChildCount();

			View view = getView(myAppointInfo, i);
			if (view == null) {
				throw new NullPointerException("listview item layout is null, please check getView()...");
			}
			if (isRemove) {
				mRlAppoint.removeView(view);
				Toast.makeText(TableNewActivity.this, "移除", Toast.LENGTH_SHORT).show();
			}else {
				mRlAppoint.addView(view, i);
			}


		}
	}
	/**
	 * Inflates one overlay and positions it against the first row's date and first column's time,
	 * so rowTitles and columnTitles must both be non-empty here. A drag on it scrolls the panel by
	 * (x, y) and shifts every other overlay by (-x, -y); index is the view's child position
	 * captured at build time.
	 */
	private View getView(final MyAppointInfo myAppointInfo, final int index) {
		if (mLayoutInflater == null) {
			mLayoutInflater = LayoutInflater.from(this);
		}



		AppointView view = (AppointView) mLayoutInflater.inflate(R.layout.appoint_view, null, false);
		view.setOnMoveListener(new AppointView.OnMoveListener() {


			@Override
			public void move(int x, int y) {
				excelPanel.fastScrollTo(x, y);
				for (int i = 0; i < mRlAppoint.getChildCount(); i++) {

					if (i != index) {
						View view1 = mRlAppoint.getChildAt(i);

						view1.offsetLeftAndRight(-x);
						view1.offsetTopAndBottom(-y);
					}
				}
			}
		});
		view.setInfo(this, myAppointInfo, rowTitles.get(0).getDateString(), columnTitles.get(0).getTime());
		view.setOnViewClickListener(this);
		view.setOnViewLongClickListener(this);
		return view;
	}

	/**
	 * Overlay tap. In copy mode only placed copies react: they are removed from mMyAppointInfoList
	 * and all overlays are rebuilt. Otherwise forced appointments (flag 1) list every entry
	 * sharing their AppointInfoId, and the rest are routed by status like the grid tap, but with
	 * the appointment object and the newer screens.
	 */
	@Override
	public void onclick(MyAppointInfo appointInfo) {


		Integer forcedFlag = appointInfo.getForcedFlag();
		Intent intent = null;
		if (isCopyFlag){
			if (appointInfo.isPrepareCopy()) {
				mMyAppointInfoList.remove(appointInfo);
				updateAppointViews();
			}
		}else {
			if (forcedFlag != null && forcedFlag == 1) {

				List<MyAppointInfo> MyAppointInfoList = new ArrayList<>();
				String appointID = appointInfo.getAppointInfoId();
				for (int i = 0; i < mMyAppointInfoList.size(); i++) {
					MyAppointInfo appointInfo1 = mMyAppointInfoList.get(i);
					if (appointID.equals(appointInfo1.getAppointInfoId())) {
						MyAppointInfoList.add(appointInfo1);
					}
				}
				if (MyAppointInfoList.size() > 0) {
					showForceAppointList(mTitleBar, MyAppointInfoList);
				}

			}else {
				Integer status = appointInfo.getStatus();
				// Status 0 here means a free entry: member tab opens the new booking screen in
				// member mode, and the doctor tab opens the combined screen.
				if (status == 0) {

					if (mRb2.isChecked()) {
						intent = new Intent(TableNewActivity.this, AddBookingActivityNew.class);
						intent.putExtra("member_appoint", true);
					} else {
						intent = new Intent(TableNewActivity.this, AppointAndOccupyActivityNew.class);
					}
					intent.putExtra("appoint_info_data", appointInfo);
					intent.putExtra("key_doctor_id", checkedDoctorId);

				} else if (status == 1) {

					intent = new Intent(TableNewActivity.this, AddBookingActivityNew.class);
					if (mRb2.isChecked()) {
						intent.putExtra("member_appoint", true);
					}
					intent.putExtra("key_update_appoint", true);
					intent.putExtra("appoint_info_data", appointInfo);
					intent.putExtra("key_doctor_id", checkedDoctorId);
					updateBookingId = appointInfo.getId();

				} else if (status == 4) {
					intent = new Intent(TableNewActivity.this, AddOccupyActivityNew.class);
					intent.putExtra("key_update_appoint", true);
					intent.putExtra("appoint_info_data", appointInfo);
					intent.putExtra("key_doctor_id", checkedDoctorId);
					updateBookingId = appointInfo.getId();
				} else if (status == 3) {

					Constant.showTipInfo(TableNewActivity.this, getString(R.string.already_booked));

				} else {
					Constant.showTipInfo(TableNewActivity.this, getString(R.string.cannot_be_booked));

				}
			}
			if (intent != null) {
				startActivity(intent);
			}
		}

	}


	/**
	 * Overlay long press. It records the appointment as the copy source before the copy-mode
	 * check, so even in copy mode a long press changes what later taps copy. Outside copy mode,
	 * and only in the doctor tab, it offers copy, delete and force booking.
	 */
	@Override
	public void onLongClick(final MyAppointInfo appointInfo) {
		Log.e("-----------","长按");
		copyMyAppointInfo = appointInfo;
		if(isCopyFlag){
			return;
		}
		final Integer appointInfoForcedFlag = appointInfo.getForcedFlag();

		BaseDialog.OnDlgListItemClickListener listenerForce;
		String strings[] = {"拷贝", "删除", "强制预约"};
		String[] newStrings = strings;
		if (appointInfoForcedFlag != null && appointInfoForcedFlag == 1) {
			newStrings = new String[]{"", "删除", "强制预约"};
		}

		//强制预约点击监听
		listenerForce = new BaseDialog.OnDlgListItemClickListener() {

			@Override
			public void onListItemClick(int index) {
				// Copy is ignored for forced appointments (flag 1). Flag 0 and a null flag both
				// clear the selections and enter copy mode; newCell still holds the last
				// long-pressed grid cell.
				if (index == 0) {
					if (appointInfoForcedFlag != null) {
						if (appointInfoForcedFlag == 1) {
							return;
						} else if (appointInfoForcedFlag == 0) {
							if (myAppointInfos != null) {
								myAppointInfos.clear();
							}
							if (targetCellList != null) {
								targetCellList.clear();
							}
							refreshTopTitle(newCell);
						}
					} else {
						if (myAppointInfos != null) {
							myAppointInfos.clear();
						}
						if (targetCellList != null) {
							targetCellList.clear();
						}
						refreshTopTitle(newCell);
					}
				} else if (index == 1) {
					MyAppointInfo MyAppointInfo = new MyAppointInfo();
					MyAppointInfo.setId(appointInfo.getId());
					AlertDialog.Builder inputDialog =
							new AlertDialog.Builder(TableNewActivity.this);
					LayoutInflater inflater = LayoutInflater.from(TableNewActivity.this);
					final View dialogView = inflater.inflate(R.layout.input_dialog, null);
					inputDialog.setTitle(R.string.enter_the_reason).setIcon(android.R.drawable.ic_dialog_info).setView(dialogView);
					final EditText etCancelDesc = (EditText) dialogView.findViewById(R.id.et_cancel_desc);
					etCancelDesc.addTextChangedListener(new TextWatcher() {
						@Override
						public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

						}

						@Override
						public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

						}

						@Override
						public void afterTextChanged(Editable s) {
							MyAppointInfo.setReason(s.toString());

						}
					});
					inputDialog.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String trim = etCancelDesc.getText().toString().trim();
							if (!TextUtils.isEmpty(trim)) {
								MyAppointInfo.setReason(trim);
								MyEngine.singleton().getAppointMgr().requestBookingCancel(MyAppointInfo);
							} else {
								Toast.makeText(TableNewActivity.this, R.string.text_cannot_be_empty, Toast.LENGTH_SHORT).show();
							}
						}
					}).setNegativeButton(getResources().getText(R.string.cancel), null);
					inputDialog.show();

				} else if (index == 2) {

					// Force booking passes an appointment holding only the doctor id, so the
					// combined screen starts without this appointment's times.
					MyAppointInfo myAppointInfo1 = new MyAppointInfo();
					myAppointInfo1.setDoctorId(appointInfo.getDoctorId());
					Intent intent = new Intent(TableNewActivity.this, AppointAndOccupyActivityNew.class);
					intent.putExtra("appoint_info_data", myAppointInfo1);
					intent.putExtra("force_appoint", true);
					intent.putExtra("key_doctor_id", checkedDoctorId);
					startActivity(intent);
				}
			}
		};


		updateBookingId = appointInfo.getId();
		if (mRb1.isChecked()) {
			BaseDialog.showListDialog(TableNewActivity.this, "", newStrings, true, listenerForce);
		}


	}



	/**
	 * Appends a running total after each entry, in 15-minute units. For example, service durations
	 * 30 and 45 give totals 2 and then 5. A null entry repeats the previous total.
	 */
	private void refreshCellBottomTotal(List<MyAppointInfo> myAppointInfoList, List<Integer> totals) {

		int sum = 0;
		for (int i = 0; i < myAppointInfoList.size(); i++) {
			MyAppointInfo myAppointInfo = myAppointInfoList.get(i);
			if (myAppointInfo != null) {
				sum += myAppointInfo.getServiceDuration();
			}
			totals.add(sum / 15);
		}
		for (int i = 0; i < totals.size(); i++) {
			Log.d("TableNewActivity", "serviceDurationList.get(i):" + String.valueOf(serviceDurationList.get(i)));
		}
	}

	/**
	 * Opens a year-month-day picker starting at myUserDateday, or today if that day is null or
	 * unparseable. A confirmed date resets both date fields, rebuilds the member rows and cells,
	 * and requests the day view that matches memberType.
	 */
	private void showDatePickerView(final int memberType) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(dayFormatDay.parse(myUserDateday));
		} catch (Exception e) {
			calendar.setTime(new Date());
		}
		pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date, View v) {
				myUserDate = dayFormatDayMyUser.format(date);
				myUserDateday = dayFormatDay.format(date);
				pvTime.dismiss();
				rowTitlesMe = new ArrayList<RowTitle>();
				updateRowTitleMe(rowTitlesMe, memberType);
				// @ 根据 rowTitle 组装 cells
				cellsMe = genCellDataMe(rowTitlesMe, columnTitles);

				if (memberType == 1) {
					String doctorID = MyEngine.singleton().getConfig().getDoctorID();
					MyEngine.singleton().getAppointMgr().requestBookingUserDayShow(doctorID, myUserDateday);
				} else if (memberType == 2) {
					MyEngine.singleton().getAppointMgr().requestBookingHospitalUserDayShow("", myUserDateday);
				}
			}
		}).setLayoutRes(R.layout.popwindow_date_select, new CustomListener() {
			@Override
			public void customLayout(View v) {
				final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_confirm);
				tvSubmit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// returnData makes the picker deliver the current selection to
						// onTimeSelect, which dismisses it.
						pvTime.returnData();
					}
				});
			}
		}).setType(new boolean[]{true, true, true, false, false, false}).setDate(calendar).setLabel("", "", "", "", "", "").build();
		pvTime.show();
	}


	/**
	 * Rebuilds mDepDoctorItems from the doctor manager's departments. For example, one department
	 * with two doctors and one with none gives header, doctor, doctor, header. Null departments
	 * and null doctors are skipped.
	 */
	private void updateDoctorList() {
		List<DeptInfo> deptInfoList = MyEngine.singleton().getDoctorMgr().getDeptInfoList();
		mDepDoctorItems = new ArrayList<>();

		if (deptInfoList == null || deptInfoList.size() == 0) {

		} else {
			for (int i = 0; i < deptInfoList.size(); i++) {
				DeptInfo deptInfo = deptInfoList.get(i);
				if (deptInfo != null) {
					mDepDoctorItems.add(new DeptDoctorItem(deptInfo.getName(), "", TitleAdapter.TYPE_TITLE));
					if (deptInfo.getDoctotList() == null || deptInfo.getDoctotList().size() <= 0) {
						continue;
					}
					for (int j = 0; j < deptInfo.getDoctotList().size(); j++) {
						DoctorInfo doctorInfo = deptInfo.getDoctotList().get(j);
						if (doctorInfo == null) {
							continue;
						}
						mDepDoctorItems.add(new DeptDoctorItem(doctorInfo.getName(), doctorInfo.getDoctorId(), TitleAdapter.TYPE_VALUE));
					}
				}
			}
		}
	}

	/**
	 * Pushes one complete view (rows, columns, cells, totals) to the adapter and closes the wait
	 * dialog opened by the tab switch or doctor selection.
	 */
	private void updateData(List<RowTitle> rowTitles, List<ColumnTitle> columnTitles, List<List<Cell>> cells, List<Integer> serviceDurationList) {
		adapter.setAllData(columnTitles, rowTitles, cells, serviceDurationList, isMemberAppoint);

		hideWaitDialog();
	}


	/**
	 * Bottom popup for copying a whole day; flag shows or hides the doctor selector section.
	 * handleSelectLogic runs before the popup is created, so bookingParam and the listeners are
	 * ready when it appears.
	 */
	private void showCopyAppointPopWindow(final View contentView,final String copyDay,boolean flag) {
		View inflate = LayoutInflater.from(TableNewActivity.this).inflate(R.layout.popuwindow_copy_appoint_layout, null);
		LinearLayout mLlSelectCopyDoctor = (LinearLayout) inflate.findViewById(R.id.ll_select_copy_doctor);
		if(flag) {
			mLlSelectCopyDoctor.setVisibility(View.VISIBLE);
		}else{
			mLlSelectCopyDoctor.setVisibility(View.GONE);
		}
		handleSelectLogic(inflate,copyDay);
		mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
				.setView(inflate)
				.enableBackgroundDark(true)
				.setBgDarkAlpha(0.7f)
				.size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
				.setAnimationStyle(R.style.bottomAnimation)
				.setOnDissmissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {

						Log.e("TAG", "onDismiss");
					}
				})
				.create().showAtLocation(contentView, Gravity.BOTTOM,0, 0);
	}

	//处理选择到哪几天的逻辑
	private void handleSelectLogic(View contentView,final String copyDay) {

		// Confirm in the copy-day popup requires at least one target day and a copy type, then
		// sends the copy request and closes the popup. Cancel only closes it.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				int id = v.getId();
				switch (id){

					case R.id.tv_confirm:
						String[] targetDays = bookingParam.getTargetDays();
						if (targetDays == null || targetDays.length == 0) {
							Constant.showTipInfo(TableNewActivity.this,"请选择目标日期");
							return;
						}
						if (bookingParam.getCopyType() == null) {
							Constant.showTipInfo(TableNewActivity.this,"请选择复制参数");
							return;
						}
						MyEngine.singleton().getAppointMgr().requestBookingCopy(bookingParam);
						if (mCustomPopWindow != null) {  //随便点击一个poupWindow当中的一个控件，让window对象自动清除
							if (mCustomPopWindow.isShow()) {
								mCustomPopWindow.dissmiss();
							}

						}
						break;
					case R.id.tv_cancel:
						if (mCustomPopWindow != null) {  //随便点击一个poupWindow当中的一个控件，让window对象自动清除
							if (mCustomPopWindow.isShow()) {
								mCustomPopWindow.dissmiss();
							}

						}
						break;
				}
			}
		};
		TextView tvConfirm = (TextView) contentView.findViewById(R.id.tv_confirm);
		tvConfirm.setOnClickListener(onClickListener);
		TextView tvCancel = (TextView) contentView.findViewById(R.id.tv_cancel);
		tvCancel.setOnClickListener(onClickListener);
		// A new request for every popup, holding the source day and the current doctor; target
		// days and copy type stay null until chosen.
		bookingParam = new BookingParam();
		bookingParam.setCopyDay(copyDay);
		bookingParam.setDoctorId(checkedDoctorId );

		RadioGroup mRgGroupParams = (RadioGroup) contentView.findViewById(R.id.rg_group_params);
		RadioButton mRbLeftParam = (RadioButton) contentView.findViewById(R.id.rb_left_param);
		RadioButton mRbRightParam = (RadioButton) contentView.findViewById(R.id.rb_right_param);
		// Left option sets the no-conflict copy type and right sets merge; if neither is chosen,
		// confirm stops at the copy-parameter tip.
		mRgGroupParams.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId){
					case R.id.rb_left_param:{
						bookingParam.setCopyType(BizConsts.BookingCopyTypeEnum.NOCONFLICT.getValue());
						break;
					}
					case R.id.rb_right_param:{
						bookingParam.setCopyType(BizConsts.BookingCopyTypeEnum.MERGE.getValue());
						break;
					}

				}
			}
		});
		TextView tvCurrentDate = (TextView) contentView.findViewById(R.id.tv_current_date);
		// Shows characters 5 to 9 of the yyyy-MM-dd day, its month and day part; copyDay must have
		// at least 10 characters.
		tvCurrentDate.setText("当前日期 "+copyDay.substring(5,10));
		Date date = null;
		final List<String> selectDataList = new ArrayList<>();
		try {
			date = DateUtils.stringToDate(copyDay, "yyyy-MM-dd");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		DateUtils.getFutureDate();
		// 获取未来 10天的每天日期
		final List<String> futureDateList = DateUtils.getFutureFewDate(date, 10);
		// Offers the 10 days produced from the source day in a 5-column grid, together with the
		// loaded schedules.
		for (int i = 0; i <futureDateList.size() ; i++) {
			Log.d("TableActivity",futureDateList.get(i));
		}
		RecyclerView mRlDateList = (RecyclerView) contentView.findViewById(R.id.id_recycler_date_list);
		final CopyAppointAdapter copyAppointAdapter = new CopyAppointAdapter(this, futureDateList, mSchedulesInfoList);
		GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
		mRlDateList.setLayoutManager(layoutManager);
		mRlDateList.setAdapter(copyAppointAdapter);
		copyAppointAdapter.setOnDateItemClickListener(new CopyAppointAdapter.OnRecyclerViewItemClickListener() {
			@Override
			public void onDateItemClick(int position) {

				// Each tap flips the position's selected mark and adds or removes that day, then
				// rebuilds targetDays from scratch, so the request always matches the current
				// selection in tap order.
				boolean status = copyAppointAdapter.mSelectedPositions.get(position);

				if (!status) {
					copyAppointAdapter.mSelectedPositions.put(position, true);
					copyAppointAdapter.notifyItemChanged(position);
					selectDataList.add(futureDateList.get(position));
				} else {
					copyAppointAdapter.mSelectedPositions.put(position, false);
					copyAppointAdapter.notifyItemChanged(position);
					selectDataList.remove(futureDateList.get(position));
				}

				String[] targetDaysList = new String[selectDataList.size()];
				String[] strings = selectDataList.toArray(targetDaysList);
				bookingParam.setTargetDays(strings);
			}
		});
	}


	/**
	 * Enters copy mode: it empties the batch queue, shows the copy bar and reattaches its two
	 * buttons, replacing the listeners from any earlier entry.
	 */
	private void refreshTopTitle(Cell cell1) {

		isCopyFlag = true;
		copyBookInfoList.clear();
		mCopyAppointTitleLayout.setVisibility(View.VISIBLE);
		tvCancelCopy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(TableNewActivity.this, R.string.cancel_copy_appoint, Toast.LENGTH_SHORT).show();
				mCopyAppointTitleLayout.setVisibility(View.GONE);
				// Marks on copyCellDataList are cleared only when targetCellList holds more than
				// one cell; in every case the grid is redrawn and copy mode ends.
				if (targetCellList != null && targetCellList.size() > 1) {
					for (int i = 0; i < copyCellDataList.size(); i++) {
						Cell cell = copyCellDataList.get(i);
						cell.isPreparingCopy = false;
						adapter.notifyDataSetChanged();
					}
				}
				adapter.notifyDataSetChanged();
				isCopyFlag= false;
			}
		});
		tvConfirmCopy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCopyAppointTitleLayout.setVisibility(View.GONE);

				// Sends every placed copy in one request. The wait dialog covers the request.
				MyEngine.singleton().getAppointMgr().requestBookingBatchAdd(copyBookInfoList);
				showWaitDialog();
				isCopyFlag =false;
			}
		});

	}

	/**
	 * Centered 300 by 420 dp popup listing overlapping forced appointments; the close icon
	 * dismisses the current popup.
	 */
	private void showForceAppointList(View view, List<MyAppointInfo> myAppointInfoList) {
		View inflate = LayoutInflater.from(TableNewActivity.this).inflate(R.layout.item_appoint_select_list, null);
		handleForceAppointList(inflate, myAppointInfoList);
		mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
				.setView(inflate)
				.setBgDarkAlpha(0.7f)
				.enableBackgroundDark(true)
				.size(DisplayUtil.dip2px(this, 300), DisplayUtil.dip2px(this, 420))
				.setOnDissmissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
					}
				})
				.setAnimationStyle(R.style.bottomAnimation)
				.setFocusable(true)
				.create()
				.showAtLocation(view, Gravity.CENTER, 0, 0);
		//处理弹窗内的控件
		ImageView ivTittleClose = (ImageView) inflate.findViewById(R.id.iv_title_close);
		ivTittleClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCustomPopWindow != null) {
					if (mCustomPopWindow.isShow()) {
						mCustomPopWindow.dissmiss();
					}
				}
			}
		});
	}

	/**
	 * Fills the forced-appointment list. Picking an entry turns it into a single Cell carrying
	 * that appointment and opens the booking screen in update mode for it.
	 */
	private void handleForceAppointList(View contentView, List<MyAppointInfo> myAppointInfoList) {

		ForceAppointInfoAdapter adapter = new ForceAppointInfoAdapter(this, null);
		RecyclerView mRlAppointList = (RecyclerView) contentView.findViewById(R.id.rl_appoint_list);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRlAppointList.setLayoutManager(layoutManager);
		DividerItemDecoration itemDecoration = new DividerItemDecoration(this,
				DividerItemDecoration.VERTICAL);
		Drawable drawable = getResources().getDrawable(R.drawable.dotted_line);
		itemDecoration.setDrawable(drawable);
		mRlAppointList.addItemDecoration(itemDecoration);
		mRlAppointList.setAdapter(adapter);
		adapter.setOnItemClickListener(new ForceAppointInfoAdapter.OnRecyclerViewItemClickListener() {
			@Override
			public void onItemClick(View view, MyAppointInfoNew MyAppointInfo) {

				int duration = MyAppointInfo.getDuration();
				// The loop writes the same fields into one cell count times, and only the first
				// and last flags depend on i. For example, duration 45 with interval 15 gives
				// count 3: first is set at i = 0 and last at i = 2. If duration is shorter than
				// the interval, count is 0 and the cell stays empty.
				int count = duration / intervalTime;
				Cell cell = new Cell();
				for (int i = 0; i < count; i++) {
					Integer firstFlag = MyAppointInfo.getFirstFlag();
					if (firstFlag != null) {
						cell.setFirstFlag(firstFlag);
					}
					cell.isForceFlag = true;
					cell.setStatus(1);
					cell.setAppointDuration("" + MyAppointInfo.getDuration());
					cell.setBookingOverlapId(MyAppointInfo.getAppointInfoId());
					cell.setDay(MyAppointInfo.getDay());
					cell.setDoctorId(MyAppointInfo.getDoctorId());
					// Keeps the HH:mm part of the start time, for example "09:15:00" becomes
					// "09:15".
					String startTime = MyAppointInfo.getStartTime().substring(0, 5);
					cell.setBeginTime(startTime);


					cell.setTime(startTime);
					cell.setEndTime(MyAppointInfo.getEndTime());
					cell.setFirstFlag(MyAppointInfo.getFirstFlag());
					cell.setIntervalTime(MyAppointInfo.getDuration());
					cell.setBookingId(MyAppointInfo.getId());
					cell.setUserId(MyAppointInfo.getUserId());
					cell.setDescr(MyAppointInfo.getDescr());
					cell.setAppointStatus(MyAppointInfo.getStatus());
					cell.setDoctorName(MyAppointInfo.getDoctorName());

					UserInfo userInfo = MyAppointInfo.getUserInfo();
					if (userInfo != null) {
						String name = userInfo.getName();
						cell.setMemberName(name);
						cell.setPatientType(userInfo.getType());
						String uid = userInfo.getUid();
						cell.setPatientUid(uid);

						cell.setAppointDuration("" + MyAppointInfo.getDuration());
						cell.setPatientType(MyAppointInfo.getType());

						Integer serviceDuration = MyAppointInfo.getTaskInfo().getServiceDuration();
						if (serviceDuration != null) {
							cell.setServiceDuration(serviceDuration);
						}
						if (uid == null) {
							uid = "";
						}
						// Cell text is name, units of 15 minutes and uid on separate lines; for
						// example a 60-minute service shows "4 U", and a null service duration
						// shows 0.
						cell.setContentInfo(name + " \n " + (serviceDuration != null ? serviceDuration / 15 : 0) + " U \n " + uid);
					}

					if (i == 0) {
						cell.setFirst(true);
					}
					if (i == count - 1) {
						cell.setLast(true);
					}
				}
				Intent intent = new Intent(TableNewActivity.this, AddBookingActivity.class);
				if (mRb2.isChecked()) {
					intent.putExtra("member_appoint", true);
				}
				intent.putExtra("key_update_appoint", true);
				intent.putExtra("key_cell_data", cell);
				intent.putExtra("key_doctor_id", checkedDoctorId);
				updateBookingId = cell.getBookingId();
				startActivity(intent);
				if (mCustomPopWindow != null) {
					if (mCustomPopWindow.isShow()) {
						mCustomPopWindow.dissmiss();
					}
				}
			}
		});
	}

	/**
	 * Adds one row per schedule day, labelled with the weekday name over the day of the month plus
	 * "日". A day that fails to parse is skipped, so rows can be fewer than schedules.
	 */
	private void updateRowTitle(List<SchedulesInfo> schedulesInfoList, List<RowTitle> rowTitles) {

		if (schedulesInfoList != null) {
			for (SchedulesInfo schedulesInfo : schedulesInfoList) {
				try {
					RowTitle rowTitle = new RowTitle();
					Date date = dayFormatDay.parse(schedulesInfo.getDay());
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);
					CalendarUtil calendarUtil = new CalendarUtil();
					String weekFromCalendar = calendarUtil.getWeekFromCalendar(calendar);
					int i = calendar.get(Calendar.DAY_OF_MONTH);

					rowTitle.setDateValue(weekFromCalendar + "\n" + i + "日");
					rowTitle.setDateString(schedulesInfo.getDay());
					rowTitles.add(rowTitle);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Fills member rows: type 1 reads the doctor's patient list and type 2 reads the hospital user
	 * list. Each list is read straight after its request call, so rows come from whatever the user
	 * manager returns at that moment. Any other type adds no rows.
	 */
	private void updateRowTitleMe(List<RowTitle> rowTitlesMe, int memberType) {

		String doctorID = MyEngine.singleton().getConfig().getDoctorID();
		List<UserInfo> userInfoList = null;
		if (memberType == 1) {
			MyEngine.singleton().getUserMgr().getPatientList(doctorID, 0L, true, "");
			userInfoList = MyEngine.singleton().getUserMgr().getPatientInfoDatas();
		} else if (memberType == 2) {
			MyEngine.singleton().getUserMgr().requestHospitalUserList();
			userInfoList = MyEngine.singleton().getUserMgr().getAllHospitalUserList();
		}

		if (userInfoList != null) {
			for (UserInfo userInfo : userInfoList) {
				try {
					RowTitle rowTitle = new RowTitle();
					rowTitle.setDateValue(userInfo.getName());
					rowTitle.setDateString(myUserDate);
					rowTitle.setName(userInfo.getName());
					rowTitle.setUserId(userInfo.getUserId());
					rowTitlesMe.add(rowTitle);
				} catch (Exception e) {
				}

			}
		}

	}

	// 更新列头(按时间间隔分段的组合)
	public void updateColumnTitle(WorkRestInfo workRestInfo, List<ColumnTitle> columnTitles) {

		// Builds HH:mm column titles from the morning start up to, but not including, the
		// afternoon end, in intervalTime steps. For example, 08:00 to 09:00 every 15 minutes gives
		// 08:00, 08:15, 08:30 and 08:45. A null workRestInfo leaves both times empty, the parse
		// fails, and no columns are added.
		String amStartTime = "";
		String pmEndTime = "";
		if (workRestInfo != null) {
			amStartTime = workRestInfo.getAmStartTime();
			pmEndTime = workRestInfo.getPmEndTime();
			intervalTime = workRestInfo.getIntervalTime();
		}
		Calendar calendar = Calendar.getInstance();
		Calendar calendar1 = Calendar.getInstance();
        try {
			Date date = timeFormat.parse(amStartTime);
			Date date1 = timeFormat.parse(pmEndTime);

			calendar.setTime(date);
			calendar1.setTime(date1);
			// intervalTime must be positive here; at 0 the calendar never advances and the loop
			// does not end.
			while (calendar.before(calendar1)) {
				ColumnTitle columnTitle = new ColumnTitle();
				columnTitle.setTime(timeFormat.format(calendar.getTime()));
				columnTitles.add(columnTitle);
				calendar.add(Calendar.MINUTE, intervalTime);
			}
        }catch (Exception e){

        }

	}

	/**
	 * Creates one cell per row and column, and sets each cell's status from schedule i, so
	 * schedules and rows must share order and length. Without schedules, every cell is status 0.
	 */
	private List<List<Cell>> genCellData(List<SchedulesInfo> schedulesInfoList, List<RowTitle> rowTitles, List<ColumnTitle> columnTitles) {
		List<List<Cell>> cellList = new ArrayList<>();
		for (int i = 0; i < rowTitles.size(); i++) {
			List<Cell> cells = new ArrayList<>();
			cellList.add(cells);
			for (int j = 0; j < columnTitles.size(); j++) {
				Cell cell = new Cell();
				RowTitle rowTitle = rowTitles.get(i);
				ColumnTitle columnTitle = columnTitles.get(j);
				cell.setDay(rowTitle.getDateString());
				cell.setTime(columnTitle.getTime());
				cell.setDoctorId(checkedDoctorId);
				if (schedulesInfoList != null && schedulesInfoList.size() > 0) {

					SchedulesInfo schedulesInfo = schedulesInfoList.get(i);

					boolean flag = false;

					try {
						Date cellDate = dayFormatDay.parse(rowTitle.getDateString());
						Date scheduleDate = dayFormatDay.parse(schedulesInfo.getDay());
						// Only a row whose day equals its schedule's day gets status 0; a mismatch
						// or any parse error leaves flag false, which gives status 2.
						if (DateUtils.compareDay(cellDate, scheduleDate) == 0) {


							String amPeriodTime = schedulesInfo.getAmPeriodTime();
							String pmPeriodTime = schedulesInfo.getPmPeriodTime();
							String time = columnTitle.getTime();

							Date dateJ = timeFormat.parse(time);
							String[] split = time.split(":");
							int hour = Integer.parseInt(split[0]);
							int minute = Integer.parseInt(split[1]);
							// 12:00 及之前按上午排班判断
							if (hour < 12 || hour == 12 && minute == 0) {
								if (!TextUtils.isEmpty(amPeriodTime)) {
									// Periods are "HH:mm-HH:mm" with an inclusive start and
									// exclusive end. For example, with "08:00-12:00", 08:00 and
									// 11:45 are status 0 and 12:00 is status 2. An empty period
									// makes its whole half day status 2.
									String s2 = amPeriodTime.split("-")[0];
									String s3 = amPeriodTime.split("-")[1];
									Date dateS2 = timeFormat.parse(s2);
									Date dateS3 = timeFormat.parse(s3);
									if ((dateJ.after(dateS2) && dateJ.before(dateS3)) || dateJ.equals(dateS2)) {
										flag = true;
										cell.setStatus(0);
									} else {
										flag = false;
									}
								} else {
									flag = true;
									cell.setStatus(2);
								}

							} else {
								if (TextUtils.isEmpty(pmPeriodTime)) {
									flag = true;
									cell.setStatus(2);
								} else {
									String s2 = pmPeriodTime.split("-")[0];
									String s3 = pmPeriodTime.split("-")[1];
									Date dateS2 = timeFormat.parse(s2);
									Date dateS3 = timeFormat.parse(s3);
									if ((dateJ.after(dateS2) && dateJ.before(dateS3)) || dateJ.equals(dateS2)) {
										flag = true;
										cell.setStatus(0);
									} else {
										flag = false;
									}
								}
							}
						}
					} catch (Exception e) {
						Log.e("cell", e.toString());
						hideWaitDialog();
						flag = false;
					}
					if (!flag) {
						cell.setStatus(2);
					}
					cells.add(cell);
				} else {
					cell.setStatus(0);
					cells.add(cell);
				}
			}
		}
		return cellList;
	}

	/**
	 * Builds the member grid, one cell per person and time slot, with day, time, doctor and person
	 * id; statuses keep the Cell default.
	 */
	private List<List<Cell>> genCellDataMe(List<RowTitle> rowTitlesMe, List<ColumnTitle> columnTitles) {
		List<List<Cell>> cellList = new ArrayList<>();
		for (int i = 0; i < rowTitlesMe.size(); i++) {
			List<Cell> cells = new ArrayList<>();
			cellList.add(cells);
			for (int j = 0; j < columnTitles.size(); j++) {
				Cell cell = new Cell();
				RowTitle rowTitle = rowTitlesMe.get(i);
				ColumnTitle columnTitle = columnTitles.get(j);
				cell.setDay(rowTitle.getDateString());
				cell.setTime(columnTitle.getTime());
				cell.setDoctorId(checkedDoctorId);
				cell.setUserId(rowTitle.getUserId());
				cells.add(cell);

			}
		}

		return cellList;
	}


	/**
	 * Redraws occupancies on the doctor grid. It first resets the cells of the booking in
	 * updateBookingId to status 0 without first or last marks. Then each occupancy from the
	 * occupancy manager marks duration / intervalTime cells from its start column as status 4.
	 */
	private void updateCellOccupancy() {
		if (!TextUtils.isEmpty(updateBookingId)) {

			for (List<Cell> cellList : cells) {

				for (Cell cell : cellList) {
					if (!TextUtils.isEmpty(cell.getBookingId())) {
						if (cell.getBookingId().equals(updateBookingId)) {
							cell.setStatus(0);
							cell.setLast(false);
							cell.setFirst(false);
						}
					}
				}
			}
		}

		mOccupancyInfoList = MyEngine.singleton().getOccupyMgr().getOccupancyInfoList();

		if (mOccupancyInfoList == null) {
			return;
		}
		for (OccupancyInfo occupancyInfo : mOccupancyInfoList) {
			String occupyDay = occupancyInfo.getOccupyDay();
			String occupyStartTime = occupancyInfo.getOccupyStartTime();
			String occupyEndTime = occupancyInfo.getOccupyEndTime();
			int occupyDuration = occupancyInfo.getOccupyDuration();
			// rowTitles 存储一屏的日期，查cells 看日期对应的下标，好计算对应的单元格
			int row = -1;
			// The loop does not stop at a match, so when several rows share the occupancy day the
			// last one is used.
			for (int i = 0; i < rowTitles.size(); i++) {
				RowTitle rowTitle = rowTitles.get(i);
				if (rowTitle.getDateString().equals(occupyDay)) {
					row = i;
				}
			}
			for (int i = 0; i < columnTitles.size(); i++) {
				ColumnTitle columnTitle = columnTitles.get(i);
				int k;
				// Only an occupancy whose HH:mm start equals a column title is drawn. For example,
				// a 60-minute occupancy at 09:00 with 15-minute slots marks four cells, and all of
				// them must fall within the columns.
				if (columnTitle.getTime().equals(occupyStartTime.substring(0, 5))) {
					int num = occupyDuration / intervalTime;
					for (k = 0; k < num; k++) {
						// An occupancy whose day has no row is skipped; later occupancies are
						// still applied in this pass.
						if (row == -1) {
							break;
						}
						Cell cell = cells.get(row).get(i + k);
						cell.setBeginTime(columnTitle.getTime());
						cell.setIntervalTime(occupyDuration);
						cell.setBookingId(occupancyInfo.getId());
						cell.setStatus(4);
						cell.setDescr(occupancyInfo.getDescr());
						Integer type = occupancyInfo.getType();
						cell.setOccupyType(type);
						String strings[] = {"调休", "年假", "外出", "培训", "文案", "会议", "其他"};
					    
						for (int j = 0; j < strings.length; j++) {
							// Types 1 to 7 pick the label at index type - 1 (leave, annual leave,
							// out, training, paperwork, meeting, other), followed by the
							// description on a second line; other types leave the cell text
							// unchanged.
							if (type != null && type - 1 == j) {
								String descr = occupancyInfo.getDescr();
								if (descr == null) {
									descr = "";
								}
								cell.setContentInfo(strings[j] + "\n" + descr);
							}
						}


						// Only the first slot of each occupancy is marked first, so
						// refreshCellBottom counts the occupancy once.
						if (k == 0) {
							cell.setFirst(true);
						}
						if (k > 0) {
							cell.setFirst(false);
						}
					}
				}

			}

		}

	}

	/**
	 * For each row, this adds up the service durations of cells marked first, so each booking is
	 * counted once. It then appends the total in 15-minute units; for example, bookings of 30 and
	 * 45 minutes give 75 / 15 = 5. A zero service duration falls back to the cell's intervalTime
	 * in minutes. Results are appended, so the caller must pass an empty list to get one entry
	 * per row.
	 */
	private void refreshCellBottom(List<List<Cell>> cells, List<Integer> serviceDurations) {
		for (List<Cell> cellList : cells) {
			int sum = 0;
			for (int j = 0; j < cellList.size(); j++) {
				Cell cell = cellList.get(j);
				if (cell.isFirst()) {
					int serviceDuration = cell.getServiceDuration();
					if (serviceDuration == 0) {
						serviceDuration = cell.getIntervalTime();
					}
					sum += serviceDuration;
				}
			}
			serviceDurations.add(sum / 15);
		}
	}

	/**
	 * Dropdown under the member tab for choosing the member list; while it is open the mask shows
	 * and the tab arrow points up, and dismissing restores both.
	 */
	private void showSelectGroupMemberWindow(View view, boolean b) {
		View inflate = LayoutInflater.from(TableNewActivity.this).inflate(R.layout.popwindow_title_select_group_member, null);
		handleMemberTitleLogic(inflate, b);
		mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
				.setView(inflate)
				.setBgDarkAlpha(0.8f)
				.size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
				.setOnDissmissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						Log.e("TAG", "onDismiss");
						masking.setVisibility(View.GONE);
						mRb2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_open_down, 0);
					}
				})
				.setFocusable(true)
				.create()
				.showAsDropDown(view);
		masking.setVisibility(View.VISIBLE);
		mRb2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_open_up, 0);
	}

	/**处理选择菜单
	 * 处理“我的成员”、“院内成员”的逻辑
	 */
	private void handleMemberTitleLogic(final View contentView, boolean b) {

		// Either choice closes the popup and resets the member view to today. My members requests
		// the day view for the logged-in doctor; hospital members requests it with an empty doctor
		// id. The member rows and cells are rebuilt before each request.
		View viewBottom = contentView.findViewById(R.id.view_pop_bottom);
		if (b) {
			viewBottom.setVisibility(View.GONE);
		} else {
			viewBottom.setVisibility(View.VISIBLE);
		}
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (mCustomPopWindow != null) {  //随便点击一个poupWindow当中的一个控件，让window对象自动清除
					mCustomPopWindow.dissmiss();
				}
				rowTitlesMe = new ArrayList<RowTitle>();
				Date date = new Date();
				myUserDateday = dayFormatDay.format(date);
				myUserDate = dayFormatDayMyUser.format(date);
				String doctorID = MyEngine.singleton().getConfig().getDoctorID();
				int id = v.getId();
				switch (id) {
					case R.id.tv_my_member:

						memberType = 1;
						mRb2.setText(R.string.group_member);
						updateRowTitleMe(rowTitlesMe, memberType);
						cellsMe = genCellDataMe(rowTitlesMe, columnTitles);
						MyEngine.singleton().getAppointMgr().requestBookingUserDayShow(doctorID, myUserDateday);
						break;
					case R.id.tv_hospital_member:
						memberType = 2;
						mRb2.setText(R.string.hospital_member);

					updateRowTitleMe(rowTitlesMe, memberType);
					cellsMe = genCellDataMe(rowTitlesMe, columnTitles);
					MyEngine.singleton().getAppointMgr().requestBookingHospitalUserDayShow("", myUserDateday);

						break;
				}
				masking.setVisibility(View.GONE);
			}
		};

		View tvMyMember = contentView.findViewById(R.id.tv_my_member);
		tvMyMember.setOnClickListener(onClickListener);
		View tvHospitalMember = contentView.findViewById(R.id.tv_hospital_member);
		tvHospitalMember.setOnClickListener(onClickListener);

	}

	/**
	 * 处理选择菜单
	 */

	private void showSelectWindow(View view, boolean b) {
		// Dropdown for picking a doctor; it shows the mask and turns the doctor tab's arrow up
		// until dismissed.
		View inflate = LayoutInflater.from(TableNewActivity.this).inflate(R.layout.popwindow_title_select, null);
		handleTitleLogic(inflate, b);
		mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
				.setView(inflate)
				.setBgDarkAlpha(0.7f)
				.size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
				.setOnDissmissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						Log.e("TAG", "onDismiss");
						masking.setVisibility(View.GONE);
						mRb1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_open_down, 0);
					}
				})
				.setFocusable(true)
				.create()
				.showAsDropDown(view);

		masking.setVisibility(View.VISIBLE);
		mRb1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_open_up, 0);
	}
	/**
	 * Bottom-anchored doctor popup; handleDoctorItemLogic only sets up its 5-column layout and the
	 * visibility of its bottom strip.
	 */
	private void showSelectBottomWindow(View view, boolean f, boolean b) {
		View inflate = LayoutInflater.from(TableNewActivity.this).inflate(R.layout.popwindow_doctor_item_select, null);
		handleDoctorItemLogic(inflate, f);
		mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
				.setView(inflate)
				.setBgDarkAlpha(0.7f)
				.size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
				.setOnDissmissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						Log.e("TAG", "onDismiss");
						masking.setVisibility(View.GONE);
					}
				})
				.setAnimationStyle(R.style.bottomAnimation)
				.setFocusable(true)
				.create()
				.showAtLocation(view, Gravity.BOTTOM,0, 0);

		masking.setVisibility(View.VISIBLE);
	}

	/**
	 * 处理底部选择医生标题
	 */
	private void handleDoctorItemLogic(View contentView, boolean b) {
		RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.rv_select);
		GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
		View viewBottom = contentView.findViewById(R.id.view_pop_bottom);
		if (b) {
			viewBottom.setVisibility(View.GONE);
		} else {
			viewBottom.setVisibility(View.VISIBLE);
		}
		recyclerView.setLayoutManager(layoutManager);
	}
	/**
	 * 处理 上层的 选择医生弹框
	 */
	private void handleTitleLogic(View contentView, boolean b) {
		// Lays out the doctor picker in 5 columns, with department headers spanning all 5 and
		// doctors taking 1 each. mDepDoctorItems must already be built, since both the span lookup
		// and the adapter read it.
		RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.rv_select);
		final GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
		View viewBottom = contentView.findViewById(R.id.view_pop_bottom);
		if (b) {
			viewBottom.setVisibility(View.GONE);
		} else {
			viewBottom.setVisibility(View.VISIBLE);
		}
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {

				DeptDoctorItem deptDoctorItem = mDepDoctorItems.get(position);
				return deptDoctorItem.type == TitleAdapter.TYPE_TITLE ? 5 : 1;
			}
		});
		recyclerView.setLayoutManager(layoutManager);

		TitleAdapter adapter = new TitleAdapter(this, mDepDoctorItems);
		adapter.setOnTitleItemClickListener(this);
		recyclerView.setAdapter(adapter);
	}

	/**
	 * 选择医生监听
	 */
	@Override
	public void onTitleItemClick(int position) {

		// Switching doctors closes the picker, updates the tab and title text, and requests that
		// doctor's schedules. The patient list is still requested for the logged-in doctor. The
		// wait dialog stays until updateData closes it.
		if (mDepDoctorItems != null && mDepDoctorItems.size() > 0) {

			mCustomPopWindow.dissmiss();
			masking.setVisibility(View.GONE);
			DeptDoctorItem depDoctorItem = mDepDoctorItems.get(position);
			checkedDoctorId = depDoctorItem.doctorId;
			checkedDoctorName = depDoctorItem.value;
			String doctorID = MyEngine.singleton().getConfig().getDoctorID();
			MyEngine.singleton().getUserMgr().getPatientList(doctorID, 0L, true, "");
			updateTitle();
			mTitleBar.setTitle(getString(R.string.appointment) + depDoctorItem.value);
			MyEngine.singleton().getDoctorMgr().requestDoctorSchedulesShow(checkedDoctorId);
			showWaitDialog();

		}
	}

	private void updateTitle() {
		mRb1.setText("预约" + checkedDoctorName);
	}

	/**
	 * Prepares a start-time and duration chooser for a cell: three start times one interval apart
	 * and durations of one, two and three intervals. For example, a 09:00 cell with a 15-minute
	 * interval gives 09:00, 09:15, 09:30 and 15, 30, 45 min. Confirm builds an appointment object
	 * from the checked buttons.
	 */
	private void handleLogic(View contentView, Cell cell) {
		final RadioGroup mRgBeginTime = (RadioGroup) contentView.findViewById(R.id.rg_begintime);
		final RadioButton mRb11 = (RadioButton) contentView.findViewById(R.id.rb_11);
		final RadioButton mRb12 = (RadioButton) contentView.findViewById(R.id.rb_12);
		final RadioButton mRb13 = (RadioButton) contentView.findViewById(R.id.rb_13);
		final RadioGroup mRgDuration = (RadioGroup) contentView.findViewById(R.id.rg_duration);
		final RadioButton mRb21 = (RadioButton) contentView.findViewById(R.id.rb_21);
		final RadioButton mRb22 = (RadioButton) contentView.findViewById(R.id.rb_22);
		final RadioButton mRb23 = (RadioButton) contentView.findViewById(R.id.rb_23);
		final TextView mTvAppointTime = (TextView) contentView.findViewById(R.id.tv_appoint_time);
		//重置选择时间数据
		final String time = cell.getTime();
		try {
			Date beginTime = timeFormat.parse(time);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(beginTime);
			mRb11.setText(timeFormat.format(calendar.getTime()));
			calendar.add(Calendar.MINUTE, intervalTime);
			mRb12.setText(timeFormat.format(calendar.getTime()));
			calendar.add(Calendar.MINUTE, intervalTime);
			mRb13.setText(timeFormat.format(calendar.getTime()));

			mRb21.setText(intervalTime + "min");
			mRb22.setText(2 * intervalTime + "min");
			mRb23.setText(3 * intervalTime + "min");
		}catch (Exception e){

		}
		refreshAppointTime(contentView, mTvAppointTime, mRgBeginTime, mRgDuration);
		mRgBeginTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				refreshAppointTime(contentView, mTvAppointTime, mRgBeginTime, mRgDuration);
			}
		});
		mRgDuration.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				refreshAppointTime(contentView, mTvAppointTime, mRgBeginTime, mRgDuration);
			}
		});


		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (mCustomPopWindow != null) {  //随便点击一个poupWindow当中的一个控件，让window对象自动清除
					mCustomPopWindow.dissmiss();
				}
				int id = v.getId();
				switch (id) {
					case R.id.tv_confirm:
						int radioButtonId = mRgBeginTime.getCheckedRadioButtonId();
						RadioButton radioButton = (RadioButton) contentView.findViewById(radioButtonId);
						String beginTime = radioButton.getText().toString();
						int idDuration = mRgDuration.getCheckedRadioButtonId();
						RadioButton radioButtonDuration = (RadioButton) contentView.findViewById(idDuration);
						// Durations are read back from their labels by stripping "min", so "30min"
						// becomes 30.
						String duration = radioButtonDuration.getText().toString().replaceAll("min", "");


						MyAppointInfo MyAppointInfo1 = new MyAppointInfo();
						MyAppointInfo1.setBookDay(cell.getDay());
						MyAppointInfo1.setBookStartTime(beginTime + ":00");
						MyAppointInfo1.setBookDuration(Integer.parseInt(duration));
						MyAppointInfo1.setDoctorId(cell.getDoctorId());


						break;

				}

			}
		};
		contentView.findViewById(R.id.tv_confirm).setOnClickListener(onClickListener);
	}

	/**
	 * Shows the range from the checked start plus the checked duration. For example, 09:15 with
	 * 30min gives "预约时间：09:15-09:45". If no button is checked, or the text fails to parse, the
	 * caught exception clears the label.
	 */
	private void refreshAppointTime(View contentView, TextView textView, RadioGroup... groups) {
		String appointTime;
		try {
			int beginId = (groups[0]).getCheckedRadioButtonId();
			RadioButton radioButton = (RadioButton) contentView.findViewById(beginId);
			String beginTime = radioButton.getText().toString();
			int idDuration = (groups[1]).getCheckedRadioButtonId();
			RadioButton radioButtonDuration = (RadioButton) contentView.findViewById(idDuration);
			String duration = radioButtonDuration.getText().toString().replaceAll("min", "");
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(timeFormat.parse(beginTime));
			calendar.add(Calendar.MINUTE, Integer.parseInt(duration));
			String endTime = timeFormat.format(calendar.getTime());
			appointTime = "预约时间：" + beginTime + "-" + endTime;
		} catch (Exception e) {
			Log.e("refreshAppoint", e.toString());
			appointTime = "";
		}
		textView.setText(appointTime);
	}

	/**
	 * Starts loading: the department list and the logged-in doctor's schedules, with that doctor
	 * set as the current one. durations takes one to three times intervalTime as it stands at this
	 * call, which is 15, 30, 45 with the default.
	 */
	private void requestData() {
		MyEngine.singleton().getDoctorMgr().requestDoctorDeptGroupShow();
		checkedDoctorId = MyEngine.singleton().getConfig().getDoctorID();
		checkedDoctorName = MyEngine.singleton().getConfig().getDoctorInfo().getName();
		updateTitle();
		MyEngine.singleton().getDoctorMgr().requestDoctorSchedulesShow(checkedDoctorId);
		durations = new ArrayList<>();
		for (int i = 1; i <= 3; i++) {
			durations.add(intervalTime * i);
		}

	}
	private void updateCellAppoint(List<MyAppointInfo> MyAppointInfoList, List<RowTitle> rowTitles, List<ColumnTitle> columnTitles, List<List<Cell>> cells, boolean isChecked) {





	}


}
