/*
 * Sizes list and grid views to the full height of their content. Each method asks the adapter for
 * item views, measures them with unconstrained specs, and sums their heights plus divider or row
 * spacing. The total is written into the view's existing LayoutParams. The adapter must already be
 * set and the view must already have LayoutParams, and the sizing has to be rerun whenever the
 * data changes.
 */
package com.health.rehabair.doctor.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;

public class Utility {

    //解决ListView和ScrollView冲突问题,使ListView适配多少条显示多少条数据
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes MeasureSpec UNSPECIFIED with size 0 for both width and height,
            // so each item reports the height it wants without a constraint from the list.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Math.max keeps the divider term at zero for an empty adapter. Three items of 50 px with
        // a 2 px divider give 150 + 4 = 154.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }
    //解决ListView和ScrollView冲突问题,按指定条数计算ListView的高度
    public static void getListViewHeightOnChild(ListView listView,int size) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        // size is used as given and is not checked against the adapter's count; size items are
        // measured and size-1 dividers are added.
        for (int i = 0; i < size; i++) { // 只计算前size项
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (size - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.getDividerHeight();
        listView.setLayoutParams(params);
    }


    public static int getheight(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        return totalHeight;

    }


    /**
     * 按列数动态计算GridView的高度
     * @param gridView
     */
    public static void setGridViewHeightBasedOnChildren(GridView gridView) {
        // 获取GridView对应的Adapter
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int rows;
       int columns = 0;
       int horizontalBorderHeight = 0;
       Class<?> clazz = GridView.class;
       try {
           //利用反射，取得每行显示的个数
          Field column = clazz.getDeclaredField("mRequestedNumColumns");
          column.setAccessible(true);
          columns = (Integer)column.get(gridView);
            //利用反射，取得横向分割线高度
           Field horizontalSpacing =clazz.getDeclaredField("mVerticalSpacing");
           horizontalSpacing.setAccessible(true);
           horizontalBorderHeight = (Integer)horizontalSpacing.get(gridView);
     } catch (Exception e) {
           e.printStackTrace();
           horizontalBorderHeight = 0;
      }
       // AUTO_FIT means layout decides the column count, so the method falls back to
       // getNumColumns.
       if (columns == GridView.AUTO_FIT) {
           columns = gridView.getNumColumns();
       }
       if (columns <= 0) {
           return;
       }
        //判断数据总数除以每行个数是否整除。不能整除代表有多余，需要加一行
       if(listAdapter.getCount()%columns > 0){
          rows = listAdapter.getCount()/columns + 1 ;
      }else{
          rows = listAdapter.getCount()/columns;
      }
       int totalHeight = 0;
       // Measures the first rows items, one per row, so the total is right only when every item is
       // as tall as these.
       for (int i = 0; i < rows; i++) { //只计算每项高度*行数
           View listItem = listAdapter.getView(i, null, gridView);
           listItem.measure(0, 0); // 计算子项View 的宽高
           totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
       }

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // Adds rows-1 spacing gaps: 3 rows of 100 px with 10 px spacing give 320.
        params.height = totalHeight + horizontalBorderHeight * (rows - 1);// 最后加上分割线总高度
        gridView.setLayoutParams(params);
    }
}
