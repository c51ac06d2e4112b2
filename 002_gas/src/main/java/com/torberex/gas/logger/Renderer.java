/*
 * Formats log entries for a named logger and hands each finished entry to a subclass, which writes
 * it and manages rotation. The constructor turns the category list into a bit mask and the column
 * list into an ordered column list. log() then fills two shared buffers under the instance lock:
 * the header holds one field per column, and the body holds the event parameters. Both are cut to
 * the maximum length and passed through writeHeader followed by writeParams. updateToday()
 * refreshes the date strings and the start time used by the RTIME column.
 */
package com.torberex.gas.logger;

import com.torberex.gas.common.AUIIndenter;
import com.torberex.gas.common.HttpContext;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.servlet.http.HttpServletRequest;

abstract class Renderer
{
    private final String className;
    protected final ArrayList<Column> columns = new ArrayList<Column>();
    private boolean multiline = false;
    /**
     * Bit mask of enabled categories, each bit taken from Category.getValue(); zero enables
     * nothing.
     */
    private int categoriesEnabled = 0;

    protected String name;
    protected int today = 0;
    protected String sToday = null;
    protected String sTodayNoSlash = null;
    /**
     * Millisecond timestamp of the last updateToday() call; RTIME measures elapsed time from here.
     */
    private long startTime;

    /**
     * Upper bound on the length of header plus body for one entry; a negative constructor argument
     * becomes Integer.MAX_VALUE, which means no limit.
     */
    private final int maxLength;
    /**
     * The header and body buffers are reused across calls, so they must only be touched inside the
     * synchronized block in log().
     */
    private final StringBuilder header = new StringBuilder();
    private final StringBuilder body = new StringBuilder();

    /**
     * Called under the lock at the start of every enabled log() call, before any column is
     * rendered.
     */
    protected abstract void checkRotation();

    /**
     * For each entry, log() calls writeHeader and then writeParams, in that order and under the
     * same lock.
     */
    protected abstract void writeHeader(String header);

    protected abstract void writeParams(String params);

    protected abstract void close();

    public Renderer(String name, String[] sCategories, String[] sColumns, String multiline, int maxLength)
    {
        this.name = name;
        className = Logger.class.getName();
        // Compute enabled category (or update)
        categoriesEnabled = 0;
        boolean allCategorySeen = false;
        // Entries are applied in order, so a later "!NAME" clears bits set by an earlier entry,
        // and the reverse also holds. Names that Category.get does not resolve are ignored, and
        // only names with a "!" prefix are trimmed.
        for (String category : sCategories)
        {
            boolean disable = category.startsWith("!");
            if (disable)
            {
                category = category.substring(1).trim();
            }
            Category cat = Category.get(category);
            if (null != cat)
            {
                if (disable)
                {
                    categoriesEnabled &= ~cat.getValue();
                } else
                {
                    categoriesEnabled |= cat.getValue();
                }
                // A negated ALL does not count as seeing ALL, so it never triggers the ALL column
                // set below.
                if (!disable && Category.ALL == cat)
                {
                    allCategorySeen = true;
                }

            }
        }

        columns.clear();
        if (allCategorySeen)
        {
            // "ALL" category adds all the columns specific to it unless already present
            // and preserve order.
            ArrayList<String> allColumns = Column.getALLColumns();
            for (String colName : allColumns)
            {
                Column column = Column.get(colName);
                if (null != column)
                {
                    columns.add(column);
                }
            }

            // Then add extra columns
            for (String colName : sColumns)
            {
                // This only skips names in the ALL list; a name repeated in sColumns is added once
                // per occurrence.
                if (!allColumns.contains(colName))
                {
                    Column column = Column.get(colName);

                    if (column != null)
                    {
                        columns.add(column);
                    }
                }
            }
        } else
        {
            // no ALL category, only add the specified columns
            for (String colName : sColumns)
            {
                Column column = Column.get(colName);

                if (column != null)
                {
                    columns.add(column);
                }
            }
        }

        // Any value other than exactly "MULTILINE" selects the compact one-line output.
        this.multiline = multiline.equals("MULTILINE");

        this.maxLength = maxLength < 0 ? Integer.MAX_VALUE : maxLength;

        updateToday();
    }

