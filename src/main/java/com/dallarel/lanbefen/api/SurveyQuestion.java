/*
 * Client-side model of survey questions, plus the calls that answer questions, validate answers
 * and upload files. Each service has a pair of methods. The first packs a body map, wraps it with
 * RequestPaser.initRequest under a numeric service code and returns the raw reply from
 * RequestFilter.doRequest. The _rh variant parses that reply with ResultPaser, copies selected
 * body fields into this object or into the static uploaded path, and returns the parsed
 * ResultHead. Replies that describe questions are turned into SurveyQuestion trees by
 * initQuestion, which recurses into grid children.
 */
package com.dallarel.lanbefen.api;

import com.dallarel.lanbefen.http.HttpUpload;
import com.dallarel.util.Debug;
import com.dallarel.util.ParaFilter;
import com.dallarel.util.StringProcess;
import com.lanbefen.util.Convertor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SurveyQuestion{

	/**
	 * Static, so one value is shared by every instance and thread. Each upload _rh call whose
	 * reply has a body overwrites it, with null if that body lacks "path".
	 */
	private static String uploaded_path;
	/**
	 * Completion value from the "percent" key of the last answer_rh reply that had a body;
	 * otherwise it keeps its old value.
	 */
	private int percent;//percent
	/**
	 * Questions to show after the last answer_rh call; null when the reply had no "questions" key
	 * or an empty list.
	 */
	private SurveyQuestion []nextQuestion;//questions:下一个问题集
	
	/**
	 * Child rows of a grid question, filled recursively from "gridChildQuestions"; null when that
	 * key is absent or its list is empty.
	 */
	private SurveyQuestion []subQuestion;//gridChildQuestions
	private SurveyAnswer []answers;//answers:问题答案集
	private SurveyAnswer []gridanswers;

	private int id;
	private int type;//type:问题类型
	private String descriptionNoHtml;//descriptionNoHtml:问题描述(去除HTML标签)
	private String descriptionHtml;//description:问题描述
	private String no;//no:问题编号
	private int readonly;//readonly:	readonly	Number	是否只读
	private int researchid;//researchid:	researchid	Number	所属问卷id
	private int factorid;//factorid:	factorid	Number	奖励对应ID


	//EAnwser Param
	public int defaultAnswerMapid;//defaultAnswerMapid	Number	默认答案映射题id
	public int defaultAnswerid;//defaultAnswerid	Number	默认答案ID
	
	//存储用户上传文件后,服务器的路径(uploaded_path)
	public static void setUploaded_path(String path){
		uploaded_path = path;
	}

	public static String getUploaded_path(){
		return uploaded_path;
	}

	/**
	 * Sends service 304 and returns the raw reply. When answers is null the "answers" key is left
	 * out of the body entirely instead of being stored as null.
	 */
	public String answer(String username,ArrayList<Object> answers) throws Exception{
		Map<String,Object> body = new HashMap<String,Object>();
		ParaFilter.putString(username,    "username",  body);
		if(answers != null)
			body.put("answers",answers);
		String request = RequestPaser.initRequest(304L, body);
		RequestFilter filter = new RequestFilter();
		return filter.doRequest(request);
	}

	/**
	 * service code:	304
	 * service name:	回答问题
	 * @return
	 */
	public ResultHead answer_rh(String username,ArrayList<Object> answers) throws Exception{
		// The reply is parsed twice, once for the body fields kept here and once for the returned
		// head. If the body is null, percent and nextQuestion keep their previous values.
		String str = this.answer(username,answers);
		Map<String,Object> body = ResultPaser.paserResultBody(str);
		if(body!=null){
			// A body without "percent" throws NullPointerException on unboxing before nextQuestion
			// is touched. The long is narrowed to int, which keeps its low 32 bits, so 75 stays
			// 75.
			percent = (int)((Long)body.get("percent")).longValue();
			
			if(body.get("questions")!=null)
				nextQuestion = initQuestion((ArrayList<Object>) body.get("questions"));
			else
				nextQuestion = null;
		}
		return ResultPaser.parseResult(str); 
	}

	/**
	 * Reads the whole file at filepath and Base64-encodes it with Convertor. The encoded file is
	 * sent inline as "content" under service 315, together with username and name. The full
	 * encoded text is held in memory as one string, and Base64 grows it by a third: a 300 KB file
	 * becomes about 400 KB of text.
	 */
	public static String uploadFile(String username,String filename,String filepath) throws Exception{
		Map<String,Object> body = new HashMap<String,Object>();
		ParaFilter.putString(username,    "username", body);
		ParaFilter.putString(filename,    "name",     body);
		File f = new File(filepath);
		String content = Convertor.convertFileToBase64(f);
		ParaFilter.putString(content,    "content",  body);
		String request = RequestPaser.initRequest(315L, body);
		RequestFilter filter = new RequestFilter();
		return filter.doRequest(request);
	}

	/**
	 * service code:	315
	 * service name:	问卷上传文件
	 * @param username
	 * @param filename
	 * @param file_path
	 * @return
	 * @throws Exception
	 */
	public static ResultHead uploadFile_rh(String username,String filename,String file_path)throws Exception{
		// When the reply has a body, its "path" value becomes the shared uploaded path seen by
		// every SurveyQuestion.
		String str = uploadFile(username, filename, file_path);
		Map<String,Object> body = ResultPaser.paserResultBody(str);
		if(body!=null)
			SurveyQuestion.setUploaded_path((String)body.get("path"));
		return ResultPaser.parseResult(str); 
	}
	
	public static ResultHead uploadFileV2_rh(String username,String filename,String file_path)throws Exception{
		// Applies the same ResultPaser parsing as uploadFile_rh, but to the reply returned by
		// HttpUpload rather than to a 315 request.
		String str = uploadFileV2(username, filename, file_path);
		Map<String,Object> body = ResultPaser.paserResultBody(str);
		if(body!=null)
			SurveyQuestion.setUploaded_path((String)body.get("path"));
		return ResultPaser.parseResult(str); 
	}
	
	public static String uploadFileV2(String username,String filename,String file_path)throws Exception{
		return HttpUpload.uploadFile(file_path);
	}

	/**
	 * Builds one SurveyQuestion per map in list, keeping their order. A null or empty list returns
	 * null, not an empty array. Only new instances are filled and this object is left untouched,
	 * so any instance can do the parsing.
	 */
	public SurveyQuestion[] initQuestion(ArrayList<Object> list){
		if(list==null)
			return null;
		if(list.size()<=0)
			return null;
		SurveyQuestion []questions = new SurveyQuestion[list.size()];
		for(int i=0;i<list.size();i++){
			SurveyQuestion question = new SurveyQuestion();
			Map<String,Object> map = (Map<String, Object>) list.get(i);
			// Grid children are parsed first, by recursion under the same rules, so an empty child
			// list leaves subQuestion null.
			if(map.get("gridChildQuestions")!=null)
				question.subQuestion = initQuestion((ArrayList<Object>) map.get("gridChildQuestions"));
			// Every numeric key read below must be present and hold a Long. A missing key throws
			// NullPointerException and another number type throws ClassCastException; either
			// aborts the whole list. Each value is narrowed to int.
			question.id = (int)((Long)map.get("id")).longValue();
			question.type = (int)((Long)map.get("type")).longValue();
			question.descriptionNoHtml = (String)map.get("descriptionNoHtml");
			question.descriptionHtml = (String)map.get("description");
			question.no = (String)map.get("no");
			question.readonly = (int)((Long)map.get("readonly")).longValue();
			question.researchid = (int)((Long)map.get("researchid")).longValue();
			question.factorid = (int)((Long)map.get("factorid")).longValue();

			// The public extended-answer fields, declared at the end of the class, are filled from
			// the same map and are just as mandatory.
			question.user_style = (int)((Long)map.get("user_style")).longValue();
			question.userField = (int)((Long)map.get("userField")).longValue();
			question.user_size = (int)((Long)map.get("user_size")).longValue();
			question.defaultAnswerMapid = (int)((Long)map.get("defaultAnswerMapid")).longValue();
			question.defaultAnswerid = (int)((Long)map.get("defaultAnswerid")).longValue();
			
			//answers
			if(map.get("answers")!=null){
				ArrayList<Object> answerList = (ArrayList<Object>) map.get("answers");
				if(answerList!=null && answerList.size()>0){
					SurveyAnswer []answerArray = new SurveyAnswer[answerList.size()];
					for(int j=0;j<answerList.size();j++){
						Map<String,Object>answerMap = (Map<String,Object>)answerList.get(j);
						SurveyAnswer answer = new SurveyAnswer((int)((Long)answerMap.get("id")).longValue(),
								(String)answerMap.get("filtername"),(String)answerMap.get("name"),
								(int)((Long)answerMap.get("hasother")).longValue(),
								(int)((Long)answerMap.get("state")).longValue()); 
						// userResc is assigned after construction because the constructor takes
						// only the five values above.
						answer.userResc = (String)answerMap.get("userResc");
						answerArray[j]=answer;
					}
					question.answers = answerArray;
				}
			}
			
			questions[i] = question;
		}
		return questions;
	}

	/**
	 * Service 305 takes the same body shape as answer, but its _rh wrapper keeps nothing from the
	 * reply.
	 */
	public String validateAnswer(String username,ArrayList<Object> answers) throws Exception{
		Map<String,Object> body = new HashMap<String,Object>();
		ParaFilter.putString(username,    "username",  body);
		if(answers != null)
			body.put("answers",answers);
		String request = RequestPaser.initRequest(305L, body);
		RequestFilter filter = new RequestFilter();
		return filter.doRequest(request);
	}

	/**
	 * service code:	305
	 * service name:	问题答案校验接口
	 * @return
	 */
	public ResultHead validateAnswer_rh(String username,ArrayList<Object> answers)throws Exception{
		String str = this.validateAnswer(username, answers);
		return ResultPaser.parseResult(str);
	}
	
	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public SurveyQuestion[] getNextQuestion() {
		// Logs under the API debug scope on every call before returning the stored array.
		Debug.println(Debug.SCOPE_API, "SurveyQuestion.getNextQuestion()");
		return nextQuestion;
	}

	public void setNextQuestion(SurveyQuestion[] nextQuestion) {
		this.nextQuestion = nextQuestion;
	}

	public SurveyQuestion[] getSubQuestion() {
		return subQuestion;
	}

	public void setSubQuestion(SurveyQuestion[] subQuestion) {
		this.subQuestion = subQuestion;
	}

	public SurveyAnswer[] getAnswers() {
		return answers;
	}

	public void setAnswers(SurveyAnswer[] answers) {
		this.answers = answers;
	}

	public SurveyAnswer[] getGridanswers() {
		return gridanswers;
	}

	public void setGridanswers(SurveyAnswer[] gridanswers) {
		this.gridanswers = gridanswers;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDescriptionNoHtml() {
		return descriptionNoHtml;
	}

	public void setDescriptionNoHtml(String descriptionNoHtml) {
		this.descriptionNoHtml = descriptionNoHtml;
	}

	/**
	 * Returns the stored HTML passed through StringProcess.clearReverseDash, so the result can
	 * differ from what the setter stored.
	 */
	public String getDescriptionHtml() {
		return StringProcess.clearReverseDash(descriptionHtml);
	}

	public void setDescriptionHtml(String descriptionHtml) {
		this.descriptionHtml = descriptionHtml;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public int getReadonly() {
		return readonly;
	}

	public void setReadonly(int readonly) {
		this.readonly = readonly;
	}

	public int getResearchid() {
		return researchid;
	}

	public void setResearchid(int researchid) {
		this.researchid = researchid;
	}

	public int getFactorid() {
		return factorid;
	}

	public void setFactorid(int factorid) {
		this.factorid = factorid;
	}

	//EAnwser
	public int user_size;
	public int user_style;//用户填写类型，见 USER_STYLE_*
	public int userField;//用户资料带填
	
	/**
	 * Named codes for the user_style value read from the "user_style" key.
	 */
	public static final int USER_STYLE_VIDEO = 2;
	public static final int USER_STYLE_AUDIO = 5;
	public static final int USER_STYLE_PIC = 4;
	public static final int USER_STYLE_DOC = 6;
	
	/**
	 * Named codes for the user_size value read from the "user_size" key.
	 */
	public static final int USER_SIZE_200K = 1;
	public static final int USER_SIZE_500K = 2;
	public static final int USER_SIZE_1M = 3;
	public static final int USER_SIZE_2M = 4;
}
