/*
 * Lets the user edit a grid of text cells held in a SchemeObjective's gridData JSON, stored as a
 * column count plus a flat list of strings read row by row. The objective arrives in the
 * "SchemeObjectiveTable" extra; initData parses it into columns and rows, and updateTableList
 * builds Form cells in a SmartTable. Tapping a cell opens an input row with the keyboard, and the
 * send button writes the typed text into that cell. A picker chooses 2–7 columns and 2–20 rows and
 * rebuilds the grid while keeping the cell texts in flat order. Confirm flattens the grid back
 * into GridData and returns the objective with RESULT_OK.
 */
package com.health.rehabair.doctor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bin.david.form.core.SmartTable;
import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.form.Form;
import com.bin.david.form.data.format.IFormat;
import com.bin.david.form.data.format.grid.BaseGridFormat;
import com.bin.david.form.data.format.selected.BaseSelectFormat;
import com.bin.david.form.data.style.LineStyle;
import com.bin.david.form.data.table.FormTableData;
import com.bin.david.form.data.table.TableData;
import com.bin.david.form.utils.DensityUtils;
import com.google.gson.Gson;
import com.health.client.common.BaseActivity;
import com.health.client.common.utils.GsonUtil;
import com.health.client.common.utils.SoftKeyBoardListener;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.bean.GridData;
import com.jalvofen.health.core.domain.rehab.SchemeObjective;

import java.util.ArrayList;
import java.util.List;

public class RehabSchemeTableActivity extends BaseActivity implements View.OnClickListener {
    SmartTable table;
    Button btnCancel;
    Button btnConfirm;
    TextView tvColumnValue;
    TextView tvRowValue;
    private OptionsPickerView pvOptions;
    /**
     * Option lists for the picker wheels; the picker's selected positions are indexes into these
     * lists.
     */
    private List<Integer> columnList = new ArrayList<>();
    private List<Integer> rowList = new ArrayList<>();
    private EditText editTextMessage;
    private Button btnSend;
    private int screenWith;
    private View bottomLine;
    /**
     * Cell being edited, set by the table's item-click listener and written by the send button.
     */
    private Form selectForm;
    private String selectFormName;
    /**
     * Rebuilt by every updateTableList call; the send button re-sets it on the table to force a
     * redraw.
     */
    private FormTableData<Form> tableData;
    /**
     * Flat list of cells in reading order; formsArray holds the same Form objects, so text written
     * through selectForm shows up here too, which is how the picker keeps edited text.
     */
    List<Form> formList = new ArrayList<>();

