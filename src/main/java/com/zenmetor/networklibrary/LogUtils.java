package com.zenmetor.networklibrary;

/**
 * Logging facade for the network library. All methods currently produce no output.
 */
public class LogUtils {
    private static final boolean ENABLE_LOGS = true;

    /**
     * Every method here ignores its arguments, so callers pay only for building the message
     * strings.
     */
    public static void log(String methodName, String message) {
    }

    public static void logError(String methodName, String type, String errorMessage) {
    }

    public static void logInfo(String methodNameRes, String message, Throwable e) {
    }

    public static void logWaring(String methodName, String type, String warningMessage) {
    }

    public static void logError(String methodNameRes, String message, Throwable e) {
    }
}
