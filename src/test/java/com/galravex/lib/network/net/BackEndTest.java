/*
 * Exercises the tracker and the request layer against ApmServer under Robolectric. start drives
 * TrackManager.init and waits for the token, report feeds events to ReportDataManager, and await
 * polls the state of the server or the database. One server serves every test and its lists only
 * grow, so tests compare with sizes read beforehand or look for event types of their own. setUp
 * resets the shared statics and empties the tables, so each test starts at status UNKNOWN with no
 * stored rows.
 */
package com.galravex.lib.network.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Environment;

import com.fasterxml.jackson.core.type.TypeReference;
import com.galravex.lib.GMSDKUtil;
import com.galravex.lib.authentication.SDKServiceUtil;
import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.db.DataBaseManager;
import com.galravex.lib.db.entity.LogStackEntity;
import com.galravex.lib.network.net.bean.ResponseBean;
import com.galravex.lib.network.utils.JsonUtils;
import com.galravex.statistics.bean.SdkAppraisalBean;
import com.galravex.statistics.constant.SendEventDataCallback;
import com.galravex.stub.ApmServer;
import com.galravex.stub.StubLoginService;
import com.galravex.tracker.ReportDataManager;
import com.galravex.tracker.TrackManager;
import com.galravex.tracker.bean.StsToken;
import com.galravex.tracker.bean.TrackBean;
import com.galravex.tracker.bean.TrackOptions;
import com.galravex.tracker.crashu.CrashErrorManager;
import com.galravex.tracker.crashu.CrashHandlers;
import com.galravex.tracker.request.LogStackRequest;
import com.galravex.tracker.request.StsTokenRequest;
import com.galravex.tracker.util.Constants.InitStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The jobs of ../shared/JOBS.md against the stand-in server of stubs/; in this package to reach the response hooks. */
@RunWith(RobolectricTestRunner.class)
public class BackEndTest {

    /**
     * Shared by the server and HttpConstant.SDK_SHA1Key; setUp restores the client key because one
     * test changes it to provoke the 40003 rejection.
     */
    private static final String KEY = "test-sha1-key";
    /**
     * Static and created once, so every test talks to the same port and reads the same growing
     * lists.
     */
    private static ApmServer server;
    private StubLoginService login;
    /**
     * A thread-safe list, because await polls it while replies are being delivered.
     */
    private final List<ResponseBean> answers = new CopyOnWriteArrayList<>();
    /**
     * Success and failure are recorded alike; tests tell them apart by the reply's code.
     */
    private final BaseHttpRequest.Callback<ResponseBean> callback = new BaseHttpRequest.Callback<ResponseBean>() {
        @Override
        public void onRequestSuccess(ResponseBean result) {
            answers.add(result);
        }

        @Override
        public void onRequestDefeat(ResponseBean result) {
            answers.add(result);
        }
    };

    @Before
    public void setUp() throws Exception {
        if (server == null) server = new ApmServer(KEY);
        HttpConstant.appraisalUrl = server.url();
        HttpConstant.SDK_SHA1Key = KEY;
        // Reset to empty because plainRequestsCarryCommonParameters sets a channel and expects no
        // channel parameter while it is empty.
        SDKConstant.INSTANCE.setSDK_CHANNEL("");
        SDKServiceUtil.setLoginService(login = new StubLoginService());
        GMSDKUtil.INSTANCE.init(RuntimeEnvironment.getApplication());
        // UNKNOWN makes reported events go to the track_log table instead of out, which several
        // tests rely on.
        TrackManager.setInitStatus(InitStatus.UNKNOWN);
        ReportDataManager.get().deleteAllDataForDB();
        DataBaseManager.getInstance().logStackDao().deleteAll();
    }

    /**
     * Parses a bare SdkAppraisalBean, not the code/msg/data envelope; JSON that cannot be parsed
     * gives null.
     */
    private static SdkAppraisalBean appraisal(String json) {
        return JsonUtils.jsonToObject(json, new TypeReference<SdkAppraisalBean>() {
        });
    }

