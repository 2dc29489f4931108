/*
 * Holds one comment in a discussion: author nickname, text, time, reply and like flags, and a list
 * of replies of the same type, so a thread forms a tree. The class has only plain getters and
 * setters with no checks or derived values.
 */
package com.sydera.freewifi.entity;

import java.util.ArrayList;

public class CommendObject {
	private String id;// 回复id
	private String nickname;// 评论人昵称
	private String content;// 评论内容
	private boolean isFangZhu;// 是否是楼主
	private boolean canNotHuiFu;// 不能够回复
	/**
	 * Null until setDiscuss is called; the getter hands back the stored list itself.
	 */
	private ArrayList<CommendObject> discuss;// 回复
	/**
	 * The like state is kept twice, as this boolean and as the string below, and the two are never
	 * synchronized.
	 */
	private boolean isHasZanGuo;
	private String hasZanGuo;
	private String commendStory;//主评论id
	
	/**
	 * Stored and returned unchanged; nothing in this class limits its range.
	 */
	private int imageIndex;
	private String commentTime;

	public String getHasZanGuo() {
		return hasZanGuo;
	}

	/**
	 * Overloaded by argument type: this one sets the string field, while setHasZanGuo(boolean)
	 * sets the boolean one.
	 */
	public void setHasZanGuo(String hasZanGuo) {
		this.hasZanGuo = hasZanGuo;
	}

	public int getImageIndex() {
		return imageIndex;
	}

	public void setImageIndex(int imageIndex) {
		this.imageIndex = imageIndex;
	}

	public boolean isHasZanGuo() {
		return isHasZanGuo;
	}

	public void setHasZanGuo(boolean isHasZanGuo) {
		this.isHasZanGuo = isHasZanGuo;
	}

	public boolean isCanNotHuiFu() {
		return canNotHuiFu;
	}

	public void setCanNotHuiFu(boolean canNotHuiFu) {
		this.canNotHuiFu = canNotHuiFu;
	}

	public ArrayList<CommendObject> getDiscuss() {
		return discuss;
	}

	public void setDiscuss(ArrayList<CommendObject> discuss) {
		this.discuss = discuss;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isFangZhu() {
		return isFangZhu;
	}

	public void setFangZhu(boolean isFangZhu) {
		this.isFangZhu = isFangZhu;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	public String getCommendStory() {
		return commendStory;
	}

	public void setCommendStory(String commendStory) {
		this.commendStory = commendStory;
	}
	
	
}
