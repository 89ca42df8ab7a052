// Part of the stand-in for Jira (the plug-in's host, which cannot be had here): only the members the plug-in calls.
package com.atlassian.extras.common.log;

public final class Logger {
    private Logger() {
    }

    public static Log getInstance(Class<?> clazz) {
        return new Log(org.apache.log4j.Logger.getLogger(clazz));
    }

    /** A logger over log4j. */
    public static final class Log {
        private final org.apache.log4j.Logger logger;

        private Log(org.apache.log4j.Logger logger) {
            this.logger = logger;
        }

        public void debug(Object message) {
            logger.debug(message);
        }

        public void info(Object message) {
            logger.info(message);
        }

        public void warn(Object message) {
            logger.warn(message);
        }

        public void error(Object message) {
            logger.error(message);
        }

        public void error(Object message, Throwable t) {
            logger.error(message, t);
        }
    }
}
