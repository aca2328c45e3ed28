/*
 * Handles a question answered with a file. The button opens a FolderPicker that is given this
 * view, and the chosen path is read from _txtPath. validateResult checks the path's extension
 * against _style and the file's length against _size. commitData uploads the file and then sends
 * the stored upload path as the answer text, first to be validated and then to be saved.
 */
package com.dallarel.lanbefen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallarel.lanbefen.api.ResultHead;
import com.dallarel.lanbefen.api.SurveyAnswer;
import com.dallarel.lanbefen.api.SurveyQuestion;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UploadQuizView extends QuizItemView {

	private Context _context;
	private SurveyQuestion _question;
	public View _view;
	public Button _btUpload;
	public TextView _txtPath;
	private FolderPicker _fileDialog;
	/**
	 * Both are codes copied from the question: a size limit, where 0 means no limit, and an
	 * allowed file category.
	 */
	private int _size;
	private int _style;
	public ImageView _img;
	public String _invalidStr;
	
	public UploadQuizView(Context context, SurveyQuestion data) {
		super(context, data);
		_context = context;
		_question = data;
		_view = LayoutInflater.from(_context).inflate(R.layout.quiz_item_upload, null);
		_btUpload = (Button)_view.findViewById(R.id.quiz_upload_item_bt);
		_txtPath = (TextView)_view.findViewById(R.id.quiz_upload_item_etx);
		_img = (ImageView)_view.findViewById(R.id.quiz_upload_item_img);
		_size = data.user_size;
		_style = data.user_style;
		_invalidStr = "";
		
		_btUpload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new picker is made on each click, given this view and the full-screen platform
				// theme.
				_fileDialog = new FolderPicker(_context, UploadQuizView.this , android.R.style.Theme, true);
				_fileDialog.show();
			}
		});
	}

	@Override
	void setView(LinearLayout ll) {
		ll.removeAllViews();
		ll.addView(_view);
	}

	/**
	 * Returns 0 when saved, 1 when the upload is refused, 2 when validation is refused, and 3 when
	 * saving is refused or an exception is thrown. _message is set from the server on each
	 * refusal.
	 */
	@Override
	int commitData() {
		SurveyAnswer[] answers = _question.getAnswers();
		ArrayList<Object> answerArrayList = new ArrayList<Object>();
		Map<String, Object> answerMap = new HashMap<String, Object>();
		answerMap.put("questionId", _question.getId());
				
		String path = _txtPath.getText().toString();
		String filename = path;
		// The map is added before it is filled; the list holds the same map object, so the later
		// puts are part of what is sent.
		answerArrayList.add(answerMap);
		String username = ViewQuiz._username;
		try {
			// Takes the part after the last slash, so "/sdcard/a/b.jpg" gives "b.jpg"; a path with
			// no slash is used whole.
			int index = path.lastIndexOf("/");
			if (index != -1){
				filename = path.substring(index+1);
			}
			ResultHead rh = SurveyQuestion.uploadFileV2_rh(username, filename, path);
			if (rh.getSuccess() == 1){
				// Read statically right after a successful upload, this is the server-side
				// location sent as the answer text.
				String uploadpath = SurveyQuestion.getUploaded_path();
				ArrayList<Object> choiceArray = new ArrayList<Object>();
				// Every upload is filed under the first answer's id.
				choiceArray.add(answers[0].getId());
				answerMap.put("answer", choiceArray);
				ArrayList<Object> choiceTextArray = new ArrayList<Object>();
				choiceTextArray.add(uploadpath);
				answerMap.put("answerText", choiceTextArray);
				rh = _question.validateAnswer_rh(username, answerArrayList);
				if (rh.getSuccess() == 1){
					rh = _question.answer_rh(username, answerArrayList);
					if (rh.getSuccess() == 1){
						return 0;
					} else {
						_message = rh.getMessage();
						return 3;
					}
				} else {
					_message = rh.getMessage();
					return 2;
				}
			} else {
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
		return _txtPath.getText().toString();
	}

	@Override
	boolean validateResult() {
		boolean validate = true;
		if ((_txtPath == null) || (_txtPath.getText().toString().equals(""))){
			validate = false;
			_message = "您没有选择文件，请重新选择";
		} else {
			String path = _txtPath.getText().toString();
			// With no dot the index is -1, so substring(0) returns the whole path as the type,
			// which matches no listed extension.
			int index = path.lastIndexOf(".");
			String style = path.substring(index+1);
			if (validateType(style)){
				File file = new File(path);
				if (validateSize(file.length())){
				} else {
					validate = false;
					_message = "您选择的文件大小不符合要求，请重新选择";
				}
			} else {
				validate = false;
				_message = "您选择的文件类型错误，请重新选择";
			}
		}
		return validate;
	}
	
	/**
	 * Limits are strict and use multiples of 1024. For example, 200K allows at most 204,799 bytes,
	 * and 1M means 1000 * 1024 = 1,024,000 bytes. An unknown code rejects every size.
	 */
	private boolean validateSize(long size) {
		boolean valid = false;
		switch (_size) {
		case 0: // 不限制大小
			valid = true;
			break;
		case SurveyQuestion.USER_SIZE_200K:
			valid = size < 200 * 1024;
			break;
		case SurveyQuestion.USER_SIZE_500K:
			valid = size < 500 * 1024;
			break;
		case SurveyQuestion.USER_SIZE_1M:
			valid = size < 1000 * 1024;
			break;
		case SurveyQuestion.USER_SIZE_2M:
			valid = size < 2000 * 1024;
			break;
		default:
			break;
		}
		return valid;
	}
	
	private boolean validateType(String type){
		// Lowercasing lets "JPG" match "jpg". An unknown style leaves valid false, so every type
		// is rejected.
		type = type.toLowerCase();
		boolean valid = false;
		switch (_style){
		case SurveyQuestion.USER_STYLE_VIDEO:
			valid = type.equals("avi")||type.equals("mp4")||type.equals("dat")||type.equals("rel");
			break;
		case SurveyQuestion.USER_STYLE_PIC:
			valid = type.equals("jpg")||type.equals("gif")||type.equals("png")||type.equals("bmp");
			break;
		case SurveyQuestion.USER_STYLE_AUDIO:
			valid = type.equals("mp3")||type.equals("midi");
			break;
		case SurveyQuestion.USER_STYLE_DOC:
			valid = type.equals("txt")||type.equals("doc")||type.equals("xls")||type.equals("ppt")||type.equals("pdf");
			break;
		default:
			break;
		}
		return valid;
	}
}