    /**
     * formList split into rows of `column` cells, as laid out in the table and read back on
     * confirm.
     */
    private Form[][] formsArray;
    private GridData gridDataContent;
    private int gridCol;
    private int gridRow;
    private SchemeObjective schemeObjective;
    private List<String> gridDataContentList = new ArrayList<>();
    private LinearLayout llInputLayout;
    /**
     * Cached picker positions; -1 means the position is still unknown and is looked up from the
     * label text when the picker next opens.
     */
    int checkedColumnIndex = -1;
    int checkedRowIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rehab_scheme_table);
        initView();
        initData();
    }

    private void initView() {
        initTitle(getResources().getString(R.string.input_table_data));
        tvColumnValue = (TextView) findViewById(R.id.tv_column_value);
        tvColumnValue.setOnClickListener(this);
        tvRowValue = (TextView) findViewById(R.id.tv_row_value);
        tvRowValue.setOnClickListener(this);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);
        btnCancel = (Button) findViewById(R.id.btn_cancel);

        btnSend = (Button) findViewById(R.id.btn_send);
        bottomLine = findViewById(R.id.bottom_line);
        btnSend.setOnClickListener(this);


        llInputLayout = (LinearLayout) findViewById(R.id.ll_input_layout);
        editTextMessage = (EditText) findViewById(R.id.editText_message);
        table = (SmartTable) findViewById(R.id.table);
        table.getConfig().setContentGridStyle(new LineStyle(3, Color.BLACK));
        table.getConfig().setShowTableTitle(false);
        table.getConfig().setShowXSequence(false);
        table.getConfig().setShowYSequence(false);
        // The screen width is the table's minimum width and is divided evenly among the columns in
        // updateTableList.
        screenWith = getWindowManager().getDefaultDisplay().getWidth();
        table.getConfig().setMinTableWidth(screenWith);
        int padding = DensityUtils.dp2px(this, 10);
        table.getConfig().setVerticalPadding(padding).setTextLeftOffset(padding);
    }

    private void initData() {
        // The caller must put a SchemeObjective under this key; the same key carries the edited
        // object back.
        schemeObjective = (SchemeObjective) getIntent().getSerializableExtra("SchemeObjectiveTable");
        String gridData = schemeObjective.getGridData();
        if (!TextUtils.isEmpty(gridData)) {
            Gson gson = new Gson();
            gridDataContent = gson.fromJson(gridData, GridData.class);
            gridCol = gridDataContent.getCol();
            gridDataContentList = gridDataContent.getList();
            if (gridDataContentList != null) {
                if (!gridDataContentList.isEmpty()) {
                    // Integer division drops a partial last row, e.g. 7 strings with 3 columns
                    // give 2 rows, and only the first 6 strings get cells. An empty list leaves
                    // gridRow at 0, so no cells are built.
                    gridRow = gridDataContentList.size() / gridCol;
                }
                // Labels are set only for values the picker can offer, which all start at 2.
                if (gridCol >= 2) {
                    tvColumnValue.setText(gridCol + "");
                }
                if (gridRow >= 2) {
                    tvRowValue.setText(gridRow + "");
                }
                updateTableList(gridCol, gridRow, gridDataContentList);
            }
        }

        columnList.clear();
        // Column choices 2 to 7, row choices 2 to 20.
        for (int i = 2; i <= 7; i++) {
            columnList.add(i);
        }
        rowList.clear();
        for (int i = 2; i <= 20; i++) {
            rowList.add(i);
        }
        //监听软键盘的隐藏与显示
        SoftKeyBoardListener.setKeyBoardListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {        //软键盘显示
                btnConfirm.setVisibility(View.GONE);

            }

            @Override
            public void keyBoardHide(int height) {        //软键盘隐藏
                llInputLayout.setVisibility(View.GONE);
                btnConfirm.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showInputBoxAndKeyboard(Context context, EditText editText) {
        llInputLayout.setVisibility(View.VISIBLE);
        // The editor is prefilled with the tapped cell's text; an empty cell leaves whatever the
        // editor already holds.
        if (!TextUtils.isEmpty(selectFormName)) {
            editText.setText(selectFormName);
        }

        //请求获得焦点
        editText.requestFocus();
        showSoftInput(context, editText);
    }

    // 动态显示软键盘
    public void showSoftInput(Context context, View view) {
        final InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 隐藏软键盘
     *
     * @param view
     */
    public void hideSoftInput(Context context, View view) {
        // Closing the keyboard through this method also closes the input row.
        llInputLayout.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d("RehabTargetEditProgress", "dispatchKeyEvent " + event.getAction());
        // 对返回键进行监听
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
            // On back-key release the input row is closed and the key is consumed, so the screen
            // stays open.
            if (llInputLayout != null && llInputLayout.getVisibility() == View.VISIBLE) {
                llInputLayout.setVisibility(View.GONE);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_column_value:
                // The keyboard and input row are closed before the picker opens over the screen.
                hideSoftInput(this, tvColumnValue);
                showColumnRowList();
                Toast.makeText(this, "选择列数", Toast.LENGTH_SHORT).show();
                break;

            case R.id.tv_row_value:
                hideSoftInput(this, tvRowValue);
                showColumnRowList();
                Toast.makeText(this, "选择行数", Toast.LENGTH_SHORT).show();
                break;

            case R.id.btn_confirm:
                //保存录入修改的表格数据，然后返回
                List<String> gridDataContentList = new ArrayList<>();
                if (formsArray != null) {
                    for (int i = 0; i < formsArray.length; i++) {
                        Form[] forms = formsArray[i];
                        for (int j = 0; j < forms.length; j++) {
                            Form form = forms[j];
                            gridDataContentList.add(form.getName());
                        }
                    }
                }
                GridData gridDataContent = new GridData();
                gridDataContent.setList(gridDataContentList);
                // The column count is parsed from the label, which initData and the picker set
                // along with the grid.
                gridDataContent.setCol(Integer.parseInt(tvColumnValue.getText().toString().trim()));
                String gridDataSaveStr = GsonUtil.createGson().toJson(gridDataContent);
                schemeObjective.setGridData(gridDataSaveStr);

                Intent intent = new Intent();
                intent.putExtra("SchemeObjectiveTable", schemeObjective);
                setResult(RESULT_OK, intent);
                finish();
                break;

            case R.id.btn_send:
                // Nothing happens until a cell has been tapped; re-setting the same table data
                // makes the table redraw the new text.
                if (selectForm != null) {
                    selectForm.setName(editTextMessage.getText().toString());
                    table.setTableData(tableData);
                    table.invalidate();
                    editTextMessage.setText("");
                }
                break;

            default:
                break;
        }
    }

    private void showColumnRowList() {
        //先找到之前选择的列数据  在columnList集合中是第几个元素
        if (checkedColumnIndex == -1) {
            for (int i = 0; i < columnList.size(); i++) {
                String selectColumnStr = tvColumnValue.getText().toString();
                Integer integer = columnList.get(i);
                if (String.valueOf(integer).equals(selectColumnStr)) {
                    checkedColumnIndex = i;
                }
            }
        }
        //先找到之前选择的行数据  在rowList集合中是第几个元素
        if (checkedRowIndex == -1) {
            for (int i = 0; i < rowList.size(); i++) {
                String selectRowStr = tvRowValue.getText().toString();
                Integer integer = rowList.get(i);
                if (String.valueOf(integer).equals(selectRowStr)) {
                    checkedRowIndex = i;
                }
            }
        }
        initOptionsPicker(checkedColumnIndex, checkedRowIndex);
    }

    private void initOptionsPicker(int checkedColumnIndex, int checkedRowIndex) {//条件选择器初始化
        pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // 返回的分别是三个级别的选中位置
                int selectColumn = columnList.get(options1);
                int selectRow = rowList.get(option2);
                if (selectColumn >= 2) {
                    tvColumnValue.setText(selectColumn + "");
                }
                if (selectRow >= 2) {
                    tvRowValue.setText(selectRow + "");
                }

                // Cells are refilled in flat order from the current cell texts. For example,
                // 6 strings under 3 columns fill two full rows.
                List<String> currentList = new ArrayList<>();
                for (Form form : formList) {
                    currentList.add(form.getName());
                }
                // Texts beyond the new column × row count are lost, e.g. shrinking 3×3 to 2×2
                // keeps the first 4 strings.
                updateTableList(selectColumn, selectRow, currentList);
                // The chosen positions are stored so the picker reopens on them without searching
                // the labels again.
                RehabSchemeTableActivity.this.checkedColumnIndex = options1;
                RehabSchemeTableActivity.this.checkedRowIndex = option2;
                pvOptions.dismiss();
            }
        })

                .setLayoutRes(R.layout.popwindow_select_column_row, new CustomListener() {

                    @Override
                    public void customLayout(View v) {
                        final TextView tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);
                        tvConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData sends the current wheel positions to the select
                                // listener above, which also dismisses the picker.
                                pvOptions.returnData();
                            }
                        });
                        TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
                        tvCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvOptions.dismiss();
                            }
                        });
                    }
                })
                .isCenterLabel(false)
                .setLabels("", "", "")
                .setTitleText(getString(R.string.select_column_row))
                .build();

        pvOptions.setSelectOptions(checkedColumnIndex, checkedRowIndex);
        // Column and row wheels are set as separate lists, so any column count can pair with any
        // row count.
        pvOptions.setNPicker(columnList, rowList, null);
        pvOptions.show();
    }

    private void updateTableList(int column, int row, List<String> gridDataContentList) {
        // column × row blank cells are created first, so the grid is always complete even when
        // fewer strings are given.
        formList.clear();
        for (int i = 0; i < column; i++) {//列数
            for (int j = 0; j < row; j++) {//行数
                Form form = new Form("", Paint.Align.CENTER);
                formList.add(form);
            }
        }
        if (gridDataContentList != null && gridDataContentList.size() > 0) {
            // Strings fill cells from the start in reading order, up to whichever list is shorter.
            for (int i = 0; i < gridDataContentList.size() && i < formList.size(); i++) {
                String s = gridDataContentList.get(i);
                formList.set(i, new Form(s, Paint.Align.CENTER));
            }
        }
        formsArray = changeList(formList, column);
        // Each column gets an equal share of the screen width, e.g. 1080 px over 3 columns is 360
        // px each.
        tableData = FormTableData.create(table, "", column, formsArray, screenWith / column);
        tableData.setFormat(new IFormat<Form>() {
            @Override
            public String format(Form t) {
                return t != null ? t.getName() : "";
            }
        });
        table.setSelectFormat(new BaseSelectFormat());

        tableData.setOnItemClickListener(new TableData.OnItemClickListener<Form>() {
            @Override
            public void onClick(Column column, String value, Form form, int position, int row) {
                // A tap only records the cell and opens the editor; the text is written later by
                // the send button.
                if (form != null) {
                    column.setAutoCount(true);
                    selectForm = form;
                    if (selectForm != null) {
                        selectFormName = selectForm.getName();
                        showInputBoxAndKeyboard(RehabSchemeTableActivity.this, editTextMessage);
                    }
                }
            }
        });

        //改变样式
        table.getConfig().setTableGridFormat(new BaseGridFormat() {
            @Override
            protected boolean isShowHorizontalLine(int d, int row, CellInfo cellInfo) {
                // Both line types are skipped where row equals getLineSize() - 1 and drawn at
                // every other row value.
                if (row == (tableData.getLineSize() - 1)) {
                    return false;
                }
                return true;
            }

            @Override
            protected boolean isShowVerticalLine(int d, int row, CellInfo cellInfo) {
                if (row == (tableData.getLineSize() - 1)) {
                    return false;
                }
                return true;
            }
        });
        table.setTableData(tableData);
        bottomLine.setVisibility(View.VISIBLE);
    }

    /**
     * Splits the list into consecutive groups of perGroup, with a null or non-positive size
     * replaced by 20. The group count is size / perGroup, plus one when there is a remainder, e.g.
     * 7 cells with 3 per group give 3 groups of 3, 3 and 1, and 6 cells give 2 groups of 3.
     * Math.ceil has no effect because the division is already integer.
     */
    private Form[][] changeList(List<Form> list, Integer perGroup) {
        if (perGroup == null || perGroup < 1) {
            perGroup = 20;
        }
        //获得被除数，看是否可以平均分组
        int size = list.size();
        int arraySize = 0;
        if (size % perGroup == 0) {
            arraySize = (int) Math.ceil(size / perGroup);
        } else {
            arraySize = (int) Math.ceil(size / perGroup) + 1;
        }
        Form[][] formsArray = new Form[arraySize][];
        for (int i = 0; i < arraySize; i++) {
            // A single group takes the whole list; otherwise the last group takes what remains
            // after the full groups.
            if (arraySize == 1) {
                formsArray[i] = list.subList(0, size).toArray(new Form[size]);
            } else if (i == arraySize - 1) {
                formsArray[i] = list.subList(i * perGroup, size).toArray(new Form[size - i * perGroup]);
            } else {
                formsArray[i] = list.subList(i * perGroup, (i + 1) * perGroup).toArray(new Form[perGroup]);
            }
        }
        return formsArray;
    }
}
