package com.zaltatro.game.showguys.data.row;

/**
 * @description:标签信息
 */
public class TagItem {
	/**
	 * 用户数
	 */
	public int count;

	/**
	 * 标签名
	 */
	public String label;
}
