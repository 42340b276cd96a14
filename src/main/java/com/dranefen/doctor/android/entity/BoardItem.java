/*
 * The constructor copies its five arguments into public fields of the same names. There are no
 * accessors, so callers read and change the fields directly.
 */
package com.dranefen.doctor.android.entity;

public class BoardItem {
	public String boardId;
	public int boardIconRes;
	public String boardTitle;
	public String boardMsg;
	public String boardNews;

	public BoardItem(String boardId, int boardIconRes, String boardTitle,
			String boardMsg, String boardNews) {
		this.boardIconRes = boardIconRes;
		this.boardTitle = boardTitle;
		this.boardMsg = boardMsg;
		this.boardId = boardId;
		this.boardNews = boardNews;

	}
}