    /**
     * tracker 1 permits tracking and makes init fetch a token, so the helper waits for DONE; with
     * tracker 0 it returns at once. rate is passed as nrmf, which is read as the sample rate.
     */
    private static void start(int tracker, int rate) {
        TrackManager.init(new TrackOptions(), appraisal("{\"tracker\":" + tracker + ",\"nrmf\":" + rate + "}"));
        if (tracker == 1) await(() -> TrackManager.initStatus() == InitStatus.DONE);
    }

    /**
     * Makes up to 200 checks 50 ms apart, about ten seconds, then a final assert, so a timeout
     * fails the test instead of hanging it; an interrupt also fails it.
     */
    private static void await(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Searches every record the server has kept in any test, so each test uses event types of its
     * own.
     */
    private static boolean kept(String eventType) {
        return server.trackRecords.stream().anyMatch(r -> eventType.equals(r.get("event_type")));
    }

    /**
     * A null code leaves status_code out, which TrackUtil reads as 0.
     */
    private static void report(String type, Object statusCode) {
        Map<String, Object> content = new HashMap<>();
        if (statusCode != null) content.put("status_code", statusCode);
        ReportDataManager.get().toTrackUpload(type, content);
    }

    /**
     * Counts rows with a raw query; the table name here is always one of this class's literals.
     */
    private static int count(String table) {
        try (Cursor cursor = DataBaseManager.getInstance().query("SELECT * FROM " + table, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void startSetsPermissionSampleAndCrashCapture() {
        start(0, 100);
        assertEquals(InitStatus.NO_PERMISSION, TrackManager.initStatus());
        assertTrue(TrackManager.inSampleRate());
        assertSame(CrashHandlers.get(), Thread.getDefaultUncaughtExceptionHandler());
        int tokens = server.tokens.size();
        start(1, 0);
        assertFalse(TrackManager.inSampleRate());
        assertEquals(tokens + 1, server.tokens.size());
    }

    @Test
    public void tokenLandsInSdkConstant() {
        // The newest token issued must be the one the SDK now holds, and trackUrl must point at
        // this server.
        start(1, 100);
        assertEquals(server.tokens.get(server.tokens.size() - 1), SDKConstant.INSTANCE.getALIYUN_SECURITY_TOKEN());
        assertEquals("https://apm.localhost:" + server.port, HttpConstant.trackUrl);
    }

    @Test
    public void eventStoredBeforeTokenIsUploadedAfterIt() {
        report("before-token", 200);
        assertEquals(1, DataBaseManager.getInstance().trackLogDao().findAll().size());
        start(1, 100);
        await(() -> kept("before-token"));
        report("after-token", 200);
        await(() -> kept("after-token"));
        assertEquals(0, count("track_log"));
    }

    @Test
    public void flushUploadsOnlyWhatPassesTheSampleRuleAndEmptiesTheTable() {
        report("flush-ok", 200);
        report("flush-404", "404");
        report("flush-none", null);
        start(1, 0);
        await(() -> kept("flush-404"));
        assertFalse(kept("flush-ok") || kept("flush-none"));
        assertEquals(0, count("track_log"));
        // At DONE and out of sample, a 200 is not stored.
        report("dropped", 200);
        assertEquals(0, count("track_log"));
        TrackManager.setInitStatus(InitStatus.HAS_PERMISSION);
        report("deleted", 200);
        ReportDataManager.get().deleteAllDataForDB();
        assertEquals(0, count("track_log"));
    }

    @Test
    public void reportFilterSkipsOwnRequests() {
        ReportDataManager manager = ReportDataManager.get();
        String tokenUrl = server.url() + "/api/v1/app/stsToken";
        TrackManager.setInitStatus(InitStatus.NO_PERMISSION);
        assertTrue(manager.reportFilter("https://game.example/api"));
        TrackManager.setInitStatus(InitStatus.DONE);
        assertFalse(manager.reportFilter("https://game.example/api"));
        assertTrue(manager.reportFilter("https://p.cn-hangzhou.log.aliyuncs.com/logstores"));
        manager.mIsRefreshToken = false;
        assertFalse(manager.reportFilter(tokenUrl));
        manager.mIsRefreshToken = true;
        assertTrue(manager.reportFilter(tokenUrl));
        assertFalse(manager.reportFilter(tokenUrl));
        manager.release();
        assertFalse(manager.reportFilter("https://p.cn-hangzhou.log.aliyuncs.com/logstores"));
    }

    @Test
    public void samplingRules() {
        ReportDataManager manager = ReportDataManager.get();
        assertTrue(manager.decideIsInSampleRate(100));
        assertFalse(manager.decideIsInSampleRate(0));
        start(0, 0);
        assertFalse(manager.isNotInSampleRateWithNormal(200));
        TrackManager.setInitStatus(InitStatus.DONE);
        assertTrue(manager.isNotInSampleRateWithNormal(200));
        assertFalse(manager.isNotInSampleRateWithNormal(404));
    }

    @Test
    public void uncaughtExceptionIsStoredAndUploaded() throws Exception {
        start(1, 100);
        SecurityManager previous = System.getSecurityManager();
        // Refuses exit, so that an exit on the crash path cannot end the test JVM, and allows
        // every other check, including restoring the previous manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit refused in tests");
            }
        });
        try {
            Thread thread = new Thread(() -> {
                throw new IllegalStateException("crash-under-test");
            });
            thread.start();
            thread.join(10000);
            assertFalse(thread.isAlive());
        } finally {
            System.setSecurityManager(previous);
        }
        assertTrue(DataBaseManager.getInstance().logStackDao().findAll().get(0).getStack().contains("crash-under-test"));
        await(() -> server.trackRecords.stream().anyMatch(r -> "crash".equals(r.get("event_type"))
                && String.valueOf(r.get("event_content")).contains("crash-under-test")));
    }

    @Test
    public void storedStacksArePostedAtStartAndCrashFileWritten() throws Exception {
        LogStackEntity entity = new LogStackEntity();
        entity.setStack("stack-from-last-run");
        entity.setTime(0);
        DataBaseManager.getInstance().logStackDao().insert(entity);
        int posts = server.logStacks.size();
        HttpConstant.appraisalUrl = "https://localhost:1";
        start(0, 0);
        assertEquals(1, count("log_stack"));
        HttpConstant.appraisalUrl = server.url();
        // Mounted storage lets the start create the app's crashFile folder, which is checked at
        // the end.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        start(0, 0);
        await(() -> server.logStacks.size() > posts && count("log_stack") == 0);
        assertTrue(server.logStacks.get(posts).get("events").toString().contains("stack-from-last-run"));
        File file = File.createTempFile("crash", ".txt");
        // Two writes to one file must append, giving two lines in order.
        CrashErrorManager.get().writeToFile(file, "one");
        CrashErrorManager.get().writeToFile(file, "two");
        assertEquals(List.of("one", "two"), Files.readAllLines(file.toPath()));
        assertTrue(RuntimeEnvironment.getApplication().getExternalFilesDir("crashFile").list().length > 0);
    }

    @Test
    public void signedRequestsAreCheckedByTheServer() {
        Map<String, Object> params = new HashMap<>();
        params.put("note", "with spaces");
        LogStackRequest request = new LogStackRequest();
        request.setCallback(callback);
        request.sendPostRequest(params);
        await(() -> answers.size() == 1);
        assertEquals(200, answers.get(0).getCode());
        assertEquals("withspaces", server.logStacks.get(server.logStacks.size() - 1).get("note"));
        assertTrue(params.containsKey("appid"));
        request.sendGetRequest();
        await(() -> answers.size() == 2);
        assertEquals(200, answers.get(1).getCode());
        HttpConstant.SDK_SHA1Key = "other-key";
        request.sendPostRequest();
        await(() -> answers.size() == 3);
        assertEquals(40003, answers.get(2).getCode());
    }

    @Test
    public void plainRequestsCarryCommonParameters() {
        LogStackRequest request = new LogStackRequest();
        request.setCallback(callback);
        request.sendPostJsonRequest(new TrackBean("now", "plain-json", null));
        await(() -> answers.size() == 1);
        Map<String, Object> posted = server.logStacks.get(server.logStacks.size() - 1);
        assertEquals("plain-json", posted.get("type"));
        assertEquals("1.1.1", posted.get("sdk_ver"));
        assertFalse(posted.containsKey("game_id") || posted.containsKey("channel"));
        SDKConstant.INSTANCE.setSDK_CHANNEL("c7");
        request.sendGetTwoRequest();
        await(() -> answers.size() == 2);
        posted = server.logStacks.get(server.logStacks.size() - 1);
        assertEquals("c7", posted.get("channel"));
        assertFalse(posted.containsKey("game_id"));
    }

    @Test
    public void responsesAreParsedAndErrorCodesHandled() {
        StsTokenRequest typed = new StsTokenRequest();
        typed.setCallback(callback);
        typed.onResponseSuccess(200, "{\"code\":200,\"data\":{\"securityToken\":\"t1\"}}");
        assertEquals("t1", ((StsToken) answers.get(0).getData()).securityToken);
        typed.onResponseSuccess(200, "not json");
        typed.onResponseDefeat();
        typed.onResponseSuccess(500, "not json");
        assertEquals(4, answers.size());
        assertEquals(-2, answers.get(1).getCode());
        assertEquals(-1, answers.get(2).getCode());
        assertEquals(-2, answers.get(3).getCode());
        LogStackRequest plain = new LogStackRequest();
        plain.setCallback(callback);
        plain.onResponseSuccess(200, "{\"code\":50001}");
        assertEquals(1, login.logouts);
        plain.onResponseSuccess(200, "{\"code\":50005}");
        typed.onResponseSuccess(200, "{\"code\":50007}");
        assertEquals(2, login.logouts);
        plain.setIsParse(false);
        plain.onResponseSuccess(401, "");
        assertEquals(401, answers.get(answers.size() - 1).getCode());
    }

    @Test
    public void statisticsFailureIsCachedAndRefreshesTokenOn401() {
        start(1, 100);
        int rows = count("statis_info");
        ResponseBean failed = new ResponseBean();
        failed.setCode(500);
        new SendEventDataCallback(new HashMap<>(Map.of("event", "login"))).onRequestDefeat(failed);
        new SendEventDataCallback(new HashMap<>(Map.of("event", "play_game"))).onRequestDefeat(failed);
        assertEquals(rows + 1, count("statis_info"));
        // Leaving DONE first makes the final wait prove that a new token arrived.
        TrackManager.setInitStatus(InitStatus.HAS_PERMISSION);
        failed.setCode(401);
        new SendEventDataCallback(new HashMap<>(Map.of("event", "pay"))).onRequestDefeat(failed);
        assertEquals(rows + 2, count("statis_info"));
        assertTrue(ReportDataManager.get().mIsRefreshToken);
        await(() -> TrackManager.initStatus() == InitStatus.DONE);
    }

    @Test
    public void appraisalIsReadFromServerJson() {
        SdkAppraisalBean bean = appraisal("{\"login\":1,\"tracker\":1,\"nrmf\":30,\"sts_token\":{\"securityToken\":\"s\",\"logStore\":\"l\"}}");
        assertEquals(1, bean.getTracker());
        assertEquals(30, bean.getNetSampleRate());
        assertEquals("l", bean.getStsToken().logStore);
        assertNull(appraisal("not json"));
    }
}
