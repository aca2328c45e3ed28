/*
 * Shows the gift screen with three tabs: favourites, exchange log, and the goods catalog, which
 * can narrow to one category. A tab click sets a lock and calls switchContent, which highlights
 * the tab or refuses when login is required, then calls loadingData. loadingData either builds the
 * view at once from cached catalog data, or shows a progress dialog and starts LoadingDataThread.
 * That thread reads the static _to, fetches through the api classes, fills the shared lists and
 * posts one Message. loading_data_handler takes the message on the UI thread, releases the lock,
 * replaces the children of mainContent and dismisses the dialog.
 */
package com.dallarel.lanbefen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallarel.lanbefen.api.GoodLogItem;
import com.dallarel.lanbefen.api.GoodLogItemList;
import com.dallarel.lanbefen.api.GoodsCatalog;
import com.dallarel.lanbefen.api.GoodsItem;
import com.dallarel.lanbefen.api.GoodsList;
import com.dallarel.lanbefen.api.ResultHead;
import com.dallarel.lanbefen.global.Global;

public class ViewGift extends Activity{

	/**
	 * These codes serve three roles: tab tags, ids for loadingData, and Message.what values;
	 * WHERE_NO as a message marks a failed load, and the handler then toasts msg.obj.
	 */
	public static final int WHERE_NO = -1;
	public static final int WHERE_FAV = 0;
	public static final int WHERE_EXCHANGE = 1;
	public static final int WHERE_ALL = 2;
	public static final int WHERE_ONE = 3;
	public static final int WHERE_DETAIL = 4;

	/**
	 * Texts for the indeterminate progress dialog that loadingData shows for the matching content.
	 */
	public static final String _strFav = "正在加载我的收藏...";
	public static final String _strExchange = "正在加载兑换记录...";
	public static final String _strAll = "正在加载商品列表...";
	public static final String _strOne = "正在加载商品列表...";
	public static final String _strDetail = "正在加载商品详情...";

	// 当前选中的内容（或将要显示的内容）
	static public int _where;
	/**
	 * Read by onKeyDown to choose where Back goes, and by the WHERE_ALL case of loadingData to
	 * decide between the cached rebuild and a new fetch; the handler sets it to WHERE_NO after
	 * top-level loads and to WHERE_ALL after a single-category view.
	 */
	static public int _from; //记住数据来自哪里
	/**
	 * Written by loadingData before the thread is started, so LoadingDataThread.run sees the
	 * target it must fetch.
	 */
	static public int _to;
	static public int _all;

	private ProgressDialog loadingDataDialog;
	/**
	 * Filled from the last successful catalog fetch; _dataAll wraps the same catalog array and
	 * stays null until the first such fetch, yet both single-category and cached views are built
	 * from it.
	 */
	private Data_ArrayList _resultAll;
	private Data_All _dataAll;

	
	/**
	 * Refilled by the worker thread and handed to ViewGift_exchange by the handler.
	 */
	private Data_ArrayList _resultExchange;
	private Data_Exchange _dataExchange;
	
	
	private Data_ArrayList _resultFav;
	/**
	 * Copied from Global.User in onCreate and sent as the user parameter of the favourite and
	 * exchange requests.
	 */
	static public String _username;
	
	private ImageButton _btnHome;

	private TextView txtFav;
	private TextView txtMine;
	private TextView txtAllgifts;

	private int _contentID;
	/**
	 * True while a tab-driven load is pending, so further tab clicks are dropped; it is cleared by
	 * the handler, by a login refusal in switchContent and by the cached catalog path.
	 */
	private boolean _subtitleClickLock;
	Context context;
	
	final int MY_FAVORATE = 0;
	final int MY_APPLY = 1;
	final int ALL_ITEM = 2;	

