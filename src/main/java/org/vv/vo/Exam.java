/*
 * Holds one question row as built by DBManager.query. Only favorite and wrong can change after
 * construction, and changing them affects only this object, not the database.
 */
package org.vv.vo;

/**
 * 题目。type: 0 判断题, 1 单选题, 2 多选题；options 以 "@@" 分隔；answer 为从 1 开始的选项序号
 * （判断题 1 为正确、2 为错误，多选题为升序数字如 "13"）
 */
public class Exam {
	private int id;
	private String question;
	private String options;
	private String answer;
	private String answerDesc;
	private String imgName;
	private int type;
	private int favorite;
	private int wrong;

	/**
	 * The argument order matches the column order DBManager.query reads, so swapping two
	 * parameters shifts every value after them.
	 */
	public Exam(int id, String question, String options, String answer, String answerDesc, String imgName, int type,
			int favorite, int wrong) {
		this.id = id;
		this.question = question;
		this.options = options;
		this.answer = answer;
		this.answerDesc = answerDesc;
		this.imgName = imgName;
		this.type = type;
		this.favorite = favorite;
		this.wrong = wrong;
	}

	public int getId() {
		return id;
	}

	public String getQuestion() {
		return question;
	}

	public String getOptions() {
		return options;
	}

	public String getAnswer() {
		return answer;
	}

	public String getAnswerDesc() {
		return answerDesc;
	}

	public String getImgName() {
		return imgName;
	}

	public int getType() {
		return type;
	}

	public int getFavorite() {
		return favorite;
	}

	public void setFavorite(int favorite) {
		this.favorite = favorite;
	}

	public void setWrong(int wrong) {
		this.wrong = wrong;
	}
}
