package com.zaltatro.game.showguys.data.row;

/**
 * @description:排行榜中的条目
 */
public class RankItem {

	/**
	 * 用户Id
	 */
	public long id;

	/**
	 * 标签名
	 */
	public String name;
}
