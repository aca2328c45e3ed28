/*
 * Shows the signed-in user's account screen with two tabs: money records with the remaining
 * balance, and gift tickets. A tab tap calls setAdapterById, which either starts loadingData or
 * redraws from data already held. loadingData shows a progress dialog and starts
 * LoadingDataThread, which calls the server, stores the results in activity fields and posts one
 * message to loading_data_handler on the main thread. The handler dismisses the dialog and fills
 * either the scroll view (gifts) or the list view (money). Money records accumulate in
 * _resultData, and _moneyPos tracks the next record to fetch; both the first load and the endless
 * adapter advance it when the list asks for more.
 */
package com.dallarel.lanbefen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallarel.lanbefen.api.PresentTicket;
import com.dallarel.lanbefen.api.PresentTicketList;
import com.dallarel.lanbefen.api.ResultHead;
import com.dallarel.lanbefen.api.THBList;
import com.dallarel.lanbefen.api.THBRecord;
import com.dallarel.lanbefen.global.Global;
import com.dallarel.util.Debug;

/**
 * this view use two tables to record data
 * money - for money record not gift
 * gift - for gift tickets
 */

public class ViewBill extends Activity {
	
	/**
	 * These three codes serve both as the load target passed to loadingData and stored in _where,
	 * and as msg.what sent back to loading_data_handler; setAdapterById uses 1 and 2 for the same
	 * gift and money tabs.
	 */
	static final int LOADING_FAILED 	=	0;
	static final int LOADING_GIFT 	=	1;
	static final int LOADING_MONEY 	=	2;
	
	TextView txtMoney;
	TextView txtGift;
	TextView txtLeft;
	
	final String STR_GIFT = "正在加载天会礼券...";
	final String STR_MONEY = "正在加载账单记录...";
	
	//用于在txtLeft中显示带颜色的文字
	private String _colorBegin = "<font color=\"#F1A227\">";  //对应的是那个色块的颜色
	private String _colorEnd   = "</font>";	
	
	/**
	 * Per-tab load flags checked by setAdapterById; true means a load has been started, so a later
	 * tap redraws instead of fetching.
	 */
	private boolean _giftRequested;
	private boolean _moneyRequested;
	
	/**
	 * Index of the next money record to request, starting at the first record; a first batch of 20
	 * records moves it from 1 to 21, so the next request starts after the records already in
	 * _resultData.
	 */
	private int _moneyPos;
	/**
	 * Set by cacheInBackground when it got a non-empty batch and cleared by appendCachedData after
	 * that batch is merged, so each batch is appended once.
	 */
	private boolean _moneyFlag;
	
	/**
	 * Static, so it is shared by every instance; onCreate copies it from Global.User and the
	 * loading code passes it to each server call.
	 */
	public static String _username;
	PresentTicket [] _presentTickets;
	private THBRecord [] _MoneyDatas;
	/**
	 * All money records fetched so far, in request order; ListAdapter_money reads its rows from
	 * here, so rebuilding the adapter needs no new request.
	 */
	private Data_ArrayList _resultData;
	
	private ImageButton _btnHome;
	
	private LinearLayout rlContent;
	private ScrollView _svList;
	private LinearLayout _listviewLL;
	private ListView _lvList;
    /**
     * Which load is running; it is set by loadingData before the thread starts because
     * LoadingDataThread reads it in run(), and the handler reads it again to reset the money flag
     * on failure.
     */
    private int _where;
    
