/*
 * Feeds hand-written server replies into each ApiResponse subclass and checks the entities each
 * one produces. The reply helper wraps a Data fragment in the success envelope and calls parse, so
 * each check is one JSON literal and one getter chain. The lyric reply also writes a file, which
 * is read back with ProxyCacheTest.read. Further checks cover the batched index reply, a refused
 * code, song-name splitting and like-time units.
 */
package com.zaltatro.game.showguys.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.showguys.framework.network.ApiResponse;
import com.zaltatro.showguys.framework.util.Components;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;

import static com.zaltatro.game.showguys.utils.cachedPlayer.ProxyCacheTest.read;

/** Each response class against the {"RespCode","Errmsg","Data"} reply the server sends. */
@RunWith(RobolectricTestRunner.class)
public class ResponseParsingTest {

    /**
     * Wraps any JSON value, object or array, in an envelope with RespCode 1 and an empty Errmsg.
     * It parses that with a null second argument and returns the same instance so that getters can
     * be chained.
     */
    private static <T extends ApiResponse> T reply(T response, String data) throws Exception {
        response.parse("{\"RespCode\":1,\"Errmsg\":\"\",\"Data\":" + data + "}", null);
        return response;
    }

    private static String base64(String text) throws Exception {
        // NO_WRAP keeps the Base64 text on one line, because a raw line break inside a JSON string
        // literal would not parse.
        return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
    }

