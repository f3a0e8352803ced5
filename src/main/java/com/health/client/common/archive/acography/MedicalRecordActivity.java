/*
 * Shows the user's tasks for the last seven days as a grid: a date strip across the top, a column
 * of task names down the side, one column of cells per day, and a row of daily totals along the
 * bottom. onCreate builds the date list, asks the task manager for the task list and attaches
 * adapters to lists that are still empty. When the response message arrives, updateList sorts
 * tasks into morning and afternoon, builds one row per distinct task, fills each day's column cell
 * by cell and sums the totals. The three horizontal strips keep their scroll in step through touch
 * listeners that attach only the touched strip's scroll listener, which then scrolls the other two
 * by the same amount.
 */
package com.health.client.common.archive.acography;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.health.client.common.BaseActivity;
import com.health.client.common.R;
import com.health.client.common.appointment.bean.Cell;
import com.health.client.common.appointment.bean.ColTitle;
import com.health.client.common.appointment.bean.RowTitle;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.engine.TaskMgr;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.DateUtils;
import com.health.client.common.view.TitleBar;
import com.jalvofen.health.core.domain.task.AcographyDay;
import com.jalvofen.health.core.domain.task.TaskItemInfo;
import com.jalvofen.health.core.domain.user.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity that owns every list behind the grid; the inner adapters read these fields directly, so
 * updateList must fill them in place.
 */
public class MedicalRecordActivity extends BaseActivity {

	private String startDay;
	private TaskItemInfo taskItemInfo;
	private TaskMgr taskMgr;
	private int result;
	private TextView mTvText;
	private UserInfo myUserInfo;
	private List<ColTitle> columnTitles;
	private List<RowTitle> rowTitles;
	private List<List<Cell>> lists;
	RecyclerView mRvTime, mRvBottom, mRvContent, mRvDate;
	/**
	 * Filled in updateList with every morning task and then every afternoon task, duplicates
	 * included; the name column reads pmTaskItemList3 instead.
	 */
	private List<TaskItemInfo> timeList = new ArrayList<>(); //Time column
	/**
	 * Column dates, oldest first, built in onCreate; its size sets how many day columns, labels
	 * and totals updateList produces.
	 */
	private List<String> dateList = new ArrayList<>(); //Date row
	/**
	 * One total per day column, in the same order as dateList, shown by the bottom strip.
	 */
	private List<Integer> bottomList = new ArrayList<>();  // bottom data
	SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Labels "1" to "n", one per date; its size is the item count of the content strip and the
	 * bound checked by the scroll listeners.
	 */
	private List<String> mData;
	/**
	 * One cell list per day, index-aligned with dateList; each inner list has one entry per grid
	 * row, null where that row has no task on that day.
	 */
	private List<List<TaskItemInfo>> ordersList;  // content data
	public Handler mHandler = new Handler();
    List<List<TaskItemInfo>> amLists = new ArrayList<List<TaskItemInfo>>();
    List<List<TaskItemInfo>> pmLists = new ArrayList<List<TaskItemInfo>>();

    /**
     * Every task starting before 12:00 or exactly at 12:00, over all returned days, with repeats
     * kept; updateList scans it to place cells.
     */
    List<TaskItemInfo> amTaskItemList = new ArrayList<>(); // AM
	List<TaskItemInfo> pmTaskItemList = new ArrayList<>(); // PM

    /**
     * First task seen for each id in the morning and afternoon lists; each entry defines one grid
     * row.
     */
    List<TaskItemInfo> amTaskItemList2 = new ArrayList<>();
    List<TaskItemInfo> pmTaskItemList2 = new ArrayList<>();
    /**
     * Row titles in grid order: distinct morning rows, then distinct afternoon rows, matching the
     * order of cells in every day column.
     */
    List<TaskItemInfo> pmTaskItemList3 = new ArrayList<>();

	Map<String, List<TaskItemInfo>> amTaskMapList = new HashMap<>();
	Map<String, List<TaskItemInfo>> pmTaskMapList = new HashMap<>();

