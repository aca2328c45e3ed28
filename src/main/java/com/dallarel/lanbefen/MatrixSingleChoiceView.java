/*
 * Presents a matrix question as one tappable row per sub-question, each opening a single-choice
 * dialog over that sub-question's answers, and submits one choice per row. Per-row state sits in
 * parallel arrays indexed by row. _result holds the chosen answer index, or -1 before one is
 * picked. _isOpen and _strOpen are jagged, with one slot per answer, marking the answers that take
 * free text and holding that text. The constructor builds the rows and their listeners and setView
 * lays them out. validateResult and getResultString read the arrays, and commitData turns them
 * into a payload that is validated before it is submitted.
 */
package com.dallarel.lanbefen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallarel.lanbefen.api.ResultHead;
import com.dallarel.lanbefen.api.SurveyAnswer;
import com.dallarel.lanbefen.api.SurveyQuestion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MatrixSingleChoiceView extends QuizItemView {
	private Context _context;
	private SurveyQuestion _question;
	private int _number;
	private int _subNumber;
	public String _strContent[];
	public ImageButton _btnRadio[];
	public TextView _tvContent[]; // show the title
	public RelativeLayout _viewS[]; // the _views will be used in UI
	public TextView _tvStatus[]; // show the status of whether it's finished filling
	
	private int _result[];
	private boolean _isOpen[][];
	private String _strOpen[][];
		
	public MatrixSingleChoiceView(Context context, SurveyQuestion data) {
		super(context, data);
		_context = context;
		_question = data;
		
		SurveyQuestion subQuiz[] = _question.getSubQuestion();
		_number = subQuiz.length;
		// _subNumber is reset inside the loop to each row's answer count, so after construction it
		// holds only the last row's count.
		_subNumber = _number;
		_strContent = new String[_number];
		_btnRadio = new ImageButton[_number];
		_tvContent = new TextView[_number];
		_viewS = new RelativeLayout[_number];
		_tvStatus = new TextView[_number];
		_result = new int[_number];
		_isOpen = new boolean[_number][];
		_strOpen = new String[_number][];
		
		for (int i = 0; i < _number; i++){
			// -1 means no choice yet; it is also passed to setSingleChoiceItems as the checked
			// item, so the dialog first opens with nothing selected.
			_result[i] = -1;
			_viewS[i] = (RelativeLayout) LayoutInflater.from(_context).inflate(R.layout.quiz_item_matrix_singlechoice, null);
			_tvContent[i] = (TextView) _viewS[i].findViewById(R.id.question_matrixsinglechoice_tv);
			_btnRadio[i] = (ImageButton) _viewS[i].findViewById(R.id.question_matrixsinglechoice_btn);
			_tvStatus[i] = (TextView) _viewS[i].findViewById(R.id.question_matrixsinglechoice_txt);
			// Copies i into a final local so the listeners below capture this row's index and not
			// the loop variable.
			final int position = i;
			String title_tmp;
			String choiceString[];
			SurveyAnswer answers[] = subQuiz[position].getAnswers();
			_subNumber = answers.length; 
			_isOpen[i] = new boolean[_subNumber];
			_strOpen[i] = new String[_subNumber];
			choiceString = new String[_subNumber];
			for (int csi = 0; csi < _subNumber; csi++){
				choiceString[csi] = answers[csi].getFiltername();
				_isOpen[i][csi] = false;
				_strOpen[i][csi] = "";
				// getHasother()==1 marks an answer that asks for free text; its _strOpen slot
				// stays "" until the text prompt's OK button fills it.
				if(answers[csi].getHasother() == 1) {
					_isOpen[i][csi] = true;
				}
			}
			title_tmp = subQuiz[position].getDescriptionNoHtml();
			_tvContent[i].setText(title_tmp);
			final String choiceString_final[] = choiceString;
			final String title_tmp_final = title_tmp;
			_viewS[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Picking an item stores it in _result at once, before the outer OK, so
					// cancelling the outer dialog keeps the new choice while the row's status
					// label stays as it was.
					new AlertDialog.Builder(_context).setTitle(title_tmp_final).setSingleChoiceItems(choiceString_final, _result[position], new DialogInterface.OnClickListener() {
		        		@Override 
            		    public void onClick(DialogInterface dialog, final int item) { 
            		    	// The choice is saved before the text prompt opens, so cancelling the
            		    	// prompt leaves an open answer selected with its earlier text, "" the
            		    	// first time.
            		    	_result[position] = item;
            		    	if (_isOpen[position][item]) {
                		    	final EditText et_open = new EditText(_context);
                		    	new AlertDialog.Builder(_context).setTitle("输入您的话").setView(et_open).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                		    		public void onClick(DialogInterface dialog, int whichButton) {
                		    			// Text is kept per row and per answer, so switching to
                		    			// another answer and back brings the earlier text back.
                		    			_strOpen[position][item] = et_open.getText().toString();
                		    		}
                		    	}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                		    		public void onClick(DialogInterface dialog, int whichButton) {
                		    		}
                		    	}).show();
            		    	}
            		    }
            		}).setPositiveButton("确定",
        			new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, 
                        		int which)
                        {
                        	// update content
                        	boolean checkFlag = false;
                        	// The row is marked filled only if its choice is in range and, for an
                        	// open answer, the text is non-empty; e.g. picking open answer 2 and
                        	// cancelling the prompt leaves _strOpen[row][2] as "" and shows the
                        	// toast.
                        	if(_result[position] > -1 && _result[position] < _isOpen[position].length){
                        		if (_isOpen[position][_result[position]]){
                        			if (!_strOpen[position][_result[position]].equals(""))
                        				checkFlag = true;
                        		}else{
                        			checkFlag = true;
                        		}
                        	}
                        	if (checkFlag){
                        		// These views only show status; validateResult and commitData read
                        		// the arrays, not these widgets.
                        		_btnRadio[position].setBackgroundResource(R.drawable.icon_arrow_in);
                        		_tvStatus[position].setText("已填写");
                        		_tvStatus[position].setTextColor(Color.BLACK);
                        	}else{
                        		Toast.makeText(_context, "您没有填写完全", Toast.LENGTH_SHORT).show();
                        	}
                        }
						
	        	    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
        				@Override
        				public void onClick(DialogInterface dialog, int which) {
        				}
        			 }).show();
				}
			});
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
		ArrayList<Object> answerArrayList = new ArrayList<Object>();
		Map<String, Object> answerMap = new HashMap<String, Object>();
		
		answerMap.put("questionId", _question.getId());
				
		SurveyQuestion subQuiz[] = _question.getSubQuestion();
		ArrayList<Object> cQuestionIdContent = new ArrayList<Object>();
		for (int i = 0; i < subQuiz.length; i++)
			cQuestionIdContent.add(subQuiz[i].getId());
		// "cQuestionId" lists every sub-question id in order; the loop below adds one "answer<id>"
		// and one "answerText<id>" key for each of them.
		answerMap.put("cQuestionId", cQuestionIdContent);
		
		for (int i = 0; i < subQuiz.length; i++){
			SurveyQuestion quiz = subQuiz[i];
			SurveyAnswer[] answers = quiz.getAnswers();
			ArrayList<Object> choiceArray = new ArrayList<Object>();
			// Each row gets a one-element list holding the id of the answer at index _result[i].
			choiceArray.add(answers[_result[i]].getId());
			answerMap.put("answer"+quiz.getId(), choiceArray);
			
			//开放题文字内容
			ArrayList<Object> choiceTextArray = new ArrayList<Object>();
			// A non-open answer gets "" so every row's text list also has exactly one element.
			if (_isOpen[i][_result[i]]) {
				choiceTextArray.add(_strOpen[i][_result[i]]);
			} else {
				choiceTextArray.add("");
			}
			
			answerMap.put("answerText"+quiz.getId(), choiceTextArray);			
		}
		answerArrayList.add(answerMap);
		
		String username = ViewQuiz._username;
		
////////////////////////////////数据验证////////////////////////////////
		try {
			// The same payload is validated first and sent with answer_rh only when validation
			// reports success 1; an exception from either call gives code 3 and leaves _message
			// unchanged.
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

	@Override
	String getResultString() {
		String result = "";
		for (int i = 0; i < _number; i++) {
			// Appends the index of each answered row with no separator, e.g. rows 0 and 2 of three
			// answered gives "02".
			if (_result[i] > -1 && _result[i] < _isOpen[i].length)
				result += i;
		}
		return result;
	}

	@Override
	boolean validateResult() {
		int result = 0;
		for (int i = 0; i< _number; i++){
			// The else binds to the inner if, so a row with no choice adds nothing. A row counts
			// when its choice is not open or its text is non-empty, and all _number rows must
			// count; e.g. three rows with one unanswered gives 2, so the result is false.
			if (_result[i] > -1 && _result[i] < _isOpen[i].length)
			if (_isOpen[i][_result[i]]) {
				if (_strOpen[i][_result[i]].equals("")) {
					
				} else {
					result++;
				}
			} else {
				result++;
			}
		}
		
		if (result == _number)
			return true;
		else 
			return false;
	}
}
