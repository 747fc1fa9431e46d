/*
 * Builds the app's standard non-cancelable spinner progress dialog and works out the next free
 * number for NineCut output folders. nextFolderNumber scans the external app folder and derives
 * its result only from folder names.
 */
package com.lordavia.longfigurecollage.ui.activitys;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.lordavia.core.ui.AdBaseActivity;
import com.lordavia.longfigurecollage.R;
import com.lordavia.longfigurecollage.util.FileUtils;

import java.io.File;
import java.util.regex.Pattern;

/**
 * Activity的基类
 * 
 */
public class BaseActivity extends AdBaseActivity {
	
	public ProgressDialog createProgressDialog(String message){
		ProgressDialog dialog = new ProgressDialog(this);

        //加载一个轮子的样式
        dialog.setIndeterminateDrawable(ContextCompat.getDrawable(this , R.drawable.circle_progressbar));

        //不能被取消
        dialog.setCancelable(false);
        //提示
        dialog.setMessage(message);
		return dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 *
	 * @return 目录中NineCut(行x列)编号的最大值加一，目录为空或不存在时返回0
	 */
	public int nextFolderNumber() {
		int max = 0;
		File dir = FileUtils.getExternalAppDir();
		if (dir != null && dir.exists()) {
			File[] files = dir.listFiles();
			if (files != null && files.length != 0) {
				for (File file : files) {
					String fileName = file.getName();
					// The row and column must each be one digit, so "NineCut(3x3)12" matches and
					// yields 12, while "NineCut(10x3)4" is skipped.
					if (Pattern.matches("^NineCut\\(\\dx\\d\\)\\d+$", fileName)) {
						int lastIndex = fileName.lastIndexOf(")");
						if(lastIndex>0&&lastIndex<fileName.length()-1){
							max = Math.max(max,Integer.parseInt(fileName.substring(lastIndex+1)));
						}
					}
				}
				// Runs whenever the folder has entries, even if none matched, so such a folder
				// gives 1 rather than 0.
				max++;
			}
		}
		return max;
	}
}
