/*
 * Shows a survey question as one selectable row per province plus a trailing "other" row, each
 * opening a dialog that lists that row's city answers. getProvinces first sorts the answers into
 * province buckets by parsing each answer's userResc, and the constructor builds a row only for
 * buckets that received answers. Confirming a city in a dialog stores its answer index in _cityId,
 * checks that row's radio button and tags its label with the city name. validateResult checks that
 * a city was picked, and commitData then validates and submits the matching answer id through the
 * question object.
 */
package com.dallarel.lanbefen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallarel.lanbefen.api.ResultHead;
import com.dallarel.lanbefen.api.SurveyAnswer;
import com.dallarel.lanbefen.api.SurveyQuestion;
import com.dallarel.lanbefen.api.Values;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CityQuizView extends QuizItemView {

	private String[]_provinceArray;
	private int _provinceLen;
	private String[][] _cityArray;
	private int[] _subNumber;
	
	private Context _context;
	private SurveyQuestion _question;
	
	/**
	 * True for positions that received at least one answer; only flagged positions get a row, and
	 * the row arrays stay null elsewhere.
	 */
	private boolean[] _provinceFlag;
	/**
	 * Per position, the indexes into the answer array of the answers filed under it.
	 */
	private ArrayList []_cityArrayList;
	/**
	 * Index of an answer whose province part parses to 0 and whose city id is not negative;
	 * commitData submits its id in place of an answer with a negative id. If several answers
	 * match, the last one wins.
	 */
	private int _otherIndex;
	private String []_realProvinceArray;
	private int []_result;
	private int _number;
	public String[] _strContent;
	public RadioButton[] _btnRadio;
	public TextView[] _tvContent;
	public RelativeLayout[] _viewS;
	private String _provinceStr;
	private String _cityStr;
	private  int _provinceId;
	/**
	 * Index into the answer array of the picked city, or -1 until a dialog is confirmed.
	 */
	private int _cityId;
	private int _cityLen;
	private City []_citys;
	
	
	public CityQuizView(Context context, SurveyQuestion data) {
		super(context, data);
		
		_context = context;
		_question = data;
		SurveyAnswer[] ansData = _question.getAnswers();
		_number = ansData.length;
		_cityLen = _number;
		
		_provinceArray = Values.province_name;
		_provinceLen = _provinceArray.length;
		
		// index 0 holds the "other" entry, the provinces follow
		_provinceFlag = new boolean[_provinceLen+1];
		_realProvinceArray = new String[_provinceLen+1];
		_cityArrayList = new ArrayList[_provinceLen+1];
		for(int i=0; i<_provinceLen+1; i++){
			_cityArrayList[i] = new ArrayList();
			if(i==0){
				_realProvinceArray[i] = "其他";
			}else{
				_realProvinceArray[i] = _provinceArray[i-1];
			}
			_provinceFlag[i] = false;
		}
		
		getProvinces(ansData);
		
		_strContent = new String[_number];
		// The per-row arrays are indexed by province position, "other" at 0.
		_btnRadio = new RadioButton[_provinceLen+1];
		_tvContent = new TextView[_provinceLen+1];
		_viewS = new RelativeLayout[_provinceLen+1];
		_provinceStr = "";
		_cityStr = "";
		_result = new int[_provinceLen+1];
		_provinceId = -1;
		_cityId = -1;
		for (int i = 1; i < _provinceLen+1; i++) {
			if (_provinceFlag[i]) {
				_result[i] = -1;
				_viewS[i] = (RelativeLayout) LayoutInflater.from(_context).inflate(R.layout.quiz_item_singlechoice, null);
				// 把控件从新布局中取出来
				_tvContent[i] = (TextView) _viewS[i].findViewById(R.id.question_singlechoice_tv);
				_btnRadio[i] = (RadioButton) _viewS[i].findViewById(R.id.question_singlechoice_btn);
				
				final int position = i;
				_tvContent[i].setText(_realProvinceArray[i]);
				int tmp_city_len = _cityArrayList[i].size();
				// Copies the bucket into parallel arrays: dialog item j shows cityNames[j] and
				// maps back to answer index answerIndexes[j].
				City tmp_citys = new City(_cityArrayList[i].size());
				int tmp_index = 0;
				for(int j=0; j<tmp_city_len; j++){
					tmp_index = (Integer)_cityArrayList[i].get(j);
					tmp_citys._index[j] = tmp_index;
					tmp_citys._name[j] = ansData[tmp_index].getFiltername();
				}
				final String []cityNames = tmp_citys._name;
				final int []answerIndexes = tmp_citys._index;
				_viewS[i].setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// The tapped item is kept in picked; only the confirm button selects the
						// province and the city, so Cancel changes nothing.
						final int[] picked = {-1};
						
						new AlertDialog.Builder(_context)
						.setTitle(_realProvinceArray[position])
						.setSingleChoiceItems(cityNames, -1,new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int item){
								picked[0] = item;
							}
						})
						.setPositiveButton("确定", new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int whichButton){
								if(picked[0] < 0)
									return;
								// The province is selected first, so updateContent can find the
								// row by _provinceId. _cityId holds the index into ansData, not
								// the city number parsed from userResc.
								setCheckedById(position);
								_cityId = answerIndexes[picked[0]];
								_cityStr = cityNames[picked[0]];
								_provinceStr = _realProvinceArray[position];
								updateContent(_cityStr);
							}	
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int whichButton){
								
							}
						})
						.show();
					}
				});
				
			}
		}
		
		// the "other" entry is built last
		int i = 0;
		// Same row construction as the province rows, for position 0, which collects answers whose
		// city id is negative.
		if (_provinceFlag[i]) {
			_result[i] = -1;
			_viewS[i] = (RelativeLayout) LayoutInflater.from(_context).inflate(R.layout.quiz_item_singlechoice, null);
			_tvContent[i] = (TextView) _viewS[i].findViewById(R.id.question_singlechoice_tv);
			_btnRadio[i] = (RadioButton) _viewS[i].findViewById(R.id.question_singlechoice_btn);
			
			int tmp_city_len = _cityArrayList[i].size();
			City tmp_citys = new City(_cityArrayList[i].size());
			int tmp_index = 0;
			for(int j=0; j<tmp_city_len; j++){
				tmp_index = (Integer)_cityArrayList[i].get(j);
				tmp_citys._index[j] = tmp_index;
				tmp_citys._name[j] = ansData[tmp_index].getFiltername();
			}
			final String []cityNames = tmp_citys._name;
			final int []answerIndexes = tmp_citys._index;
			final int position = i;
			_tvContent[i].setText(_realProvinceArray[i]);
			_viewS[i].setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					final int[] picked = {-1};
					
					new AlertDialog.Builder(_context)
					.setTitle(_realProvinceArray[position])
					.setSingleChoiceItems(cityNames, -1,new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int item){
							picked[0] = item;
						}
					})
					.setPositiveButton("确定", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int whichButton){
							if(picked[0] < 0)
								return;
							setCheckedById(position);
							_cityId = answerIndexes[picked[0]];
							_cityStr = cityNames[picked[0]];
							_provinceStr = _realProvinceArray[position];
							updateContent(_cityStr);
						}	
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int whichButton){
							
						}
					})
					.show();
				}
			});
		}
	}
	
	
	/**
	 * Tags only the selected row (_provinceId) with the city, e.g. "其他[name]", and resets every
	 * other flagged row's label, so the previous selection loses its tag.
	 */
	public void updateContent(String cityStr){
		for (int i = 0; i < _provinceLen+1; ++i) {
			if (_provinceFlag[i]) {
				if (_provinceId == i) {
					_tvContent[i].setText(_realProvinceArray[i]+"["+cityStr+"]");
				}else {
					_tvContent[i].setText(_realProvinceArray[i]);
				}
			}
		}
	}
	
	/**
	 * Unchecks every flagged row's radio button and checks the one at id; id must be a flagged
	 * position, since buttons exist only there.
	 */
	public void setCheckedById(int id){
		_provinceId = id; 
		for (int i = 0; i < _provinceLen+1; ++i) {
			if (_provinceFlag[i]) {
				_btnRadio[i].setChecked(false);
			}
		}
		
		_btnRadio[_provinceId].setChecked(true);
	}
	

	/**
	 * Clears ll and adds a separator before each flagged row, provinces in index order and the
	 * "other" row last.
	 */
	@Override
	void setView(LinearLayout ll) {
		ll.removeAllViews();
		LinearLayout seperator = null;
		for (int i = 1; i < _provinceLen+1; ++i) {
			if (_provinceFlag[i]) {
				seperator = (LinearLayout) LayoutInflater.from(_context).inflate(R.layout.seperator, null);
				ll.addView(seperator);
				ll.addView(_viewS[i]);
			}
		}
		
		int i = 0;
		if (_provinceFlag[i]) {
			seperator = (LinearLayout) LayoutInflater.from(_context).inflate(R.layout.seperator, null);
			ll.addView(seperator);
			ll.addView(_viewS[i]);
		}
	}
	
	/**
	 * Returns 0 when validation and submission both succeed, 1 when validation fails, 2 when
	 * submission fails (both of these set _message from the result), and 3 on an exception. It
	 * needs validateResult to have passed, since _cityId indexes the answers outside the try
	 * block.
	 */
	@Override
	int commitData() {
		SurveyAnswer[] ansData = _question.getAnswers();
		
		ArrayList answerArrayList = new ArrayList();
		Map answerMap = new HashMap();
		answerMap.put("questionId", _question.getId());
		ArrayList choiceArray = new ArrayList();
		// _otherIndex stays 0 if getProvinces found no answer with a zero province id.
		if(ansData[_cityId].getId()<0){ //when chose other, then change the id;
			choiceArray.add(ansData[_otherIndex].getId());
		}else{
			choiceArray.add(ansData[_cityId].getId());
		}
		answerMap.put("answer", choiceArray);
		ArrayList choiceTextArray = new ArrayList();
		choiceTextArray.add("");
		answerMap.put("answerText", choiceTextArray);
		answerArrayList.add(answerMap);
		String username = ViewQuiz._username;
		ResultHead rh;
		int flag = 0;
		try {
			// The same answer list is validated first and is submitted only if validation reports
			// success == 1.
			rh = _question.validateAnswer_rh(username, answerArrayList);
			if(rh.getSuccess()==1){
				rh = _question.answer_rh(username, answerArrayList);
				if(rh.getSuccess()==1){
					flag = 0;
				}else{
					_message = rh.getMessage();
					flag = 2;
				}
			}else{
				_message = rh.getMessage();
				flag = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			flag =3;
		}
		
		return flag;
	}

	/**
	 * Before any pick both parts are empty, giving "(省份)--(市)".
	 */
	@Override
	String getResultString() {
		return _provinceStr+"(省份)--" +
				_cityStr+"(市)";
	}

	@Override
	boolean validateResult() {
		// A city must be picked. -1 (nothing picked) fails.
		if (_cityId>=0 && _cityId < _number) {
			return true;
		}
		return false;
	}
	
	/**
	 * Maps each answer through getCityId, keeping the input order; the result has the same length.
	 */
	public int[] getCityIds(SurveyAnswer[] answers) {
		int[] result = null;
		int len = answers.length;
		result = new int[len];
		for (int i = 0; i < len; ++i) {
			result[i] = getCityId(answers[i]);
		}
		return result;
	}
	
	/**
	 * Answers with a non-positive id are returned unchanged. For a positive id the city number is
	 * the text after the last underscore, so "3_15" gives 15, and "0_0" gives -1 to mark the
	 * "other" answer.
	 */
	public int getCityId(SurveyAnswer ans) {
		int id = ans.getId();
		if (id > 0) {
			String field = ans.userResc;
			if (field.equals("0_0")) {
				id = -1;
			}else {
				int index = field.lastIndexOf("_");
				String number = field.substring(index+1);
				id = Integer.parseInt(number);
			}
		}
		return id;
	}
	
	/**
	 * Reads the number before the first underscore, so "3_15" gives 3, and "0_0" gives 0. userResc
	 * must contain an underscore and numeric parts, or substring or parseInt throws.
	 */
	public int getProvinceId(SurveyAnswer ans) {
		int id = -1;
		String field = ans.userResc;
		if (field.equals("0_0")) {
			id = 0;
		}else {
			int index = field.indexOf("_");
			String number = field.substring(0,index);
			id = Integer.parseInt(number);
		}
		return id;
	}
	
	
	
	/**
	 * Files each answer: a negative city id goes to position 0 ("other"); otherwise a non-zero
	 * province id p goes to position p, which shows province name p-1 from Values.province_name; a
	 * zero province id only records _otherIndex and gets no row. A province id above the province
	 * count throws ArrayIndexOutOfBoundsException.
	 */
	public void getProvinces(SurveyAnswer[] ansData) {
		int len = ansData.length;
		int pId, cId;
		for (int i = 0; i < len; ++i) {
			pId = getProvinceId(ansData[i]);
			cId = getCityId(ansData[i]);
			if(cId < 0){ //when other, cId will be less than zero;
				_provinceFlag[0] = true;
				_cityArrayList[0].add(i);
			}else{
				if (pId != 0) {
					_provinceFlag[pId] = true;
					_cityArrayList[pId].add(i);
				}else if (pId == 0) {
					_otherIndex = i;
				}
			}
		}
	}
	
	
	/**
	 * Holds one bucket's city names and their answer indexes as parallel arrays of the same
	 * length.
	 */
	class City
	{
		public String _name[];
		public int _index[];
		public String _province;
		public City(int len)
		{
			_name = new String[len];
			_index = new int[len];
			_province = "";
		}
	}
	

}
