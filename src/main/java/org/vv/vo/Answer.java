/*
 * Mutable record of one exam answer; both its selection and its wrong flag can be changed after
 * creation.
 */
package org.vv.vo;

/**
 * 模拟考试中一道题的作答：selId 为所选选项（从 1 开始，-1 为未答），wrong 为是否答错
 */
public class Answer {
	private int selId;
	private boolean wrong;

	public Answer(int selId, boolean wrong) {
		this.selId = selId;
		this.wrong = wrong;
	}

	public int getSelId() {
		return selId;
	}

	public void setSelId(int selId) {
		this.selId = selId;
	}

	public boolean isWrong() {
		return wrong;
	}

	public void setWrong(boolean wrong) {
		this.wrong = wrong;
	}
}
