/*
 * Maps User objects to and from rows of the t_user table, building on BaseTable's column list and
 * query helpers. defineColumns declares the schema, toContentValues turns a User into values for a
 * write, and readUser builds a User from the cursor's current row; readEntity and the Object
 * overload of toContentValues expose both to BaseTable through its generic hooks. Writes go
 * through upsertUser, which updates the row with a matching userId or inserts a new one, and
 * insert4 is overridden so generic inserts take that path too. clearLoginStatus turns the rows
 * found with login_status 1 back to 0, and getSqlBuilder hands out one shared instance.
 */
package com.zaltatro.game.showguys.data.db.user;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaltatro.game.showguys.personalHome.entity.User;

import java.util.List;

public class UserDao  extends BaseTable{

    /**
     * Holds the instance getSqlBuilder returns; it stays null until the first call to
     * getSqlBuilder.
     */
    static UserDao instance;

    public UserDao() {
        super();
    }

    /**
     * Creates the shared instance on first use and returns that same object afterwards; instances
     * made with the public constructor are separate and are not stored here.
     */
    public static UserDao getSqlBuilder() {
        if (instance == null) instance = new UserDao();
        return instance;
    }

    /**
     * Column names here must match the literal names in toContentValues and readUser, because both
     * address columns by name. A column added here and not mapped in both methods is never written
     * or never read. likeTime, LastActiveTime and MentionMyTime are text columns that hold decimal
     * numbers, and readUser parses them back to long.
     */
    @Override
    void defineColumns() {
        addIntColumn("userId");
        addTextColumn("nickName");
        addTextColumn("headUrl");
        addIntColumn("sex");
        addIntColumn("followNum");
        addIntColumn("fansNum");
        addIntColumn("likeNum");
        addIntColumn("beLikeNum");
        addIntColumn("followState");
        addTextColumn("userName");
        addTextColumn("province");
        addTextColumn("city");
        addTextColumn("signature");
        addTextColumn("birthday");
        addTextColumn("songHash");
        addTextColumn("songFileName");
        addTextColumn("songName");
        addTextColumn("artist");
        addIntColumn("status");
        addTextColumn("token");
        addTextColumn("phone");
        addTextColumn("loginAppId");
        addTextColumn("EasymobName");
        addTextColumn("EasymobPwd");
        addTextColumn("EasymobNickname");
        addIntColumn("login_status");
        addTextColumn("songimgurl");
        addTextColumn("VideoHash");
        addTextColumn("VideoImgUrl");
        addIntColumn("VideoBelikes");
        addTextColumn("VideoTitle");
        addTextColumn("VideoSongFileName");
        addTextColumn("VideoSongName");
        addTextColumn("VideoSongImgUrl");
        addTextColumn("CompanyInfo");
        addTextColumn("InterestInfo");
        addTextColumn("Profession");
        addIntColumn("VideoTotal");
        addIntColumn("VideoId");
        addTextColumn("likeTime");
        addIntColumn("MatchGender");
        addIntColumn("MatchAgeLeast");
        addIntColumn("MatchAgeMost");
        addTextColumn("LastActiveTime");
        addIntColumn("NewVideoId");
        addTextColumn("NewVideoHash");
        addTextColumn("NewVideoImgUrl");
        addTextColumn("NewVideoTitle");
        addTextColumn("NewVideoSongFileName");
        addTextColumn("NewVideoSongName");
        addTextColumn("NewVideoSongHash");
        addTextColumn("NewVideoSongImgUrl");
        addIntColumn("MatchState");
        addTextColumn("MentionMyTime");
    }

    /**
     * Supplies the table name through the BaseTable hook, so every query this DAO makes targets
     * t_user.
     */
    @Override
    String getTableName() {
        String TABLE_NAME = "t_user";
        return TABLE_NAME;
    }

