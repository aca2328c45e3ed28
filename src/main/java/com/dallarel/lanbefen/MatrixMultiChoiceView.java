/*
 * Renders a matrix question as one tappable row per sub-question, and each row opens a
 * multi-choice dialog over its options. Options whose getHasother() is 1 are open: checking one
 * prompts for extra text, which is stored in _strOpen. The checked flags in _result, the open
 * flags in _isOpen and the texts in _strOpen are all indexed [row][option]. These arrays are
 * shared by the dialogs, getResultString, validateResult and commitData. setView attaches the
 * prebuilt rows, and commitData sends only the checked option ids and their texts through a
 * validate call followed by an answer call.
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

public class MatrixMultiChoiceView extends QuizItemView {

	private Context	_context;
	private SurveyQuestion _question;
	private int _number;
	public String[] _strContent;
	/**
	 * Checked state per option; each row's array is handed to its dialog, which updates it in
	 * place.
	 */
	public boolean[][] _result;
	/**
	 * True where the option needs extra text whenever it is checked.
	 */
	private boolean[][] _isOpen;
	/**
	 * Extra text for open options, starting as an empty string; it is kept even if the option is
	 * later unchecked.
	 */
	private String[][] _strOpen;
	public ImageButton[] _btnRadio;
	public TextView[] _tvContent;
	public RelativeLayout[] _viewS;
	public TextView[] _tvStatus;
	private int _subNumber;
	
	public MatrixMultiChoiceView(Context context, SurveyQuestion data) {
		super(context, data);
		_context = context;
		_question = data;
		SurveyQuestion[] subQuiz = _question.getSubQuestion();
		_number = subQuiz.length;
		_strContent = new String[_number];
		_result = new boolean[_number][];
		_isOpen = new boolean[_number][];
		_strOpen = new String[_number][];
		_btnRadio = new ImageButton[_number];
		_tvContent = new TextView[_number];
		_viewS = new RelativeLayout[_number];
		_tvStatus = new TextView[_number];
		
		for (int i = 0; i < _number; i++) {
			_viewS[i] = (RelativeLayout) LayoutInflater.from(_context).inflate(R.layout.quiz_item_matrix_multichoice, null);
			_tvContent[i] = (TextView) _viewS[i].findViewById(R.id.question_matrixmultichoice_tv);
			_btnRadio[i] = (ImageButton) _viewS[i].findViewById(R.id.question_matrixmultichoice_btn);
			_tvStatus[i] = (TextView) _viewS[i].findViewById(R.id.question_matrixmultichoice_txt);
			final int position = i;
			String title_tmp = subQuiz[position].getDescriptionNoHtml();
			_tvContent[i].setText(title_tmp);
			
			SurveyAnswer[] answers = subQuiz[position].getAnswers();

			_subNumber = answers.length;
			_result[i] = new boolean[_subNumber];
			_isOpen[i] = new boolean[_subNumber];
			_strOpen[i] = new String[_subNumber];
			String[] choiceString = new String[_subNumber];
			for (int csi = 0; csi < _subNumber; csi++) {
				_result[i][csi] = false;
				_isOpen[i][csi] = false;
				_strOpen[i][csi] = "";
				choiceString[csi] = answers[csi].getFiltername();
				if (answers[csi].getHasother() == 1) {
					_isOpen[i][csi] = true;
				}
			}
			final String[] choiceString_final = choiceString;
			final String title_tmp_final = title_tmp;
			
			_viewS[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The dialog writes the checked states straight into _result[position]
					new AlertDialog.Builder(_context).setTitle(title_tmp_final)
					.setMultiChoiceItems(choiceString_final, _result[position], new DialogInterface.OnMultiChoiceClickListener() {
						@Override
						public void onClick(DialogInterface dialog, final int which,
								boolean isChecked) {
							// Prompts only when an open option becomes checked, not when it is
							// unchecked; cancelling the prompt keeps the previous text.
							if (_isOpen[position][which] && _result[position][which]) {
								AlertDialog.Builder alert = new AlertDialog.Builder(_context); 
								alert.setTitle("输入您的话");
								final EditText et_open = new EditText(_context);
								alert.setView(et_open);
								alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								 	public void onClick(DialogInterface dialog, int whichButton) {
								 		_strOpen[position][which] = et_open.getText().toString();
								 	}
								});
								alert.setNegativeButton("取消", 
										new DialogInterface.OnClickListener() {
								    public void onClick(DialogInterface dialog, int whichButton) {
								    }
								});
								alert.show();
							}
						}
					}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					                  public void onClick(DialogInterface dialog, int which) {
					                	  // checkFlag counts checked options that are complete,
					                	  // and a checked open option with empty text resets it to
					                	  // 0 and stops the loop. Example: option 0 checked, then
					                	  // option 1 open, checked and empty gives 1 then 0, so
					                	  // the row is rejected.
					                	  int checkFlag = 0;
					                	  for (int checkIndex = 0; checkIndex < _result[position].length; checkIndex++) {
					                		  if (_result[position][checkIndex]) {
					                			  if (_isOpen[position][checkIndex]) {
					                				  if (_strOpen[position][checkIndex].equals("")) {
					                					  checkFlag = 0;
					                					  break;
					                				  } else {
					                					  checkFlag++;
					                				  }
					                			  } else {
					                				  checkFlag++;
					                			  }
					                		  }
					                	  }
					                	  
					                	  // When no checked option is complete, a toast is shown
					                	  // and the row status stays unchanged, while _result
					                	  // still keeps the checks.
					                	  if (checkFlag < 1) {
					                		  Toast.makeText(_context, "您没有填写完全", Toast.LENGTH_SHORT).show();
					                	  } else {
					                		  _btnRadio[position].setBackgroundResource(R.drawable.icon_arrow_in);
							                  _tvStatus[position].setText("已填写");
				            		          _tvStatus[position].setTextColor(Color.BLACK);
					                	  }
					                	  
					                  }
					    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			                         // Cancel does not undo the checks, since the dialog has
			                         // already written them into _result.
			                         public void onClick(DialogInterface dialog, int which) {
			                        	 
			                         }
			             }).show();
				}
			});
		}
	}
	
	@Override
	void setView(LinearLayout ll) {
		// Clears the container so repeated calls do not duplicate rows, and puts a separator only
		// between rows.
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
        
        // Only checked options are sent, and choiceTextArray stays parallel to choiceArray with
        // the open text or an empty string. Example: ids 4, 5 and 6 with 4 and 6 checked, and 6
        // open with text x, give [4, 6] and ["", x].
        for (int i = 0; i < subQuiz.length; i++) {
			SurveyQuestion quiz = subQuiz[i];
			SurveyAnswer[] answers = quiz.getAnswers();
			ArrayList<Object> choiceArray = new ArrayList<Object>();
			ArrayList<Object> choiceTextArray = new ArrayList<Object>();
			int answer_len = answers.length;
			for (int j = 0; j < answer_len; j++) {
				if (_result[i][j]) {
					choiceArray.add(answers[j].getId());
					if (_isOpen[i][j]) {
						choiceTextArray.add(_strOpen[i][j]);
					} else {
						choiceTextArray.add("");
					}
				}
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
		// Each row lists the indices of its checked options, concatenated and followed by a
		// newline, e.g. checks on options 0 and 2 give 02.
		String result = "";
		for (int i = 0; i < _number; i++) {
			for (int j = 0; j < _result[i].length; j++) {
				if (_result[i][j]) {
					result += j;
				}
			}
			result += "\n";
		}
		return result;
	}
	
	@Override
	boolean validateResult() {
		// result counts rows that pass the same rule as the dialog's positive button, and the
		// question is valid only when every row passes, so zero rows gives true.
		int result = 0;
		for (int i = 0; i < _number; i++) {
			int subResult = 0;
			for (int j = 0; j < _result[i].length; j++) {
				if (_result[i][j]) {
					if (_isOpen[i][j]) {
						if (_strOpen[i][j].equals("")) {
							subResult = 0;
							break;
						} else {
							subResult++;
						}
					} else {
						subResult++;
					}
				}
			}
			if (subResult > 0) {
				result++;
			}
		}
		
		if (result == _number) {
			return true;
		} else {
			return false;
		}
	}

}
