/*
 * Builds the gift-ticket list of a bill screen: one collapsible row per PresentTicket is appended
 * to the given parent ViewGroup, followed by a "more" button. Pressing the button shows a progress
 * dialog and starts LoadingGiftDataThread. That thread fetches the next page into _presentTickets
 * and posts a message to loading_gift_data_handler. The handler appends the rows through addMore
 * or, on an empty page, removes the button for good. _itemPos is the shared paging cursor,
 * _moreFlag records whether more may remain, and each row's holder builds its child rows through
 * Data_BillGift_Child only when expanded.
 */
package com.dallarel.lanbefen;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallarel.lanbefen.api.PresentTicket;
import com.dallarel.lanbefen.api.PresentTicketList;
import com.dallarel.lanbefen.api.ResultHead;

import java.util.ArrayList;

public class Data_BillGift_Parent{	
	private View _parent;
	private Context _context;
	private ArrayList<Bill_Parent_Holder> viewParents;
	
	private Button _btn;
	/**
	 * Position the next fetch starts from. It begins at 1 and grows by every ticket shown, so
	 * after 10 initial tickets the next request asks from 11.
	 */
	private int _itemPos;
	
	PresentTicket[] _presentTickets;
    ProgressDialog loadingDataDialog; 
	static final int LOADING_OK = 0;
    static final int LOADING_FAILED = 1;
    private boolean _moreFlag;
	
	public Data_BillGift_Parent(Context context, View parent, PresentTicket[] pts) {
		_context = context;
		_parent = parent;
		_itemPos = 1;
	    _presentTickets = null;
	    _moreFlag = true;


		int tmp_len = 0;
		
   		// A null array is treated as empty, so the cursor stays at 1 and only the button is added.
   		if (pts != null) tmp_len = pts.length;
   		_itemPos += tmp_len;

    		for (int i=0; i<tmp_len; i++) {
	   	    Bill_Parent_Holder holder = new Bill_Parent_Holder(pts[i]);	  
			holder.txtName.setText(pts[i].getName());
			holder.txtPrice.setText("有"+String.valueOf(pts[i].getCount())+"个礼券");
			
			((ViewGroup)_parent).addView(holder.rl);
		}  	

    		// The button is added after the rows so it sits below them; addMore keeps it last by
    		// removing it and adding it back after the new rows.
    		_btn = new Button(_context);
    		_btn.setText("获得更多");
    	    _btn.setOnClickListener(new View.OnClickListener() {	            
	        public void onClick(View v) {
   	     	getMoreParentData();
	        }
	    });
		((ViewGroup)_parent).addView(_btn);
	}
	
	/**
	 * Appends a page of rows and advances the cursor by its length. pts must be non-null, and the
	 * handler only calls this with a non-empty array.
	 */
	public void addMore(PresentTicket[] pts) {
		((ViewGroup)_parent).removeView(_btn);
		
		int tmp_len = pts.length;
		_itemPos += tmp_len;

   	    for (int i=0; i<tmp_len; i++) {
   	    	Bill_Parent_Holder holder = new Bill_Parent_Holder(pts[i]);	  
			holder.txtName.setText(pts[i].getName());
			holder.txtPrice.setText("有"+String.valueOf(pts[i].getCount())+"个礼券");
			
			((ViewGroup)_parent).addView(holder.rl);
		}  	
			
   	    ((ViewGroup)_parent).addView(_btn);
	}

	
	/**
	 * After a fetch has returned an empty page, _moreFlag is false, so a press just removes the
	 * button instead of querying again.
	 */
	public void getMoreParentData() {
		if (_moreFlag) {
			loadingDataDialog = ProgressDialog.show(_context, "", "正在更多礼券信息...", true);
			new LoadingGiftDataThread().start();
		} else {
			((ViewGroup)_parent).removeView(_btn);
		}
	}	
	