    /**
     * Builds the values to write for one User, keyed by the column names from defineColumns. It
     * returns null for a null entity. _id is never put, so writing these values never sets it.
     */
    ContentValues toContentValues(User entity) {
        ContentValues contentValues = null;
        if (entity != null) {
            contentValues = new ContentValues();
            contentValues.put("userId", entity.getUserId());
            contentValues.put("nickName", entity.getNickName());
            contentValues.put("headUrl", entity.getHeadUrl());
            contentValues.put("sex", entity.getSex());
            contentValues.put("followNum", entity.getFollowNum());
            contentValues.put("fansNum", entity.getFansNum());
            contentValues.put("likeNum", entity.getLikeNum());
            contentValues.put("beLikeNum", entity.getBeLikeNum());
            contentValues.put("followState", entity.getFollowState());
            contentValues.put("userName", entity.getUserName());
            contentValues.put("province", entity.getProvince());
            contentValues.put("city", entity.getCity());
            contentValues.put("signature", entity.getSignature());
            contentValues.put("birthday", entity.getBirthday());
            contentValues.put("songHash", entity.getSongHash());
            contentValues.put("songFileName", entity.getSongFileName());
            contentValues.put("songName", entity.getSongName());
            contentValues.put("artist", entity.getArtist());
            contentValues.put("status", entity.getStatus());
            contentValues.put("token", entity.getToken());
            contentValues.put("phone", entity.getPhone());
            contentValues.put("loginAppId", entity.getLoginAppId());
            contentValues.put("EasymobName", entity.getEasymobName());
            contentValues.put("EasymobPwd", entity.getEasymobPwd());
            contentValues.put("EasymobNickname", entity.getEasymobNickname());
            contentValues.put("login_status", entity.getLoginStatus());
            contentValues.put("songimgurl", entity.getSongImgUrl());
            contentValues.put("VideoHash", entity.getVideoHash());
            contentValues.put("VideoImgUrl", entity.getVideoImgUrl());
            contentValues.put("VideoBelikes", entity.getVideoBelikes());
            contentValues.put("VideoTitle", entity.getVideoTitle());
            contentValues.put("VideoSongFileName", entity.getVideoSongFileName());
            contentValues.put("VideoSongName", entity.getVideoSongName());
            contentValues.put("VideoSongImgUrl", entity.getVideoSongImgUrl());
            contentValues.put("CompanyInfo", entity.getCompanyInfo());
            contentValues.put("InterestInfo", entity.getInterestInfo());
            contentValues.put("Profession", entity.getProfession());
            contentValues.put("VideoTotal", entity.getVideoTotal());
            contentValues.put("VideoId", entity.getVideoId());
            // String concatenation stores the value's decimal text, for example 1500 becomes
            // "1500", and readUser parses it back with Long.parseLong.
            contentValues.put("likeTime", "" + entity.getLikeTime());
            contentValues.put("MatchGender", entity.getMatchGender());
            contentValues.put("MatchAgeLeast", entity.getMatchAgeLeast());
            contentValues.put("MatchAgeMost", entity.getMatchAgeMost());
            // Stored in the same text form as likeTime and parsed back the same way.
            contentValues.put("LastActiveTime", "" + entity.getLastActiveTime());
            contentValues.put("NewVideoId", entity.getNewVideoId());
            contentValues.put("NewVideoHash", entity.getNewVideoHash());
            contentValues.put("NewVideoImgUrl", entity.getNewVideoImgUrl());
            contentValues.put("NewVideoTitle", entity.getNewVideoTitle());
            contentValues.put("NewVideoSongFileName", entity.getNewVideoSongFileName());
            contentValues.put("NewVideoSongName", entity.getNewVideoSongName());
            contentValues.put("NewVideoSongHash", entity.getNewVideoSongHash());
            contentValues.put("NewVideoSongImgUrl", entity.getNewVideoSongImgUrl());
            contentValues.put("MatchState", entity.getMatchState());
            // readUser parses this column with Long.parseLong, so the value written here must read
            // back as decimal text.
            contentValues.put("MentionMyTime", entity.getMentionMyTime());
        }

        return contentValues;
    }

