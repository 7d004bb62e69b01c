/*
 * Sends a signed POST "user/search" to StubServer as session user 10001 and checks that the answer
 * parses into MatchUserResp. The session id and token are set on Components.appInfo before the
 * request is built, and the finally block clears them again so later tests do not inherit the
 * session. A latch holds the test until HttpClient calls back.
 */
package com.zaltatro.showguys.framework.network;

import com.zaltatro.game.showguys.network.MatchUserResp;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.showguys.framework.util.Components;
import com.zaltatro.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A signed request built by ApiRequest carries the session (Header KugouId/Token) to the backend, and its answer
 * parses into the app's response object.
 */
@RunWith(RobolectricTestRunner.class)
public class SignedRequestTest {

    @Test
    public void signedRequestIdentifiesSessionUserAndAnswerParses() throws Exception {
        // useForApp returns the stub's base URL, which is used both as the request URL and as the
        // prefix of the expected media URL.
        String base = StubServer.useForApp();
        StubServer.reset();
        Components.Initializer.init(RuntimeEnvironment.getApplication());
        // These two values are what the request carries in its Header as KugouId and Token.
        Components.appInfo.setUserId(10001L);
        Components.appInfo.setToken("token-10001");
        try {
            RequestParams params = new RequestParams();
            params.put("toKugouId", "10003");
            params.put("Step", 10);
            ApiRequest request = new ApiRequest.RequestBuilder().setUrl(base).setCmd("user/search")
                    .setMethod(HttpClient.HttpMethod.POST).addParam(params).setCallback(new MatchUserResp()).build();
            final CountDownLatch done = new CountDownLatch(1);
            final MatchUserResp[] answer = new MatchUserResp[1];
            final int[] error = new int[1];
            HttpClient.getInstance().send(request, new ResponseCallback<MatchUserResp>() {
                @Override
                public void onSuccess(MatchUserResp resp) {
                    answer[0] = resp;
                    done.countDown();
                }

                @Override
                public void onError(int errcode) {
                    error[0] = errcode;
                    done.countDown();
                }
            });
            assertTrue(done.await(10, TimeUnit.SECONDS));
            // Stays 0 unless onError ran, so a nonzero value here means the transport or parsing
            // failed.
            assertEquals(0, error[0]);
            assertEquals(1, answer[0].getCode());
            // The session user (10001) is known from the header and left out, as are the listed 10003 and 10004,
            // whose profile is unfinished.
            assertEquals(1, answer[0].getUsers().size());
            User user = answer[0].getUsers().get(0);
            assertEquals(10002L, user.getUserId());
            assertEquals("阿杰", user.getNickName());
            // The cover URL comes back resolved against the stub's base URL.
            assertEquals(base + "media/cover.png", user.getVideoImgUrl());
        } finally {
            // Restored even when an assertion fails, so no later test runs as user 10001.
            Components.appInfo.setUserId(0L);
            Components.appInfo.setToken("");
        }
    }
}
