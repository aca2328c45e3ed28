/*
 * Shows a multi-select question as one row per answer, a checkbox beside a WebView with the
 * answer's label, and submits the checked answers. Parallel arrays indexed by answer hold each
 * checkbox, web view, label text, open flag and free text. Tapping the checkbox, the row or the
 * web view leads to the same toggle logic. For an open answer that logic prompts for text and then
 * redraws labels through updateOpenContent. validateResult and getResultString read the
 * checkboxes, and commitData sends the checked ids with their texts for validation and then
 * submission.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dallarel.lanbefen.api.ResultHead;
import com.dallarel.lanbefen.api.SurveyAnswer;
import com.dallarel.lanbefen.api.SurveyQuestion;
import com.dallarel.util.Debug;
import com.dallarel.util.StringProcess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MultiChoiceView extends QuizItemView {
	
	private SurveyQuestion _question;
	private Context _context;
	private int _number;
	public CheckBox _chkOption[];
	public WebView _webContent[];
	public RelativeLayout _viewS[];
	private String[] _strContent;
	private String[] _strOpen;
	private boolean[] _isOpen;
	
	/**
	 * Attached to the row container; onTouchFunc flips the checkbox itself because a tap on the
	 * row does not toggle it.
	 */
	View.OnClickListener cbCheckItem = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onTouchFunc(v);
		}
	};
	
	View.OnTouchListener cbTouchWeb = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only ACTION_UP toggles, so one tap toggles once; returning true consumes every
			// event, so the WebView handles no touches itself.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
				onTouchFunc(v);
				break;
			default:
				break;
			}
			return true;
		}
	};
	
	// event function for onTouch & onClick 
	private void onTouchFunc(View v){
		// The tag set in the constructor is the answer index.
		final int position = (Integer)v.getTag();
		// Unchecking keeps the text in _strOpen and only drops it from the label; checking an open
		// answer prompts, and cancelling leaves it checked with its earlier text.
		if (_chkOption[position].isChecked()) {
			_chkOption[position].setChecked(false);
			updateOpenContent();
		} else {
			_chkOption[position].setChecked(true);
			if (_isOpen[position]) {
				AlertDialog.Builder alert = new AlertDialog.Builder(_context);
				alert.setTitle("输入您的话");
				
				final EditText et_open = new EditText(_context);
				alert.setView(et_open);
				
				alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	    		    public void onClick(DialogInterface dialog, int whichButton) {
	    		    	_strOpen[position] = et_open.getText().toString();
	    		    	updateOpenContent();
	    		    }
	    		});

				alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				  public void onClick(DialogInterface dialog, int whichButton) {
	    		  }
	    		});

				alert.show();
			}
		}
	}
	
	// event function for onClick 
	View.OnClickListener cbCheckItemRadio = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final int position = (Integer)v.getTag();
			Debug.println(Debug.SCOPE_UIDATA, "mcv cbCheckItem, i = " + position);
			if (!_chkOption[position].isChecked()) {
				_chkOption[position].setChecked(false);
				updateOpenContent();
				Debug.println(Debug.SCOPE_UIDATA, "set to false");
			} else {
				_chkOption[position].setChecked(true);
				Debug.println(Debug.SCOPE_UIDATA, "set to true");
				if (_isOpen[position]) {
					AlertDialog.Builder alert = new AlertDialog.Builder(_context);
					alert.setTitle("输入您的话");
					
					final EditText et_open = new EditText(_context);
					
					alert.setView(et_open);
					
					alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		    		    public void onClick(DialogInterface dialog, int whichButton) {
		    		    	_strOpen[position] = et_open.getText().toString();
		    		    	updateOpenContent();
		    		    }
		    		});
	
					alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					  public void onClick(DialogInterface dialog, int whichButton) {
				 // Canceled.
		    		  }
		    		});
	
					alert.show();
				}
			}
		}
	};
	
	final String mimeType = "text/html";
	final String encoding = "utf-8";
	
	public MultiChoiceView(Context context, SurveyQuestion data) {
		super(context, data);
		
		_question = data;
		_context = context;
		SurveyAnswer answers[] = _question.getAnswers();
		
		_number = answers.length;
		
		_chkOption = new CheckBox[_number];
		_webContent = new WebView[_number];
		
		_viewS = new RelativeLayout[_number];
		_strContent = new String[_number];
		_strOpen = new String[_number];
		_isOpen = new boolean[_number];
		
		for (int i = 0; i < _number; i++) {
			_isOpen[i] = false;
			if (answers[i].getHasother()==1) {
				_isOpen[i] = true;
			}
			_strOpen[i] = "";
			_viewS[i] = (RelativeLayout)LayoutInflater.from(_context).inflate(R.layout.quiz_item_multichoice_html, null);
			_webContent[i] = (WebView)_viewS[i].findViewById(R.id.quiz_multiechoice_txt);
			_chkOption[i] = (CheckBox) _viewS[i].findViewById(R.id.quiz_multiechoice_chk);

			_chkOption[i].setTag(i);			
			_chkOption[i].setOnClickListener(cbCheckItemRadio);
			_chkOption[i].setChecked(false);
			
			_strContent[i] = answers[i].getName();
			// Without a name the filter name is loaded as is; otherwise the name is passed through
			// StringProcess.addHtmlBody before being loaded as HTML.
			if (_strContent[i] == null) _strContent[i] = answers[i].getFiltername();
			else
			_strContent[i] = StringProcess.addHtmlBody(_strContent[i]);
			_webContent[i].getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			_webContent[i].loadData(_strContent[i], mimeType, encoding);	
			
			_webContent[i].setTag(i);
			_webContent[i].setOnTouchListener(cbTouchWeb);

			// The checkbox, the web view and the row all carry the answer index as their tag,
			// which the listeners read back.
			_viewS[i].setTag(i);
			_viewS[i].setOnClickListener(cbCheckItem);
		}
	}

	@Override
	void setView(LinearLayout ll) {
		// Clearing first keeps repeated calls from adding the rows twice; a separator goes before
		// every row except the first.
		ll.removeAllViews();
		for (int i = 0; i < _number; i++) {
			if (i > 0) {
				LinearLayout seperator = (LinearLayout)LayoutInflater.from(_context).inflate(R.layout.seperator, null);
				ll.addView(seperator);
			}
		ll.addView(_viewS[i]);
		}
		
	}
		
	@Override 
	int commitData() {
		// Return codes: 0 submitted, 1 validation rejected, 2 submission rejected, 3 exception;
		// for 1 and 2 the server's message replaces _message.
		int resultCode = 0; 
		
		
////////////////////////////数据规整////////////////////////
		SurveyAnswer answers[] = _question.getAnswers();
		
		ArrayList<Object> answerArrayList = new ArrayList<Object>();
		Map<String, Object> answerMap = new HashMap<String, Object>();
		
		answerMap.put("questionId", _question.getId());
		
		ArrayList<Object> choiceArray = new ArrayList<Object>();
		ArrayList<Object> choiceTextArray = new ArrayList<Object>();
		// Each checked answer adds its id and one text entry in the same order, "" when not open,
		// so the lists match by position; e.g. checking 0 and open answer 2 with "x" gives [id0,
		// id2] and ["", "x"].
		for (int i = 0; i < _number; i++) {
			if (_chkOption[i].isChecked()) {
				choiceArray.add(answers[i].getId());
				//開放題文字内容
				if (_isOpen[i]) {
					choiceTextArray.add(_strOpen[i]);
				} else {
					choiceTextArray.add("");
				}
			}
		}
		answerMap.put("answer", choiceArray);
		answerMap.put("answerText",choiceTextArray);
		answerArrayList.add(answerMap);
		
		String username = ViewQuiz._username;
		
////////////////////////////////数据验证////////////////////////////////
		try {
			// Validation runs first and answer_rh is called only on success 1; an exception from
			// either call gives code 3 and leaves _message unchanged.
			ResultHead rh = _question.validateAnswer_rh(username, answerArrayList);
						
			//判断验证结果
			if (rh.getSuccess() == 1) {		
				//验证成功，提交数据
				ResultHead answerRh = _question.answer_rh(username, answerArrayList);
				if (answerRh.getSuccess() == 1) {
					; 
				} else {
///////////////////////////////////提交数据有误的情况///////////////////////////////
					_message = answerRh.getMessage();
					resultCode = 2;
				}
			} else {
////////////////////////////////////验证失败的情况//////////////////////////////
				_message = rh.getMessage();
				resultCode = 1;
			}			

			
		} catch (Exception e) {
////////////////////////////////////抛出异常的情况//////////////////////////////////
			e.printStackTrace();
			resultCode = 3;
		}
		
		return resultCode;
	}
	
	/**
	 * Reloads only open answers: a checked one shows its label followed by the text in brackets,
	 * e.g. label then "[x]", and an unchecked one shows the plain label. Non-open answers are
	 * never reloaded here.
	 */
	private void updateOpenContent(){
		for (int i = 0; i < _number; i++){
			if (_isOpen[i]) {
				if (_chkOption[i].isChecked()) {
					_webContent[i].loadData(_strContent[i]+"["+_strOpen[i]+"]", mimeType, encoding);
				} else {
					_webContent[i].loadData(_strContent[i], mimeType, encoding);
				}
			}
		}
	}

	@Override
	String getResultString() {
		String result = "";
		for (int i = 0; i < _number; i++) {
			// Each checked index is followed by a newline, e.g. answers 0 and 2 give "0\n2\n".
			if (_chkOption[i].isChecked())
				result += i + "\n";
		}
		return result;
	}

	@Override
	boolean validateResult() {
		int result = 0;
		for (int i = 0; i< _number; i++){
			// The else binds to the inner if. A checked open answer with empty text returns false
			// at once; otherwise at least one checked answer is needed for true.
			if (_chkOption[i].isChecked())
			if (_isOpen[i]) {
				if (_strOpen[i].equals("")) {
					return false;
				} else {
					result++;
				}
			} else {
				result++;
			}
		}
		
		if (result >= 1 )
			return true;
		else 
			return false;
	}
	
	
}
