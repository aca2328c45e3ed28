/*
 * Shows the full details of one redeemable item and runs the favourite and exchange requests for
 * it. The constructor fetches the user's balance and binds the item's picture and text. It also
 * wires the quantity spinner, which keeps _selectNumber and the shown total cost in step. The
 * exchange button opens a dialog whose extra section depends on _data._type, and confirming the
 * dialog copies its inputs into the shared _commitData. Both requests run on their own Thread and
 * report through a Message, with what set to LOADING_OK or LOADING_FAILED and obj holding the
 * error text. A Handler then dismisses the progress dialog and shows a toast.
 */
package com.dallarel.lanbefen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dallarel.lanbefen.api.GoodsItem;
import com.dallarel.lanbefen.api.ResultHead;
import com.dallarel.lanbefen.api.THBList;
import com.dallarel.lanbefen.api.Values;
import com.dallarel.lanbefen.global.Global;

public class ViewGift_all_detail extends LinearLayout {
	
	// 业务相关
	private Data_Detail _data;
	/**
	 * Quantity chosen in the spinner, equal to the spinner position plus one; it stays 0 until the
	 * spinner's listener first fires.
	 */
	private int _selectNumber;
	/**
	 * One instance is reused for every exchange from this view, so each commit overwrites the
	 * fields it sets and leaves the rest as the constructor or an earlier commit set them.
	 */
	private DataFormat _commitData;
	
	private Context _context;
	
	// widget
	private ImageView _img;
	private TextView _moneyLeft;
	private TextView _detailName;
	private TextView _detailValue;
	private TextView _detailMoney;
	private Button _favBtn;
	private TextView _detailDescription;
	private Spinner _exchangeNum;
	private TextView _exchangeCost;
	private Button _exchangeBtn;

