/*
 * Holds one comment read from a JSON object: parseJson copies six string fields through the
 * setters, and the getters expose the name, avatar URL and text.
 */
package com.zaltatro.game.showguys.data.pojos;

import org.json.JSONObject;

/**
 * One comment of a video: who wrote it, what, and to whom it replies.
 */
public class CommentEntity implements JsonParsable {
    /**
     * These fields are package-private, so code in the same package can read them directly; the
     * user id and both reply-target fields have setters only.
     */
    String userId;
    String nickName;
    String headUrl;
    String content;
    String toKgId;
    String toNickName;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setToKgId(String toKgId) {
        this.toKgId = toKgId;
    }

    public void setToNickName(String toNickName) {
        this.toNickName = toNickName;
    }

    @Override
    public void parseJson(JSONObject root) {
        // A null root leaves every field as it was, and a missing key becomes an empty string,
        // since optString returns that rather than null.
        if (root != null) {
            setUserId(root.optString("kugouId"));
            setNickName(root.optString("userNickName"));
            setHeadUrl(root.optString("userAvatarUrl"));
            setContent(root.optString("content"));
            setToKgId(root.optString("toKugouId"));
            setToNickName(root.optString("toNickName"));
        }
    }
}
