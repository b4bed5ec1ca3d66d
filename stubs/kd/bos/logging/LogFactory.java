// Stand-in for the platform's log factory, over java.util.logging; "{}" placeholders are filled.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {
    public static Log getLog(Class<?> cls) {
        Logger logger = Logger.getLogger(cls.getName());
        return new Log() {
            @Override
            public void info(String fmt, Object... args) {
                if (logger.isLoggable(Level.INFO)) {
                    String msg = fmt;
                    for (Object arg : args) {
                        msg = msg.replaceFirst("\\{}", java.util.regex.Matcher.quoteReplacement(String.valueOf(arg)));
                    }
                    logger.info(msg);
                }
            }

            @Override
            public boolean isInfoEnabled() {
                return logger.isLoggable(Level.INFO);
            }

            @Override
            public void warn(String msg, Throwable t) {
                logger.log(Level.WARNING, msg, t);
            }

            @Override
            public void error(String msg, Throwable t) {
                logger.log(Level.SEVERE, msg, t);
            }
        };
    }
}
