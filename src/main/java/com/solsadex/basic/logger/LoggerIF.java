/*
 * Logging contract for project classes. Each level has a message-only form and most have a
 * message-plus-throwable form; Logger implements it over log4j.
 */
package com.solsadex.basic.logger;

/**
 * Logging calls of the project's classes, whatever logging library stands behind them.
 */
public interface LoggerIF {
	void debug(String message);

	void info(String message);

	void info(String message, Throwable t);

	void warn(String message);

	void warn(String message, Throwable t);

	void error(String message);

	void error(String message, Throwable t);

	boolean isTraceEnabled();
}
