package com.torberex.gas.logger;

import com.torberex.gas.config.Configuration;

import java.io.File;
import java.util.HashMap;

/**
 * Named loggers are cached in a registry. Apart from the system logger, a logger writes nothing
 * until setConfiguration gives it renderers.
 */
public class Logger {
	private static final HashMap<String, Logger> loggers = new HashMap<String, Logger>();
	/**
	 * Created at class load. The console shows only ERROR, and the file takes ALL under
	 * log.system.path or else java.io.tmpdir.
	 */
	private static final Logger systemLogger = new Logger();

	private final String name;
	private ConsoleRenderer consoleRenderer = null;
	private FileRenderer fileRenderer = null;

	private Logger(String name) {
		this.name = name;
	}

	private Logger() {
		this.name = "$System";
		this.consoleRenderer = new ConsoleRenderer(this.name, new String[] { "ERROR" }, new String[] { Column.TIME.toString(), Column.LOCATION.toString(), Column.CONTEXTS.toString(), Column.EVENT_TYPE.toString(), Column.EVENT_PARAMS.toString() }, "MULTILINE", -1);

		File systemLog = null;

		String systemLogPath = System.getProperty("log.system.path");
		if (systemLogPath == null)
			systemLogPath = System.getProperty("java.io.tmpdir");

		if (systemLogPath != null)
			systemLog = new File(systemLogPath);

		// If the directory cannot be created or is not a directory, only console output remains.
		if (systemLog != null) {
			if (!systemLog.exists()) {
				if (!systemLog.mkdirs()) {
					System.err.println("Failed to setup System log in " + systemLogPath + " directory.");
					systemLog = null;
				}
			}
			if (systemLog != null && !systemLog.isDirectory()) {
				System.err.println("System log directory " + systemLogPath + " does not exist directory.");
				systemLog = null;
			}
		}

		if (systemLog != null) {
			this.fileRenderer = new FileRenderer(systemLog, this.name, new String[] { "ALL" }, new String[] { Column.TIME.toString(), Column.CONTEXTS.toString(), Column.EVENT_TYPE.toString(), Column.EVENT_PARAMS.toString() }, "TEXT", -1);
		}
	}

	public String getName() {
		return name;
	}

	/**
	 * Old renderers are closed first. A null config leaves the logger with no output.
	 */
	public synchronized void setConfiguration(Configuration config) {
		if (consoleRenderer != null) {
			consoleRenderer.close();
			consoleRenderer = null;
		}
		if (fileRenderer != null) {
			fileRenderer.close();
			fileRenderer = null;
		}
		if (config == null)
			return;

		if (config.isConsoleLogEnabled())
			consoleRenderer = new ConsoleRenderer(name, config.getConsoleLogCategories(), config.getConsoleLogColumns(), config.getConsoleLogFormatType(), config.getConsoleMaxLength());

		if (config.isFileLogEnabled())
			fileRenderer = new FileRenderer(config.getFileLogPath(), name, config.getFileLogCategories(), config.getFileLogColumns(), config.getFileLogFormatType(), config.getFileeMaxLength());
	}

	public static Logger getSystemLogger() {
		return systemLogger;
	}

	/**
	 * One instance per name, created under the class lock.
	 */
	public static Logger getLogger(String name) {
		Logger rv = null;
		synchronized (Logger.class) {
			rv = loggers.get(name);
			if (rv == null) {
				rv = new Logger(name);
				loggers.put(name, rv);
			}
		}
		assert (rv != null);
		return rv;
	}

	/**
	 * After removal, getLogger with the same name builds a fresh instance.
	 */
	public static void dispose(Logger l) {
		synchronized (Logger.class) {
			loggers.remove(l.getName());
			l.close();
		}
	}

	/**
	 * Runs under the logger lock, so renderers cannot be swapped mid-call. Each renderer filters by category itself.
	 */
	public synchronized void log(Category category, String eventType, Object... eventParam) {
		// log to console
		if (consoleRenderer != null)
			consoleRenderer.log(category, eventType, eventParam);

		if (fileRenderer != null)
			fileRenderer.log(category, eventType, eventParam);
	}

	/**
	 * Escapes the first size bytes of data, which must not exceed data.length. Example: 'A', 0x0A,
	 * 0xFF gives "A\nff". The enabled check skips the formatting when no renderer wants the
	 * category.
	 */
	public void logRaw(Category category, String eventType, Object c, String prefix, byte[] data, int size) {
		if (isCategoryEnabled(category)) {
			StringBuffer bf = new StringBuffer();
			bf.append(prefix);
			for (int i = 0; i < size; i++) {
				byte b = data[i];
				int d = b & 0xFF;
				switch (d) {
				case '\r':
					bf.append("\\r");
					break;
				case '\n':
					bf.append("\\n");
					break;
				case '\f':
					bf.append("\\f");
					break;
				case '\t':
					bf.append("\\t");
					break;
				case '\b':
					bf.append("\\b");
					break;
				case 0:
					bf.append("\\0");
					break;
				case '\\':
					bf.append("\\\\");
					break;
				default:
					// Unprintable bytes become two hex digits with no prefix.
					if (d < 32 || d > 126)
						bf.append(String.format("%02x", d));
					else
						bf.append((char) d);
					break;
				}
			}
			log(category, eventType, c, bf.toString());
		}
	}

	/** 
	 * log an <i>error</i> message 
	 * @param eventType name of the event
	 * @param eventParam content of the event
	 */
	public void error(String eventType, Object... eventParam) {
		log(Category.ERROR, eventType, eventParam);
	}

	/** 
	 * log a <i>warning</i> message 
	 * @param eventType name of the event
	 * @param eventParam content of the event
	 */
	public void warning(String eventType, Object... eventParam) {
		log(Category.WARNING, eventType, eventParam);
	}

	/** 
	 * log an <i>information</i> message 
	 * @param eventType name of the event
	 * @param eventParam content of the event
	 */
	public void info(String eventType, Object... eventParam) {
		log(Category.INFO, eventType, eventParam);
	}

	/**
	 * log a <i>vm</i> message 
	 * @param eventType name of the event
	 * @param eventParam content of the event
	 */
	public void vm(String eventType, Object... eventParam) {
		log(Category.VM, eventType, eventParam);
	}

	/**
	 * log a <i>debug</i> message
	 * @param eventType name of the event
	 * @param eventParam the content of the event
	 */
	public void debug(String eventType, Object... eventParam) {
		log(Category.DEBUG, eventType, eventParam);
	}

	/**
	 * Returns if the category is enabled or not.
	 * @param category category to be checked
	 * @return true if category is enabled, false otherwise
	 */
	public boolean isCategoryEnabled(Category category) {
		// Enabled if either renderer accepts the category.
		if (fileRenderer != null) {
			if (fileRenderer.isCategoryEnabled(category))
				return true;
		}
		if (consoleRenderer != null) {
			if (consoleRenderer.isCategoryEnabled(category))
				return true;
		}
		return false;
	}

	public boolean isConsoleEnabled() {
		return consoleRenderer != null;
	}
	
	public boolean isFileEnabled() {
		return fileRenderer != null;
	}

	public File getLogDirectory() {
		return fileRenderer != null ? fileRenderer.getLogDirectory() : null;
	}

	/**
	 * Only the file renderer is closed. Console output keeps working.
	 */
	public void close() {
		if (fileRenderer != null) {
			fileRenderer.close();
		}
	}
}
