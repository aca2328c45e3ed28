/*
 * Renders a matrix question as one tappable row per sub-question and collects free text for every
 * option of each row. Tapping a row opens a dialog with one titled text field per option,
 * prefilled from _result. Confirming the dialog copies the fields back into _result and marks the
 * row as filled. _result, indexed [row][option], is the state shared by the dialog,
 * getResultString, validateResult and commitData. setView attaches the prebuilt rows, and
 * commitData sends the texts with their option ids through a validate call followed by an answer
 * call.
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.dallarel.lanbefen.api.ResultHead;
import com.dallarel.lanbefen.api.SurveyAnswer;
import com.dallarel.lanbefen.api.SurveyQuestion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MatrixInputView extends QuizItemView {

	private Context	_context;
	private SurveyQuestion _question;
	private int _number;
	/**
	 * Text typed for each option, indexed [sub-question][option]; every entry starts as an empty
	 * string, so validateResult and commitData never meet null.
	 */
	private String[][] _result;
	public ImageButton[] _btnRadio;
	public TextView[] _tvContent;
	public RelativeLayout[] _viewS;
	public TextView[] _tvStatus;
	private int _subNumber;
	

	public MatrixInputView(Context context, SurveyQuestion data) {
		super(context, data);
		_context = context;
		_question = data;
		SurveyQuestion[] subQuiz = _question.getSubQuestion();
		_number = subQuiz.length;
		_result = new String[_number][];
		_btnRadio = new ImageButton[_number];
		_tvContent = new TextView[_number];
		_viewS = new RelativeLayout[_number];
		_tvStatus = new TextView[_number];
		
		for (int i = 0; i < _number; i++) {
			// Each row is inflated once here and reused by setView; position captures the loop
			// index for the click handler.
			_viewS[i] = (RelativeLayout) LayoutInflater.from(_context).inflate(R.layout.quiz_item_matrix_multichoice, null);
			_tvContent[i] = (TextView) _viewS[i].findViewById(R.id.question_matrixmultichoice_tv);
			_btnRadio[i] = (ImageButton) _viewS[i].findViewById(R.id.question_matrixmultichoice_btn);
			_tvStatus[i] = (TextView) _viewS[i].findViewById(R.id.question_matrixmultichoice_txt);
			final int position = i;
			SurveyAnswer[] answers = subQuiz[i].getAnswers();
			_subNumber = answers.length;

			// Each row is sized from its own answers, so rows may have different option counts.
			_result[i] = new String[_subNumber];
			String[] choiceString = new String[_subNumber];
			for (int csi = 0; csi < _subNumber; csi++) {
				_result[i][csi] = "";
				choiceString[csi] = answers[csi].getFiltername();
				
			}
			final String[] choiceString_final = choiceString;
			String title_tmp = subQuiz[position].getDescriptionNoHtml();
			_tvContent[i].setText(title_tmp);

			final String title_tmp_final = title_tmp;
			_viewS[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ScrollView tmp_sv = (ScrollView) LayoutInflater.from(_context).inflate(R.layout.scrollview, null);
					LinearLayout tmp_ll = (LinearLayout) tmp_sv.findViewById(R.id.scrollview_ll);
					// The fields are rebuilt from _result on every tap, so edits left in a
					// cancelled dialog are not kept.
					final EditText[] tmp_ets = new EditText[_result[position].length];
					for (int tmp_i = 0; tmp_i < tmp_ets.length; tmp_i++) {
						LinearLayout tmp_item = (LinearLayout) LayoutInflater.from(_context).inflate(R.layout.input_with_title, null);
						tmp_ll.addView(tmp_item);
						tmp_ets[tmp_i] = (EditText) tmp_item.findViewById(R.id.input_with_title_et);
						tmp_ets[tmp_i].setText(_result[position][tmp_i]);
						TextView tmp_tv = (TextView) tmp_item.findViewById(R.id.input_with_title_tv);
						tmp_tv.setText(choiceString_final[tmp_i]);
					}
					new AlertDialog.Builder(_context).setTitle(title_tmp_final).setView(tmp_sv)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int which) {
				                	// Copies every field back in option order, empty or not; the
				                	// row is marked filled even when all texts are blank, and only
				                	// validateResult catches that case.
				                	for (int tmp_j = 0; tmp_j < tmp_ets.length; tmp_j++) {
										_result[position][tmp_j] = tmp_ets[tmp_j].getText().toString();
									}
				                	_btnRadio[position].setBackgroundResource(R.drawable.icon_arrow_in);
				                	_tvStatus[position].setText("已填写");
        		            		_tvStatus[position].setTextColor(Color.BLACK);
				                }
				    		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
        		            	public void onClick(DialogInterface dialog, int which) {
        		            		
        		            	}
        		    		}).show();
				}
			});
		}
	}
	
	@Override
	void setView(LinearLayout ll) {
		// Clears the container first so repeated calls do not add the rows twice; a separator goes
		// between rows, e.g. three rows give row, separator, row, separator, row.
		ll.removeAllViews();
		for (int i = 0; i < _number; i++) {
			if (i > 0) {
				LinearLayout seperator = (LinearLayout) LayoutInflater.from(_context).inflate(R.layout.seperator, null);
				ll.addView(seperator);
			}
			ll.addView(_viewS[i]);
		}

	}

	@Override
	int commitData() {
		ArrayList<Object> answerArrayList = new ArrayList<Object>();
	    Map<String, Object> answerMap = new HashMap<String, Object>();
	    answerMap.put("questionId", _question.getId());
	          
	    SurveyQuestion[] subQuiz = _question.getSubQuestion();
		ArrayList<Object> cQuestionIdContent = new ArrayList<Object>();
		for (int i = 0; i < subQuiz.length; i++) {
			cQuestionIdContent.add(subQuiz[i].getId());
		}
	    answerMap.put("cQuestionId", cQuestionIdContent);
        
        // For each sub-question, the option ids and their texts go into two parallel lists keyed
        // by the sub-question id, e.g. id 7 gives the keys answer7 and answerText7.
        for (int i = 0; i < subQuiz.length; i++) {
        	SurveyQuestion quiz = subQuiz[i];
			SurveyAnswer[] answers = quiz.getAnswers();
			int answer_len = answers.length;
			ArrayList<Object> choiceArray = new ArrayList<Object>();
			ArrayList<Object> choiceTextArray = new ArrayList<Object>();
			for (int j = 0; j < answer_len; j++) {
				choiceArray.add(answers[j].getId());
      			choiceTextArray.add(_result[i][j]);
			}
        	answerMap.put("answer" + quiz.getId(), choiceArray);
        	answerMap.put("answerText" + quiz.getId(), choiceTextArray);
		}
          
        answerArrayList.add(answerMap);
        String username = ViewQuiz._username;

		ResultHead rh = null;
		// Returns 0 when both calls succeed, 1 when validation is rejected, 2 when the answer call
		// is rejected, and 3 on any exception; on 1 and 2 _message holds the ResultHead message.
		try {
			rh = _question.validateAnswer_rh(username, answerArrayList);
			if (rh.getSuccess() != 1) {
				_message = rh.getMessage();
				return 1;
			} else {
				// The answer call runs only after validateAnswer_rh reports success 1.
				rh = _question.answer_rh(username, answerArrayList);
				if (rh.getSuccess() == 1) {
					return 0;
				} else {
					_message = rh.getMessage();
					return 2;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 3;
		}
	}
	
	@Override
	String getResultString() {
		// Joins the option texts of a row with no separator and ends each row with a newline, e.g.
		// texts a and b in row one and c in row two give ab, newline, c, newline.
		String result = "";
		for (int i = 0; i < _number; i++) {
			for (int j = 0; j < _result[i].length; j++) {
				result += _result[i][j];
			}
			result += "\n";
		}
		return result;
	}
	
	@Override
	boolean validateResult() {
		boolean result = true;
		// True only when no option text in any row is empty; a row with zero options adds no
		// check.
		for (int i = 0; i < _number; i++) {
			for (int j = 0; j < _result[i].length; j++) {
			 	if(_result[i][j].equals(""))
			 		result = false;
			}
		}
		return result;
	}

}
