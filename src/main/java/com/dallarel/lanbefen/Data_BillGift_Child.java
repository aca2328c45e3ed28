/*
 * Lists a user's gift-ticket records page by page under a parent view: a header row, then record
 * rows, then a "获得更多" button kept at the bottom. Each load shows a progress dialog and runs
 * getPTInfo_rh on a worker thread, which hands its outcome to a Handler for the UI changes. A
 * non-empty page is appended and advances _itemPos by its length; an empty page clears _itemFlag
 * and removes the button; a failure shows a toast. The constructor starts the first load itself.
 */
package com.dallarel.lanbefen;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallarel.lanbefen.api.PresentTicket;
import com.dallarel.lanbefen.api.PresentTicketRecord;
import com.dallarel.lanbefen.api.ResultHead;

public class Data_BillGift_Child {
	static final int LOADING_OK = 0;
	static final int LOADING_FAILED = 1;
	private Context _context;
	private View _parent;
	private PresentTicket _pts;
	public PresentTicketRecord []_currentItem;
	private Button _btn;
	/**
	 * Start position sent with the next request; begins at 1 and grows by each appended page's
	 * size, e.g. 1, then 11 after a 10-record page.
	 */
	private int _itemPos;
	/**
	 * Cleared once a successful load returns no records, after which getMoreChildData only removes
	 * the button.
	 */
	private boolean _itemFlag;
	ProgressDialog loadingDataDialog;

	public Data_BillGift_Child(Context context, View parent, PresentTicket pts) {
		_context = context;
		_parent = parent;
		_itemPos = 1;
		_itemFlag = true;
		_pts = pts;

		Bill_Child_Holder child = new Bill_Child_Holder();
		child.txt1.setText("获得日期");
		child.txt2.setText("礼券额度");
		child.txt3.setText("到期日期");
		((ViewGroup) _parent).addView(child.ll);

		_btn = new Button(_context);
		_btn.setText("获得更多");
		_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getMoreChildData();
			}
		});
		((ViewGroup) _parent).addView(_btn);
		getMoreChildData();
	}

	public void addMore(PresentTicketRecord[] rtr) {
		((ViewGroup) _parent).removeView(_btn);
		int tmp_len = rtr.length;
		_itemPos += tmp_len;
		for (int i = 0; i < tmp_len; i++) {
			Bill_Child_Holder child = new Bill_Child_Holder();
			child.txt1.setText(rtr[i].getGettime());
			child.txt2.setText(String.format("%5d",
					rtr[i].getCount()));
			child.txt3.setText(rtr[i].getValidtime());
			LinearLayout seperator = (LinearLayout) LayoutInflater.from(
					_context).inflate(R.layout.seperator, null);
			((ViewGroup) _parent).addView(seperator);
			((ViewGroup) _parent).addView(child.ll);
		}
		((ViewGroup) _parent).addView(_btn);
	}

	public void getMoreChildData() {
		if (this._itemFlag) {
			loadingDataDialog = ProgressDialog.show(_context, "",
					"正在更多礼券信息...", true);
			new LoadingGiftDataThread().start();
		} else {
			((ViewGroup) _parent).removeView(_btn);
		}
	}

	public class LoadingGiftDataThread extends Thread {
		public void run() {
			Message msg = new Message();
			// Stays LOADING_FAILED unless the request reports success == 1.
			msg.what = LOADING_FAILED;
			
			try {
				ResultHead result = _pts.getPTInfo_rh(ViewBill._username, _itemPos, -1);

				if (result.getSuccess() == 1) {
					msg.what = LOADING_OK;
					// Written on the worker thread and read by the handler after the message
					// arrives.
					_currentItem = _pts.getPresentTicketRecords();
				} else {
					msg.what = LOADING_FAILED;
					msg.obj = result.getMessage();
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = LOADING_FAILED;
				msg.obj = e.toString();
			}
			loading_gift_data_handler.sendMessage(msg);
		}
	}

	Handler loading_gift_data_handler = new Handler() {
		public void handleMessage(Message msg) {
			// Runs on the thread that created this object (the Handler binds to its looper), so
			// view updates happen here and not in run.
			loadingDataDialog.dismiss();
			if (msg.what == LOADING_OK) {
				if (_currentItem != null && _currentItem.length > 0) {
					_itemFlag = true;
					addMore(_currentItem);
				} else {
					_itemFlag = false;
					((ViewGroup) _parent).removeView(_btn);
				}
			} else {
				String message = (String) msg.obj;
				Toast.makeText(_context, message, Toast.LENGTH_SHORT).show();
			}
		}
	};

	public class Bill_Child_Holder {

		public LinearLayout ll = (LinearLayout) LayoutInflater.from(_context)
				.inflate(R.layout.bill_item_content, null);
		public TextView txt1 = (TextView) (ll.findViewById(R.id.bill_item_content_indate));
		public TextView txt2 = (TextView) (ll.findViewById(R.id.bill_item_content_money));
		public TextView txt3 = (TextView) (ll.findViewById(R.id.bill_item_content_outdate));
	}
}
