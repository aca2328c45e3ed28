/*
 * Dialog that browses the file system by rebuilding _names, the backing list of an ArrayAdapter,
 * for one folder at a time. showFolder records the folder in _folder, and list clicks resolve the
 * clicked name against it. A click either navigates or hands a File to choose. choose writes the
 * absolute path into the UploadQuizView's _txtPath and closes the dialog. showFolder needs
 * _txtFolder and _adapter, so it runs only after onCreate has created them.
 */
package com.dallarel.lanbefen;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 选择文件的对话框: 从/sdcard开始浏览, 点文件夹进入, ".."返回上一级.
 * acceptFiles为true时列出文件, 点中的文件路径写到UploadQuizView的_txtPath;
 * 为false时只列出文件夹, 按"确定"选当前文件夹.
 */
public class FolderPicker extends Dialog {

	private UploadQuizView _uploadView;
	private boolean _acceptFiles;
	private File _folder;
	private ArrayList<String> _names = new ArrayList<String>();
	private ArrayAdapter<String> _adapter;
	private TextView _txtFolder;

	public FolderPicker(Context context, UploadQuizView uploadView, int theme, boolean acceptFiles) {
		super(context, theme);
		_uploadView = uploadView;
		_acceptFiles = acceptFiles;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.folders);
		setTitle(_acceptFiles ? "选择文件" : "选择文件夹");

		_txtFolder = (TextView) findViewById(R.id.current_folder);
		ListView lv = (ListView) findViewById(R.id.folders);
		_adapter = new ArrayAdapter<String>(getContext(), R.layout.folder, R.id.folder_name, _names);
		lv.setAdapter(_adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = _names.get(position);
				// ".." is only listed when the folder has a parent. A trailing "/" is added by
				// showFolder to mark folders, and a real entry name cannot contain "/", so the two
				// cases cannot be confused.
				if (name.equals("..")) {
					showFolder(_folder.getParentFile());
				} else if (name.endsWith("/")) {
					showFolder(new File(_folder, name));
				} else {
					choose(new File(_folder, name));
				}
			}
		});

		Button btOk = (Button) findViewById(R.id.ok_btn);
		// In file mode the OK button is hidden, so only a tapped file can be chosen. In folder
		// mode the list shows no files, so only OK chooses.
		if (_acceptFiles) {
			btOk.setVisibility(View.GONE);
		} else {
			btOk.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					choose(_folder);
				}
			});
		}
		((Button) findViewById(R.id.cancel_btn)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		showFolder(new File("/sdcard"));
	}

	// 列出文件夹内容: 先文件夹(名字后加"/"), 再文件
	private void showFolder(File folder) {
		_folder = folder;
		_txtFolder.setText(folder.getAbsolutePath());
		_names.clear();
		// For example, "/sdcard" has the parent "/", so ".." is shown; at "/" getParent is null
		// and it is left out.
		if (folder.getParent() != null)
			_names.add("..");
		File[] files = folder.listFiles();
		if (files != null) {	// 文件夹不存在或不可读
			// Files are sorted by pathname once, then read in two passes. Folders therefore come
			// before files, and each group keeps the sorted order.
			Arrays.sort(files);
			for (File f : files)
				if (f.isDirectory())
					_names.add(f.getName() + "/");
			if (_acceptFiles)
				for (File f : files)
					if (f.isFile())
						_names.add(f.getName());
		}
		// The adapter was built over _names itself, so changing the list in place and then
		// notifying is enough to refresh the ListView.
		_adapter.notifyDataSetChanged();
	}

	private void choose(File file) {
		_uploadView._txtPath.setText(file.getAbsolutePath());
		dismiss();
	}
}
