/*
 * Runs the tracker end to end under Robolectric against a local HTTPS ApmServer. The SDK is
 * pointed at that server, one event is reported before TrackManager.init and one after it, and
 * everything the server kept is printed. Nothing is asserted; the run only shows the flow.
 */
package com.galravex;

import com.fasterxml.jackson.core.type.TypeReference;
import com.galravex.lib.GMSDKUtil;
import com.galravex.lib.authentication.SDKServiceUtil;
import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.network.net.HttpConstant;
import com.galravex.lib.network.net.bean.ResponseBean;
import com.galravex.lib.network.utils.JsonUtils;
import com.galravex.statistics.bean.SdkAppraisalBean;
import com.galravex.stub.ApmServer;
import com.galravex.stub.StubLoginService;
import com.galravex.tracker.ReportDataManager;
import com.galravex.tracker.TrackManager;
import com.galravex.tracker.bean.TrackOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The README's example: a game's part, against the stand-in servers of stubs/. Its name keeps it
 * out of the plain test run; run it with -Dtest=Example.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        ApmServer server = new ApmServer("example-sha1-key");
        HttpConstant.appraisalUrl = server.url();
        HttpConstant.SDK_APPID = "1001";
        HttpConstant.SDK_GAME_ID = "2001";
        // Must equal the key ApmServer was built with, or the server rejects signed requests with
        // code 40003.
        HttpConstant.SDK_SHA1Key = "example-sha1-key";
        SDKConstant.INSTANCE.setSDK_APP_ID("1001");
        SDKServiceUtil.setLoginService(new StubLoginService());
        GMSDKUtil.INSTANCE.init(RuntimeEnvironment.getApplication());

        // tracker 1 permits tracking, so init asks for a token; nrmf is read as the sample rate,
        // 100 here.
        ResponseBean<SdkAppraisalBean> appraisal = JsonUtils.jsonToObject(
                "{\"code\":200,\"msg\":\"ok\",\"data\":{\"login\":1,\"statistical\":1,\"tracker\":1,\"nrmf\":100}}",
                new TypeReference<ResponseBean<SdkAppraisalBean>>() {
                });
        // Reported before init, while the status is UNKNOWN, so the event is stored and uploaded
        // only once the token has arrived.
        ReportDataManager.get().toTrackUpload("launch", Collections.singletonMap("status_code", 200));
        TrackOptions options = new TrackOptions();
        options.userId = "player-1";
        options.serverId = "s1";
        TrackManager.init(options, appraisal.getData());
        // Polls at most 100 times, 100 ms apart, for about ten seconds; a timeout is not an error,
        // and the prints just show less.
        for (int i = 0; i < 100 && server.trackRecords.isEmpty(); i++) Thread.sleep(100);
        ReportDataManager.get().toTrackUpload("http", Collections.singletonMap("status_code", 500));
        for (int i = 0; i < 100 && server.trackRecords.size() < 2; i++) Thread.sleep(100);

        System.out.println("token that arrived: " + SDKConstant.INSTANCE.getALIYUN_SECURITY_TOKEN());
        server.trackRecords.forEach(record -> System.out.println("log store kept: " + record));
        server.logStacks.forEach(post -> System.out.println("log-stack post: " + post));
    }
}