    //Get the whole data, to set the text of txtLeft
    private int _leftTHB;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.bill);
		
		//get account info
		_username = Global.User.username;

		// Created once per onCreate, so records survive tab switches and only grow while this
		// activity lives.
		_resultData = new Data_ArrayList();
		
		//init data
		_presentTickets = null;
		_MoneyDatas = null;
		
		//this function will call loading data
		initUIElement();
	}
    
    /**
     * Init UI etities, add listeners for them
     */
    public void initUIElement() {
    	_giftRequested = false;		//flag for gift
    	_moneyRequested = false;		//flag for money
    	
    	// Paging starts at the first record, with no batch waiting to be merged.
    	_moneyPos = 1;
    	_moneyFlag = false;
    	
    	//获取 tv 和 lv
    	_lvList = (ListView) findViewById(R.id.bill_listview);
    	_svList = (ScrollView)findViewById(R.id.bill_scrollview);
    	_listviewLL = (LinearLayout)findViewById(R.id.bill_listview_ll);
		txtMoney = (TextView)findViewById(R.id.bill_tv_menu_1);
		txtGift = (TextView)findViewById(R.id.bill_tv_menu_2);
		// Clears both tabs, then styles the money tab as selected to match the default load at the
		// end of this method.
		setUnselectedAll();
		txtMoney.setBackgroundResource(R.drawable.reg_button_unselected);
		txtMoney.setTextColor(Color.WHITE);
		rlContent = (LinearLayout)findViewById(R.id.bill_list);
		txtLeft = (TextView)findViewById(R.id.bill_tv_left);
		txtLeft.setText("");
		
		_btnHome = (ImageButton)findViewById(R.id.bill_btn_home);
		
		//for home button
		_btnHome.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(ViewBill.this,ViewHome.class);
				ViewBill.this.startActivity(myIntent);
			}
		});
		
		txtMoney.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 将txtMoney设为选中样式，同时将txtGift的背景设置为 透明
            	
                	if(!AntiVirbrate.isInvalidClick()){
                		setUnselectedAll();
                		txtMoney.setBackgroundResource(R.drawable.reg_button_unselected);
                		txtMoney.setTextColor(Color.WHITE);
                		
                		// 2 is the money tab and 1 the gift tab, matching LOADING_MONEY and
                		// LOADING_GIFT.
                		setAdapterById(2);
                	}
			}
		});
		
		
		
		txtGift.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 将txtGift设为选中样式，同时将txtMoney的背景设置为 透明
				if(!AntiVirbrate.isInvalidClick()){	//防止点击过快
					setUnselectedAll();
					txtGift.setBackgroundResource(R.drawable.reg_button_unselected);
					txtGift.setTextColor(Color.WHITE);
					
					setAdapterById(1);
				}
			}
		});
		
		
	
		//默认显示账单记录 选择第一个选项
		setAdapterById(2);
    }
    
    /**
     * To set the content of lv
     * @param _id
     */
    public void setAdapterById(int _id) {
    	
    	switch(_id){
	    	case 1:
	    	{
	    		//if the data is already loaded or not
	    		if(!_giftRequested){
	    			loadingData(LOADING_GIFT);
	    			// The flag stays false after this, so each gift tap fetches the tickets again.
	    			_giftRequested = false;
	    		}
	    		else{
	    			_lvList.setAdapter(null);
	    			_listviewLL.setVisibility(ListView.GONE);
	    			_svList.setVisibility(ScrollView.VISIBLE);
	    			rlContent.removeAllViews();
	    		}
	    		break;
	    	}
	    	case 2:
	    	{
	    		if(!_moneyRequested){
	    			loadingData(LOADING_MONEY);
	    			// Set as soon as the load starts, before any data arrives; a failed load clears
	    			// it again. A later tap takes the else branch and rebuilds the list from _resultData.
	    			_moneyRequested = true;
	    		}
	    		else {
	    			// Shows the list view and wraps a new ListAdapter_money over the records
	    			// already in _resultData; no request is made and _moneyPos is kept, so further
	    			// pages continue where paging stopped.
	    			rlContent.removeAllViews();
	    			_svList.setVisibility(ScrollView.GONE);
	    			_listviewLL.setVisibility(ListView.VISIBLE);
	    			
	    			ListAdapter_money adapter = new ListAdapter_money();
	    			_lvList.setAdapter(new ListViewAdapter_Money_Endless(adapter));
	    		}
	    		break;
	    	}
    	}
    }
    
    /**
     * Gives both tabs the unselected look (no background, black text); each caller then restyles
     * the tab it selects.
     */
    public void setUnselectedAll() {
    	txtMoney.setBackgroundResource(0);
		txtGift.setBackgroundResource(0);
		
    	txtMoney.setTextColor(Color.BLACK);
    	txtGift.setTextColor(Color.BLACK);
    }
    
    ProgressDialog loadingDataDailog;

	private void loadingData(final int where){
		
		_where = where;
		
		// Values other than LOADING_GIFT and LOADING_MONEY do nothing: no dialog and no thread.
		switch(where){
			case LOADING_GIFT:
			{
				loadingDataDailog=ProgressDialog.show(this,"",STR_GIFT,true);
				
				new LoadingDataThread().start();
				break;
			}
			case LOADING_MONEY:
			{
				loadingDataDailog=ProgressDialog.show(this,"",STR_MONEY,true);
				
				new LoadingDataThread().start();
				break;
			}
		}
	}
	
	/**
	 * Created during field initialization on the thread that builds the activity, so handleMessage
	 * runs there and may touch the views.
	 */
	Handler loading_data_handler  = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			// Dismissed first on every outcome; it was shown by the loadingData call that started
			// the thread sending this message.
			loadingDataDailog.dismiss();
			
			switch (msg.what) {
			case LOADING_FAILED:
			default:
				// The failure text is whatever the thread put in msg.obj: a server message or an
				// exception string. A failed money load is asked for again on the next tap.
				if(_where == LOADING_MONEY)
					_moneyRequested = false;
				Toast.makeText(ViewBill.this.getApplicationContext(), (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			
			//Load Gift
			case LOADING_GIFT:
			{
				// Gift tickets use the scroll view: the list view is emptied and hidden, old rows
				// are removed, and Data_BillGift_Parent builds the ticket views into rlContent
				// from _presentTickets.
				_lvList.setAdapter(null);
    			_listviewLL.setVisibility(ListView.GONE);
    			_svList.setVisibility(ScrollView.VISIBLE);
    			rlContent.removeAllViews();
    			
    			//改用静态scrollview，不用动态的listview
    			new Data_BillGift_Parent(ViewBill.this, rlContent, _presentTickets);
				break;
			}
			case LOADING_MONEY:
			{
				//load data, add endless lv
				//_MoneyDatas存放的是服务器获得的数据，这里concat到Data_ArrayList中
				//Data_ArrayList存放的是本地数据
				if(_MoneyDatas != null){
					
					// Appends the first batch and advances the page index: with _moneyPos at 1 and
					// 15 records returned, it becomes 16. A null batch skips the list but still
					// shows the balance below.
					_resultData.addArray(_MoneyDatas);
					_moneyPos = _moneyPos + _MoneyDatas.length;
					
	    			rlContent.removeAllViews();
	    			_svList.setVisibility(ScrollView.GONE);
	    			_listviewLL.setVisibility(ListView.VISIBLE);
	    			
	    			ListAdapter_money adapter = new ListAdapter_money();
	    			_lvList.setAdapter(new ListViewAdapter_Money_Endless(adapter));
				}
				
				Debug.println(Debug.SCOPE_UIDATA, "leftTHB = " + _leftTHB);
				//to display leftTHB
				txtLeft.setText(Html.fromHtml("剩余" + _colorBegin + _leftTHB + _colorEnd + "天会宝"));
				break;
			}
			}
		}
	};
	
	/**
	 * Loads the gift tickets or the money records, depending on _where,
	 * and reports the result to loading_data_handler
	 */
	public class LoadingDataThread extends Thread
	{
		
		/**
		 * Runs on its own thread: it fills _presentTickets, or _leftTHB and _MoneyDatas, then
		 * posts exactly one message whose what is the load code on success, or LOADING_FAILED with
		 * the reason in obj.
		 */
		@Override
		public void run() {
			
			Message msg = new Message();
			// Failure is the default, so an unmatched _where still reports back and closes the
			// dialog.
			msg.what = LOADING_FAILED;
			
			switch(_where){
				
				//Gift
				case LOADING_GIFT:
				{
					try{
						PresentTicketList pt = new PresentTicketList();
						// Requests tickets starting at the first record; on success the list is
						// read from pt, otherwise the server message becomes the toast text.
						ResultHead rh = pt.getPT_rh(_username, 1, -1);	//从第一条开始获取指定id的数据
						
						if(rh.getSuccess() == 1){
							msg.what = LOADING_GIFT;
							_presentTickets = pt.getPresentTickets();
						}
						else{
							msg.what = LOADING_FAILED;
							msg.obj = rh.getMessage();
						}
						}catch(Exception e){
							e.printStackTrace();
							msg.what = LOADING_FAILED;
							msg.obj = e.toString();
					}
					
					break;
				}
				//Money
				case LOADING_MONEY:
				{
					//Get the leftTHB & the money records starting at _moneyPos
					try{
						THBList thbs = new THBList();
						
						//To get the lefrTHB
						ResultHead rh_balance = thbs.getTHBBalance_rh(_username);
						// _leftTHB is taken before the success check, so it is updated even when
						// the balance request fails.
						_leftTHB = thbs.getNumber();		//显示剩余金额
						if(rh_balance.getSuccess() == 1){
							
							// Records are fetched only after the balance request succeeds,
							// starting at _moneyPos; the handler advances _moneyPos later, not
							// this thread.
							ResultHead rh_bill = thbs.getTHBill_rh(_username, _moneyPos, -1);	//从第_moneyPos条开始获取指定id的数据
							if(rh_bill.getSuccess() == 1){
								_MoneyDatas = thbs.getThbs();
								msg.what = LOADING_MONEY;
							}
							else{
								msg.what = LOADING_FAILED;
								msg.obj = rh_bill.getMessage();
							}
						}
						else{
							msg.what = LOADING_FAILED;
							msg.obj = rh_balance.getMessage();
						}
					}catch(Exception e){
						e.printStackTrace();
						msg.what = LOADING_FAILED;
						msg.obj = e.toString();
					}
					break;
				}
				default:
					break;
			}//end of switch
			
			loading_data_handler.sendMessage(msg);
		}//end of run()
	}
	
	
  //给MENU赋值
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
      // Inflate the menu; this adds items to the action bar if it is present.
      getMenuInflater().inflate(R.menu.menu, menu);
      return true;
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item){
  	// Home opens ViewHome; exit opens ViewLogin with FLAG_ACTIVITY_CLEAR_TOP, which closes the
  	// activities above an existing ViewLogin in the task. The method returns false in every case.
  	switch(item.getItemId()){
  		case R.id.menu_home:
  		{
  			Intent intent = new Intent(this, ViewHome.class);
  			startActivity(intent);
  			break;
  		}
  		case R.id.menu_exit:
  		{
  			Intent intent = new Intent(this, ViewLogin.class);
  			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  			startActivity(intent);
  		}
  		default:
  			break;
  	}
  	
  	return false;
  }
  
  /**
   * 账单记录条目的ViewHolder
   */
  public final class ViewHolder_Money {
  	public TextView txtTitle;
  	public TextView txtDate;
  	public TextView txtCost;
  	public TextView txtLeft;
  	public ImageView iv;
  	
  	public RelativeLayout rl;
  }
  
	/**
	 * 自定义适配器类 for Money-Balance
	 */
	
  class ListAdapter_money extends BaseAdapter{
      /**
       * One row per record fetched so far; the count grows as pages are appended.
       */
      public int getCount(){
          return _resultData.getLength();
      }
      public Object getItem(int position){
          return null;
      }
      public long getItemId(int position){
          return 0;
      }
      public View getView(int position, View convertView, ViewGroup parent){
          
      	  ViewHolder_Money holder;
          // A new row is inflated and its views cached in the tag; a recycled row reuses that
          // holder.
          if(convertView == null){
              holder = new ViewHolder_Money();
              
              convertView = (RelativeLayout)LayoutInflater.from(getApplicationContext()).inflate(R.layout.bill_item_money,null);
              holder.txtTitle = (TextView)convertView.findViewById(R.id.bill_item_money_name);
              holder.txtDate = (TextView)convertView.findViewById(R.id.bill_item_money_date);
              holder.txtCost = (TextView)convertView.findViewById(R.id.bill_item_money_cost);
              holder.txtLeft = (TextView)convertView.findViewById(R.id.bill_item_money_left);
              holder.iv = (ImageView)convertView.findViewById(R.id.bill_item_iv);
              convertView.setTag(holder);
          }
          else{
              holder = (ViewHolder_Money)convertView.getTag();
          }
          
          THBRecord thbRec = (THBRecord)_resultData._data.get(position);
          holder.txtTitle.setText(thbRec.getDescription());
          holder.txtDate.setText(thbRec.getTime());
          holder.txtLeft.setText(String.valueOf(thbRec.getThb()));

          // Negative counts get the outgoing arrow and one color; zero or positive counts get the
          // incoming arrow and another.
          int cost = ((THBRecord)_resultData._data.get(position)).getCount();
          
          //set the txtCost
          if(cost < 0){
          	holder.iv.setBackgroundResource(R.drawable.icon_arrow_out);
          	holder.txtCost.setTextColor(0xff84dc48);
          }
          else{
          	holder.iv.setBackgroundResource(R.drawable.icon_arrow_in);
          	holder.txtCost.setTextColor(0xff2f6bb2);
          }
          
          // The space flag and width 6 right-align the count: 25 becomes four spaces then 25, and
          // -25 becomes three spaces then -25.
          holder.txtCost.setText(String.format("%1$ 6d", cost));
          
          convertView.setBackgroundColor(Color.WHITE);
          return convertView;
      }
  }
  
  
  
  /**
   * 账单记录的无限加载适配器:
   * 从_moneyPos开始获取新记录，添加到Data_ArrayList
   * 
   * @see Data_ArrayList _data
   */
  public class ListViewAdapter_Money_Endless extends EndlessAdapter {
      
      private RotateAnimation rotate = null;
 
      /**
       * Wraps the money adapter so the list can ask for more records at its end.
       */
      public ListViewAdapter_Money_Endless(ListAdapter_money wrapped){
          super(wrapped);
          
          //在箭头图片上定义旋转动画
          rotate = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 
                  0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
          
          // One full turn around the view's center every 600 ms, repeated without end.
          rotate.setDuration(600);
          rotate.setRepeatMode(RotateAnimation.RESTART);
          rotate.setRepeatCount(RotateAnimation.INFINITE);
          
      }
 
      @Override
      protected View getPendingView(ViewGroup parent){
          // Row shown at the end of the list while more records load.
          return getLayoutInflater().inflate(R.layout.endless_row, null);
      }
 
      /**
       * Requests the next batch from _moneyPos and keeps it in _MoneyDatas without touching
       * _resultData. It returns true and sets _moneyFlag only for a successful, non-empty batch; a
       * failure, an exception or an empty batch returns false and leaves the position unchanged.
       */
      @Override
      protected boolean cacheInBackground() {
    	
    	THBList thbs;
    	ResultHead rh;
    	
          boolean flag = false;       //表示是否获取到了新数据
          try {
            
          	thbs = new THBList();
              rh = thbs.getTHBill_rh(_username, _moneyPos, -1);
              
            if(rh.getSuccess() == 1){
              	_MoneyDatas = thbs.getThbs();
              	if(_MoneyDatas!=null && _MoneyDatas.length>0){
              		// Advanced at fetch time, so the next call asks for the records after this
              		// batch even before it is merged.
              		_moneyPos = _moneyPos + _MoneyDatas.length;
              		_moneyFlag = true;
              		flag = true;
              	}
              }
          } 
          catch (Exception e) 
          {          
              e.printStackTrace();
          }
          return flag;
      }
 
      @Override
      protected void appendCachedData(){
          
      	// Merges the batch kept by cacheInBackground only when _moneyFlag says one is waiting,
      	// then clears the flag and the batch so a second call appends nothing.
      	if(_moneyFlag == true){
          	//concate two lists
          	_resultData.addArray(_MoneyDatas);
          	
              //to check if concate is good.
              for(int i = 0; i < _resultData.getLength(); i ++){
              	// Prints the time of every record now held, one line each.
              	System.out.println(((THBRecord)_resultData._data.get(i)).getTime());
              }
              
              _moneyFlag = false;
              _MoneyDatas = null;
          }
      }
  }//end of adapter
}
