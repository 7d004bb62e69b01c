package com.zaltatro.game.showguys.data.pojos;

import org.json.JSONObject;

public class TagEntity implements JsonParsable {
    int tagId;
    String tagName;
    String tagIcon;

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getTagIcon() {
        return tagIcon;
    }

    public void setTagIcon(String tagIcon) {
        this.tagIcon = tagIcon;
    }

    @Override
    public void parseJson(JSONObject root) {
        if (root != null) {
            // tagId arrives as a string. A missing or non-numeric value makes parseInt throw
            // NumberFormatException, which is not caught here. A null root leaves all fields
            // unchanged.
            setTagId(Integer.parseInt(root.optString("tagId")));
            setTagName(root.optString("tagName"));
            setTagIcon(root.optString("tagIcon"));
        }
    }
}