    /**
     * Builds a User from the row the cursor is on. The caller must already have moved the cursor
     * to a row. Returns null for a null or closed cursor. Each column index is looked up by name,
     * so column order in the table does not matter.
     */
    User readUser(Cursor cursor) {
        User user = null;
        if (cursor != null && !cursor.isClosed()) {
            user = new User();
            // _id is not among the columns added in defineColumns, so this read depends on the
            // table providing that column.
            user.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            user.setUserId(cursor.getLong(cursor.getColumnIndex("userId")));
            user.setNickName(cursor.getString(cursor.getColumnIndex("nickName")));
            user.setHeadUrl(cursor.getString(cursor.getColumnIndex("headUrl")));
            user.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
            user.setFollowNum(cursor.getInt(cursor.getColumnIndex("followNum")));
            user.setFansNum(cursor.getInt(cursor.getColumnIndex("fansNum")));
            user.setLikeNum(cursor.getInt(cursor.getColumnIndex("likeNum")));
            user.setBeLikeNum(cursor.getInt(cursor.getColumnIndex("beLikeNum")));
            user.setFollowState(cursor.getInt(cursor.getColumnIndex("followState")));
            user.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
            user.setProvince(cursor.getString(cursor.getColumnIndex("province")));
            user.setCity(cursor.getString(cursor.getColumnIndex("city")));
            user.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
            user.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
            user.setSongHash(cursor.getString(cursor.getColumnIndex("songHash")));
            user.setSongFileName(cursor.getString(cursor.getColumnIndex("songFileName")));
            user.setSongName(cursor.getString(cursor.getColumnIndex("songName")));
            user.setArtist(cursor.getString(cursor.getColumnIndex("artist")));
            user.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            user.setToken(cursor.getString(cursor.getColumnIndex("token")));
            user.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
            user.setLoginAppId(cursor.getString(cursor.getColumnIndex("loginAppId")));
            user.setEasymobName(cursor.getString(cursor.getColumnIndex("EasymobName")));
            user.setEasymobPwd(cursor.getString(cursor.getColumnIndex("EasymobPwd")));
            user.setEasymobNickname(cursor.getString(cursor.getColumnIndex("EasymobNickname")));
            user.setLoginStatus(cursor.getInt(cursor.getColumnIndex("login_status")));
            user.setSongImgUrl(cursor.getString(cursor.getColumnIndex("songimgurl")));
            user.setVideoHash(cursor.getString(cursor.getColumnIndex("VideoHash")));
            user.setVideoImgUrl(cursor.getString(cursor.getColumnIndex("VideoImgUrl")));
            user.setVideoBelikes(cursor.getInt(cursor.getColumnIndex("VideoBelikes")));
            user.setVideoTitle(cursor.getString(cursor.getColumnIndex("VideoTitle")));
            user.setVideoSongFileName(cursor.getString(cursor.getColumnIndex("VideoSongFileName")));
            user.setVideoSongName(cursor.getString(cursor.getColumnIndex("VideoSongName")));
            user.setVideoSongImgUrl(cursor.getString(cursor.getColumnIndex("VideoSongImgUrl")));
            user.setCompanyInfo(cursor.getString(cursor.getColumnIndex("CompanyInfo")));
            user.setInterestInfo(cursor.getString(cursor.getColumnIndex("InterestInfo")));
            user.setProfession(cursor.getString(cursor.getColumnIndex("Profession")));
            user.setVideoTotal(cursor.getInt(cursor.getColumnIndex("VideoTotal")));
            user.setVideoId(cursor.getInt(cursor.getColumnIndex("VideoId")));
            // Long.parseLong throws NumberFormatException when the stored text is null or not a
            // decimal number. Every row must therefore hold numeric text here, such as the "1500"
            // written by toContentValues.
            user.setLikeTime(Long.parseLong(cursor.getString(cursor.getColumnIndex("likeTime"))));
            user.setMatchGender(cursor.getInt(cursor.getColumnIndex("MatchGender")));
            user.setMatchAgeLeast(cursor.getInt(cursor.getColumnIndex("MatchAgeLeast")));
            user.setMatchAgeMost(cursor.getInt(cursor.getColumnIndex("MatchAgeMost")));
            user.setLastActiveTime(Long.parseLong(cursor.getString(cursor.getColumnIndex("LastActiveTime"))));
            user.setNewVideoId(cursor.getInt(cursor.getColumnIndex("NewVideoId")));
            user.setNewVideoHash(cursor.getString(cursor.getColumnIndex("NewVideoHash")));
            user.setNewVideoImgUrl(cursor.getString(cursor.getColumnIndex("NewVideoImgUrl")));
            user.setNewVideoTitle(cursor.getString(cursor.getColumnIndex("NewVideoTitle")));
            user.setNewVideoSongFileName(cursor.getString(cursor.getColumnIndex("NewVideoSongFileName")));
            user.setNewVideoSongName(cursor.getString(cursor.getColumnIndex("NewVideoSongName")));
            user.setNewVideoSongHash(cursor.getString(cursor.getColumnIndex("NewVideoSongHash")));
            user.setNewVideoSongImgUrl(cursor.getString(cursor.getColumnIndex("NewVideoSongImgUrl")));
            user.setMatchState(cursor.getInt(cursor.getColumnIndex("MatchState")));
            // Follows the same parse rule as likeTime and LastActiveTime: null or non-numeric text
            // throws NumberFormatException.
            user.setMentionMyTime(Long.parseLong(cursor.getString(cursor.getColumnIndex("MentionMyTime"))));
        }

        return user;
    }

