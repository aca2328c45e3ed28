/*
 * Shows one survey question as a list of answer rows, each inflated from a layout that holds a
 * radio button and a WebView with the answer's HTML text, and keeps track of one selected index. A
 * click on the button or on the row, or a finger lifted from the WebView, goes to onTouchFunc.
 * That method selects the row by its tag and, for rows that accept free text, asks for that text
 * in a dialog. The selected index and the typed texts feed validateResult, getResultString and
 * commitData, which sends one answer map to be validated and then saved.
 */
package com.dallarel.lanbefen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.dallarel.lanbefen.api.ResultHead;
import com.dallarel.lanbefen.api.SurveyAnswer;
import com.dallarel.lanbefen.api.SurveyQuestion;
import com.dallarel.util.StringProcess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SingleChoiceView extends QuizItemView {
	private Context _context;
	private SurveyQuestion _question;
	
	/**
	 * Stays -1 until a row is chosen; validateResult and getResultString treat any value outside
	 * 0.._number-1 as no answer.
	 */
	public int _checked;
	private int _number;
	
	public RadioButton[] _btnRadio;
	public WebView[] _webContent;
	public RelativeLayout[] _viewS;
	
	/**
	 * Holds the typed free text for each answer, starting as "", and whether that answer accepts
	 * such text (getHasother() equal to 1).
	 */
	private String[] _strOpen;
	private boolean[] _isOpen;
	
	/**
	 * Keeps the raw answer names so a WebView can be reloaded with or without the typed text
	 * added.
	 */
	public String[] _strContent;
	
	final String mimeType = "text/html";
	final String encoding = "utf-8";
	
	// 点击所有对象，都能触发“选中” 效果
	View.OnClickListener cbCheckItem = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			onTouchFunc(v);
		}
	};
	/**
	 * Returns true for every event, so the WebView never handles touches itself; only ACTION_UP
	 * selects, so one press counts once.
	 */
	View.OnTouchListener cbTouchWeb = new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
		    case MotionEvent.ACTION_UP:
				onTouchFunc(v);
				break;
			}
			return true;
		}
	};
	private void onTouchFunc(View v){
		// The tag is the row index, set in the constructor on the button, the WebView and the row
		// layout alike.
		final int position = (Integer) v.getTag();
		setCheckedById(position);
		// Only open answers get the dialog; the text is stored only on the positive button, and
		// cancelling keeps any earlier text.
		if(_isOpen[position]){
			AlertDialog.Builder alert = new AlertDialog.Builder(_context);
	        alert.setTitle("输入您的话");
	        final EditText et_open = new EditText(_context);
	        alert.setView(et_open);
	        alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	        	@Override
	            public void onClick(DialogInterface dialog, int whichButton) {
	        		_strOpen[position] = et_open.getText().toString();
	                updateOpenContent();
	            }
	        });
	        alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	        	@Override
	            public void onClick(DialogInterface dialog, int whichButton) {
	            }
	        });
	        alert.show();
		}
	}

	public SingleChoiceView(Context context, SurveyQuestion data) {
		super(context, data);
		_question = data;
		SurveyAnswer[] answers = _question.getAnswers();
		_context = context;
	
		_checked = -1;
		_number = answers.length;
		
		_btnRadio = new RadioButton[_number];
		_webContent = new WebView[_number];
		_viewS = new RelativeLayout[_number];
		_strOpen = new String[_number];
		_isOpen = new boolean[_number];
		
		_strContent = new String[_number];
		
		// Each row's three views get the same index tag and a selecting listener, so touching any
		// part of a row selects it.
		for (int i = 0; i < _number; i++) {  
			_isOpen[i] = (answers[i].getHasother()==1);
			_strOpen[i] = "";
			_viewS[i] = (RelativeLayout)LayoutInflater.from(_context).inflate(R.layout.quiz_item_singlechoice_html, null);
			_webContent[i] = (WebView)_viewS[i].findViewById(R.id.question_singlechoice_tv);
		    _btnRadio[i] = (RadioButton)_viewS[i].findViewById(R.id.question_singlechoice_btn);
		    _btnRadio[i].setTag(i);
		    _btnRadio[i].setOnClickListener(cbCheckItem);
		    _strContent[i] = answers[i].getName();
		    _webContent[i].getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		    _webContent[i].loadData(StringProcess.addHtmlBody(_strContent[i]), mimeType, encoding);
		    _webContent[i].setTag(i);
		    _webContent[i].setOnTouchListener(cbTouchWeb);
			_viewS[i].setTag(i);
			_viewS[i].setOnClickListener(cbCheckItem);
		} 
	}

	/**
	 * Each button sits in its own inflated row, so the others are unchecked here by hand. The open
	 * texts are then refreshed so the bracketed text follows the new selection.
	 */
	public void setCheckedById(int id) {
		_checked = id;
		for(int i=0; i<_number; i++){
			_btnRadio[i].setChecked(false);
		}
		_btnRadio[_checked].setChecked(true);
		updateOpenContent();
	}

	void setView(LinearLayout ll) {
		ll.removeAllViews();
		// Puts a separator only between rows, so three answers give row, separator, row,
		// separator, row.
		for (int i = 0; i < _number; i++){
			if (i > 0){
				LinearLayout seperator = (LinearLayout) LayoutInflater
						.from(_context).inflate(R.layout.seperator, null);
				ll.addView(seperator);
			}
			ll.addView(_viewS[i]);
		}
	}

	/**
	 * Reloads only open rows: the checked one shows "name [ text ]", for example "Other" with
	 * "abc" gives "Other [ abc ]", and the others go back to the bare name.
	 */
	private void updateOpenContent(){
		for (int i = 0; i < _number; i++) {  
			if (_isOpen[i]){
				if (i == _checked){
					_webContent[i].loadData(StringProcess.addHtmlBody(_strContent[i] + " [ " + _strOpen[i] + " ]"), mimeType, encoding);
				} else {
					_webContent[i].loadData(StringProcess.addHtmlBody(_strContent[i]), mimeType, encoding);
				}
			}
		}
	}

	/**
	 * Expects _checked to be a valid index, as validateResult checks. It returns 0 when saved, 1
	 * when validation is refused, 2 when saving is refused and 3 on an exception, and sets
	 * _message from the server for 1 and 2.
	 */
	@Override
	int commitData() {
		SurveyAnswer[] answers = _question.getAnswers();
		// Builds a list with one map: questionId, an "answer" list with the chosen answer id, and
		// an "answerText" list with the typed text or "".
		ArrayList<Object> answerArrayList = new ArrayList<Object>();
		Map<String, Object> answerMap = new HashMap<String, Object>();
		answerMap.put("questionId", _question.getId());
		
		ArrayList<Object> choiceArray = new ArrayList<Object>();
		choiceArray.add(answers[_checked].getId());
		answerMap.put("answer", choiceArray);
		ArrayList<Object> choiceTextArray = new ArrayList<Object>();
		if (_isOpen[_checked])
			choiceTextArray.add(_strOpen[_checked]);
		else
			choiceTextArray.add("");
		answerMap.put("answerText", choiceTextArray);
		answerArrayList.add(answerMap);

		String username = ViewQuiz._username;
		try {
			// Validation runs first, and saving is tried only when it reports success 1.
			ResultHead rh = _question.validateAnswer_rh(username, answerArrayList);
			if (rh.getSuccess() == 1){
				rh = _question.answer_rh(username, answerArrayList);
				if (rh.getSuccess() == 1){
					return 0; //上传成功，返回0
				} else { // 提交数据出错
					_message = rh.getMessage();
					return 2;
				}
			} else { // 验证答案出错
				_message = rh.getMessage();
				return 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 3;
		}
	}

	@Override
	String getResultString() {
		if (_checked < 0 || _checked>=_number)
			return null;
		else
			return _checked+"";
	}

	@Override
	boolean validateResult() {
		if (_checked <= -1 || _checked >= _number){
			return false;
		}
		// An open answer counts as answered only when its text is not empty.
		if (_isOpen[_checked]) {
			return !_strOpen[_checked].equals("");
		}
		return true;
	}
}