    protected final static String timeNow()
    {

        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(System.currentTimeMillis());
        // Formats as hours:minutes:seconds.millis with zero padding, for example 9:05:03 and 7 ms
        // gives 09:05:03.007.
        return String.format("%02d:%02d:%02d.%03d",
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE),
                cal.get(Calendar.SECOND),
                cal.get(Calendar.MILLISECOND));
    }

    protected final void updateToday()
    {
        GregorianCalendar cal = new GregorianCalendar();
        // Calendar.MONTH counts from zero, so January gives 0 and +1 yields "01". The compact form
        // is year, month and day with no separators.
        sTodayNoSlash = String.format("%d%02d%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
        sToday = String.format("%d/%02d/%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
        // Day of the year (1 to 366) for the current date.
        today = cal.get(Calendar.DAY_OF_YEAR);
        startTime = System.currentTimeMillis();
    }

    /**
     * Writes File.java:line for the frame that called into the Logger. It skips up to the first
     * Logger frame, then takes the first frame after it from another class. If none is found it
     * writes "-".
     */
    private final void appendCallerInfo(StringBuilder out)
    {
        int idx = 0;
        StackTraceElement[] stack = (new Throwable()).getStackTrace();
        for (; idx < stack.length && !stack[idx].getClassName().equals(className); ++idx);
        for (; idx < stack.length; ++idx)
        {
            StackTraceElement frame = stack[idx];
            if (!stack[idx].getClassName().equals(className))
            {
                out.append(frame.getFileName()).append(':').append(frame.getLineNumber());
                return;
            }
        }
        out.append("-");
    }

    /**
     * Prints the frames of the given throwable above its Logger frames, or all of its frames when
     * it holds no Logger frame. The first frame has no prefix and each later one is prefixed with
     * "   at ".
     */
    private final void appendStackTrace(StringBuilder out, Throwable throwable)
    {
        int idx = 0;
        StackTraceElement[] stack = throwable.getStackTrace();
        // skip out of this class (called by log)
        for (; idx < stack.length && !stack[idx].getClassName().equals(className); ++idx);
        // no Logger frame (e.g. an exception passed as argument): print all frames
        if (idx == stack.length)
        {
            idx = 0;
        }
        // skip inside this class (maybe not any longer, called to generate stack)
        for (; idx < stack.length && stack[idx].getClassName().equals(className); ++idx);

        String prefix = "";
        for (; idx < stack.length; ++idx)
        {
            // Each frame is written as class.method(file:line), one after another on the same
            // line.
            out.append(prefix + stack[idx].getClassName()).append('.').append(stack[idx].getMethodName()).append('(').append(stack[idx].getFileName()).append(':').append(stack[idx].getLineNumber()).append(')');
            prefix = "   at ";
        }
    }

    /**
     * Compile a log message from all information supplied.
     * 
     * @param category
     *          Category of the event
     * @param eventType
     *          Type of event, or NULL for -
     * @param args
     *          All parameters
     */
    public final void log(Category category, String eventType, Object... args)
    {
        // The time is taken before the category check and the lock, so RTIME reflects when log()
        // was called, not when the lock was acquired.
        long currTime = System.currentTimeMillis();

        if (!isCategoryEnabled(category))
        {
            // Do not log if log category is not enabled
            return;
        }
        synchronized (this)
        {
            checkRotation();

            for (Column column : columns)
            {
                switch (column)
                {
                    case TID:
                        header.append(Thread.currentThread().getId());
                        break;

                    case DATE:
                        header.append(sToday);
                        break;

                    case TIME:
                        header.append(timeNow());
                        break;

                    case RTIME:
                        // Elapsed milliseconds split into seconds and millis; 12345 ms is written
                        // as "12.345".
                        int rtime = (int) (currTime - startTime);
                        header.append(String.format("%d.%03d", rtime / 1000, rtime % 1000));
                        break;

                    case LOCATION:
                        appendCallerInfo(header);
                        break;

                    case STACK_TRACE:
                        header.append("[[");
                        appendStackTrace(header, new Throwable());
                        header.append("]]");
                        break;
                    case EVENT_TYPE:
                        if (eventType == null)
                        {
                            header.append("\"-\"");
                        } else
                        {
                            header.append('"').append(eventType).append('"');
                        }
                        break;

                    case EVENT_PARAMS:
                        int paramsCount = 0;
                        // Arguments are appended to the body with no separator between them.
                        for (Object arg : args)
                        {
                            // A Throwable is written as its message, then ": ", then its stack
                            // trace. This happens even when the body is already past maxLength.
                            if (arg instanceof Throwable)
                            {
                                body.append(((Throwable) arg).getMessage()).append(": ");
                                appendStackTrace(body, (Throwable) arg);

                                ++paramsCount;
                            } else
                            {
                                // A request carrying an "httpContext" attribute is replaced by
                                // that HttpContext, so it is then treated as a context provider.
                                if (arg instanceof HttpServletRequest)
                                {
                                    HttpContext context = (HttpContext) ((HttpServletRequest) arg).getAttribute("httpContext");
                                    if (null != context)
                                    {
                                        arg = context;
                                    }
                                }
                                // ContextProviders are left to the CONTEXTS column. Other
                                // arguments are dropped once the body has reached maxLength, and a
                                // null argument prints "(null)".
                                if (!(arg instanceof ContextProvider) && body.length() < maxLength)
                                {
                                    final String sArg = (arg == null) ? "(null)" : arg.toString();
                                    body.append(sArg);
                                    ++paramsCount;
                                }
                            }
                        }
                        // The header gets "-" only when no argument reached the body.
                        if (paramsCount == 0)
                        {
                            header.append('-');
                        }
                        break;
                    // Joins the context of every ContextProvider argument with ';', after the same
                    // request-to-HttpContext substitution; with no provider it writes "-".
                    case CONTEXTS:
                        boolean hasContext = false;
                        for (Object arg : args)
                        {
                            if (arg instanceof HttpServletRequest)
                            {
                                HttpContext context = (HttpContext) ((HttpServletRequest) arg).getAttribute("httpContext");
                                if (null != context)
                                {
                                    arg = context;
                                }
                            }
                            if (arg instanceof ContextProvider)
                            {
                                if (hasContext)
                                {
                                    header.append(';');
                                }
                                header.append(((ContextProvider) arg).getContext());
                                hasContext = true;
                            }
                        }
                        if (!hasContext)
                        {
                            header.append('-');
                        }
                        break;
                    default:
                        break;
                }
                // Do not add a space AFTER the argument
                if (column != Column.EVENT_PARAMS)
                    header.append(' ');
            }
            // Room left for the body after the header. For example, maxLength 100 and a
            // 30-character header leave 70, so a longer body is cut to 70 characters.
            final int length = maxLength - header.length();

            // When the header alone reaches maxLength, the body is dropped and the header itself
            // is cut to maxLength.
            if (length <= 0)
            {
                body.setLength(0);
                header.setLength(maxLength);
            }
            else if (body.length() > length)
            {
                body.setLength(length);
            }
            final String sHeader = header.toString();

            // Reformat to AUI if VM otherwise compact output to one line.
            String sParams;
            if (multiline)
            {
                // Only VM-category bodies are re-indented by AUIIndenter; all other categories
                // keep their text as is.
                if (category == Category.VM)
                {
                    sParams = new AUIIndenter().indent(body.toString());
                } else
                {
                    sParams = body.toString();
                }
                // Enclose in "[[" "]]" if parameter contains LF
                if (sParams.contains("\n"))
                    sParams = "[[" + sParams + "]]";
            } else
            {
                // Computes the "compact" version
                sParams = body.toString();
                // Each newline and carriage return becomes a backslash followed by n or r, so the
                // entry stays on one line.
                sParams = sParams.replaceAll("\n", "\\\\n").replaceAll("\r", "\\\\r");
            }
            writeHeader(sHeader);
            writeParams(sParams);
            // Resets the string builders back to "empty"
            header.setLength(0);
            // Clearing both buffers before the lock is released leaves them empty for the next
            // entry.
            body.setLength(0);
        }
    }

    public final boolean isCategoryEnabled(Category category)
    {
        // True when the category shares at least one bit with the enabled mask.
        return (categoriesEnabled & category.getValue()) != 0;
    }

}