	public ViewGift_all_detail(Context context, Data_Detail dd) {
		super(context);
		
		//初始化全局变量
		this._context = context;
		this._selectNumber = 0; 
		this._data = dd;
		this._commitData = new DataFormat(this._data);
		// The DataFormat constructor does not copy the id, so it is set here.
		this._commitData.id = this._data._id;
		this._commitData.username = ViewGift._username;
		LayoutInflater.from(context).inflate(R.layout.gift_all_detail, this);
		
		// 初始化Widget成员
		this._img = (ImageView) findViewById(R.id.gift_detail_image);
		// Only the URL and the target ImageView are handed over; the picture is filled in by
		// ViewHome._dm, not by this constructor.
		ViewHome._dm.fetchDrawableOnThread(Global.URL.getImageUrl(this._data._picture), this._img);
		
		this._moneyLeft = (TextView) findViewById(R.id.gift_detail_txt_money_left);
		THBList thbList = new THBList();
		// The placeholder stays when the call throws or reports anything other than success.
		this._moneyLeft.setText("没有天会宝余额信息");
		try {
			ResultHead result = thbList.getTHBBalance_rh(ViewGift._username);
			if(result.getSuccess().longValue() == 1){
				// The balance is read back from the same THBList instance the request was made on.
				this._moneyLeft.setText("天会宝余额："+ thbList.getNumber() + "天会宝");
			}
		} catch(Exception e){
			e.printStackTrace();
		}		
		this._detailName = (TextView) findViewById(R.id.gift_detail_txt_name);
		this._detailValue = (TextView) findViewById(R.id.gift_detail_txt_value);
		this._detailMoney = (TextView) findViewById(R.id.gift_detail_txt_money_each);
		this._favBtn = (Button) findViewById(R.id.gift_detail_btn_fav);
		this._detailDescription = (TextView) findViewById(R.id.gift_detail_txt_description);
		this._exchangeNum = (Spinner) findViewById(R.id.gift_detail_sp_number);
		this._exchangeCost = (TextView) findViewById(R.id.gift_detail_txt_money_all);
		this._exchangeBtn = (Button) findViewById(R.id.gift_detail_btn_exchange);
		
		this._detailName.setText("" + this._data._name);
		this._detailValue.setText("面值：" + this._data._price);
		this._detailMoney.setText(this._data._thb + "天会宝");
		this._detailDescription.setText("" + this._data._description);
		
		this._exchangeNum.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Spinner positions start at 0, so position 2 means 3 items; with _thb at 50 the
				// cost shown is 3 * 50 = 150.
				_selectNumber = position + 1;
				_exchangeCost.setText("" + _selectNumber * _data._thb);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		this._favBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				favData();
			}
		});
		
		this._exchangeBtn.setOnClickListener(new OnClickListener() {
			// Captured once, when the listener is created, so the dialog layout and the commit
			// switch below always agree on the type.
			final int type = _data._type;
			@Override
			public void onClick(View v) {
				// 弹出对话框
				if(!Global.User.is_login){
					Toast.makeText(getContext(), "登录后即可兑换奖品", Toast.LENGTH_SHORT).show();
				}else{
					//推出对话框
					ScrollView tmp_rl = (ScrollView) LayoutInflater.from(_context)
						.inflate(R.layout.gift_exchange_dialog_all, null);
					TextView tmp_txt_detail = (TextView) tmp_rl.findViewById(R.id.gift_exchange_dialog_txt_detail);
					TextView tmp_txt_extra = (TextView) tmp_rl.findViewById(R.id.gift_exchange_dialog_txt_extra_info);
					TextView tmp_txt_cost = (TextView) tmp_rl.findViewById(R.id.gift_exchange_dialog_txt_cost);
					TextView tmp_txt_air = (TextView) tmp_rl.findViewById(R.id.gift_exchange_dialog_txt_air_info);
					final EditText tmp_txt_card = (EditText) tmp_rl.findViewById(R.id.gift_exchange_dialog_txt_air_vipcard_id);
					final EditText tmp_txt_first = (EditText) tmp_rl.findViewById(R.id.gift_exchange_dialog_txt_air_first);
					final EditText tmp_txt_last = (EditText) tmp_rl.findViewById(R.id.gift_exchange_dialog_txt_air_last);
					final EditText tmp_et_pwd = (EditText) tmp_rl.findViewById(R.id.gift_exchange_dialog_et_pwd);
					final EditText tmp_et_gift = (EditText) tmp_rl.findViewById(R.id.gift_exchange_dialog_et_gift);
					final EditText tmp_et_donate = (EditText) tmp_rl.findViewById(R.id.gift_exchange_dialog_et_donate);
					// With no coupons the coupon box is hidden; left empty, it commits as 0 below.
					if(_data._gift == 0){
						tmp_et_gift.setVisibility(View.GONE);
					}else{
						tmp_et_gift.setHint("你有" + _data._gift + "礼券可用，请输入要使用的数量");
					}
					tmp_txt_detail.setText("您兑换了\n"+ _data._name + _selectNumber + "份");
					tmp_txt_extra.setVisibility(View.GONE);
					tmp_txt_cost.setText("需要花费：" + _selectNumber * _data._thb + "天会宝");
					
					// 普通邮寄
					final EditText name = (EditText) tmp_rl.findViewById(R.id.gift_exchange_dialog_et_name);
					final EditText phone = (EditText) tmp_rl.findViewById(R.id.gift_exchange_dialog_et_telephone);
					final EditText address = (EditText) tmp_rl.findViewById(R.id.gift_exchange_dialog_et_address);
					final EditText zip = (EditText) tmp_rl.findViewById(R.id.gift_exchange_dialog_et_zip);
					final CheckBox saved = (CheckBox) tmp_rl.findViewById(R.id.gift_exchange_dialog_chk_saved);
					// 航空卡
					final EditText card = (EditText) tmp_rl.findViewById(R.id.gift_exchange_dialog_et_air_card);
					// Type 1 shows the card, first-name and last-name section. Type 2 shows the
					// name, phone, address, zip and save-checkbox section, and type 3 shows the
					// single card box. Any other type adds no section. All these views are looked
					// up whatever the type, so the commit handler can read from them.
					switch(type){
					case 1:
						LinearLayout ll_type = (LinearLayout) tmp_rl.findViewById(R.id.gift_exchange_dialog_all_type_1);
						ll_type.setVisibility(View.VISIBLE);
						tmp_txt_air.setText(_data._name);
						// When no card is on record the fields stay editable and empty with hints.
						// Otherwise they are filled from _data and disabled, so the stored card
						// details are what get sent.
						if(_data._card.equals("")){
							// card为空
							tmp_txt_card.setText("");
							tmp_txt_first.setText("");
							tmp_txt_last.setText("");
							tmp_txt_card.setHint("输入卡号");
							tmp_txt_first.setHint("输入姓（拼音）");
							tmp_txt_last.setHint("输入名（拼音）");
						}else{
							// card不为空
							tmp_txt_card.setEnabled(false);
							tmp_txt_first.setEnabled(false);
							tmp_txt_last.setEnabled(false);
							tmp_txt_card.setText(_data._card);
							tmp_txt_first.setText(_data._firstname);
							tmp_txt_last.setText(_data._lastname);
						}
						break;
					case 2:
						ll_type = (LinearLayout) tmp_rl.findViewById(R.id.gift_exchange_dialog_all_type_2);
						ll_type.setVisibility(View.VISIBLE);
						break;
					case 3:
						ll_type = (LinearLayout) tmp_rl.findViewById(R.id.gift_exchange_dialog_all_type_3);
						ll_type.setVisibility(View.VISIBLE);
						break;
					default:
						break;
					}
					
					new AlertDialog.Builder(_context).setTitle("奖励兑换")
					.setView(tmp_rl)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 基本信息
							_commitData.count = _selectNumber;
							// Empty coupon and donation boxes commit as 0; a number that does not
							// parse is told in a toast and nothing is sent.
							if(tmp_et_gift.getText().toString().equals("")){
								_commitData.gift = 0;
							}else{
								try{
									_commitData.gift = Integer.valueOf(tmp_et_gift.getText().toString());
								}catch(NumberFormatException e){
									Toast.makeText(_context, "礼券数量无效!", Toast.LENGTH_SHORT).show();
									return;
								}
							}
							// The total is recomputed from the current quantity, matching the cost
							// shown in the dialog text.
							_commitData.thb = _selectNumber * _data._thb;
							_commitData.pwd = tmp_et_pwd.getText().toString();
							if(tmp_et_donate.getText().toString().equals("")){
								_commitData.donate = 0;
							}else{
								try{
									_commitData.donate = Integer.valueOf(tmp_et_donate.getText().toString());
								}catch(NumberFormatException e){
									Toast.makeText(_context, "捐赠数量无效!", Toast.LENGTH_SHORT).show();
									return;
								}
							}
							
							// 额外信息
							switch(type){
							// Only the fields of the current type are copied; for other types
							// card, names and address keep their earlier values.
							case 1:
								_commitData.card = tmp_txt_card.getText().toString();
								_commitData.firstname = tmp_txt_first.getText().toString();
								_commitData.lastname = tmp_txt_last.getText().toString();
								break;
							case 2:
								_commitData.name = name.getText().toString();
								_commitData.phone = phone.getText().toString();
								_commitData.address = address.getText().toString();
								_commitData.zip = zip.getText().toString();
								// Reset to 0 on every commit and set to 1 only when the box is
								// checked.
								_commitData.saved = 0;
								if(saved.isChecked())
									_commitData.saved = 1;
								break;
							case 3:
								_commitData.card = card.getText().toString();
								break;
							default:
									break;
							}
							// Reached only when both number boxes were empty or parsed, because
							// each parse failure returns before this point.
							commitData();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.show();
				}
			}
		});
	}

	/**
	 * 收藏某项目
	 */
	ProgressDialog favDataDialog;
	/**
	 * Without a login only a toast is shown. Otherwise an indeterminate progress dialog is opened,
	 * and fav_data_handler dismisses it when favDataThread reports back.
	 */
	private void favData(){
		if(!Global.User.is_login){
			Toast.makeText(getContext(), "登录后即可添加收藏", Toast.LENGTH_SHORT).show();
		}else{
			favDataDialog = ProgressDialog.show(_context, "", "添加收藏...", true);
			new favDataThread().start();
		}
	}
	
	/**
	 * A Handler made with the no-argument constructor is bound to the looper of the thread that
	 * builds this view, so the dismiss and toast run there and not on the worker thread.
	 */
	Handler fav_data_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			favDataDialog.dismiss();
			if(msg.what == LOADING_OK){
				Toast tmp_toast = Toast.makeText(_context, 
						"已将 \"" + _data._name + "\" 添加至我的收藏!", Toast.LENGTH_SHORT);
				tmp_toast.setGravity(Gravity.CENTER, 0, 0);
				tmp_toast.show();
			}else{
				// In this branch obj holds either the server's message or the exception text, as
				// set in favDataThread.
				Toast tmp_toast = Toast.makeText(_context, (CharSequence)(msg.obj), Toast.LENGTH_SHORT);
				tmp_toast.setGravity(Gravity.CENTER, 0, 0);
				tmp_toast.show();
			}
		}
	};
	
	public class favDataThread extends Thread{
		public void run(){
			Message msg = new Message();
			// The message starts out as a failure, so only a success code of 1 from the server
			// turns it into LOADING_OK.
			msg.what = LOADING_FAILED;
			try{
				GoodsItem it = new GoodsItem();
				it.setId(_data._id);
				ResultHead result = it.setFavourite_rh(ViewGift._username);
				if(result.getSuccess().longValue() == 1){
					msg.what = LOADING_OK;
				}else{
					msg.what = LOADING_FAILED;
					msg.obj = result.getMessage();
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = LOADING_FAILED;
				msg.obj = e.toString();
			}
			fav_data_handler.sendMessage(msg);
		}
	}
	
	/**
	 * 兑换
	 */
	static final int LOADING_OK = 0;
	/**
	 * Values stored in Message.what by both worker threads and tested by both handlers.
	 */
	static final int LOADING_FAILED = 1;
	ProgressDialog commitDataDialog;
	/**
	 * Called only from the dialog's confirm button, after _commitData has been filled; the thread
	 * reads _commitData while it runs.
	 */
	private void commitData() {
		commitDataDialog = ProgressDialog.show(_context, "", "兑换中...", true);
		new CommitDataThread().start();
	}
	
	Handler commit_data_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			commitDataDialog.dismiss();
			if (msg.what == LOADING_OK) {
				Toast tmp_toast = Toast.makeText(_context, "兑换成功！！", Toast.LENGTH_SHORT);
				tmp_toast.setGravity(Gravity.CENTER, 0, 0);
				tmp_toast.show();
			} else {
				Toast tmp_toast = Toast.makeText(_context, (CharSequence) (msg.obj), Toast.LENGTH_SHORT);
				tmp_toast.setGravity(Gravity.CENTER, 0, 0);
				tmp_toast.show();
			}
		}
	};
	
	public class CommitDataThread extends Thread {

		public void run() {
			Message msg = new Message();
			msg.what = LOADING_FAILED;
			try {
				// When commitDataAPI's requests throw, the outer catch reports the exception
				// text.
				ResultHead result = _commitData.commitDataAPI();
				if (result.getSuccess().longValue() == 1) {
					msg.what = LOADING_OK;
				} else {
					msg.what = LOADING_FAILED;
					// The server message is treated as a numeric code and mapped to text by
					// Values.gift_exchg_msg. If it is not a number, for example "abc", the toast
					// reads "兑换失败!abc". If the message is null, toString throws, ans stays empty,
					// and only "兑换失败!" is shown.
					String ans = "";
					try {
						ans = result.getMessage().toString();
						msg.obj = Values.gift_exchg_msg(Integer.valueOf(ans));
					} catch (Exception e) {
						msg.obj = "兑换失败!" + ans;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = LOADING_FAILED;
				msg.obj = e.toString();
			}
			commit_data_handler.sendMessage(msg);

		}
	}
	
	// 相当于一个结构类，将web api依赖的显示数据都存在这个类里
	private class DataFormat {
		// 通用部分
		public String username;
		public int count;
		public int id;
		public int gift;
		public int thb;
		public int saved = 0;
		public int airtype = 0;
		public String pwd = "";
		public int donate = 0;
		// 航空卡所需
		public String card;
		public String firstname;
		public String lastname;
		// 邮寄所需
		public String name;
		public String phone;
		public String address;
		public String zip;
		
		/**
		 * Fields read later by commitDataAPI start from the item's card and names. name starts as
		 * the item's name, and phone, address and zip start empty until a type 2 commit fills
		 * them.
		 */
		public DataFormat(Data_Detail dd){
			this.card = dd._card;
			this.firstname = dd._firstname;
			this.lastname = dd._lastname;
			this.name = dd._name;
			this.phone = "";
			this.address = "";
			this.zip = "";
		}
		
		/**
		 * Copies every field onto a new GoodsItem and returns the ResultHead that decides the
		 * toast. For type 1 the card is first checked with aircardValidate_rh using airtype, which
		 * nothing in this file changes from 0. When that check does not report success, its result
		 * is returned and no exchange request is made.
		 */
		public ResultHead commitDataAPI() throws Exception{
			GoodsItem it = new GoodsItem();
			it.setId(id);
			it.setCount(count);
			it.setGift(gift);
			it.setThb(thb);
			it.setCard(card);
			it.setFirstname(firstname);
			it.setLastname(lastname);
			it.setUsername(name);
			it.setPhone(phone);
			it.setAddress(address);
			it.setZip(zip);
			// When any request throws, the exception is printed and rethrown.
			ResultHead result = null;
			try{
				// 第一步，校验航空卡
				if(_data._type == 1){
					ResultHead rh = GoodsItem.aircardValidate_rh(card, airtype);
					if(rh.getSuccess().longValue() == 1){
						result = it.goodsExchange_rh(username, count, gift, thb, pwd, donate, saved);
					}else{
						result = rh;
					}
				}else{
					result = it.goodsExchange_rh(username, count, gift, thb, pwd, donate, saved);
				}
			}catch(Exception e){
				e.printStackTrace();
				throw e;
			}
			return result;
		}
	}
}
