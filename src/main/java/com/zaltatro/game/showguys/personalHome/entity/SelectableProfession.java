/*
 * Pairs a profession string with a checked flag that starts false, so one entry can be shown as
 * selected or not.
 */
package com.zaltatro.game.showguys.personalHome.entity;

public class SelectableProfession {
	String profession;
	boolean checked = false;
	public String getProfession() {
		return profession;
	}
	public void setProfession(String profession) {
		this.profession = profession;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
	
}
