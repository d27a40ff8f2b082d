/*
 * Records uncaught exceptions: the stack trace of the throwable and each of its causes is
 * timestamped, stored as a row through LogStackDao, and passed to an UploadDataTrack if one is
 * configured. init must run before execute. It supplies the DAO and the previous handler, and when
 * external storage is mounted it also creates an empty crash file named after the current time.
 * config connects the uploader and registers this class as its result callback, whose outcomes are
 * only logged. After handling, execute waits three seconds and ends the process; only a null
 * throwable is passed on to the previous handler.
 */
package com.galravex.tracker.crashu;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;

import com.galravex.lib.db.DataBaseManager;
import com.galravex.lib.db.dao.LogStackDao;
import com.galravex.lib.db.entity.LogStackEntity;
import com.galravex.tracker.constant.TrackConstant;
import com.galravex.tracker.interfaces.IUploadCallback;
import com.galravex.tracker.interfaces.UploadDataTrack;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class CrashErrorManager implements IUploadCallback {

    /**
     * Filled by collectDeviceInfo with the version fields and each readable Build field, keyed by
     * field name, so a later collection overwrites earlier values.
     */
    private final Map<String, String> deviceInfo = new HashMap<>();
    /**
     * Created in init only when external storage is mounted; otherwise it stays null.
     */
    private File crashFile;
    private Context mContext;
    private UploadDataTrack uploadDataTrack;
    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

    private LogStackDao logStackDao;

    private CrashErrorManager() {
    }

    public void init(Context context, Thread.UncaughtExceptionHandler oldHandler) {
        this.mContext = context;
        this.uncaughtExceptionHandler = oldHandler;
        // saveCrashInfo writes through logStackDao, so init must run before any crash is
        // handled.
        logStackDao = DataBaseManager.getInstance().logStackDao();
        TrackConstant.uploadTrack();

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File dir = context.getExternalFilesDir("crashFile");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Time fields are not zero-padded, so hour 9, minute 5, second 7 end the name in
            // _9-5-7.txt.
            crashFile = new File(dir, getCrashFileName());
            if (!crashFile.exists()) {
                try {
                    crashFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    log("crash 文件创建异常：" + e.getMessage());
                }
            }

        }
    }

    public void config(UploadDataTrack uploadDataTrack) {
        this.uploadDataTrack = uploadDataTrack;
        this.uploadDataTrack.setUploadCallback(this);
    }

    /**
     * Takes the crashing thread and its throwable, as an uncaught-exception handler receives them.
     */
    public void execute(Thread thread, Throwable ex) {

        //接收到崩溃信息调用
        boolean handled = handleException(ex);
        if (!handled && uncaughtExceptionHandler != null) {
            //未处理则交给原有的异常处理器
            uncaughtExceptionHandler.uncaughtException(thread, ex);
        } else {

            try {
                // Leaves three seconds for work started in saveCrashInfo, such as the upload,
                // before the process is killed.
                Thread.sleep(3000);
            } catch (Exception e) {
                log("退出程序异常了" + e.getMessage());
            }

            Process.killProcess(Process.myPid());
            System.exit(1);
        }

    }


    private boolean handleException(Throwable ex) {
        // Null is the only case reported as unhandled, which lets execute pass it to the previous
        // handler.
        if (ex == null) {
            return false;
        }
        saveCrashInfo(ex);
        return true;
    }

    /**
     * 收集设备参数信息
     */
    public void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "" : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (Exception e) {
            log("获取设备参数信息异常了" + e.getMessage());
        }
        // Reads Build's declared fields through reflection with get(null). Any field that is null
        // or cannot be read this way throws, and the catch skips it.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {

                field.setAccessible(true);
                deviceInfo.put(field.getName(), Objects.requireNonNull(field.get(null)).toString());
                log(field.getName() + " : " + field.get(null));

            } catch (Exception e) {
                log("获取设备参数信息异常了" + e.getMessage());
            }
        }
    }

    private void log(String log) {
        CrashHandlers.get().log(log);
    }

    private void saveCrashInfo(Throwable ex) {
        StringBuilder sb = new StringBuilder();
        sb.append("崩溃产生时间：").append(getCurTime());
        sb.append("\r\n");
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        // Each cause is printed again as a full trace of its own, after the chained output that
        // printStackTrace already writes.
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        // Closing the PrintWriter flushes it into the StringWriter before the text is read.
        printWriter.close();
        String result = writer.toString();

        sb.append("错误堆栈：").append("\r\n");
        sb.append(result);

        sb.append("------------当前崩溃信息结束--------");
        log("当前崩溃信息\n" + sb);

        //写入数据库
        LogStackEntity entity = new LogStackEntity();
        entity.setStack(sb.toString());
        entity.setTime(System.currentTimeMillis());
        // The row is stored before the upload call, so the trace is kept even if the upload does
        // not finish.
        logStackDao.insert(entity);

        if (uploadDataTrack != null) {
            uploadDataTrack.onUploadCrashInfo(sb.toString());
        }

    }

    /**
     * The stream opens in append mode, so earlier content is kept. The completion message sits in
     * finally, so it is logged even when the write failed.
     */
    public void writeToFile(File crashFile, Object result) {
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new BufferedOutputStream(new FileOutputStream(crashFile, true)));
            writer.println(result);
            writer.flush();
        } catch (IOException e1) {
            log("文件写入异常");
            e1.printStackTrace();
        } finally {
            if (writer != null) {
                writer.close();
            }
            log("文件写入完成" + crashFile.getName());
        }
    }

    private String getCrashFileName() {
        // Colons are not allowed in file names on external storage.
        return "crash_" + getCurTime().replace(':', '-') + ".txt";
    }

    /**
     * Calendar months are zero-based, hence the +1. No field is padded, so hour 9, minute 5,
     * second 7 appear as 9:5:7.
     */
    private String getCurTime() {
        Calendar calendar = Calendar.getInstance();
        StringBuilder sb = new StringBuilder();
        sb.append(calendar.get(Calendar.YEAR))
                .append("-")
                .append(calendar.get(Calendar.MONTH) + 1)
                .append("-")
                .append(calendar.get(Calendar.DAY_OF_MONTH))
                .append("_")
                .append(calendar.get(Calendar.HOUR_OF_DAY))
                .append(":")
                .append(calendar.get(Calendar.MINUTE))
                .append(":")
                .append(calendar.get(Calendar.SECOND));

        return sb.toString();
    }

    /**
     * Upload results only produce a log line; they do not affect the stored row.
     */
    @Override
    public void onSuccess() {
        log("当前上报onSuccess");
    }

    @Override
    public void onFail() {
        log("当前上报onFail");
    }

    /**
     * The holder class is initialized on the first call to get(), which builds the single instance
     * once, even across threads.
     */
    private static final class Helper {
        static final CrashErrorManager CRASH_INSTANCE = new CrashErrorManager();
    }

    public static CrashErrorManager get() {
        return Helper.CRASH_INSTANCE;
    }
}