    /**
     * Finds the rows whose login_status is "1", sets each User's status to 0 and writes it back.
     * It does nothing when findWhere returns null or an empty list.
     */
    public void clearLoginStatus() {
        List<User> loginUsers = findWhere("login_status", "1");
        if (loginUsers != null && loginUsers.size() > 0) {
            for (User u : loginUsers) {
                u.setLoginStatus(0);
                // The write is keyed on userName, not userId, and it passes the whole User, so
                // every mapped column is written again, not only login_status.
                updateWhere("userName", u.getUserName(), u);
            }
        }
    }

    /**
     * Updates the row whose userId matches, or inserts a new row, and returns the result of
     * updateWhere or insert4. It returns -1 for a null user. For example, if userId 42 is already
     * stored, the user is updated through the key "42"; an id not yet stored is inserted.
     */
    public long upsertUser(User user) {
        long flag = -1;
        if (user != null) {
            // The userId becomes text through "" + so it can serve as a where value, for example
            // 42 becomes "42".
            List<User> userFind = super.findWhere("userId", "" + user.getUserId());
            if (userFind != null && userFind.size() > 0) {
                flag = super.updateWhere("userId", "" + user.getUserId(), user);
            } else {
                // This must call super.insert4. This class's own insert4 calls upsertUser, so an
                // unqualified call would recurse without end.
                flag = super.insert4(user);
            }
        }
        return flag;
    }

    /**
     * Sends every insert through this DAO into upsertUser, which adds the userId check. A null
     * argument returns -1, and a non-User argument throws ClassCastException.
     */
    @Override
    public long insert4(Object entity){
        return upsertUser((User)entity);
    }

    /**
     * Generic hook that builds an entity from a cursor row. It returns null for a null or closed
     * cursor, as readUser does.
     */
    @Override
    Object readEntity(Cursor cursor) {
        return readUser(cursor);
    }

    /**
     * The cast makes the argument's static type User, so overload resolution picks the User
     * version and this method does not call itself. A non-User argument throws ClassCastException.
     */
    @Override
    ContentValues toContentValues(Object entity) {
        return toContentValues((User)entity);
    }

}
