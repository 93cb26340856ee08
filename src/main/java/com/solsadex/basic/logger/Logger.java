/*
 * Adapts LoggerIF to log4j. getLogger builds a new wrapper on every call around the log4j logger
 * for that class, and each method passes its arguments unchanged to the log4j method of the same
 * name.
 */
package com.solsadex.basic.logger;

/**
 * Hands every call on to the log4j logger of the same class.
 */
public class Logger implements LoggerIF {
	private final org.apache.log4j.Logger log4jLogger;

	/**
	 * Private, so instances come only from getLogger, which returns them typed as the interface.
	 */
	private Logger(Class<?> clazz) {
		log4jLogger = org.apache.log4j.Logger.getLogger(clazz);
	}

	public static LoggerIF getLogger(Class<?> clazz) {
		return new Logger(clazz);
	}

	@Override
	public void debug(String message) {
		log4jLogger.debug(message);
	}

	@Override
	public void info(String message) {
		log4jLogger.info(message);
	}

	@Override
	public void info(String message, Throwable t) {
		log4jLogger.info(message, t);
	}

	@Override
	public void warn(String message) {
		log4jLogger.warn(message);
	}

	@Override
	public void warn(String message, Throwable t) {
		log4jLogger.warn(message, t);
	}

	@Override
	public void error(String message) {
		log4jLogger.error(message);
	}

	@Override
	public void error(String message, Throwable t) {
		log4jLogger.error(message, t);
	}

	/**
	 * LoggerIF has no trace logging call; this only asks log4j whether that level is on.
	 */
	@Override
	public boolean isTraceEnabled() {
		return log4jLogger.isTraceEnabled();
	}
}
