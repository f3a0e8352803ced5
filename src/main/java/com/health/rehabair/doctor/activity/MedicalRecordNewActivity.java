/*
 * Shows the current user's tasks for the last seven days as a grid: rows are task ids, morning
 * rows before afternoon rows, columns are dates oldest first, and a bottom row gives each day's
 * total. onCreate builds the date list and requests the task list for that range, and the receiver
 * registered in onRegisterMsgReceiver calls updateList when the reply succeeds. updateList sorts
 * the reply into morning and afternoon, collapses items into rows by id, builds an empty cell grid
 * with genCellData, fills it with updateServiceRecord, totals it with refreshCellBottom and hands
 * each stage to the adapter through updateData. These methods share their lists as fields, so the
 * row lists must be built before updateServiceRecord looks rows up in them.
 */
package com.health.rehabair.doctor.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.health.client.common.BaseActivity;
import com.health.client.common.appointment.bean.Cell;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.DateUtils;
import com.health.client.common.view.TitleBar;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.appointment.adapter.CustomRecordAdapter;
import com.health.rehabair.doctor.view.excelpanel.ExcelPanelDemo;
import com.jalvofen.health.core.domain.task.AcographyDay;
import com.jalvofen.health.core.domain.task.TaskItemInfo;
import com.jalvofen.health.core.domain.user.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 病例一览
 */

public class MedicalRecordNewActivity extends BaseActivity  {

	/**
	 * Grid view; initView gives it customRecordAdapter, and all content reaches it through that
	 * adapter.
	 */
	private ExcelPanelDemo excelPanel;

	/* excelPanel row group view adapter */
	private CustomRecordAdapter customRecordAdapter;
	/**
	 * Every task item in the reply, one entry per occurrence, morning items first;
	 * updateServiceRecord walks it to fill cells.
	 */
	private List<TaskItemInfo> timeList = new ArrayList<TaskItemInfo>();
	/**
	 * Seven yyyy-MM-dd strings from six days ago to today, oldest first; a date's index here is
	 * its column index in the cell grid.
	 */
	private List<String> dateList = new ArrayList<String>();
	public Handler mHandler = new Handler();

	List<List<TaskItemInfo>> amLists = new ArrayList<List<TaskItemInfo>>();

	List<List<TaskItemInfo>> pmLists = new ArrayList<List<TaskItemInfo>>();

	/**
	 * Morning items from all days of the reply: start before 12:00, or exactly 12:00.
	 */
	List<TaskItemInfo> amTaskItemList  = new ArrayList<TaskItemInfo>(); 
	
	/**
	 * Afternoon items from all days: start after 12:00.
	 */
	List<TaskItemInfo> pmTaskItemList = new ArrayList<TaskItemInfo>(); 
	
	/**
	 * Morning rows: one entry per id, plus an entry with a doubled id when an id recurs on the
	 * same date as its first occurrence; position j is row j.
	 */
	List<TaskItemInfo> amTaskItemList2  = new ArrayList<TaskItemInfo>(); 
	
	/**
	 * Afternoon rows, built by the same rule; position j is row j plus the number of morning rows.
	 */
	List<TaskItemInfo> pmTaskItemList2 = new ArrayList<TaskItemInfo>(); 
	
	/**
	 * All rows, morning rows then afternoon rows; its size is the number of cells in each date
	 * column.
	 */
	List<TaskItemInfo> pmTaskItemList3 = new ArrayList<TaskItemInfo>(); 
	
	/**
	 * First morning item seen for each id, used to detect repeats of that id.
	 */
	Map<String, TaskItemInfo> amTaskMapList = new HashMap<String,TaskItemInfo>();
	
	Map<String, TaskItemInfo> pmTaskMapList = new HashMap<String,TaskItemInfo>();
	