    /**
     * Created with the no-argument constructor while this object is being built, so it runs on
     * that thread's looper. This is where the dialog is dismissed and views are changed after the
     * background fetch.
     */
    Handler loading_gift_data_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			loadingDataDialog.dismiss();
    		if (msg.what == LOADING_OK) {
				if (_presentTickets != null && _presentTickets.length > 0) {
					_moreFlag = true;
					addMore(_presentTickets);
				}
				else {
					_moreFlag = false;	
					((ViewGroup)_parent).removeView(_btn);
				}
    		} else {
   			// On failure _moreFlag is left unchanged, so the button stays for another try; msg.obj
   			// holds the server message or the exception text.
   			String message = (String)msg.obj;			
	    	Toast.makeText(_context, message, Toast.LENGTH_SHORT).show();	
    		}	
		}
    };
		
	public class LoadingGiftDataThread extends Thread{
 		
   		public void run() {			
    			Message msg = new Message();
    			// Starts as failure so that any path which does not set LOADING_OK reports an
    			// error.
    			msg.what = LOADING_FAILED;    			
    			
    		try {
    			PresentTicketList ticketList = new PresentTicketList();  				
   				ResultHead result = ticketList.getPT_rh(ViewBill._username, _itemPos, -1);
  			if (result.getSuccess() == 1) {
    				msg.what = LOADING_OK;	    				
    				// Stored in the shared field rather than in the message; the handler reads it
    				// after sendMessage.
    				_presentTickets = ticketList.getPresentTickets();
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

	
    /**
     * Holds one inflated ticket row; flag is true while the children area is collapsed.
     */
    public class Bill_Parent_Holder{
    		public RelativeLayout rl;
    		public RelativeLayout rlTitle;
		public LinearLayout llChildren;
		public TextView txtName;
		public TextView txtPrice;
		public ImageButton bt;
		public boolean flag;

		private PresentTicket _pt;
		
		public Bill_Parent_Holder(PresentTicket pt){
			_pt = pt;
			rl = (RelativeLayout)LayoutInflater.from(_context).inflate(R.layout.bill_item_title, null);
			rlTitle = (RelativeLayout)rl.findViewById(R.id.bill_item_content_rl);
			txtName = (TextView)rl.findViewById(R.id.bill_item_title_name);
			txtPrice = (TextView)rl.findViewById(R.id.bill_item_title_money);
			bt = (ImageButton)rl.findViewById(R.id.bill_item_title_btn);
			llChildren = (LinearLayout)rl.findViewById(R.id.bill_item_title_ll_children);
			
			flag=true;
			
			bt.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
				// Expanding clears llChildren before building new child rows, so each expansion
				// rebuilds them from _pt instead of stacking copies.
				if(flag){
					flag=false;
					llChildren.setVisibility(View.VISIBLE);
					rlTitle.setBackgroundColor(0xff6cd43c);
					txtName.setTextColor(Color.WHITE);
					bt.setBackgroundResource(R.drawable.icon_arrow_up);		
					llChildren.removeAllViews();
										
					new Data_BillGift_Child(_context, llChildren, _pt);
				}
				else{
					flag=true;
					llChildren.setVisibility(View.GONE);
					rlTitle.setBackgroundColor(0xff84dc48);
					txtName.setTextColor(Color.BLACK);
					bt.setBackgroundResource(R.drawable.icon_arrow_down);
				}
				}
			});

			// The title row runs the same toggle as the arrow button and shares flag, so either
			// one collapses what the other expanded.
			rlTitle.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					if(flag){
						flag=false;
						llChildren.setVisibility(View.VISIBLE);
						rlTitle.setBackgroundColor(0xff6cd43c);
						txtName.setTextColor(Color.WHITE);
						bt.setBackgroundResource(R.drawable.icon_arrow_up);	
					
						llChildren.removeAllViews();
						new Data_BillGift_Child(_context, llChildren, _pt);	
					}
					else{
						flag=true;
						llChildren.setVisibility(View.GONE);
						rlTitle.setBackgroundColor(0xff84dc48);
						txtName.setTextColor(Color.BLACK);
						bt.setBackgroundResource(R.drawable.icon_arrow_down);
					}
				}
			});
		}
    }		
}
