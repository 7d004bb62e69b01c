/*
 * Plain data for one camera filter: its display name, icon and file locations, whether it is the
 * "none" choice (clear), and whether it is currently selected in the list; toString leaves out
 * selected.
 */
package com.zaltatro.game.showguys.record.filter;

public class FilterInfo {
    public String name;
    public String iconUrl;
    public String srcUrl;
    public String srcPath;
    public boolean clear = false;
    public boolean selected = false;

    @Override
    public String toString() {
        return "FilterInfo{" +
                "name='" + name + '\'' +
                "icUrl='" + iconUrl + '\'' +
                ", srcUrl='" + srcUrl + '\'' +
                ", srcPath='" + srcPath + '\'' +
                ", isClear=" + clear +
                '}';
    }
}
