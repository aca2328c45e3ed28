/*
 * Answer values for one question: the constructor fixes the id, both texts, the hasother flag and
 * the state. userResc is the only field that can change.
 */
package com.dallarel.lanbefen.api;

/**
 * One answer of a SurveyQuestion, built by SurveyQuestion.initQuestion.
 */
public class SurveyAnswer{

	private int id;//id:答案id
	private String filtername;//filtername:答案文字(去除HTML标签)
	private String name;//name:答案文字
	private int hasother;//hasother:是否带"其他"输入框 1:是
	private int state;//state:答案状态
	/**
	 * Public and not set by the constructor, so it stays null until code assigns it directly.
	 */
	public String userResc;//userResc:用户资料对应(城市题为"省_市")

	public SurveyAnswer(int id, String filtername, String name, int hasother,
			int state) {
		this.id = id;
		this.filtername = filtername;
		this.name = name;
		this.hasother = hasother;
		this.state = state;
	}

	public int getId() {
		return id;
	}

	public String getFiltername() {
		return filtername;
	}

	public String getName() {
		return name;
	}

	public int getHasother() {
		return hasother;
	}
}