	/**
	 * 二级菜单的切换菜单
	 */
	View.OnClickListener cbSubTitle = new View.OnClickListener(){
		@Override
		public void onClick(View textView){
			// The tag is the WHERE_ code set in initSubTitle, so the cast to Integer always
			// matches the three tabs.
			if(!_subtitleClickLock){
				_subtitleClickLock = true;
				switchContent((Integer)textView.getTag());
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gift);
		
		context = this.getApplicationContext();

		// The lists are created once and kept; later loads clear and refill the same objects, so
		// views built earlier hold the same list instances.
		_resultFav = new Data_ArrayList();
		_resultAll = new Data_ArrayList();
		_resultExchange = new Data_ArrayList();

		_subtitleClickLock = false; //lock the click anction

		_dataExchange = null;
		_dataAll = null;

		// These fields are static and outlive earlier instances of the activity, so they are reset
		// on every create.
		_contentID=WHERE_NO;
		_from = WHERE_NO;
		_to = WHERE_NO;

		_username = Global.User.username;

		//负责返回到主页面的按钮
		_btnHome = (ImageButton)super.findViewById(R.id.bt_home);
		_btnHome.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent myIntent = new Intent(ViewGift.this, ViewHome.class);
				startActivity(myIntent);
			}
		});

		_where = WHERE_NO;
		_all = WHERE_NO;
		
		initSubTitle();

		// Logged-in users start on favourites; others go to the catalog, the only tab
		// switchContent lets through without login.
		if(Global.User.is_login)
			switchContent(WHERE_FAV);
		else{
			unselectedAllSubtitle();
			switchContent(WHERE_ALL);
		}
	}
	
	/**
	 * 初始化副标题按钮，并设置第一项为被按下的效果
	 */
	void initSubTitle(){
		txtFav = (TextView)findViewById(R.id.second_txt1);
		txtMine = (TextView)findViewById(R.id.second_txt2);
		txtAllgifts = (TextView)findViewById(R.id.second_txt3);
		txtFav.setTag(Integer.valueOf(WHERE_FAV));
		txtMine.setTag(Integer.valueOf(WHERE_EXCHANGE));
		txtAllgifts.setTag(Integer.valueOf(WHERE_ALL));
		
		txtFav.setBackgroundResource(R.drawable.reg_button_unselected);
		txtMine.setBackgroundResource(R.drawable.reg_button_unselected);
		txtAllgifts.setBackgroundResource(R.drawable.reg_button_unselected);
		
		// After all tabs are cleared, favourites gets white text and the same drawable that
		// switchContent gives the active tab, making it the default look.
		unselectedAllSubtitle();
		txtFav.setBackgroundResource(R.drawable.reg_button_unselected);
		txtFav.setTextColor(Color.WHITE);
		
		txtFav.setOnClickListener(cbSubTitle);
		txtMine.setOnClickListener(cbSubTitle);
		txtAllgifts.setOnClickListener(cbSubTitle);
	}
	
	/**
	 * 把所有副标题恢复成未被按下时的样式
	 */
	void unselectedAllSubtitle(){
		//更换背景
		txtFav.setBackgroundResource(0);
		txtMine.setBackgroundResource(0);
		txtAllgifts.setBackgroundResource(0);
		
		//更换字体颜色
		txtFav.setTextColor(Color.BLACK);
		txtMine.setTextColor(Color.BLACK);
		txtAllgifts.setTextColor(Color.BLACK);
	}
	
	/**
	 * Maps an id to its tab; ids without a tab (WHERE_ONE, WHERE_DETAIL) skip styling and the
	 * login check and go straight to loadingData. For example, a logged-out user tapping the
	 * exchange tab gets a toast, the lock is released and nothing loads.
	 */
	public void switchContent(int contentId){
		TextView txt = null;
		boolean checkLogin = true;
		switch(contentId){
		case WHERE_FAV:
			txt = txtFav;
			break;
		case WHERE_EXCHANGE:
			txt = txtMine;
			break;
		case WHERE_ALL:
			checkLogin = false;
			txt = txtAllgifts;
			break;
		}
		
		if(txt != null){
		
			if(checkLogin && !Global.User.is_login){
				Toast.makeText(this, "登录后即可查看", Toast.LENGTH_SHORT).show();
				_subtitleClickLock = false;
				return;
			}
			
			unselectedAllSubtitle();
			txt.setBackgroundResource(R.drawable.reg_button_unselected);
			txt.setTextColor(Color.WHITE);
		}
		loadingData(contentId);
	}

	private void loadingData(int id) {
		_contentID = id;
		switch(id){
			case WHERE_FAV: //loading fav
				_to = WHERE_FAV;
				// Indeterminate and stored in loadingDataDialog so the handler can dismiss it once
				// the thread's message arrives.
				loadingDataDialog = ProgressDialog.show(ViewGift.this,
				"",_strFav,true);
				new LoadingDataThread().start();
				break;
			case WHERE_EXCHANGE:
				_to = WHERE_EXCHANGE;
				loadingDataDialog = ProgressDialog.show(ViewGift.this,
						"",_strExchange,true);
				new LoadingDataThread().start();
				break;
			case WHERE_ALL:
				_to = WHERE_ALL;
				// Coming back from one category rebuilds the catalog view from the cached _dataAll
				// without a network call, and frees the tab lock here as no handler message will;
				// from anywhere else it fetches them again.
				if(_from == WHERE_ONE) {
					_from = WHERE_ALL;
					_subtitleClickLock = false;
					LinearLayout tmpview = (LinearLayout)ViewGift.this
						.findViewById(R.id.mainContent);
					tmpview.removeAllViews();
					tmpview.addView(new ViewGift_all_catalog(
							this, //context
							tmpview,//viewroot
							_dataAll //dataes
							));
				}
				else {
					_from = WHERE_ALL;
					loadingDataDialog = ProgressDialog.show(ViewGift.this,
					"",_strAll,true);
					new LoadingDataThread().start();
				}
				break;
			// Rebuilds the catalog view filtered to category _where from cached _dataAll, with no
			// dialog or thread.
			case WHERE_ONE:
				_to = WHERE_ONE;
				LinearLayout tmpview = (LinearLayout)ViewGift.this
					.findViewById(R.id.mainContent);
				tmpview.removeAllViews();
				ViewGift_all_catalog tmp_vgac = new ViewGift_all_catalog(
						this, //context
						tmpview,//viewroot
						_dataAll //dataes
						);
				tmp_vgac.setViewOneCategory(_where);
				tmpview.addView(tmp_vgac);
				break;
			case WHERE_DETAIL:
				break;
			default:
				Toast.makeText(getApplicationContext(), "!!无法处理该请求", Toast.LENGTH_SHORT);
				break;
				
		}
	}

	/**
	 * Runs the network requests off the UI thread and reports through loading_data_handler; each
	 * case ends at the single sendMessage at the bottom, with what left at WHERE_NO and obj
	 * holding the error text on failure.
	 */
	public class LoadingDataThread extends Thread {
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = WHERE_NO;
			switch(_to){
				case WHERE_FAV:
					try{
						GoodsList glObj = new GoodsList();
						ResultHead result = glObj.getMyFavourite_rh(_username, 1, -1);
						// Only getSuccess() == 1 counts as success; any other value sends the
						// server's message for the handler's toast.
						if(result.getSuccess()==1){
							// The list is emptied and refilled before the message is sent, so the
							// handler builds the view from the new contents.
							_resultFav.clear();
							_resultFav.addArray(glObj.getMyFavourite());
							msg.what = WHERE_FAV;
						}
						else{
							msg.what=WHERE_NO;
							msg.obj = result.getMessage();
						}
					}
					catch(Exception e){
						e.printStackTrace();
						msg.what = WHERE_NO;
						msg.obj = e.toString();
					}
					break;
				case WHERE_EXCHANGE:
					try{
						ResultHead result = GoodLogItemList.getExchangeLog_rh(_username, 1, -1);
						if(result.getSuccess()==1){
							_resultExchange.clear();
							// The entries are read from the static logItems that the preceding _rh
							// call populated.
							_resultExchange.addArray(GoodLogItemList.logItems);
							msg.what = WHERE_EXCHANGE;
						}
						else{
							msg.what=WHERE_NO;
							msg.obj = result.getMessage();
						}
					}
					catch(Exception e){
						e.printStackTrace();
						msg.what = WHERE_NO;
						msg.obj = e.toString();
					}
					break;
				case WHERE_ALL:
					try{
						GoodsList glObj = new GoodsList();
						ResultHead result = glObj.getGatalogs_rh();
						if(result.getSuccess()==1){
							_resultAll.clear();
							msg.what = WHERE_ALL;
							GoodsCatalog[] tmp = glObj.getGoodsCatalogs();
							_resultAll.addArray(tmp);
							// _dataAll is replaced by a new object built from the same array given
							// to _resultAll, so both describe the same fetch.
							_dataAll = new Data_All(tmp);
						}
						else{
							msg.what=WHERE_NO;
							msg.obj = result.getMessage();
						}
					}
					catch (Exception e){
						e.printStackTrace();
						msg.what = WHERE_NO;
						msg.obj = e.toString();
					}
					break;
				// These cases need no fetch and only pass their code on to the handler.
				case WHERE_ONE:
					msg.what = WHERE_ONE;
					break;
				case WHERE_DETAIL:
					msg.what = WHERE_DETAIL;
					break;
				default:
					Toast.makeText(getApplicationContext(),"!!无法处理该请求",Toast.LENGTH_SHORT);
					break;
			}
			loading_data_handler.sendMessage(msg);
		}
	}
	/**
	 * Created during activity construction on the main thread, so handleMessage runs on the UI
	 * thread where the views can be changed.
	 */
	private Handler loading_data_handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			_subtitleClickLock = false;
			LinearLayout tmpview = (LinearLayout)ViewGift.this
				.findViewById(R.id.mainContent);
			// The old content is removed first; on a failure message mainContent stays empty and
			// only the toast appears.
			tmpview.removeAllViews();
			switch(msg.what){
				case WHERE_FAV:
					_from = WHERE_NO;
					tmpview.addView(new ViewGift_fav(
							ViewGift.this,
							_resultFav
							));
					loadingDataDialog.dismiss();
					break;
				case WHERE_EXCHANGE:
					_from = WHERE_NO;
					tmpview.addView(new ViewGift_exchange(
							ViewGift.this,
							_resultExchange
							));
					loadingDataDialog.dismiss();
					break;
				case WHERE_ALL:
					_from=WHERE_NO;
					tmpview.addView(new ViewGift_all_catalog(
								ViewGift.this, //context
								tmpview,	//viewroot
								_dataAll	//dataes
							));
					loadingDataDialog.dismiss();
					break;
				case WHERE_ONE:
					// Leaving _from at WHERE_ALL makes Back and the next catalog tab return to the
					// full catalog without refetching.
					_from = WHERE_ALL;
					ViewGift_all_catalog tmp_vgac = new ViewGift_all_catalog(
							ViewGift.this, //context
							tmpview,	//viewroot
							_dataAll	//dataes
							);
					tmp_vgac.setViewOneCategory(_where);
					tmpview.addView(tmp_vgac);
					loadingDataDialog.dismiss();
					break;
				case WHERE_DETAIL:
					loadingDataDialog.dismiss();
					break;
				default:
					loadingDataDialog.dismiss();
					Toast.makeText(getApplicationContext(),(String)msg.obj,Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

	/**
	 * Flattens GoodLogItem entries into parallel arrays of length _len, where one index is one
	 * entry; price and time become strings by concatenation, so two items give five arrays of
	 * length two.
	 */
	public class Data_Exchange {
		public int _len;
		public String[] _picture;
		public String[] _name;
		public String[] _value;
		public String[] _info;
		public String[] _date;

		public Data_Exchange(GoodLogItem[] tmp){
			_len = tmp.length;
			_picture = new String[_len];
			_name = new String[_len];
			_value = new String[_len];
			_info = new String[_len];
			_date = new String[_len];

			for(int i=0;i<_len;++i){
				_name[i]=tmp[i].name;
				_value[i]=tmp[i].price + "";
				_info[i]=tmp[i].password;
				_date[i]=tmp[i].time + "";
				_picture[i]=tmp[i].pic;
			}
		}
	}


	//class Data_All holds one Data_Category per goods catalog
	public class Data_All {
		public int _len;
		public Data_Category[] _dataCategory;

		/**
		 * A catalog whose accessors throw leaves a null slot while the loop continues; with three
		 * catalogs and the second failing, _dataCategory is [c0, null, c2] and _len is still 3.
		 */
		public Data_All(GoodsCatalog[] tmp){
			_len = tmp.length;
			_dataCategory = new Data_Category[_len];
			for(int i=0;i<_len;++i){
				try {
					_dataCategory[i] = new Data_Category(tmp[i].getName(), tmp[i].getCount(), tmp[i].getId());
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}

	//class Data_Category variable _data are those are added from goods list
	public class Data_Category{
		/**
		 * Holds the catalog id passed in as type.
		 */
		public int _type;
		public int _len;
		public String _category;
		public Data_Detail[] _data;

		public Data_Category(String name, GoodsItem[] items, int type){
			_category = name;
			_len = items.length;
			_type = type;
			_data = new Data_Detail[_len];
			for(int i = 0; i<_len; ++i){
				_data[i] = new Data_Detail(items[i]);
			}
			
		}
		/**
		 * Keeps only the item count; _data stays null until setItems is called.
		 */
		public Data_Category(String name, int count, int type){
			_category = name;
			_len = count;
			_type = type;
		}

		/**
		 * _data is sized and filled from _len, so items needs at least _len entries, and any extra
		 * entries are ignored.
		 */
		public void setItems(GoodsItem[] items){
			int length = items.length;
			_data = new Data_Detail[_len];
			for(int i=0;i<_len;++i)
				_data[i] = new Data_Detail(items[i]);
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event ){
		// Other keys keep their default handling. Back returns to the previous list level when
		// _from names one. Otherwise it opens ViewHome, and since true is returned, Back never
		// finishes this activity by itself.
		if(keyCode!=KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		if(keyCode==KeyEvent.KEYCODE_BACK && _from==WHERE_FAV)
			switchContent(WHERE_FAV);
		else if(keyCode==KeyEvent.KEYCODE_BACK && _from==WHERE_ONE)
			switchContent(WHERE_ALL);
		else if(keyCode==KeyEvent.KEYCODE_BACK && _from==WHERE_DETAIL)
			switchContent(WHERE_ONE);
		else{
			Intent myIntent = new Intent(ViewGift.this, ViewHome.class);
			startActivity(myIntent);
		}
		return true;
	}
	
	

	@Override
	 public boolean onCreateOptionsMenu(Menu menu) {
	 // Inflate the menu; this adds items to the action bar if it is present.
	 getMenuInflater().inflate(R.menu.menu, menu);
	 return true;
	 }
	
	/**
	 * Home opens ViewHome. Exit starts ViewLogin with FLAG_ACTIVITY_CLEAR_TOP, which closes the
	 * activities above an existing ViewLogin in the task. Returning false lets normal menu
	 * handling go on.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		 case R.id.menu_home:
			 					Intent myIntent = new Intent(ViewGift.this, ViewHome.class);
			 					startActivity(myIntent);
			 					break;
		 case R.id.menu_exit:
			    					Intent myIntent1 = new Intent(ViewGift.this,ViewLogin.class);
			    					myIntent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    					startActivity(myIntent1);
			    					break;
		}
		
	return false;	
	}
	
}
