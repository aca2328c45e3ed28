/*
 * Lets the logged-in user view and edit their profile. On create it shows a progress dialog and
 * starts a background thread that fetches the user record for the username held in Global, then
 * posts the result to a main-thread handler. On success the handler fills the basic and background
 * data holders from that user and only then builds the UI, so each tab and listener can read them;
 * on failure it toasts the reason and finishes. The three tabs swap a freshly built content view
 * into one container, and each view reads and writes the shared holders, so edits survive tab
 * switches. The save button sends the holder fields in one call, while air cards, passwords and
 * the auto-login flag are sent or stored from their own dialogs.
 */
package com.dallarel.lanbefen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dallarel.lanbefen.api.Aircard;
import com.dallarel.lanbefen.api.AircardCompany;
import com.dallarel.lanbefen.api.AircardCompanyList;
import com.dallarel.lanbefen.api.AircardType;
import com.dallarel.lanbefen.api.GoodsItem;
import com.dallarel.lanbefen.api.ResultHead;
import com.dallarel.lanbefen.api.User;
import com.dallarel.lanbefen.api.Values;
import com.dallarel.lanbefen.global.Global;
import com.dallarel.util.Debug;
import com.dallarel.util.ScvoException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ViewSetting extends Activity {
	/**
	 * Tab ids passed to switchContent; any other value leaves the content area empty.
	 */
	private final int SETTING_BASIC = 1;
	private final int SETTING_BACKGROUND = 2;
	private final int SETTING_SYSTEM = 3;
	private TextView _btBasic;
	private TextView _btBackgroud;
	private TextView _btSystem;
	private ImageButton _btnHome;
	private Button _btSave;

	private Data_Basic _dataBasic;
	private Data_Background _dataBackground;
	private Data_System _dataSystem;

	/**
	 * Index is the gender code: getGender and the gender dialog use _gender directly as a position
	 * here, so it must be 0 or 1.
	 */
	private String[] _strGender = { "女", "男" };
	private String[] _strIncome;
	private String[] _strAir;
	private String[] _strProvince;
	private String[] _strCategory = { "普通卡", "白金卡", "贵宾卡" };

	/**
	 * Province and city positions picked in the nested city dialogs; -1 means nothing picked yet.
	 */
	private int _indexProvince;
	private int _indexCity;
	/**
	 * Application context, used for toasts so one can still show after finish() has been called.
	 */
	Context context;

	/**
	 * Indeterminate dialog shown by fetchUserData and dismissed by the handler on success and on
	 * failure.
	 */
	ProgressDialog loadingDataDialog;
	/**
	 * msg.what codes sent by FetchUserDataThread to loading_data_handler.
	 */
	static final int LOADING_OK = 0;
	static final int LOADING_FAILED = 1;
	private boolean _dataLoaded;
	/**
	 * Mirrors the boolean key_saveLoginPswd in the private "lanbefen" preferences; read in
	 * onCreate and rewritten by the common-settings dialog.
	 */
	private boolean _rememberPwd;
	private ScrollView _scrollView;

	/**
	 * Null until the handler receives LOADING_OK; the holders' loadApiData, save and the password
	 * calls all dereference it.
	 */
	User user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView adds content, or Android
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);

		context = getApplicationContext();
		_dataLoaded = false;

		SharedPreferences prefer = getSharedPreferences("lanbefen", Context.MODE_PRIVATE);
		_rememberPwd = prefer.getBoolean("key_saveLoginPswd", false);

		// Tabs and buttons get no listeners here; initUIElement runs only from the handler once
		// the user record has loaded.
		fetchUserData();
	}

	/**
	 * Called once from the handler after both holders are loaded. Resets the city-dialog
	 * positions, wires the tab bar, home and save buttons, and shows the basic tab first.
	 */
	public void initUIElement() {
		_scrollView = (ScrollView) findViewById(R.id.setting_sv);
		_strProvince = Values.province_name;
		_indexProvince = -1;
		_indexCity = -1;

		_btBasic = (TextView) findViewById(R.id.setting_tv_menu_1);
		_btBackgroud = (TextView) findViewById(R.id.setting_tv_menu_2);
		_btSystem = (TextView) findViewById(R.id.setting_tv_menu_3);
		_btnHome = (ImageButton) findViewById(R.id.setting_btn_home);

		_btBasic.setBackgroundResource(R.drawable.reg_button_unselected);
		_btBackgroud.setBackgroundResource(R.drawable.reg_button_unselected);
		_btSystem.setBackgroundResource(R.drawable.reg_button_unselected);

		// Marks the basic tab as current: clear all three to black text with no background, then
		// give basic the tab drawable and white text.
		unselectedAllSubtitle();
		_btBasic.setBackgroundResource(R.drawable.reg_button_unselected);
		_btBasic.setTextColor(Color.WHITE);
		switchContent(SETTING_BASIC);

		// Starts ViewHome without finishing this activity.
		_btnHome.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent myIntent = new Intent(ViewSetting.this, ViewHome.class);
				startActivity(myIntent);
			}
		});

		// Each tab listener does the same three steps for its own tab. Because switchContent
		// rebuilds the view from the holders, values edited on another tab reappear.
		_btBasic.setOnClickListener(new OnClickListener() {
			public void onClick(View txtView) {
				unselectedAllSubtitle();
				txtView.setBackgroundResource(R.drawable.reg_button_unselected);
				((TextView) txtView).setTextColor(Color.WHITE);
				switchContent(SETTING_BASIC);
			}
		});

		_btBackgroud.setOnClickListener(new OnClickListener() {
			public void onClick(View txtView) {
				unselectedAllSubtitle();
				txtView.setBackgroundResource(R.drawable.reg_button_unselected);
				((TextView) txtView).setTextColor(Color.WHITE);
				switchContent(SETTING_BACKGROUND);
			}
		});

		_btSystem.setOnClickListener(new OnClickListener() {
			public void onClick(View txtView) {
				unselectedAllSubtitle();
				txtView.setBackgroundResource(R.drawable.reg_button_unselected);
				((TextView) txtView).setTextColor(Color.WHITE);
				switchContent(SETTING_SYSTEM);
			}
		});

		_btSave = (Button) findViewById(R.id.setting_btn_save);
		_btSave.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Returns early when AntiVirbrate reports the click as invalid; the same guard
				// opens most dialogs below.
				if (AntiVirbrate.isInvalidClick()) {
					return;
				}
				String toastMsg;
				try {
					// Sends the basic name, gender and city, the background codes and both
					// birthday strings. Either birthday is null when its year is 0. The call runs
					// on the UI thread, and air cards are not part of it.
					ResultHead rh = user.saveInfo_rh(user.getUsername(), user.getUsername(), _dataBasic._name, _dataBasic.getBirthdayApi(),
							_dataBasic._gender, _dataBackground._income, _dataBackground._familyIncome, _dataBackground._education,
							_dataBackground._career, _dataBackground._marriage, _dataBackground._child, _dataBackground.getChildBirthdayApi(),
							_dataBasic._city);
					// Only success code 1 finishes the activity; the toast below is still shown in
					// both cases.
					if (rh.getSuccess() == 1) {
						toastMsg = "成功修改个人设置";
						finish();
					} else {
						toastMsg = "修改个人设置失败 " + rh.getMessage();
						Debug.printlnTEST(" failed. m=" + rh.getMessage());
					}
				} catch (Exception e) {
					e.printStackTrace();
					toastMsg = "异常 " + e.getMessage();
				}
				Toast.makeText(context, toastMsg, Toast.LENGTH_SHORT).show();
			}

		});
	}

	/**
	 * Created by a field initializer while the activity is built on the main thread, so the
	 * no-argument Handler posts to the main looper and handleMessage may touch views.
	 */
	android.os.Handler loading_data_handler = new android.os.Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {

			@SuppressWarnings("unchecked")
			Map<String, Object> msgObj = (Map<String, Object>) msg.obj;
			// Dismissed before the switch so the dialog closes on both outcomes.
			loadingDataDialog.dismiss();

			switch (msg.what) {

			case LOADING_OK:
				_dataLoaded = true;
				// Order matters: user must be set before loadApiData reads it, and both holders
				// must be filled before initUIElement builds views that read them. The background
				// holder's loadApiData also fetches the airline list here on the UI thread.
				user = (User) msgObj.get("userObj");
				_dataBasic.loadApiData();
				_dataBackground.loadApiData();

				initUIElement();

				break;
			case LOADING_FAILED:
				// Shows the server or exception text, then closes the activity since there is
				// nothing to edit.
				Toast.makeText(getApplicationContext(), (String) msgObj.get("toast"), Toast.LENGTH_SHORT).show();
				finish();
				break;
			default:
			}

		}

	};

	/**
	 * 获取服务器上的个人设置
	 */
	private void fetchUserData() {

		// Fresh holders with default values; they stay at defaults until the handler loads them.
		_dataBasic = new Data_Basic();
		_dataBackground = new Data_Background();
		_dataSystem = new Data_System();

		// The fourth argument true makes the dialog an indeterminate spinner.
		loadingDataDialog = ProgressDialog.show(this, "", "正在载入个人设置...", true);
		new FetchUserDataThread().start();

	}

	/**
	 * Runs getInfo_rh off the UI thread and reports to loading_data_handler with exactly one
	 * message built in run.
	 */
	public class FetchUserDataThread extends Thread {

		public FetchUserDataThread() {
			super();
		}

		public void run() {
			Message msg = new Message();
			// Failure is the default, so any path that does not explicitly reach success reports
			// LOADING_FAILED.
			msg.what = LOADING_FAILED;

			String username = Global.User.username;
			User userObj = new User();
			userObj.setUsername(username);

			Map<String, Object> msgObj = new HashMap<String, Object>();
			// The map is attached first and filled afterwards; the handler reads it only after
			// sendMessage.
			msg.obj = msgObj;

			try {
				// The same userObj that getInfo_rh was called on is what the handler later loads
				// the holders from.
				ResultHead result = userObj.getInfo_rh(username);
				if (result.getSuccess() == 1) {
					msg.what = LOADING_OK;
					msgObj.put("userObj", userObj);
				} else {
					msg.what = LOADING_FAILED;
					msgObj.put("toast", result.getMessage());
				}
			} catch (ScvoException e) {
				msg.what = LOADING_FAILED;
				// ScvoException carries a uiMessage meant for the toast, unlike the generic branch
				// which shows e.toString(), class name included.
				msgObj.put("toast", e.uiMessage);
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = LOADING_FAILED;
				msgObj.put("toast", e.toString());
			}

			loading_data_handler.sendMessage(msg);

		}
	}

	/**
	 * Resource id 0 removes the background, so no tab looks selected until the caller highlights
	 * one.
	 */
	void unselectedAllSubtitle() {
		_btBasic.setBackgroundResource(0);
		_btBackgroud.setBackgroundResource(0);
		_btSystem.setBackgroundResource(0);

		_btBasic.setTextColor(Color.BLACK);
		_btBackgroud.setTextColor(Color.BLACK);
		_btSystem.setTextColor(Color.BLACK);
	}

	/**
	 * Linear search for the first element equal to value. Setting i to len ends the loop after the
	 * first match. Example: "男" in _strGender gives 1, and a missing value gives -1. A null
	 * element in array throws.
	 */
	public int getValluePosition(String value, String[] array) {
		int i;
		int len = array.length;
		int result = -1;
		for (i = 0; i < len; i++) {
			if (array[i].equals(value)) {
				result = i;
				i = len;
			}
		}

		return result;
	}

	/**
	 * Drops the current content view and builds a new one each time, so its text comes from the
	 * holders' current state.
	 */
	public void switchContent(int contentId) {
		LinearLayout tmpview = (LinearLayout) findViewById(R.id.setting_list);
		tmpview.removeAllViews();
		switch (contentId) {
		case SETTING_BASIC:
			tmpview.addView(new Content_Basic(ViewSetting.this));
			break;
		case SETTING_BACKGROUND:
			tmpview.addView(new Content_Background(ViewSetting.this));
			break;
		case SETTING_SYSTEM:
			tmpview.addView(new Content_System(ViewSetting.this));
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	/**
	 * Exit starts ViewLogin with FLAG_ACTIVITY_CLEAR_TOP, which finishes activities above an
	 * existing ViewLogin in the task. The method returns false in both cases.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_home:
			Intent myIntent = new Intent(this, ViewHome.class);
			startActivity(myIntent);
			break;
		case R.id.menu_exit:
			Intent logoutIntent = new Intent(this, ViewLogin.class);
			logoutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(logoutIntent);
			break;
		}
		return false;
	}

	/**
	 * Holds basic-info edits. Month fields hold the DatePicker 0-11 range, also when loaded from
	 * the server's 1-12; year 0 means no birthday.
	 */
	private class Data_Basic {
		/**
		 * getName tests for null and getOldName tests for "", so an empty name shows as "名字：" with
		 * nothing after it.
		 */
		private String _name = "";
		private int _gender = 0;
		private int _birthdayYear = 0;
		private int _birthdayMonth = 0;
		private int _birthdayDay = 0;
		/**
		 * City code; 0 means no city set.
		 */
		private int _city = 0;
		private boolean _birthdayEmpty = true;
		/**
		 * True once the server supplied a birthday; clickBirthday then refuses edits.
		 */
		private boolean _birthdayLocked = false;
		/**
		 * Starts true, and loadApiData sets it to whether the server's city is nonzero.
		 */
		private boolean _cityLocked = true;

		public Data_Basic() {

		}

		/**
		 * Needs user to be set. The birthday string is cut at fixed positions, so "1985-03-09"
		 * gives year 1985, month 3 - 1 = 2, day 9. An empty string leaves the birthday unlocked
		 * and editable, and a non-empty string shorter than 10 characters throws.
		 */
		public void loadApiData() {
			_name = user.getName();
			_gender = user.getSex();

			if (user.getBirthday().length() == 0) {
				_birthdayEmpty = true;
				_birthdayLocked = false;
			} else {
				_birthdayEmpty = false;
				_birthdayLocked = true;

				_birthdayYear = Integer.valueOf(user.getBirthday().substring(0, 4));
				_birthdayMonth = Integer.valueOf(user.getBirthday().substring(5, 7)) - 1;
				_birthdayDay = Integer.valueOf(user.getBirthday().substring(8, 10));
			}

			_city = user.getCity();
			_cityLocked = _city != 0;

		}

		public String getName() {

			// Null shows a prompt; otherwise the name is prefixed as-is.
			return _name == null ? "您还没有设置名字信息" : "名字：" + _name;
		}

		public String getGender() {
			return "性别：" + _strGender[_gender];
		}

		public String getBirthdayStr() {
			// Adds 1 back for display: stored month 2 shows as 3 月.
			return _birthdayEmpty ? "您还没有设置生日信息" : "生日：" + _birthdayYear + " 年 " + (_birthdayMonth + 1) + " 月 " + _birthdayDay + " 日 ";
		}

		public String getBirthdayApi() {
			// Year 0 means no birthday and sends null. Otherwise the month goes back to 1-12,
			// zero-padded: 1985, 2, 9 gives "1985-03-09".
			return _birthdayYear == 0 ? null : String.format("%04d-%02d-%02d", _birthdayYear, _birthdayMonth + 1, _birthdayDay);

		}

		public String getAddress() {
			return _city == 0 ? "您还没有设置所在地区信息" : "所在地区：" + Values.getCity(_city);
		}

		public void setName(String name) {
			_name = name;
		}

		public void setGender(int gender) {
			_gender = gender;
		}

		/**
		 * Expects the 0-11 month from DatePicker; it does not clear _birthdayEmpty, so
		 * clickBirthday does that itself.
		 */
		public void setBirthday(int year, int month, int day) {
			_birthdayYear = year;
			_birthdayMonth = month;
			_birthdayDay = day;
		}

		public void setCity(int city) {
			_city = city;
		}

		public String getOldName() {
			// The placeholder is put in as text, not as a hint, so confirming the name dialog
			// unchanged stores "新名字".
			return "".equals(_name) ? "新名字" : _name;
		}

		public void getOldBirthday(DatePicker dp) {
			if (_birthdayEmpty) {
				// DatePicker months are 0-based, so an empty birthday opens on 15 July 1980.
				dp.init(1980, 6, 15, null);
			} else {
				dp.init(_birthdayYear, _birthdayMonth, _birthdayDay, null);
			}
		}
	};

	/**
	 * Holds the background tab's edits: single-choice positions for education, career and the two
	 * incomes, marriage and child flags with the child's birthday, and the local air card list
	 * with the airline choices.
	 */
	private class Data_Background {
		/**
		 * The education, career and income values are positions in the choice tables their dialogs
		 * show, and Values maps them to labels.
		 */
		private int _education = 0;
		private int _career = 0;
		private int _income = 0;
		private int _familyIncome = 0;
		/**
		 * 0 means unmarried or no child and nonzero means yes; getMarriage and getOldMarriage test
		 * them that way.
		 */
		private int _marriage = 0;
		private int _child = 0;
		private boolean _childBirthdayEmpty = true;
		private int _childBirthdayYear = 0;
		private int _childBirthdayMonth = 0;
		private int _childBirthdayDay = 0;
		/**
		 * Starts empty with each activity. Rows are added after a successful server save and
		 * removed by each row's delete button.
		 */
		private ArrayList<Data_AirClub> _airClubs = new ArrayList<Data_AirClub>();
		private boolean _airClubFlag = false;

		/**
		 * Null until fetchAirlineChoices runs, and an empty array if that fetch failed. All index
		 * getters below assume positions that are in range.
		 */
		AircardCompany[] _aircardCompanies;

		/**
		 * Looks up the card type at cardIndex under the company at airIndex.
		 */
		public String getCardtypeNameFromIndex(int airIndex, int cardIndex) {
			return _aircardCompanies[airIndex].getTypes()[cardIndex].getName();
		}

		public String getAirlineNameFromIndex(int index) {
			return _aircardCompanies[index].getName();
		}

		public int getAirlineCodeFromIndex(int index) {
			return _aircardCompanies[index].getId();
		}

		/**
		 * Card type names in the company's own order, so a spinner position maps back through
		 * getCardtypeCodeFromIndex to the same type.
		 */
		public String[] getCardtypeStrArr(int i) {
			AircardType[] types = _aircardCompanies[i].getTypes();

			String[] ans = new String[types.length];
			int cnt = 0;
			for (AircardType actype : types) {
				ans[cnt++] = actype.getName();
			}
			return ans;
		}

		public int[] getCardtypeCodeArr(int i) {
			AircardType[] types = _aircardCompanies[i].getTypes();

			int[] ans = new int[types.length];
			int cnt = 0;
			for (AircardType actype : types) {
				ans[cnt++] = actype.getId();
			}
			return ans;
		}

		public int getCardtypeCodeFromIndex(int airlineIndex, int index) {
			return _aircardCompanies[airlineIndex].getTypes()[index].getId();
		}

		/**
		 * Company names in array order, matching getAirlineCodeFromIndex and
		 * getAirlineNameFromIndex for the same spinner position.
		 */
		public String[] getAirLinesStrArr() {
			int cnt = 0;

			String[] ans = new String[_aircardCompanies.length];
			for (AircardCompany ac : _aircardCompanies) {
				ans[cnt++] = ac.getName();
			}
			return ans;
		}

		public int[] getAirLinesCodeArr() {
			int cnt = 0;

			int[] ans = new int[_aircardCompanies.length];
			for (AircardCompany ac : _aircardCompanies) {
				ans[cnt++] = ac.getId();
			}
			return ans;
		}

		/**
		 * Loads the airline companies and card types for the user and logs each one. Any exception
		 * leaves an empty array, which the add button turns into a toast instead of an empty
		 * dialog.
		 */
		private void fetchAirlineChoices() {
			try {
				AircardCompanyList aircompanyList = new AircardCompanyList();
				aircompanyList.getAircardList_rh(user.getUsername());
				_aircardCompanies = aircompanyList.getAircardCompanyArray();

				Debug.println(Debug.SCOPE_UIDATA, "fetched airline cnt = " + _aircardCompanies.length);
				for (AircardCompany ac : _aircardCompanies) {
					Debug.println(Debug.SCOPE_UIDATA, "companyid = " + ac.getId() + "  name = " + ac.getName());
					for (AircardType type : ac.getTypes()) {
						Debug.println(Debug.SCOPE_UIDATA, "\tcardId = " + type.getId() + " cardType = " + type.getName());
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				_aircardCompanies = new AircardCompany[0];
			}
		}

		public Data_Background() {

		}

		public String getChildBirthdayApi() {
			// Same rule as the user's birthday: year 0 sends null; 2010, 3, 7 gives "2010-04-07".
			return _childBirthdayYear == 0 ? null : String.format("%04d-%02d-%02d", _childBirthdayYear, _childBirthdayMonth + 1, _childBirthdayDay);

		}

		/**
		 * Needs user to be set. The child birthday is cut at the same fixed positions as the
		 * user's, and when it is empty the year stays 0 so getChildBirthdayApi sends null. It ends
		 * by fetching the airline list.
		 */
		public void loadApiData() {
			_education = user.getEducation();
			_career = user.getJob();
			_income = user.getIncome();
			_familyIncome = user.getFamily();
			_marriage = user.getMarry();
			_child = user.getChild();
			if (user.getChildbirthday().length() == 0) {
				_childBirthdayEmpty = true;
			} else {
				_childBirthdayEmpty = false;

				_childBirthdayYear = Integer.valueOf(user.getChildbirthday().substring(0, 4));
				_childBirthdayMonth = Integer.valueOf(user.getChildbirthday().substring(5, 7)) - 1;
				_childBirthdayDay = Integer.valueOf(user.getChildbirthday().substring(8, 10));

			}
			fetchAirlineChoices();
		}

		public String getEducation() {
			return Values.getDegree(_education);
		}

		public String getCareer() {
			return Values.getJobType(_career);
		}

		public String getIncome() {
			return Values.getIncome(_income);
		}

		public String getFamilyIncome() {
			return Values.getIncome(_familyIncome);

		}

		/**
		 * The checks are nested: unmarried; then married with no child; then a prompt when the
		 * child birthday is empty; else the date. Example: married with a child born 2010, 3, 7
		 * gives "已婚 子女生日:2010 年 4 月 7 日".
		 */
		public String getMarriage() {
			return _marriage == 0 ? "婚姻状况：未婚" : _child == 0 ? "婚姻状况：已婚"
					: _childBirthdayEmpty ? "您还没有设置子女的生日" : "已婚 子女生日:" + _childBirthdayYear + " 年 " + (_childBirthdayMonth + 1) + " 月 "
							+ _childBirthdayDay + " 日";
		}

		public boolean getAirFlag() {
			return _airClubFlag;
		}

		public void setEducation(int education) {
			_education = education;
		}

		public void setCareer(int career) {
			_career = career;
		}

		public void setIncome(int income) {
			_income = income;
		}

		public void setFamilyIncome(int familyIncome) {
			_familyIncome = familyIncome;
		}

		public void setAirFlag(boolean airClubFlag) {
			_airClubFlag = airClubFlag;
		}

		/**
		 * Reads the dialog's state on confirm. The child checkbox counts only while married is
		 * checked, and a cleared child date has year 0, so getChildBirthdayApi then sends null.
		 */
		public void setMarriage(CheckBox marriage, CheckBox child, DatePicker dp) {
			if (marriage.isChecked()) {
				_marriage = 1;
				if (child.isChecked()) {
					_child = 1;
					_childBirthdayEmpty = false;
					_childBirthdayYear = dp.getYear();
					_childBirthdayMonth = dp.getMonth();/* 0-11的范围 */
					_childBirthdayDay = dp.getDayOfMonth();

				} else {
					_child = 0;
					_childBirthdayYear = 0;
					_childBirthdayMonth = 0;
					_childBirthdayDay = 0;
				}
			} else {
				_marriage = 0;
				_child = 0;
				_childBirthdayYear = 0;
				_childBirthdayMonth = 0;
				_childBirthdayDay = 0;
			}
		}

		/**
		 * Presets the marriage dialog: the child box shows only when married, and the date picker
		 * only when a child is set, opened at the stored 0-11 month.
		 */
		public void getOldMarriage(CheckBox marriage, CheckBox child, DatePicker dp) {
			if (_marriage != 0) {
				marriage.setChecked(true);
				child.setVisibility(View.VISIBLE);
				if (_child != 0) {
					child.setChecked(true);
					dp.setVisibility(View.VISIBLE);
					dp.init(_childBirthdayYear, _childBirthdayMonth, _childBirthdayDay, null);
				}
			}
		}
	}

	/**
	 * Basic tab view: inflates its layout into itself, shows the basic holder's text, and opens a
	 * dialog for each row that writes to _dataBasic and then refreshes.
	 */
	private class Content_Basic extends RelativeLayout {
		private RelativeLayout _rlName;
		private RelativeLayout _rlGender;
		private RelativeLayout _rlBirthday;
		private RelativeLayout _rlAddress;
		private TextView _txtName;
		private TextView _txtGender;
		private TextView _txtBirthday;
		private TextView _txtAddress;

		public Content_Basic(Context context) {
			super(context);
			// The listener fields are created before this constructor body runs, but they read
			// _context only when clicked, so setting it here is early enough.
			_context = context;
			LayoutInflater.from(context).inflate(R.layout.setting_basic, this);
			// Calls this class's private initUIElement, not the activity's method of the same
			// name.
			initUIElement();
		}

		private void initUIElement() {
			_rlName = (RelativeLayout) findViewById(R.id.setting_basic_rl_name);
			_rlGender = (RelativeLayout) findViewById(R.id.setting_basic_rl_gender);
			_rlBirthday = (RelativeLayout) findViewById(R.id.setting_basic_rl_birthday);
			_rlAddress = (RelativeLayout) findViewById(R.id.setting_basic_rl_address);
			_txtName = (TextView) findViewById(R.id.setting_basic_name);
			_txtGender = (TextView) findViewById(R.id.setting_basic_gender);
			_txtBirthday = (TextView) findViewById(R.id.setting_basic_birthday);
			_txtAddress = (TextView) findViewById(R.id.setting_basic_address);

			_txtName.setText(_dataBasic.getName());
			_txtGender.setText(_dataBasic.getGender());
			_txtBirthday.setText(_dataBasic.getBirthdayStr());
			_txtAddress.setText(_dataBasic.getAddress());
			_rlName.setOnClickListener(clickName);
			_rlGender.setOnClickListener(clickGendar);
			_rlBirthday.setOnClickListener(clickBirthday);
			_rlAddress.setOnClickListener(clickCity);
		}

		private void updateContent() {
			_txtName.setText(_dataBasic.getName());
			_txtGender.setText(_dataBasic.getGender());
			_txtBirthday.setText(_dataBasic.getBirthdayStr());
			_txtAddress.setText(_dataBasic.getAddress());
		}

		/**
		 * Each tap in the list writes the gender straight into the holder. 取消 only skips the text
		 * refresh, so a tapped value is still what save sends.
		 */
		View.OnClickListener clickGendar = new OnClickListener() {
			public void onClick(View v) {
				if (AntiVirbrate.isInvalidClick()) {
					return;
				}

				if (_dataBasic._birthdayLocked) {
					Toast.makeText(_context, "不能再次修改已设置的性别", Toast.LENGTH_SHORT).show();
				} else {
					new AlertDialog.Builder(_context).setTitle("性别选择")
							.setSingleChoiceItems(_strGender, _dataBasic._gender, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int item) {
									_dataBasic.setGender(item);
								}
							}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									updateContent();
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
				}
			}
		};

		View.OnClickListener clickBirthday = new OnClickListener() {
			public void onClick(View v) {
				if (AntiVirbrate.isInvalidClick()) {
					return;
				}

				if (_dataBasic._birthdayLocked) {
					Toast.makeText(_context, "不能修改已设置的生日", Toast.LENGTH_SHORT).show();
				} else {
					// Inflated with no parent because AlertDialog.setView attaches it.
					RelativeLayout tmp_rl = (RelativeLayout) LayoutInflater.from(_context).inflate(R.layout.datepicker, null);
					final DatePicker tmp_dp = (DatePicker) tmp_rl.findViewById(R.id.datepicker_dp);
					// Preloads the picker with the stored birthday, or the default date when none
					// is set.
					_dataBasic.getOldBirthday(tmp_dp);
					new AlertDialog.Builder(_context).setTitle("出生日期").setView(tmp_rl)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Set here because setBirthday leaves the flag alone; without
									// it getBirthdayStr would still show the prompt.
									_dataBasic._birthdayEmpty = false;
									_dataBasic.setBirthday(tmp_dp.getYear(), tmp_dp.getMonth(), tmp_dp.getDayOfMonth());
									updateContent();
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
				}
			}
		};

		View.OnClickListener clickName = new OnClickListener() {
			public void onClick(View v) {

				if (AntiVirbrate.isInvalidClick()) {
					return;
				}

				RelativeLayout tmp_rl = (RelativeLayout) LayoutInflater.from(_context).inflate(R.layout.editview, null);
				final EditText tmp_ev = (EditText) tmp_rl.findViewById(R.id.editview_et);
				tmp_ev.setText(_dataBasic.getOldName());
				tmp_ev.setHint("输入姓名");

				new AlertDialog.Builder(_context).setTitle("名字更改").setView(tmp_rl).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Stores the text as typed, empty string included.
						_dataBasic.setName(tmp_ev.getText().toString());
						updateContent();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
			}
		};

		/**
		 * Two-level pick: a province list whose taps each open a city list for that province. The
		 * outer 确定 applies the picked pair, and only when the city is not locked.
		 */
		View.OnClickListener clickCity = new OnClickListener() {
			public void onClick(View v) {

				if (AntiVirbrate.isInvalidClick()) {
					return;
				}
				if (_dataBasic._cityLocked) {
					Toast.makeText(_context, "不能修改已设置的所在地区", Toast.LENGTH_SHORT).show();
				} else {
					final AlertDialog.Builder alertD = new AlertDialog.Builder(_context);

					alertD.setTitle("居住省份选择");

					// -1 preselects nothing, so no province tap fires until the user chooses.
					alertD.setSingleChoiceItems(_strProvince, -1, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int index) {
							// Choosing a province opens a nested city dialog and clears the city
							// picked under another province; the outer 确定 takes a city picked here.
							_indexProvince = index;
							_indexCity = -1;

							// The province position is turned into a province code, cast to short,
							// and that code selects the city list.
							new AlertDialog.Builder(_context).setTitle("居住城市选择")
									.setSingleChoiceItems(Values.getCityList(Values.getProvinceCodeFromIndex((short) _indexProvince)), -1, new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface cityDialog, int cityIndex) {
											_indexCity = cityIndex;
										}
									}).setPositiveButton("确定", new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog, int which) {

										}
									}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

										// Neither inner button resets _indexCity, so a city tapped
										// before 取消 is still applied by the outer 确定.
										public void onClick(DialogInterface dialog, int which) {

										}
									}).show();

						}
					});

					alertD.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// _indexProvince and _indexCity start at -1 in initUIElement and
							// change only on taps in these dialogs; with no city picked the city stays.
							if (_indexCity != -1)
								_dataBasic.setCity(Values.getCityCodeFromIndex(_indexProvince, _indexCity));
							updateContent();
						}
					});

					alertD.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

						}
					});

					alertD.show();
				}
			}
		};

		private Context _context;
	};

	/**
	 * Background tab view: shows education, career, incomes and marriage from _dataBackground,
	 * edits each through a dialog, and manages the air card list with its show/hide toggle.
	 */
	private class Content_Background extends LinearLayout {
		private LinearLayout _llEducation;
		private LinearLayout _llCareer;
		private LinearLayout _llIncome;
		private LinearLayout _llFamilyIncome;
		private LinearLayout _llMarriage;
		private LinearLayout _llAir;
		private RelativeLayout _rlShow;
		private CheckBox _chkAir;
		private LinearLayout _llList;
		private TextView _txtEducation;
		private TextView _txtCareer;
		private TextView _txtIncome;
		private TextView _txtFamilyIncome;
		private TextView _txtMarriage;

		private ImageButton _ibAdd;

		public Content_Background(Context context) {
			super(context);
			_context = context;
			LayoutInflater.from(context).inflate(R.layout.setting_background, this);
			initUIElement();

		}

		private void initUIElement() {
			// Loaded here and shared by both income dialogs below.
			_strIncome = Values.getIncomeArray();
			_llEducation = (LinearLayout) findViewById(R.id.setting_background_ll_education);
			_llCareer = (LinearLayout) findViewById(R.id.setting_background_ll_career);
			_llIncome = (LinearLayout) findViewById(R.id.setting_background_ll_income);
			_llFamilyIncome = (LinearLayout) findViewById(R.id.setting_background_ll_family_income);
			_llMarriage = (LinearLayout) findViewById(R.id.setting_background_ll_marriage);
			_llAir = (LinearLayout) findViewById(R.id.setting_background_ll_air);
			_llList = (LinearLayout) findViewById(R.id.setting_bg_ll_list);
			_rlShow = (RelativeLayout) findViewById(R.id.setting_bg_rl_show);
			_txtEducation = (TextView) findViewById(R.id.setting_bk_txt_education);
			_txtCareer = (TextView) findViewById(R.id.setting_bk_txt_career);
			_txtIncome = (TextView) findViewById(R.id.setting_bk_txt_income);
			_txtFamilyIncome = (TextView) findViewById(R.id.setting_bk_txt_family_income);
			_txtMarriage = (TextView) findViewById(R.id.setting_bk_txt_marriage);

			_ibAdd = (ImageButton) findViewById(R.id.setting_bg_ib_add);
			// The listener's own fields hold the spinner adapters and selected positions between
			// spinner callbacks and the confirm handler.
			_ibAdd.setOnClickListener(new OnClickListener() {

				ArrayAdapter<String> airline_adapter;
				ArrayAdapter<String> aircard_type_adapter;
				int airline_selectedIndex;
				int aircardType_selectedIndex;

				public void onClick(View v) {
					if (AntiVirbrate.isInvalidClick()) {
						return;
					}
					// fetchAirlineChoices leaves no company when the list could not be had
					if (_dataBackground._aircardCompanies.length == 0) {
						Toast.makeText(_context, "未能获取航空公司列表", Toast.LENGTH_SHORT).show();
						return;
					}
					LinearLayout tmp_ll = (LinearLayout) LayoutInflater.from(_context).inflate(R.layout.air_club_add, null);
					final Spinner tmp_sp_company = (Spinner) tmp_ll.findViewById(R.id.air_club_add_sp_company);
					final Spinner tmp_sp_category = (Spinner) tmp_ll.findViewById(R.id.air_club_add_sp_category);
					final EditText et_number = (EditText) tmp_ll.findViewById(R.id.air_club_add_txt_number);
					final EditText et_family_name = (EditText) tmp_ll.findViewById(R.id.air_club_add_txt_family_name);
					final EditText et_last_name = (EditText) tmp_ll.findViewById(R.id.air_club_add_txt_last_name);

					airline_adapter = new ArrayAdapter<String>(_context, android.R.layout.simple_spinner_item, _dataBackground.getAirLinesStrArr());
					airline_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					airline_selectedIndex = 0;// default selected index is 0. there may be no chance to select the first elem.
					tmp_sp_company.setAdapter(airline_adapter);
					tmp_sp_company.setSelection(0);

					// The category spinner starts with the first company's card types to match the
					// company spinner's position 0.
					aircard_type_adapter = new ArrayAdapter<String>(_context, android.R.layout.simple_spinner_item, _dataBackground.getCardtypeStrArr(0));
					aircard_type_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					tmp_sp_category.setAdapter(aircard_type_adapter);
					tmp_sp_category.setSelection(0);

					tmp_sp_company.setOnItemSelectedListener(new OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							airline_selectedIndex = position;
							// Swapping in the chosen company's types keeps the category position
							// pointing into the company now selected.
							aircard_type_adapter = new ArrayAdapter<String>(_context, android.R.layout.simple_spinner_item, _dataBackground.getCardtypeStrArr(airline_selectedIndex));
							tmp_sp_category.setAdapter(aircard_type_adapter);
						}

						// Falls back to the first company when the spinner reports no selection.
						public void onNothingSelected(AdapterView<?> parent) {
							airline_selectedIndex = 0;
						}

					});
					tmp_sp_category.setOnItemSelectedListener(new OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							aircardType_selectedIndex = position;
						}

						public void onNothingSelected(AdapterView<?> parent) {
						}

					});
					new AlertDialog.Builder(_context)
							.setTitle("添加您的航空公司会员卡号")
							.setView(tmp_ll)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if (AntiVirbrate.isInvalidClick()) {
										return;
									}
									// The ids and names are resolved from the two spinner
									// positions before any server call.
									final int airlineId = _dataBackground.getAirlineCodeFromIndex(airline_selectedIndex);
									final String airlineName = _dataBackground.getAirlineNameFromIndex(airline_selectedIndex);
									final String cardNumber = et_number.getEditableText().toString();
									final String firstName = et_family_name.getEditableText().toString();
									final String lastName = et_last_name.getEditableText().toString();
									final int cardTypeId = _dataBackground.getCardtypeCodeFromIndex(airline_selectedIndex, aircardType_selectedIndex);
									final String cardTypeName = _dataBackground.getCardtypeNameFromIndex(airline_selectedIndex, aircardType_selectedIndex);

									// The card number is validated against the card type first;
									// the save runs only when validation returns 1.
									ResultHead rh = GoodsItem.aircardValidate_rh(cardNumber, cardTypeId);
									if (rh.getSuccess() != 1) {
										Toast.makeText(_context, rh.getMessage(), Toast.LENGTH_SHORT).show();
									} else {
										rh = Aircard.saveAircard_rh(user.getUsername(), airlineId, airlineName, cardNumber, firstName, lastName, cardTypeId, cardTypeName);
										// The server's message is shown whether or not the save
										// succeeded.
										Toast.makeText(_context, rh.getMessage(), Toast.LENGTH_SHORT).show();
										// Only a successful save adds a local row. Its fields are
										// read from the same spinners and edit texts just sent,
										// then the list is redrawn.
										if (rh.getSuccess() == 1) {
											Data_AirClub d = new Data_AirClub();
											d._cardtypeName = _dataBackground.getCardtypeNameFromIndex(airline_selectedIndex, aircardType_selectedIndex);
											d._companyName = _dataBackground.getAirlineNameFromIndex(airline_selectedIndex);
											d._familyName = et_family_name.getEditableText().toString();
											d._LastName = et_last_name.getEditableText().toString();
											d._VIPNumber = et_number.getEditableText().toString();
											_dataBackground._airClubs.add(d);
											updateAirPart();
										}
									}
								}

							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
				}
			});
			// Checking shows the card header and list and redraws it; unchecking hides both. The
			// _llAir row below toggles this same box.
			_chkAir = (CheckBox) findViewById(R.id.setting_bg_chk_air);
			_chkAir.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					if (((CheckBox) view).isChecked()) {
						_rlShow.setVisibility(View.VISIBLE);
						_llList.setVisibility(View.VISIBLE);
						updateAirPart();

						// Posted so the scroll runs after the newly shown list has been laid out,
						// letting FOCUS_DOWN reach its new bottom.
						_scrollView.post(new Runnable() {
							@Override
							public void run() {
								_scrollView.fullScroll(ScrollView.FOCUS_DOWN);

							}
						});
					} else {
						_rlShow.setVisibility(View.GONE);
						_llList.setVisibility(View.GONE);
					}
				}
			});

			// Fills the five labels before any dialog can change them.
			updateContent();
			_llEducation.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (AntiVirbrate.isInvalidClick()) {
						return;
					}
					// Each single-choice dialog below opens on the holder's current position and
					// writes each tap into the holder at once; 确定 refreshes the labels and 取消
					// changes nothing more.
					new AlertDialog.Builder(_context).setTitle("学历设置").setSingleChoiceItems(Values.tableDegree, _dataBackground._education, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							_dataBackground.setEducation(item);
						}
					}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							updateContent();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
				}
			});

			_llCareer.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (AntiVirbrate.isInvalidClick()) {
						return;
					}
					new AlertDialog.Builder(_context).setTitle("您目前从事的职业")
							.setSingleChoiceItems(Values.tableJob, _dataBackground._career, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int item) {
									_dataBackground.setCareer(item);
								}
							}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									updateContent();
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
				}
			});

			_llIncome.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (AntiVirbrate.isInvalidClick()) {
						return;
					}
					new AlertDialog.Builder(_context)
							.setTitle("您个人的月平均收入")
							.setSingleChoiceItems(_strIncome, _dataBackground._income, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int item) {
									_dataBackground.setIncome(item);
								}
							})
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									updateContent();
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
				}
			});

			_llFamilyIncome.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (AntiVirbrate.isInvalidClick()) {
						return;
					}
					new AlertDialog.Builder(_context)
							.setTitle("您家庭的的月平均收入")
							.setSingleChoiceItems(_strIncome, _dataBackground._familyIncome, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int item) {
									_dataBackground.setFamilyIncome(item);
								}
							})
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									updateContent();
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
				}
			});

			_llMarriage.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (AntiVirbrate.isInvalidClick()) {
						return;
					}
					// The dialog views are inflated fresh on each click, so their state comes only
					// from getOldMarriage.
					LinearLayout tmp_ll = (LinearLayout) LayoutInflater.from(_context).inflate(R.layout.marriage, null);
					final CheckBox tmp_marriage = (CheckBox) tmp_ll.findViewById(R.id.marriage_chk_marriage);
					final CheckBox tmp_children = (CheckBox) tmp_ll.findViewById(R.id.marriage_chk_children);
					final TextView tmp_txtChildBirth = (TextView) tmp_ll.findViewById(R.id.txt_child_birth);
					final DatePicker tmp_birthday = (DatePicker) tmp_ll.findViewById(R.id.marriage_dp_birthday);

					_dataBackground.getOldMarriage(tmp_marriage, tmp_children, tmp_birthday);

					// Unchecking married hides the child box, date and label but leaves the child
					// box checked; setMarriage ignores it when married is off.
					tmp_marriage.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							if (((CheckBox) v).isChecked()) {
								tmp_children.setVisibility(View.VISIBLE);
							} else {
								tmp_children.setVisibility(View.GONE);
								tmp_birthday.setVisibility(View.GONE);
								tmp_txtChildBirth.setVisibility(View.GONE);
							}
						}
					});
					tmp_children.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							if (((CheckBox) v).isChecked()) {
								tmp_birthday.setVisibility(View.VISIBLE);
								tmp_txtChildBirth.setVisibility(View.VISIBLE);
							} else {
								tmp_birthday.setVisibility(View.GONE);
								tmp_txtChildBirth.setVisibility(View.GONE);
							}
						}
					});

					new AlertDialog.Builder(_context)
							.setTitle("婚姻状况")
							.setView(tmp_ll)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Reads both checkboxes and the picker only on confirm; 取消
									// leaves the holder unchanged.
									_dataBackground.setMarriage(tmp_marriage, tmp_children, tmp_birthday);
									updateContent();
								}

							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();

				}
			});
			// setChecked does not fire the checkbox's OnClickListener, so this row repeats the
			// show/hide and scroll steps itself.
			_llAir.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					boolean old_chkAir = _chkAir.isChecked();

					_chkAir.setChecked(!old_chkAir);
					if (_chkAir.isChecked()) {
						_rlShow.setVisibility(View.VISIBLE);
						_llList.setVisibility(View.VISIBLE);
						updateAirPart();

						_scrollView.post(new Runnable() {
							@Override
							public void run() {
								_scrollView.fullScroll(ScrollView.FOCUS_DOWN);

							}
						});
					} else {
						_rlShow.setVisibility(View.GONE);
						_llList.setVisibility(View.GONE);
					}
				}
			});
		}

		private void updateContent() {
			_txtEducation.setText(_dataBackground.getEducation());
			_txtCareer.setText(_dataBackground.getCareer());
			_txtIncome.setText(_dataBackground.getIncome());
			_txtFamilyIncome.setText(_dataBackground.getFamilyIncome());
			_txtMarriage.setText(_dataBackground.getMarriage());

		}

		/**
		 * Rebuilds every row from _airClubs, with a separator inflated before each row; an empty
		 * list leaves the area blank.
		 */
		public void updateAirPart() {
			_llList.removeAllViews();
			int i;
			int len = _dataBackground._airClubs.size();
			for (i = 0; i < len; i++) {
				LinearLayout tmp_ll = (LinearLayout) LayoutInflater.from(_context).inflate(R.layout.air_club, null);
				final TextView txt_title = (TextView) tmp_ll.findViewById(R.id.air_club_txt_title);
				TextView txt_name = (TextView) tmp_ll.findViewById(R.id.air_club_txt_name);
				TextView txt_number = (TextView) tmp_ll.findViewById(R.id.air_club_txt_number);

				// A null field is shown as the text "null" instead of throwing.
				txt_title.setText(_dataBackground._airClubs.get(i)._companyName + " " + _dataBackground._airClubs.get(i)._cardtypeName);
				txt_name.setText(_dataBackground._airClubs.get(i)._familyName + " " + _dataBackground._airClubs.get(i)._LastName);
				txt_number.setText(_dataBackground._airClubs.get(i)._VIPNumber);
				// Captured per row for removal. Deleting shifts later positions, but the full
				// redraw afterwards captures fresh indices.
				final int index = i;
				ImageButton ib_delete = (ImageButton) tmp_ll.findViewById(R.id.air_club_ib_remove);

				ib_delete.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (AntiVirbrate.isInvalidClick()) {
							return;
						}

						new AlertDialog.Builder(_context)
								.setTitle("删除操作")
								.setMessage("真的要删除 " + txt_title.getText() + " 么？")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// remove(int) deletes by position from the local list
										// only.
										_dataBackground._airClubs.remove(index);
										updateAirPart();
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									}
								}).show();

					}
				});

				LinearLayout tmp_seperator = (LinearLayout) LayoutInflater.from(_context).inflate(R.layout.seperator, null);
				_llList.addView(tmp_seperator);
				_llList.addView(tmp_ll);
			}
		}

		private Context _context;
	};

	/**
	 * System tab view: dialogs to change the login or payment password, to request the payment
	 * password by phone, and to toggle auto-login.
	 */
	private class Content_System extends LinearLayout {
		private RelativeLayout _rlGetPaymentPswd;
		private RelativeLayout _rlChgPswd;
		private RelativeLayout _rlPayment;
		private RelativeLayout _rlCommon;
		private TextView _llLog;
		private TextView _llPayment;
		private TextView _llCommon;

		public Content_System(Context context) {
			super(context);
			_context = context;
			LayoutInflater.from(context).inflate(R.layout.setting_system, this);
			initUIElement();
			// Needs the views that initUIElement looked up, so it must come after it.
			updateContent();
		}

		private void initUIElement() {
			_llLog = (TextView) findViewById(R.id.setting_system_ll_log);
			_llPayment = (TextView) findViewById(R.id.setting_system_ll_payment);
			_llCommon = (TextView) findViewById(R.id.setting_system_ll_common);
			_rlChgPswd = (RelativeLayout) findViewById(R.id.setting_system_rl_log);
			_rlPayment = (RelativeLayout) findViewById(R.id.setting_system_rl_payment);
			_rlCommon = (RelativeLayout) findViewById(R.id.setting_system_rl_common);
			_rlGetPaymentPswd = (RelativeLayout) findViewById(R.id.setting_system_rl_getpayPswd);

			// Login password dialog: a mismatch is reported first, then the format; only input
			// that passes both goes to chgPassword with type 0.
			_rlChgPswd.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					if (AntiVirbrate.isInvalidClick()) {
						return;
					}
					LinearLayout tmp_ll = (LinearLayout) LayoutInflater.from(_context).inflate(R.layout.password_change, null);
					final EditText tmp_et_old = (EditText) tmp_ll.findViewById(R.id.password_change_et_old);
					final EditText tmp_et_new = (EditText) tmp_ll.findViewById(R.id.password_change_et_new);
					final EditText tmp_et_new_again = (EditText) tmp_ll.findViewById(R.id.password_change_et_new_again);

					new AlertDialog.Builder(_context)
							.setTitle("修改登录密码")
							.setView(tmp_ll)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

									boolean is_err = false;
									String errorMsg = "";
									final String oldPassword = tmp_et_old.getText().toString();
									final String newPassword1 = tmp_et_new.getText().toString();
									final String newPassword2 = tmp_et_new_again.getText().toString();

									if (!newPassword1.equals(newPassword2)) {
										errorMsg = "新密码两次输入不一致！";
										is_err = true;
									} else if (!_dataSystem.checkPasswordFormat(newPassword1)) {
										errorMsg = "密码不符合要求";
										is_err = true;
									}
									if (is_err) {
										Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
									} else {
										// The result text is the server's message, a fixed success
										// text, or an exception message.
										String msg = _dataSystem.chgPassword(oldPassword, newPassword1, 0);
										Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
									}

								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
				}
			});

			_rlPayment.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					if (AntiVirbrate.isInvalidClick()) {
						return;
					}
					LinearLayout tmp_ll = (LinearLayout) LayoutInflater.from(_context).inflate(R.layout.password_change_payment, null);
					final EditText tmp_et_old = (EditText) tmp_ll.findViewById(R.id.password_change_payment_et_old);
					final EditText tmp_et_new = (EditText) tmp_ll.findViewById(R.id.password_change_payment_et_new);
					final EditText tmp_et_new_again = (EditText) tmp_ll.findViewById(R.id.password_change_payment_et_new_again);
					new AlertDialog.Builder(_context)
							.setTitle("修改支付密码")
							.setView(tmp_ll)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									String errorMsg = "";
									boolean is_err = false;
									final String oldPassword = tmp_et_old.getText().toString();
									final String newPassword1 = tmp_et_new.getText().toString();
									final String newPassword2 = tmp_et_new_again.getText().toString();

									if (!newPassword1.equals(newPassword2)) {
										errorMsg = "新密码两次输入不一致！";
										is_err = true;
									} else if (!_dataSystem.checkPasswordFormat(newPassword1)) {
										errorMsg = "新密码不符合要求";
										is_err = true;
									}
									if (is_err) {
										Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
									} else {
										// Same checks as the login dialog, but type 1 sends the
										// change as a payment password.
										String msg = _dataSystem.chgPassword(oldPassword, newPassword1, 1);
										Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
									}
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
				}
			});

			_rlGetPaymentPswd.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (AntiVirbrate.isInvalidClick()) {
						return;
					}
					new AlertDialog.Builder(_context)
							.setTitle("取回密码")
							.setMessage("通过验证手机号取回支付密码")
							.setPositiveButton("发送支付密码", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									String showMessage = "";
									try {
										// A ScvoException shows its uiMessage. Any other exception
										// leaves showMessage empty, so an empty toast appears.
										ResultHead rh = user.forgetPassword_rh(user.getUsername());
										showMessage = rh.getMessage();
									} catch (ScvoException e) {
										showMessage = e.uiMessage;
									} catch (Exception e) {
										e.printStackTrace();
									}
									Toast.makeText(getApplicationContext(), showMessage, Toast.LENGTH_LONG).show();
								}
							}).show();
				}
			});

			_rlCommon.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (AntiVirbrate.isInvalidClick()) {
						return;
					}
					new AlertDialog.Builder(_context)
							.setTitle("通用设置")
							.setMultiChoiceItems(new String[] { "保持天会调查登录状态" }, new boolean[] { _rememberPwd }, new OnMultiChoiceClickListener() {
								// Each toggle is saved at once with commit, so 确定 only closes the
								// dialog; the same key is read in onCreate.
								public void onClick(DialogInterface dialog, int which, boolean isChecked) {
									_rememberPwd = isChecked;
									SharedPreferences pref = getSharedPreferences("lanbefen", Context.MODE_PRIVATE);
									Editor editor = pref.edit();
									editor.putBoolean("key_saveLoginPswd", isChecked);
									editor.commit();
									// Refreshes the label from _rememberPwd, which was updated
									// just before.
									updateContent();

								}
							}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

								}
							}).show();

				}
			});

		}

		/**
		 * The label reads 自动登录 when _rememberPwd is true and 不自动登录 otherwise.
		 */
		private void updateContent() {
			if (_rememberPwd) {
				_llCommon.setText("通用设置：自动登录");
			} else {
				_llCommon.setText("通用设置：不自动登录");
			}
		}

		private Context _context;
	};

	/**
	 * One displayed air card row; all fields start null and are set by the add dialog after a
	 * successful save.
	 */
	private class Data_AirClub {
		public String _companyName;
		public String _cardtypeName;
		public String _VIPNumber;
		public String _familyName;
		public String _LastName;

		public Data_AirClub() {
			_companyName = null;
			_cardtypeName = null;
			_VIPNumber = null;
			_familyName = null;
			_LastName = null;
		}
	};

	/**
	 * Stateless helpers for the system tab; chgPassword uses the outer user.
	 */
	private class Data_System {
		public Data_System() {

		}

		public boolean checkPasswordFormat(String pwd) {
			// matches must cover the whole string: 6 to 16 letters, digits or underscores.
			// "pass_12" passes, while "abc12" (5 characters) and "abc-123" fail.
			return (pwd.matches("[a-zA-Z0-9_]{6,16}"));
		}

		/**
		 * The new password is sent twice, as both the new and the confirmation argument. type is 0
		 * from the login dialog and 1 from the payment dialog.
		 */
		public String chgPassword(String oldpwd, String pwd, int type) {
			String msg = "";
			try {
				ResultHead rh = user.reSetPassword_rh(oldpwd, pwd, pwd, type);
				msg = rh.getMessage();
				// Replaces the server's message with a fixed success text when the code is 1.
				if (rh.getSuccess() == 1) {
					msg = "修改密码成功";
				}
			} catch (Exception e) {
				// An exception with no message returns null, and the toast shows that.
				msg = e.getMessage();
				e.printStackTrace();
			}

			return msg;
		}

	}
}