    @Test
    public void parsesEachReplyIntoItsEntities() throws Exception {
        String lrc = "[00:01.00]la la";
        // The file name "Ann - Rain" is expected to split at the dash into singer Ann and song
        // Rain. Total is read as sent (11), even though only one song is listed.
        SongListResponse songs = reply(new SongListResponse(), "{\"Total\":11,\"Page\":1,\"Step\":10,\"List\":[{\"songFileName\":\"Ann - Rain\","
                + "\"songHash\":\"H1\",\"songImageUrl\":\"http://img/1.jpg\",\"Fmt\":\"lrc\",\"Content\":\"" + base64(lrc) + "\"}]}");
        assertEquals(11, songs.getTotal());
        assertEquals("Rain", songs.getSongs().get(0).getSongName());
        assertEquals("Ann", songs.getSongs().get(0).getSinger().getName());

        // The hash given to the constructor names the lyric file. The decoded Content is expected
        // on disk as H2.lrc in the lyric directory, byte for byte equal to the original text.
        LyricResponse lyric = reply(new LyricResponse("H2"), "{\"Fmt\":\"lrc\",\"Content\":\"" + base64(lrc) + "\"}");
        File lyricFile = new File(Components.Dirs.getLyricDir(), "H2.lrc");
        assertEquals(lyricFile.getPath(), lyric.getLyric().getFilePath());
        assertEquals(lrc, new String(read(new FileInputStream(lyricFile)), "UTF-8"));

        // Start 30000 and length 15000 are read as given. songEndTime 45000 is their sum, but only
        // start and length are checked.
        ChorusResp chorus = reply(new ChorusResp(), "{\"songStartTime\":30000,\"songEndTime\":45000,\"songTimeLength\":15000}");
        assertEquals(30000, chorus.getChorus().getStartTime());
        assertEquals(15000, chorus.getChorus().getTimeLength());
        assertEquals("http://song/1.mp3", reply(new SongDownloadInfoResponse(), "{\"songHash\":\"H1\",\"songUrl\":\"http://song/1.mp3\"}").getDownloadInfo().getSongUrl());
        assertEquals("Pop", reply(new HotTagsResponse(), "[{\"tagId\":\"3\",\"tagName\":\"Pop\"}]").getHotTags().get(0).getTagName());
        assertEquals("love", reply(new HotKeyWordsResponse(), "[{\"hotKeyId\":1,\"hotKeyWord\":\"love\"}]").getHotKeyWords().get(0).getHotKeyWord());
        // Data holds one object per hash, and the H1 passed to the constructor selects which url
        // is read.
        assertEquals("http://cdn/v.mp4", reply(new UrlResponse("H1"), "{\"H1\":{\"url\":\"http://cdn/v.mp4\"}}").getUrl());
        assertEquals("sig", reply(new TokenResponse(), "{\"Auth\":\"sig\",\"TimeStamp\":99}").getAuth());

        CommentListResp comments = reply(new CommentListResp(), "{\"List\":[{\"kugouId\":7,\"userNickName\":\"Bo\",\"userAvatarUrl\":\"http://a/7.jpg\",\"content\":\"nice\"}]}");
        assertEquals("Bo", comments.getComments().get(0).getNickName());
        assertEquals("nice", comments.getComments().get(0).getContent());

        assertEquals("Cy", reply(new UserResponse(), "{\"userNickName\":\"Cy\",\"userSex\":2}").getUser().getNickName());
        assertEquals("V1", reply(new VideoListResponse(), "{\"List\":[{\"videoHash\":\"V1\",\"Likes\":4}]}").getVideos().get(0).getVideoHash());
        assertEquals(1, reply(new LikeStatusResp(), "{\"likeStatus\":1,\"userStatus\":2}").getLikeStatus());
        assertEquals(1, reply(new MentionStatusResp(), "{\"mentionStatus\":1}").getMentionStatus());
        assertEquals("Pop", reply(new InterestLabelResp(), "[{\"interestLabelName\":\"Pop\"}]").getLabels().get(0));

        // api/index: one reply per registered response, matched by position.
        ApiIndexResp index = new ApiIndexResp();
        index.addResponse("song/climax", new ChorusResp());
        index.addResponse("song/query", new UrlResponse("H1"));
        // The index reply is a bare array of envelopes. Element 0 goes to the first registered
        // response and element 1 to the second, so the order of addResponse calls must match the
        // order of the server's replies.
        index.parse("[{\"RespCode\":1,\"Data\":{\"songStartTime\":1000}},{\"RespCode\":1,\"Data\":{\"H1\":{\"url\":\"u\"}}}]", null);
        assertEquals(1000, ((ChorusResp) index.getResponses().get(0)).getChorus().getStartTime());
        assertEquals("u", ((UrlResponse) index.getResponses().get(1)).getUrl());

        // Not logged in: the code is kept and Data is not read.
        SongListResponse refused = new SongListResponse();
        // With code 1001 instead of 1, parse keeps the code but leaves songs unset, even though
        // Data carries a Total.
        refused.parse("{\"RespCode\":1001,\"Errmsg\":\"login\",\"Data\":{\"Total\":3}}", null);
        assertEquals(1001, refused.getCode());
        assertNull(refused.getSongs());
    }

    @Test
    public void readsSongNamesWithoutADashOrEndingInOne() throws Exception {
        // A songFileName without a dash is kept whole as the song name. A videoSongFileName ending
        // in a dash has nothing after it, so that song name is expected to be empty.
        User user = reply(new UserResponse(), "{\"userNickName\":\"Cy\",\"songFileName\":\"Rain\",\"videoSongFileName\":\"Ann-\"}").getUser();
        assertEquals("Rain", user.getSongName());
        assertEquals("", user.getVideoSongName());
    }

    @Test
    public void readsALikeTimeInSecondsOrMilliseconds() throws Exception {
        // A ten-digit value is expected to be read as seconds and multiplied by 1000, so
        // 1500000000 becomes 1500000000000. A thirteen-digit value is already in milliseconds and
        // kept as is.
        assertEquals(1500000000000L, reply(new UserResponse(), "{\"likeTime\":1500000000}").getUser().getLikeTime());
        assertEquals(1500000000123L, reply(new UserResponse(), "{\"likeTime\":1500000000123}").getUser().getLikeTime());
    }
}