	private SimpleDateFormat dayFormatDay = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	private int intervalTime = 15;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medical_record);
		initView();

		myUserInfo = BaseEngine.singleton().getConfig().getMyUserInfo();
		if (myUserInfo == null){
			myUserInfo = BaseEngine.singleton().getConfig().getUserInfo();
		}
		// If both config lookups return null, this line throws before any view is filled.
		String userId = myUserInfo.getUserId();
		String endDay = DateUtils.getNowDate();
		String startDay = DateUtils.getPastDate(7);
		DateUtils.stringToDate(startDay, "yyyy-MM-dd");

		// Counts down from 6 to 0, so index 0 holds getPastDate(6) and the last index holds
		// getPastDate(0), giving the oldest-first column order.
		for (int i = 6; i >= 0; i--) {
			String pastDate = DateUtils.getPastDate(i);
			dateList.add(pastDate);
		}
		// The result comes back as a message handled in onRegisterMsgReceiver, which calls
		// updateList; until then every grid list below stays empty.
		BaseEngine.singleton().getTaskMgr().requestTaskAcographyList(userId, startDay, endDay);
		mData = new ArrayList<>();
		ordersList = new ArrayList<>();

		// Each adapter keeps a reference to a field list that is still empty here; updateList
		// later fills those same list objects and notifies the adapters.
		mRvTime.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		mRvTime.setAdapter(new MyTimeAdapter(this, pmTaskItemList3));

		mRvBottom.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		mRvBottom.setAdapter(new MyBottomAdapter(this, bottomList));

		mRvDate.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		mRvDate.setAdapter(new MyDateAdapter(this, dateList));

		mRvContent.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		mRvContent.setAdapter(new MyContentAdapter(this));
		//scroll listener
		setSyncScrollListener();
		// After one second the date strip and the content strip are both moved to position 10 with
		// zero offset, so their columns start from the same place; the bottom strip is not moved
		// here.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				LinearLayoutManager manager = (LinearLayoutManager) mRvDate.getLayoutManager();
				manager.scrollToPositionWithOffset(10, 0);
				LinearLayoutManager manager2 = (LinearLayoutManager) mRvContent.getLayoutManager();
				manager2.scrollToPositionWithOffset(10, 0);

			}
		}, 1000);
	}

	/**
	 * Looks up the four strips and the status text, and sets up the title bar's right-hand button.
	 */
	private void initView() {
		initTitle(getString(R.string.medical_record));
		mRvDate = (RecyclerView) findViewById(R.id.rv_date);
		mRvTime = (RecyclerView) findViewById(R.id.rv_time);
		mRvContent = (RecyclerView) findViewById(R.id.rv_content);
		mRvBottom = (RecyclerView) findViewById(R.id.rv_total);
		mTvText = (TextView) findViewById(R.id.tv_txt);
		if (amLists != null) {
			amLists.clear();
		}
		// Print
		TextView mTvSave = (TextView) mTitleBar.setRightTool(TitleBar.TOOL_NEXT);
		mTvSave.setPadding(30, 10, 30, 10);
		mTvSave.setText(getString(R.string.print));
		mTvSave.setTextColor(Color.parseColor("#FF333333"));
		// Tapping the print button only shows a toast with the print label.
		mTvSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Toast.makeText(MedicalRecordActivity.this, getString(R.string.print), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Runs once the task list response arrives. Every list here is added to and none is cleared,
	 * so each call adds on top of what earlier calls left. The steps must run in order: split
	 * tasks into morning and afternoon, pick distinct rows, build each day's column against those
	 * rows, then total each column.
	 */
	private void updateList() {

		List<AcographyDay> acographyList = BaseEngine.singleton().getTaskMgr().getAcographyList();
		if (acographyList != null && acographyList.size() > 0) {
			// The first day is handled in its own block using the same morning and afternoon rule
			// as the loop from index 1 below; together they cover every returned day.
			AcographyDay acographyDay = acographyList.get(0);
			if (acographyDay != null) {
				List<TaskItemInfo> itemList = acographyDay.getTaskItemList();

				for (int j = 0; j < itemList.size(); j++) {
					TaskItemInfo taskItemInfo = itemList.get(j);
					String orderName = taskItemInfo.getName();
					String reserveTime = taskItemInfo.getStartTime();
					Integer duration = taskItemInfo.getServiceDuration();

					// The start time must have a space followed by "HH:mm"; for example, "...
					// 09:45:00" gives hour 9 and minute 45. A value without a space throws here.
					String time = reserveTime.split(" ")[1];
					String[] split = time.split(":");
					int hour = Integer.parseInt(split[0]);
					int minus = Integer.parseInt(split[1]);

					// 09:45 and 12:00 both go to the morning list; 12:15 goes to the afternoon
					// list.
					if (hour < 12 || (hour == 12 && minus == 0)) { // Time row data
						amTaskItemList.add(taskItemInfo);
					} else {
						pmTaskItemList.add(taskItemInfo);
					}
				}
			}
			for (int i = 1; i < acographyList.size(); i++) {
				AcographyDay acographyDay2 = acographyList.get(i);

				if (acographyDay2 != null) {
					String day2 = acographyDay2.getDay();
					List<TaskItemInfo> itemList = acographyDay2.getTaskItemList();

					for (int j = 0; j < itemList.size(); j++) {
						TaskItemInfo taskItemInfo = itemList.get(j);
						String orderName = taskItemInfo.getName();
						String reserveTime = taskItemInfo.getStartTime();
						Integer duration = taskItemInfo.getServiceDuration();

						String time3 = reserveTime.split(" ")[1];
						String substring = time3.substring(0, 5);
						String time = time3;
						String[] split = time.split(":");
						int hour = Integer.parseInt(split[0]);  // Time row data
						int minus = Integer.parseInt(split[1]);

						if (hour < 12 || (hour == 12 && minus == 0)) {
							amTaskItemList.add(taskItemInfo);

						} else {
							pmTaskItemList.add(taskItemInfo);
						}
					}
				}
			}
			Log.d("MedicalRecordActivity", "amTaskMapList.size():" + amTaskMapList.size());
			Log.d("MedicalRecordActivity", "pmTaskMapList.size():" + pmTaskMapList.size());
			// timeList takes every task, morning first, before any de-duplication.
			timeList.addAll(amTaskItemList);
			timeList.addAll(pmTaskItemList);

			// Keeps the first task for each id, in list order, so a task that repeats on several
			// days becomes one row.
			Map<String, TaskItemInfo> amMap1 = new HashMap<>();
			if (amTaskItemList != null && amTaskItemList.size() > 0) {
                for (TaskItemInfo taskItemInfo : amTaskItemList) {
					if (amMap1.containsKey(taskItemInfo.getId())) {

                    } else {
						amMap1.put(taskItemInfo.getId(), taskItemInfo);
						amTaskItemList2.add(taskItemInfo);
					}
				}
			}
			Log.d("MedicalRecordActivity", "amMap: " + amMap1);

			if (pmTaskItemList != null && pmTaskItemList.size() > 0) {
				Map<String, TaskItemInfo> amMap2 = new HashMap<>();
				for (TaskItemInfo taskItemInfo : pmTaskItemList) {
					if (amMap2.containsKey(taskItemInfo.getId())) {

                    } else {
						amMap2.put(taskItemInfo.getId(), taskItemInfo);
						pmTaskItemList2.add(taskItemInfo);
					}
				}
				Log.d("MedicalRecordActivity", "pmMap: " + amMap2);
			}
		}

		// Row order for the name column; the column-building loops below use this same order, so
		// name row i lines up with cell i of every day.
		pmTaskItemList3.addAll(amTaskItemList2);
		pmTaskItemList3.addAll(pmTaskItemList2);

		// One label per date, so mData.size() equals dateList.size() and matches the number of
		// columns built next.
		for (int i = 1; i <= dateList.size(); i++) {
			mData.add(i + "");
		}
		// Builds one column per date: for each row, the task of that row on this date, or null.
		for (int i = 0; i < dateList.size(); i++) {
			String dayStr = dateList.get(i);
			List<TaskItemInfo> tempList = new ArrayList<>();

			for (int j = 0; j < amTaskItemList2.size(); j++) {
				// cellCount is the column length before this row; while tempList.size() equals it,
				// no cell has been placed for this row yet, so at most one cell is added per row.
				int cellCount = tempList.size();
				if (amTaskItemList != null && amTaskItemList.size() > 0) {

					for (int k = 0; k < amTaskItemList.size(); k++) {
						TaskItemInfo taskItemInfo1 = amTaskItemList2.get(j);
						String orderName1 = taskItemInfo1.getName();

						TaskItemInfo taskItemInfo = amTaskItemList.get(k);
						String reserveTime = taskItemInfo.getStartTime();
						String[] split1 = reserveTime.split(" ");

						String orderName = taskItemInfo.getName();
						String day = split1[0];
						String substring = split1[1].substring(0, 5);
						// A result of 0 is taken to mean the task falls on this column's date; any
						// other value skips the task.
						result = DateUtils.compareStringDay(dayStr, day);

						if (result == 0) {

							String[] split = substring.split(":");
							int hour = Integer.parseInt(split[0]);
							int minus = Integer.parseInt(split[1]);

							if (hour < 12 || (hour == 12 && minus == 0)) {
								// Rows match on task name, not id; when several tasks with the
								// row's name fall on the same date, the first one in
								// amTaskItemList is kept.
								if (orderName1.equals(orderName)) {
									if (tempList.size() == cellCount) {
										tempList.add(taskItemInfo);
									}
									Log.d("MedicalRecordActiv =", orderName);
								} else {
									// A null cell is added when the row gets no task on this
									// date.
									// MyAdapter shows a null cell as a placeholder text.
									if (k == amTaskItemList.size() - 1 && tempList.size() == cellCount) {
										tempList.add(null);
									}
									Log.d("MedicalRecordActiv !=", orderName);
								}
							}
						}
					}
				}
				// Guarantees exactly one cell per row, so every column has amTaskItemList2.size()
				// + pmTaskItemList2.size() entries. For example, 3 morning rows and 2 afternoon
				// rows give 5 cells per day.
				if (tempList.size() == cellCount) {
					tempList.add(null);
				}
			}
			// Afternoon rows follow the morning rows in the same column, using the same placement
			// and null-filling steps.
			for (int j = 0; j < pmTaskItemList2.size(); j++) {
				int cellCount = tempList.size();
				if (pmTaskItemList != null && pmTaskItemList.size() > 0) {

					for (int k = 0; k < pmTaskItemList.size(); k++) {
						TaskItemInfo taskItemInfo1 = pmTaskItemList2.get(j);
						String orderName1 = taskItemInfo1.getName();

						TaskItemInfo taskItemInfo = pmTaskItemList.get(k);
						String reserveTime = taskItemInfo.getStartTime();
						String[] split1 = reserveTime.split(" ");

						String orderName = taskItemInfo.getName();
						String day = split1[0];
						String substring = split1[1].substring(0, 5);  // 08:30

						result = DateUtils.compareStringDay(dayStr, day);
						if (result == 0) {
							String[] split = substring.split(":");
							int hour = Integer.parseInt(split[0]);
							int minus = Integer.parseInt(split[1]);

							// This is the opposite of the morning rule: 12:01 and later count,
							// 12:00 does not.
							if (hour >= 12 && (hour != 12 || minus != 0)) {
								if (orderName1.equals(orderName)) {
									if (tempList.size() == cellCount) {
										tempList.add(taskItemInfo);
									}
									Log.d("MedicalRecordActiv =", orderName);
								} else {
									if (k == pmTaskItemList.size() - 1 && tempList.size() == cellCount) {
										tempList.add(null);
									}
									Log.d("MedicalRecordActiv !=", orderName);
								}
							}
						}
					}
				}
				if (tempList.size() == cellCount) {
					tempList.add(null);
				}
			}
			ordersList.add(tempList);
		}

		// Each day's total adds serviceDuration / 15 with integer division over non-null cells;
		// for example, durations of 30, 45 and 20 give 2 + 3 + 1 = 6.
		for (int i = 0; i < ordersList.size(); i++) {
			List<TaskItemInfo> oneDayList = ordersList.get(i);   // 每日的数据
			Integer total = 0;
			if (oneDayList != null) {
				for (int j = 0; j < oneDayList.size(); j++) {
					TaskItemInfo taskItemInfo = oneDayList.get(j);
					if (taskItemInfo != null) {
						Integer num = taskItemInfo.getServiceDuration();
						if (num != null) {
							total = total + (num / 15);
						}
					}
				}
				bottomList.add(total);
			}
		}
		// The bottom strip gets a new adapter, while the name and content strips are notified
		// because their adapters already hold the lists that were filled.
		mRvBottom.setAdapter(new MyBottomAdapter(this, bottomList));
		mRvTime.getAdapter().notifyDataSetChanged();
		mRvContent.getAdapter().notifyDataSetChanged();
	}

	/**
	 * Detaches all three sync listeners so that, after the next attach, only one strip drives the
	 * others.
	 */
	private void removeSyncScrollListeners() {
		mRvDate.removeOnScrollListener(mRvDateOSL);
		mRvContent.removeOnScrollListener(mRvContentOSL);
		mRvBottom.removeOnScrollListener(mRvBottomOSL);
	}

	/**
	 * Each horizontal strip gets a touch listener that makes it the only scroll driver when a
	 * touch starts on it.
	 */
	private void setSyncScrollListener() {
		mRvDate.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
			private int mLastX;

			@Override
			public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
				// Touch events are forwarded only while this strip is idle, and false is always
				// returned, so the RecyclerView still handles the gesture itself.
				if (rv.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {

				} else {
					onTouchEvent(rv, e);
				}
				return false;
			}

			@Override
			public void onTouchEvent(RecyclerView rv, MotionEvent e) {
				int action = e.getAction();

				// The check uses the content strip's scroll state for all three strips. The
				// touched strip's listener is attached alone, so the other strips, moved by
				// scrollBy, do not in turn drive the others and bounce the motion back.
				if (action == MotionEvent.ACTION_DOWN && mRvContent.getScrollState() == mRvContent.SCROLL_STATE_IDLE) {
					mLastX = rv.getScrollX();
					removeSyncScrollListeners();
					rv.addOnScrollListener(mRvDateOSL);

				} else if (action == MotionEvent.ACTION_UP) {
					// If the finger lifts with no horizontal movement, the listener is dropped;
					// otherwise it stays attached so that a fling keeps the other strips in step.
					if (rv.getScrollX() == mLastX) {
						rv.removeOnScrollListener(mRvDateOSL);
					}
				}
			}

			@Override
			public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
			}
		});

		// Same driver handover as for the date strip, making the content strip the one that drives
		// the other two.
		mRvContent.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
			private int mLastX;

			@Override
			public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
				if (rv.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {

				} else {
					onTouchEvent(rv, e);
				}
				return false;
			}

			@Override
			public void onTouchEvent(RecyclerView rv, MotionEvent e) {
				int action = e.getAction();

				if (action == MotionEvent.ACTION_DOWN && mRvContent.getScrollState() == mRvContent.SCROLL_STATE_IDLE) {
					mLastX = rv.getScrollX();
					removeSyncScrollListeners();
					rv.addOnScrollListener(mRvContentOSL);
				} else if (action == MotionEvent.ACTION_UP) {
					if (rv.getScrollX() == mLastX) {
						rv.removeOnScrollListener(mRvContentOSL);
					}
				}
			}

			@Override
			public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
			}
		});

		// Same driver handover, making the bottom totals strip the one that drives the other two.
		mRvBottom.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
			private int mLastX;

			@Override
			public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
				if (rv.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {

				} else {
					onTouchEvent(rv, e);
				}
				return false;
			}

			@Override
			public void onTouchEvent(RecyclerView rv, MotionEvent e) {
				int action = e.getAction();

				if (action == MotionEvent.ACTION_DOWN && mRvContent.getScrollState() == mRvContent.SCROLL_STATE_IDLE) {
					mLastX = rv.getScrollX();
					removeSyncScrollListeners();
					rv.addOnScrollListener(mRvBottomOSL);
				} else if (action == MotionEvent.ACTION_UP) {
					if (rv.getScrollX() == mLastX) {
						rv.removeOnScrollListener(mRvBottomOSL);
					}
				}
			}

			@Override
			public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
			}
		});
	}

	/**
	 * While the bottom strip drives, each scroll step is copied to the content and date strips.
	 */
	private final RecyclerView.OnScrollListener mRvBottomOSL = new MyOnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			try {
				mRvContent.scrollBy(dx, dy);
				mRvDate.scrollBy(dx, dy);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("MainActivity", " mRvContent e:" + e);
			}
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
			if (layoutManager instanceof LinearLayoutManager) {
				LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
				//Find the visible item positions after dragging
				int lastItemPosition = linearManager.findLastVisibleItemPosition();
				int lastItemPosition2 = linearManager.findLastCompletelyVisibleItemPosition();
				int firstItemPosition = linearManager.findFirstVisibleItemPosition();
				// Returns when no item is fully visible (negative position) or the last visible
				// position is past mData, which also covers the time before any data arrives.
				if (lastItemPosition2 < 0 || lastItemPosition >= mData.size()) {
					return;
				}
				String s = mData.get(lastItemPosition);
				String s1 = mData.get(lastItemPosition2);
				// With mData holding "1" to "7", a view whose last partly visible column is index
				// 6 and last fully visible column is index 5 shows "7 / 6".
				mTvText.setText(s + " / " + s1);
				System.out.println(lastItemPosition + "   " + firstItemPosition);
			}
		}
	};

	/**
	 * While the date strip drives, each scroll step is copied to the content and bottom strips,
	 * and the same position text is updated.
	 */
	private final RecyclerView.OnScrollListener mRvDateOSL = new MyOnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			try {
				mRvContent.scrollBy(dx, dy);
				mRvBottom.scrollBy(dx, dy);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("MainActivity", " mRvContent e:" + e);
			}
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
			if (layoutManager instanceof LinearLayoutManager) {
				LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
				//Find the visible item positions after dragging
				int lastItemPosition = linearManager.findLastVisibleItemPosition();
				int lastItemPosition2 = linearManager.findLastCompletelyVisibleItemPosition();
				int firstItemPosition = linearManager.findFirstVisibleItemPosition();

				if (lastItemPosition2 < 0 || lastItemPosition >= mData.size()) {
					return;
				}
				String s = mData.get(lastItemPosition);
				String s1 = mData.get(lastItemPosition2);
				mTvText.setText(s + " / " + s1);
				System.out.println(lastItemPosition + "   " + firstItemPosition);
			}
		}
	};

	/**
	 * While the content strip drives, each scroll step is copied to the date and bottom strips,
	 * and the same position text is updated.
	 */
	private final RecyclerView.OnScrollListener mRvContentOSL = new MyOnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			try {
				mRvDate.scrollBy(dx, dy);
				mRvBottom.scrollBy(dx, dy);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("MainActivity", " mRvDate e:" + e);
			}
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
			if (layoutManager instanceof LinearLayoutManager) {
				LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
				// Find the visible item positions after dragging
				int lastItemPosition = linearManager.findLastVisibleItemPosition();
				int firstItemPosition = linearManager.findFirstVisibleItemPosition();
				int lastItemPosition2 = linearManager.findLastCompletelyVisibleItemPosition();

				if (lastItemPosition2 < 0 || lastItemPosition >= mData.size()) {
					return;
				}
				String s = mData.get(lastItemPosition);
				String s1 = mData.get(lastItemPosition2);
				mTvText.setText(s + " / " + s1);
				System.out.println(lastItemPosition + "   " + firstItemPosition);
			}
		}
	};

	//Content area
	private class MyContentAdapter extends RecyclerView.Adapter<MyContentAdapter.ViewHolder> {
		private Context mContext;

		public MyContentAdapter(Context mContext) {
			this.mContext = mContext;
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_list_layout, viewGroup, false);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(ViewHolder viewHolder, int position) {
			// Each day column holds a vertical list of that day's cells; a new layout manager and
			// MyAdapter are created on every bind.
			viewHolder.mRecyclerView.setLayoutManager(new LinearLayoutManager(MedicalRecordActivity.this, LinearLayoutManager.VERTICAL, false));
			viewHolder.mRecyclerView.setAdapter(new MyAdapter(MedicalRecordActivity.this, ordersList.get(position)));
		}

		@Override
		public int getItemCount() {
			// Uses mData's size, which after updateList equals ordersList's size, so the position
			// passed to onBindViewHolder is always a valid day index.
			return mData.size();
		}

		private class ViewHolder extends RecyclerView.ViewHolder {
			private final RecyclerView mRecyclerView;

			public ViewHolder(View itemView) {
				super(itemView);
				mRecyclerView = (RecyclerView) itemView.findViewById(R.id.rv_list);
			}
		}
	}

	//Right Data items
	private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
		private Context mContext;
		private List<TaskItemInfo> stringList;

		/**
		 * Keeps the given cell list by reference; null entries are allowed and mark empty cells.
		 */
		MyAdapter(Context mContext, List<TaskItemInfo> stringList) {
			this.mContext = mContext;
			this.stringList = stringList;
		}

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_room, parent, false);
			return new MyViewHolder(view);
		}

		@Override
		public void onBindViewHolder(MyViewHolder holder, int position) {
			TaskItemInfo taskItemInfo = stringList.get(position);

			if (taskItemInfo != null) {
				String reserveTime = taskItemInfo.getStartTime();
				String orderName = taskItemInfo.getName();
				String[] split1 = reserveTime.split(" ");
				String s1 = split1[0];
				String substring = split1[1].substring(0, 5);
				Integer serviceDuration = taskItemInfo.getServiceDuration();
				String doctorName = taskItemInfo.getDoctorName();
				// A cell shows start time, duration and name on three lines, for example "08:30",
				// "30min", then the task name.
				String cellText = substring + "\n" + serviceDuration + "min" + "\n" + orderName;
				holder.mTextView.setText(cellText);

				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Toast.makeText(MedicalRecordActivity.this, cellText, Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				// A null cell, from a row with no task on this date, gets placeholder text and no
				// click listener.
				holder.mTextView.setText("空");
			}
		}

		@Override
		public int getItemCount() {
			return stringList.size();
		}

		private class MyViewHolder extends RecyclerView.ViewHolder {
			private final TextView mTextView;

			public MyViewHolder(View itemView) {
				super(itemView);
				mTextView = (TextView) itemView.findViewById(R.id.tv_txt);
			}
		}
	}

	/**
	 * Shows one date string per column at the top, in dateList order.
	 */
	private class MyDateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private Context mContext;
		private List<String> dateList;

		public MyDateAdapter(Context mContext, List<String> titleList) {
			this.mContext = mContext;
			this.dateList = titleList;
		}

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_date, parent, false);
			return new MyViewHolder(view);
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
			MyViewHolder tempholder = (MyViewHolder)holder;
			String date = dateList.get(position);
			tempholder.mTextView.setText(date);
		}

		@Override
		public int getItemCount() {
			return dateList.size();
		}

		private class MyViewHolder extends RecyclerView.ViewHolder {
			private final TextView mTextView;

			public MyViewHolder(View view) {
				super(view);
				mTextView = (TextView) view.findViewById(R.id.tv_date);
			}
		}
	}

	/**
	 * Shows the name of each grid row, from pmTaskItemList3, down the side of the grid.
	 */
	private class MyTimeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private Context mContext;
		private List<TaskItemInfo> timeList;

		public MyTimeAdapter(Context mContext, List<TaskItemInfo> titleList) {
			this.mContext = mContext;
			this.timeList = titleList;
		}

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_target_show_delete, parent, false);
			return new MyViewHolder(view);
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
			MyViewHolder viewHolder = (MyViewHolder)holder;
			// Position i is row i of every day column, so names stay aligned with cells as long as
			// both use the same row order.
			TaskItemInfo taskItemInfo = timeList.get(position);
			String orderName = taskItemInfo.getName();
			viewHolder.mTextView.setText(orderName);
		}

		@Override
		public int getItemCount() {
			return timeList.size();
		}

		private class MyViewHolder extends RecyclerView.ViewHolder {
			private final TextView mTextView;

			public MyViewHolder(View view) {
				super(view);
				mTextView = (TextView) view.findViewById(R.id.tv_time);
			}
		}
	}

	/**
	 * Shows one total per day, from bottomList, along the bottom.
	 */
	private class MyBottomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private Context mContext;
		private List<Integer> stringList;

		public MyBottomAdapter(Context mContext, List<Integer> titleList) {
			this.mContext = mContext;
			this.stringList = titleList;
		}

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_bottom, parent, false);
			return new MyViewHolder(view);
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
			MyViewHolder tempholder = (MyViewHolder)holder;
			Integer value = stringList.get(position);
			// Prints the Integer as text; a null entry would show "null".
			tempholder.mTextView.setText("" + String.valueOf(value));
		}

		@Override
		public int getItemCount() {
			return stringList.size();
		}

		private class MyViewHolder extends RecyclerView.ViewHolder {
			private final TextView mTextView;

			public MyViewHolder(View view) {
				super(view);
				mTextView = (TextView) view.findViewById(R.id.tv_total_u);
			}
		}
	}

	/**
	 * Links the task list response to updateList; the grid only fills once this message arrives.
	 */
	@Override
	public void onRegisterMsgReceiver(){
		super.onRegisterMsgReceiver();
		registerMsgReceiver(CommonAPI.API_TASK_ACOGRAPHY_LIST_GET, new BaseMsgLooper.OnMsgListener() {
			@Override
			public void onMsg(Message msg) {
				String errorNo = msg.getData().getString("error_code");
				// On success the grid is built before the wait dialog is hidden; on error the
				// dialog is hidden and a tip keyed by the error code is shown.
				if (isMsgOK(msg)) {
					updateList();
					hideWaitDialog();
				} else if (isMsgError(msg)) {
					hideWaitDialog();
					BaseConstant.showTipInfo(MedicalRecordActivity.this, errorNo);
				}
			}
		});
	}

	/**
	 * Collects every entry that removeDuplicate takes out, across calls.
	 */
	List<TaskItemInfo> removeList = new ArrayList<>();
	/**
	 * Removes later entries that share both id and "HH:mm" start time with an earlier entry,
	 * changing the given list in place and returning it. For example, [A 08:00, B 09:00, A 08:00]
	 * becomes [A 08:00, B 09:00].
	 */
	public List removeDuplicate(List<TaskItemInfo> list) {
		for (int i = 0; i < list.size() - 1; i++) {
			// Scans from the end down to i + 1, so removing index j never shifts an index that has
			// not been checked yet.
			for (int j = list.size() - 1; j > i; j--) {
				String time = list.get(j).getStartTime().split(" ")[1];
				String s = time.substring(0, 5);
				String s1 = list.get(i).getStartTime().split(" ")[1];
				String substring = s1.substring(0, 5);
				// Both the id and the first five characters of the time after the space must
				// match; the same id at another time is kept.
				if (list.get(j).getId().equals(list.get(i).getId()) && s.equals(substring)) {
					removeList.add(list.get(j));
					list.remove(j);
				}
			}
		}
		return list;
	}
}
