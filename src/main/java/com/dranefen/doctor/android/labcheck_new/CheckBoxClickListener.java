/*
 * Opens a multi-choice dialog over arrayStr, with arrayBoolean as the starting checks. On 确定 it
 * writes the checked items, joined by commas, into the given TextView; 取消 closes the dialog
 * without changes. The dialog's ListView is stored in areaCheckListView right after create() and
 * before show, so the confirm callback can read its checked positions.
 */
package com.dranefen.doctor.android.labcheck_new;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

class CheckBoxClickListener implements View.OnClickListener {
	private String[] arrayStr;
	private String title;
	/**
	 * Initial check state for each item, index for index with arrayStr.
	 */
	private boolean[] arrayBoolean;
	private ListView areaCheckListView ;
	private TextView tView;
	private Context context;

	public CheckBoxClickListener(String tit,String[] arr, boolean[] bln, TextView tv,Context mContext) {
		this.title = tit;
		this.arrayStr = arr;
		this.arrayBoolean = bln;
		this.tView = tv;
		this.context = mContext;
	}

	@Override
	public void onClick(View v) {
		 //对话框    
        AlertDialog ad= new AlertDialog.Builder(context)    
                .setTitle(title)  
                .setMultiChoiceItems(arrayStr, arrayBoolean, new DialogInterface.OnMultiChoiceClickListener() {  //一次性加载多个多选框的内容
					// Checks are read from the ListView on confirm, so nothing happens on each
					// tap.
					public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
		                }  
                })  
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
                    public void onClick(DialogInterface dialog, int whichButton) {     
                        /*areaCheckListView 是AlertDialog对应的ListView对象。  
            			 areaCheckListView.getCheckedItemPositions() 可以获得该ListView对应的CheckBox的选中状态  
            			 它的返回值是SparseBooleanArray，该对象可用于帮助获取每个列表项是否选中  */ 
                    	StringBuilder sb = new StringBuilder();  
                        SparseBooleanArray sparseBooleanArray = areaCheckListView.getCheckedItemPositions(); // 该对象可用于帮助获取每个列表项是否选中信息 
                        // Example: with items A, B and C, where A and C are checked, the text
                        // becomes "A,C". With none checked, the text is cleared.
                        for(int i=0 ; i < arrayStr.length ; i++) {
							if(sparseBooleanArray.get(i)== true) {
								sb.append(areaCheckListView.getAdapter().getItem(i) + ",");  
							}else{  
								sparseBooleanArray.get(i,false);  
							}
						}  
                        if(sb.length()>0){
            				tView.setText(sb.deleteCharAt(sb.length() - 1)); //去除末尾多余的逗号
            			}else{
            				tView.setText("");
            			}
            			
                       dialog.dismiss();  
                    }
                }).setNegativeButton("取消", null).create();   
        areaCheckListView = ad.getListView(); // 取得对话框对应的ListView
        ad.show();    
	}
}
