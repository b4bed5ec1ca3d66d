// Stand-in for the platform's log.
package kd.bos.logging;

public interface Log {
    void info(String fmt, Object... args);

    boolean isInfoEnabled();

    void warn(String msg, Throwable t);

    void error(String msg, Throwable t);
}
