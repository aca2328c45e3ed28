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

/**
 * Survey question as returned by the server, plus the calls for answering (304), validating (305)
 * and uploading files (315). Numeric fields arrive as Long and are narrowed to int, so a value
 * outside int range wraps, e.g. 4294967297 becomes 1.
 */
public class SurveyQuestion{

	/**
	 * Static, so one path is shared by every instance. Each upload reply with a body overwrites
	 * it, and a reply without a body leaves the previous path in place.
	 */
	private static String uploaded_path;
	private int percent;//percent
	private SurveyQuestion []nextQuestion;//questions:下一个问题集
	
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

	public String answer(String username,ArrayList<Object> answers) throws Exception{
		Map<String,Object> body = new HashMap<String,Object>();
		ParaFilter.putString(username,    "username",  body);
		if(answers != null)
			body.put("answers",answers);
		String request = RequestPaser.initRequest(304L, body);
		RequestFilter obj = new RequestFilter();
		String result = obj.doRequest(request);
		return result;
	}

	/**
	 * service code:	304
	 * service name:	回答问题
	 * @return
	 */
	public ResultHead answer_rh(String username,ArrayList<Object> answers) throws Exception{
		String str = this.answer(username,answers);
		Map<String,Object> b = ResultPaser.paserResultBody(str);
		// percent and nextQuestion are replaced only when the reply has a body. Otherwise they
		// keep the values from the previous call.
		if(b!=null){
			// Every non-empty body must carry "percent". A missing key throws before nextQuestion
			// is touched.
			percent = (int)((Long)b.get("percent")).longValue();
			
			// A null nextQuestion means no further questions. initQuestion also returns null for
			// an empty list, so callers never get a zero-length array.
			if(b.get("questions")!=null)
				nextQuestion = initQuestion((ArrayList<Object>) b.get("questions"));
			else
				nextQuestion = null;
		}
		return ResultPaser.parseResult(str); 
	}

	public static String uploadFile(String username,String filename,String filepath) throws Exception{
		Map<String,Object> body = new HashMap<String,Object>();
		ParaFilter.putString(username,    "username", body);
		ParaFilter.putString(filename,    "name",     body);
		File f = new File(filepath);
		// The whole file is read into one Base64 string of about 4/3 its size, e.g. a 3 MB file
		// becomes 4 MB of text in the request.
		String st = Convertor.convertFileToBase64(f);
		ParaFilter.putString(st,    "content",  body);
		String request = RequestPaser.initRequest(315L, body);
		RequestFilter obj = new RequestFilter();
		String result = obj.doRequest(request);
		return result;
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
		String str = uploadFile(username, filename, file_path);
		Map<String,Object> b = ResultPaser.paserResultBody(str);
		if(b!=null)
			SurveyQuestion.setUploaded_path((String)b.get("path"));
		return ResultPaser.parseResult(str); 
	}
	
	public static ResultHead uploadFileV2_rh(String username,String filename,String file_path)throws Exception{
		String str = uploadFileV2(username, filename, file_path);
		Map<String,Object> b = ResultPaser.paserResultBody(str);
		if(b!=null)
			SurveyQuestion.setUploaded_path((String)b.get("path"));
		return ResultPaser.parseResult(str); 
	}
	
	public static String uploadFileV2(String username,String filename,String file_path)throws Exception{
		// Sends only the file through HttpUpload. username and filename are not used here.
		return HttpUpload.uploadFile(file_path);
	}

	/**
	 * Builds questions from the parsed JSON list and returns null for null or empty input. Grid
	 * child questions are built recursively into subQuestion. Every numeric key read below must be
	 * present, or the Long cast throws NullPointerException.
	 */
	public SurveyQuestion[] initQuestion(ArrayList<Object> b){
		if(b==null)
			return null;
		if(b.size()<=0)
			return null;
		SurveyQuestion []ans = new SurveyQuestion[b.size()];
		for(int i=0;i<b.size();i++){
			SurveyQuestion obj = new SurveyQuestion();
			Map<String,Object> c = (Map<String, Object>) b.get(i);
			if(c.get("gridChildQuestions")!=null)
				obj.subQuestion = initQuestion((ArrayList<Object>) c.get("gridChildQuestions"));
			obj.id = (int)((Long)c.get("id")).longValue();
			obj.type = (int)((Long)c.get("type")).longValue();
			obj.descriptionNoHtml = (String)c.get("descriptionNoHtml");
			obj.descriptionHtml = (String)c.get("description");
			obj.no = (String)c.get("no");
			obj.readonly = (int)((Long)c.get("readonly")).longValue();
			obj.researchid = (int)((Long)c.get("researchid")).longValue();
			obj.factorid = (int)((Long)c.get("factorid")).longValue();

			obj.user_style = (int)((Long)c.get("user_style")).longValue();
			obj.userField = (int)((Long)c.get("userField")).longValue();
			obj.user_size = (int)((Long)c.get("user_size")).longValue();
			obj.defaultAnswerMapid = (int)((Long)c.get("defaultAnswerMapid")).longValue();
			obj.defaultAnswerid = (int)((Long)c.get("defaultAnswerid")).longValue();
			
			//answers
			if(c.get("answers")!=null){
				ArrayList<Object> d = (ArrayList<Object>) c.get("answers");
				if(d!=null && d.size()>0){
					SurveyAnswer []dd = new SurveyAnswer[d.size()];
					for(int j=0;j<d.size();j++){
						Map<String,Object>e = (Map<String,Object>)d.get(j);
						SurveyAnswer ee = new SurveyAnswer((int)((Long)e.get("id")).longValue(),
								(String)e.get("filtername"),(String)e.get("name"),
								(int)((Long)e.get("hasother")).longValue(),
								(int)((Long)e.get("state")).longValue()); 
						// userResc is optional and is set outside the constructor.
						ee.userResc = (String)e.get("userResc");
						dd[j]=ee;
					}
					obj.answers = dd;
				}
			}
			
			ans[i] = obj;
		}
		return ans;
	}

	public String validateAnswer(String username,ArrayList<Object> answers) throws Exception{
		Map<String,Object> body = new HashMap<String,Object>();
		ParaFilter.putString(username,    "username",  body);
		if(answers != null)
			body.put("answers",answers);
		String request = RequestPaser.initRequest(305L, body);
		RequestFilter obj = new RequestFilter();
		String result = obj.doRequest(request);
		return result;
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
		Debug.println("API", "SurveyQuestion.getNextQuestion()");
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

	public String getDescriptionHtml() {
		String ans = StringProcess.clearReverseDash(descriptionHtml);
		return ans;
	}

	public void setDescriptionHtml(String din) {
		this.descriptionHtml = din;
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
	 * Style codes are not contiguous: 2, 4, 5 and 6.
	 */
	public static final int USER_STYLE_VIDEO = 2;
	public static final int USER_STYLE_AUDIO = 5;
	public static final int USER_STYLE_PIC = 4;
	public static final int USER_STYLE_DOC = 6;
	
	/**
	 * user_size holds one of these codes (1 to 4), not a byte count.
	 */
	public static final int USER_SIZE_200K = 1;
	public static final int USER_SIZE_500K = 2;
	public static final int USER_SIZE_1M = 3;
	public static final int USER_SIZE_2M = 4;
}