	private UserInfo myUserInfo;
	private int result = -1;
	private List<String> mData;
	private SimpleDateFormat dayFormatDay = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_medical_new_record2);

		initView();
		
		// Falls back to getUserInfo when no own user info is set; one of the two must be non-null,
		// since getUserId is called on the result.
		myUserInfo = BaseEngine.singleton().getConfig().getMyUserInfo();
		if (myUserInfo == null) {
			myUserInfo = BaseEngine.singleton().getConfig().getUserInfo();
		}
		String userId = myUserInfo.getUserId();
		String today = DateUtils.getNowDate();
		String preDate = DateUtils.getPastDate(6);
		DateUtils.stringToDate(preDate, "yyyy-MM-dd");
		// Counting i down from 6 puts the oldest date first, so if today is the 10th the list runs
		// from the 4th to the 10th, the same range as the request.
		for (int i = 6; i >= 0; i--) {
			String it =DateUtils.getPastDate(i);
			dateList.add(it);
		}
		
		// The reply arrives through the receiver registered in onRegisterMsgReceiver, which then
		// calls updateList.
		BaseEngine.singleton().getTaskMgr().requestTaskAcographyList(userId, preDate, today);
		// Filled in updateList with one label per date.
		mData = new ArrayList<String>();
	}

	private void initView() {
		initTitle(getString(R.string.medical_record));

		excelPanel = (ExcelPanelDemo) this.findViewById(R.id.content_container);
		timeFormat = new SimpleDateFormat("HH:mm");

		// The adapter starts with no data; updateData supplies rows, dates and cells later.
		customRecordAdapter = new CustomRecordAdapter(this, null);
		customRecordAdapter.disableHeader();
		customRecordAdapter.disableFooter();
		excelPanel.setAdapter(customRecordAdapter);

		if (amLists != null) {
			amLists.clear();
		}

		TextView tvPrint = (TextView) mTitleBar.setRightTool(TitleBar.TOOL_NEXT);
		tvPrint.setPadding(30, 10, 30, 10);
		tvPrint.setText(getString(R.string.print));
		
		// The print button is created but hidden, and its click only shows a toast.
		tvPrint.setVisibility(View.GONE);
		tvPrint.setTextColor(Color.parseColor("#FF333333"));
		tvPrint.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(MedicalRecordNewActivity.this, getString(R.string.print), Toast.LENGTH_SHORT).show();
			}
		});


	}

	/**
	 * Turns the task reply into rows and a filled grid; it appends to the shared lists and clears
	 * none of them.
	 */
	private void updateList() {

		List<AcographyDay>	mlist = BaseEngine.singleton().getTaskMgr().getAcographyList();
		// On a null or empty reply the sorting and row building are skipped, but the grid is still
		// built with seven date columns from whatever rows the fields hold.
		if (mlist != null && mlist.size()>0) {
			AcographyDay tl = mlist.get(0);

			if(tl != null){
				List<TaskItemInfo> list =	tl.getTaskItemList();

				for(int i=0;i<list.size();i++){
					TaskItemInfo t = list.get(i);

					String name = t.getName();
					String startTime = t.getStartTime();
					t.getServiceDuration();
					// startTime must be a date, a space, then a time beginning HH:mm; for
					// "2016-08-10 13:00" this gives hour 13, min 0, so the item goes to the
					// afternoon list.
					String[] st = startTime.split(" ");


					String sttime = st[1];
					String[] time = sttime.split(":");
					int hour = Integer.parseInt(time[0]);
					int min = Integer.parseInt(time[1]);
					// 12:00 still counts as morning
					if(hour < 12){
						amTaskItemList.add(t);

					}else if(hour >= 12){
						if (hour == 12 && min == 00) {
							amTaskItemList.add(t);
						}else{
							pmTaskItemList.add(t);
						}
					} 

				}

			}


			// Later days use the same noon rule; their time part is cut to five characters first,
			// so it must have at least five.
			for(int j=1;j<mlist.size();j++){
				AcographyDay tt = mlist.get(j);

				if(tt != null){

					String day = tt.getDay();
					List<TaskItemInfo> list =	tt.getTaskItemList();

					for(int i=0;i<list.size();i++){
						TaskItemInfo t = list.get(i);

						String name = t.getName();
						String startTime = t.getStartTime();
						t.getServiceDuration();
						String[] st = startTime.split(" ");


						String sttime = st[1];
						sttime = sttime.substring(0,5);
						String[] time = sttime.split(":");
						int hour = Integer.parseInt(time[0]);
						int min = Integer.parseInt(time[1]);
						if(hour < 12){
							amTaskItemList.add(t);

						}else if(hour >= 12){
							if (hour == 12 && min == 00) {
								amTaskItemList.add(t);
							}else{
								pmTaskItemList.add(t);
							}
						} 

					}

				}

			}


			Log.d("MedicalRecordActivity", "amTaskMapList.size():" + amTaskMapList.size());
			Log.d("MedicalRecordActivity", "pmTaskMapList.size():" + pmTaskMapList.size());
			// Unlike the row lists, timeList keeps every occurrence, so an id seen on several
			// dates fills several cells.
			timeList.addAll(amTaskItemList);
			timeList.addAll(pmTaskItemList);
			Map<String,TaskItemInfo> amTask = new HashMap<>();
			if (amTaskItemList != null && amTaskItemList.size() > 0) {

				for (int i = 0; i < amTaskItemList.size(); i++) {
					TaskItemInfo info = amTaskItemList.get(i);
					// For a repeated id, the date of its first occurrence is compared with this
					// one; on the same date the id is doubled, e.g. "7" becomes "77", and the item
					// gets its own row, while on another date no row is added and its cell lands
					// in the first occurrence's row under its own date. Because this object is
					// also held in timeList, updateServiceRecord sees the doubled id too.
					if (amTaskMapList.containsKey(info.getId())) {
						TaskItemInfo it = amTaskMapList.get(info.getId());
						String stime = it.getStartTime();
						String etime = info.getStartTime();
						String serviceid = info.getId();
						String itID = it.getId();
						if (serviceid.equals(itID)) {
							String[] stimeParts = stime.split(" ");
							String sttime = stimeParts[0];    //2016-08-10
							String sttimeTime = stimeParts[1];   //13:00
							sttimeTime = sttimeTime.substring(0, 5);

							String[] etimeParts = etime.split(" ");
							String edtime = etimeParts[0];   //2016-08-11
							String edtimeTime = etimeParts[1];
							edtimeTime = edtimeTime.substring(0, 5);

							// same id on the same day gets a doubled id so it keeps its own row
							int comresult = DateUtils.compareStringDay(sttime,edtime);
							if (comresult == 0) {
								String newid = info.getId()+info.getId();
								info.setId(newid);
								amTaskItemList2.add(info);
							}
						}
					} else {
						amTaskMapList.put(info.getId(), info);
						amTaskItemList2.add(info);
					}


				}

			}
			if (pmTaskItemList != null && pmTaskItemList.size() > 0) {

				Map<String,TaskItemInfo> pmTask = new HashMap<>();
				for (int i = 0; i < pmTaskItemList.size(); i++) {
					TaskItemInfo info = pmTaskItemList.get(i);
					// Afternoon repeats use a separate map, so one id can have both a morning row
					// and an afternoon row.
					if (pmTaskMapList.containsKey(info.getId())) {
						TaskItemInfo it = pmTaskMapList.get(info.getId());
						String stime = it.getStartTime();
						String etime = info.getStartTime();
						String serviceid = info.getId();
						String itID = it.getId();
						if (serviceid.equals(itID)) {
							String[] stimeParts = stime.split(" ");
							String sttime = stimeParts[0];    //2016-08-10
							String sttimeTime = stimeParts[1];   //13:00
							sttimeTime = sttimeTime.substring(0, 5);

							String[] etimeParts = etime.split(" ");
							String edtime = etimeParts[0];   //2016-08-11
							String edtimeTime = etimeParts[1];
							edtimeTime = edtimeTime.substring(0, 5);

							int comresult = DateUtils.compareStringDay(sttime,edtime);
							if (comresult == 0) {
								String newid = info.getId()+info.getId();
								info.setId(newid);
								pmTaskItemList2.add(info);
							}

						}
					} else {
						pmTaskMapList.put(info.getId(), info);
						pmTaskItemList2.add(info);
					}
				}	
			}

		}
		pmTaskItemList3.addAll(amTaskItemList2);
		pmTaskItemList3.addAll(pmTaskItemList2);
		// mData gets labels "1" to "7", one per date.
		for (int i = 1; i <= dateList.size(); i++) {
			mData.add(i + "");
		}
		List<List<Cell>> pmList = new ArrayList<List<Cell>>();

		// The grid is indexed [date][row] and every cell starts empty.
		pmList = genCellData();

		// The adapter first gets the empty grid with the dates as its last list, then, after cells
		// are filled and totalled, the same grid with the daily totals.
		updateData(dateList, pmTaskItemList3, pmList,dateList);
		updateServiceRecord(timeList, dateList,pmTaskItemList3, pmList);
		List<String>  listData = refreshCellBottom(pmList);
		updateData(dateList, pmTaskItemList3, pmList, listData);
	}



	/**
	 * Sums the filled cells' durations in each date column and converts the sum to 15-minute
	 * units, truncating: 30 + 45 + 20 = 95 minutes gives 6.
	 */
	private List<String> refreshCellBottom(List<List<Cell>> pmList) {
		List<String> listData = new ArrayList<String>();

		for(int i=0;i<pmList.size();i++){

			int count =0;
			List<Cell> cell = pmList.get(i);
			for(int j=0;j<cell.size();j++){
				Cell ce = cell.get(j);
				if (ce != null) {
					Integer param=ce.getServiceDuration();

					if (param != null) {
						param = ce.getServiceDuration();
					}
					count = count+ param;
					
				}
				
			}
			// total duration in 15-minute units
			int   total =	count/15;
			listData.add(total+"");
		}

		return listData;
	}

	/**
	 * Writes each occurrence in list into its grid cell: the column comes from the date part of
	 * its start time, the row from matching its id against the morning or afternoon row list.
	 */
	private void updateServiceRecord(List<TaskItemInfo> list, List<String> dateList2, List<TaskItemInfo> timeList2, List<List<Cell>> pmList) {


		if ((pmList == null) || (pmList.size() == 0)) {
			return;
		}
		if (list == null) {
			return;
		}
		for(TaskItemInfo taskItemInfo: list)
		{
			String userName = taskItemInfo.getName();
			/**
			 * 2016-08-10 13:00
			 * **/
			String startDateAndTime = taskItemInfo.getStartTime();
			String orderNo =  taskItemInfo.getName();
			String userId =   taskItemInfo.getId();


			String[] st = startDateAndTime.split(" ");

			String sttime = st[0];    //2016-08-10
			String sttimeTime = st[1];   //13:00
			sttimeTime = sttimeTime.substring(0, 5);


			String[] time = sttimeTime.split(":");
			int hour = Integer.parseInt(time[0]);
			int min = Integer.parseInt(time[1]);
			int indexDate = -1;
			// Items whose date is not one of the seven dates keep indexDate at -1 and are skipped.
			for(int i=0;i<dateList2.size();i++){

				String day = dateList2.get(i);
				if (day.equals(sttime)) {
					indexDate = i;
					break;
				}}

			if (indexDate >= 0) {

				if(hour >= 12){

					// Exactly 12:00 counts as morning here too, matching how updateList sorted the
					// rows.
					if (hour == 12 && min == 00) {

						int indexRow  ;
						for(int j=0;j<amTaskItemList2.size();j++){
							TaskItemInfo itemInfo = amTaskItemList2.get(j);

							String d =  itemInfo.getName();
							String userIdD =  itemInfo.getId();

							// There is no break, so every row with this id gets the cell, not only
							// the first match.
							if(userId.equals(userIdD)){
								indexRow = j;
								if (indexDate >= 0) {
									List<Cell> cells = pmList.get(indexDate);
									Cell cell = cells.get(indexRow);
									cell.setServiceDuration(taskItemInfo.getServiceDuration());
									// Cell text is the start time, the duration with "min" and the
									// doctor name on separate lines, e.g. "13:00", "30min", then
									// the name.
									cell.setContentInfo(sttimeTime+"\n"+taskItemInfo.getServiceDuration()+"min\n "+taskItemInfo.getDoctorName());
								}


							}

						}	

					}else{
						int indexRow  ;
						// With three morning rows, afternoon row 1 maps to cell index 4 of the
						// date column.
						for(int j=0;j<pmTaskItemList2.size();j++){
							TaskItemInfo itemInfo = pmTaskItemList2.get(j);

							String d =  itemInfo.getName();
							String userIdD =  itemInfo.getId();

							if(userId.equals(userIdD)){
								// afternoon rows follow all morning rows
								indexRow = j+amTaskItemList2.size();
								if (indexDate >= 0) {
									List<Cell> cells = pmList.get(indexDate);
									Cell cell = cells.get(indexRow);
									cell.setServiceDuration(taskItemInfo.getServiceDuration());
									cell.setContentInfo(sttimeTime+"\n"+taskItemInfo.getServiceDuration()+"min\n "+taskItemInfo.getDoctorName());
								}

							}


						}	
					} 



				}else{

					// Morning items use the morning row position directly.
					int indexRow = -1;
					for(int j=0;j<amTaskItemList2.size();j++){
						TaskItemInfo itemInfo = amTaskItemList2.get(j);

						String d =  itemInfo.getName();
						String userIdD =  itemInfo.getId();

						if(userId.equals(userIdD)){



							indexRow = j;
							if (indexDate >= 0) {
								List<Cell> cells = pmList.get(indexDate);
								Cell cell = cells.get(indexRow);
								cell.setServiceDuration(taskItemInfo.getServiceDuration());
								cell.setContentInfo(sttimeTime+"\n"+taskItemInfo.getServiceDuration()+"min\n "+taskItemInfo.getDoctorName());
							}

						}
					}	

				} 	 

			}
		}	
		return;
	}

	 /**
	  * Hands rows, dates, grid and bottom-row values to the adapter; a failure in the adapter is
	  * only logged, and the wait dialog is hidden either way.
	  */
	 private void updateData(List<String> dateList2,
			List<TaskItemInfo> timeList2, List<List<Cell>> pmList ,List<String> list) {

		try {
			customRecordAdapter.setAllData(timeList2, dateList2, pmList ,list,false);

		} catch (Exception e) {
			Log.e("updateDateFail---", e.toString());
		}
		hideWaitDialog();

	}

	/**
	 * Builds one empty column per date, each with one cell per row in pmTaskItemList3; every cell
	 * has status 0, its column's date and its row item's name as time.
	 */
	private List<List<Cell>> genCellData() {
		
		 Cell cell = null;
		 List<List<Cell>> amList = new ArrayList<List<Cell>>();
		 if (dateList != null && dateList.size() > 0) {
			 for (int i = 0; i < dateList.size(); i++) {
				 List<Cell> list = new ArrayList<Cell>();
				 amList.add(list);

				 for (int j = 0; j < pmTaskItemList3.size(); j++) {
					 cell = new Cell();

					 cell.setStatus(0);
					 String day = dateList.get(i);
					 TaskItemInfo tm = pmTaskItemList3.get(j);
					 cell.setDay(day);
					 String name = tm.getName();
					 cell.setTime(name);

					 list.add(cell);
				 }

			 }
		 }
		 return amList;
	 }
	 
	/**
	 * Registers the handler for the task-list reply requested in onCreate.
	 */
	@Override
	public void onRegisterMsgReceiver() {
		super.onRegisterMsgReceiver();

		registerMsgReceiver(CommonAPI.API_TASK_ACOGRAPHY_LIST_GET,
				new BaseMsgLooper.OnMsgListener() {

					@Override
					public void onMsg(Message msg) {

						String error_code = msg.getData().getString("error_code");
						// A successful reply rebuilds the grid; an error reply shows a tip built
						// from its error_code.
						if (isMsgOK(msg)) {
							updateList();
							hideWaitDialog();

						} else if (isMsgError(msg)) {
							hideWaitDialog();
							BaseConstant.showTipInfo(MedicalRecordNewActivity.this, error_code);

						}
					}
				});

	}

}
