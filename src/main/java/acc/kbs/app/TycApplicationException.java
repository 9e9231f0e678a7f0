package acc.kbs.app;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.bridge.AppConstants;
import app.bridge.StorageUtils;

/**
 * 未捕获异常处理：把异常堆栈写入 log 目录下的文件，再交给原来的处理器
 */
public class TycApplicationException implements Thread.UncaughtExceptionHandler {

    /**
     * The instance is created once, so init() can recognise itself as the installed handler by
     * identity.
     */
    private static TycApplicationException instance = new TycApplicationException();
    private Thread.UncaughtExceptionHandler defaultHandler;

    private TycApplicationException() {
    }

    public static TycApplicationException getInstance() {
        return instance;
    }

    public void init(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // 同一进程内再次 init 时不把自己当作原来的处理器
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The log is written first because the earlier handler normally ends the process.
        saveCrashLog(thread, ex);
        // When no handler was installed before init, the exception is handled only here.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashLog(Thread thread, Throwable ex) {
        try {
            File dir = new File(StorageUtils.getCacheDirPath(AppConstants.logDir));
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The file name has one-second resolution, so two crashes within the same second write
            // to the same file, and FileWriter replaces its contents.
            String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash_" + time + ".log")));
            writer.println(time + " " + thread.getName());
            ex.printStackTrace(writer);
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
