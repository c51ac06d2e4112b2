/*
 * Turns one application or service configuration XML document into typed settings that the rest of
 * the server reads through getters. The constructor keeps the inputs and looks up the logger by
 * name. If the document is present and the caller's error list is still empty, it runs parse(),
 * which walks the root's children and hands each section to a dedicated parser that fills the
 * fields. It then attaches the logger, builds the jFglrun program when requested, and checks the
 * image path against the web component directory. Parsers record problems in the caller-owned
 * error list, and warnings go to a list owned here.
 */
package com.torberex.gas.config;

import com.torberex.gas.common.FileUtils;
import com.torberex.gas.common.NodeListUtils;
import com.torberex.gas.common.XmlUtils;
import com.torberex.gas.logger.Logger;
import com.torberex.jfglrun.Program;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Configuration
{
    /**
     * errors is the caller's list, so anything the parsers add here is also visible to whoever
     * built this object; warnings is created fresh for each instance.
     */
    private final ArrayList<ConfigException> errors, warnings;
    /**
     * Set and cleared only by outside callers through the critical-error methods; null means there
     * is no critical error.
     */
    private String criticalError;

    private final Document configDoc;
    private final String name;
    private final Logger logger;

    /**
     * Environment variables from EXECUTION, keyed by their Id attribute; checkPathConflicts reads
     * FGLIMAGEPATH from here after parsing.
     */
    private final HashMap<String, String> environ;

    // Start parsing results
    private boolean sticky = false;
    private boolean allowUrlParameters = false;

    /**
     * Turned on only by the JFglrun attribute of EXECUTION; when true, the constructor creates
     * jFglrunApp from the parsed path and module.
     */
    private boolean jFglrun = false;
    private Program jFglrunApp = null;

    /**
     * All stay null unless their EXECUTION child element appears; the text is stored untrimmed.
     */
    private String className = null, command = null, dvm = null, path = null, module = null;
    private ArrayList<String> parameters = new ArrayList<>(),
                              accessControl = new ArrayList<>();

    /**
     * May name several directories separated by ";", which is how checkPathConflicts splits it.
     */
    private String webComponentDirectory = "webcomponents";

    // POOL START
    private URL endUrl = null;
    /**
     * Zero unless a POOL element supplies values.
     */
    private int poolStart = 0, poolMinAvailable = 0, poolMaxAvailable = 0;
    // POOL END

    // TIMEOUT START
    private int dvmAvailableTimeout = 10,
            userAgentTimeout = 300,
            requestResultTimeout = 60,
            keepAliveTimeout = 3600,
            autoLogoutTimeout = 0,
            autoLogoutCommandTimeout = 0;

    /**
     * Timeouts hold the values from the TIMEOUT and AUTO_LOGOUT elements, or the defaults above
     * when those are absent.
     */
    private String autoLogoutCommand = null, 
                    autoLogoutClass = null;
    // TIMEOUT END

    // OUTPUT START
    private String publicImagePath = null;
    private String gbc = "gbc";
    private String gbcLookupPath = "";
    private String shortcut = null;

    private String reportViewerDirectory = "";

    private String rootUrlPrefix = null,
            rootUrlScheme = null,
            rootUrlServerName = null,
            rootUrlServerConnectorURI = null;
    /**
     * -1 until a valid ROOT_URL_PREFIX is parsed; after that it is the explicit port, or the
     * scheme's default port.
     */
    private int rootUrlServerPort = -1;

    private String reportRemoteUrlPrefix = "";
    // OUTPUT END

    private final boolean isService;
    private final String xcfFile;

    /**
     * A flag that outside callers set and clear; nothing in this class reads it besides isTouched.
     */
    private boolean touched = false;

    /**
     * Copy-on-write, so notifyConfigurationUpdated walks a snapshot and listeners may add or
     * remove themselves during a callback without disturbing that loop.
     */
    private CopyOnWriteArrayList<ConfigurationUpdatedListener> listeners = new CopyOnWriteArrayList<ConfigurationUpdatedListener>();
    
    /**
     * Default of 300 that an INTERFACE/HTTP/CACHE_CONTROL_MAX_AGE element can replace.
     */
    private int cacheControlMaxAge = 300;

    public Configuration(String name, String loggerName, String xcfFile, Document configDoc,
            ArrayList<ConfigException> errors, boolean isService)
    {
        this.name = name;
        this.configDoc = configDoc;
        this.errors = errors;
        warnings = new ArrayList<>();
        criticalError = null;

        // The maps are created before parse() runs because the parsers write into them.
        environ = new HashMap<>();
        applicationHeaders = new HashMap<>();
        serviceHeaders = new HashMap<>();

        this.isService = isService;
        this.xcfFile = xcfFile;

        // A null logger name leaves logger null, and every later logger use in this class checks
        // for that first.
        if( loggerName == null )
            logger = null;
        else
            logger = Logger.getLogger(loggerName);

        // isValid is checked before parsing, so an error list that already holds entries skips all
        // parsing and every field keeps its default.
        if( isValid() )
        {
            // A non-numeric value in TIMEOUT, POOL or AUTO_LOGOUT throws NumberFormatException out
            // of parse() and out of this constructor. Errors that parse() adds do not stop the
            // steps below.
            parse();
            
            if( logger != null )
            {
                // The logger gets this configuration only after parse(), so the settings it can
                // read are already filled in.
                logger.setConfiguration(this);
                logger.info("LogName", logger.getName());
                logger.info("LogPath", logger.getLogDirectory());
                logger.debug("Configuration", XmlUtils.nodeToString(getConfigurationDocument().getDocumentElement()));
            }

            // jFglrun
            if( jFglrun && jFglrunApp == null )
            {
                // Uses PATH and MODULE from EXECUTION; when the program config rejects them, an
                // error is added, so isValid returns false afterwards.
                jFglrunApp = new Program(name);
                jFglrunApp.config.setApplicationDir(getPath());
                jFglrunApp.config.setApplicationName(getModule());
                if( !jFglrunApp.config.isValid() )
                    errors.add(new ConfigException("Invalid Path or Module"));
            }
            
            // Runs last because it needs both the parsed environment variables and the web
            // component directory.
            checkPathConflicts();
        }
    }

    public ArrayList<ConfigException> getErrors()
    {
        return errors;
    }
    
    public ArrayList<ConfigException> getWarnings()
    {
        return warnings;
    }

    /**
     * Joins the messages of all errors, each followed by a newline; an empty list gives an empty
     * string.
     */
    public String getConfigurationError()
    {
        StringBuilder sb = new StringBuilder();
        
        for( ConfigException error : errors )
        {
            sb.append(error.getMessage());
            sb.append("\n");
        }
        
        return sb.toString();
    }
    
    /**
     * Same format as getConfigurationError, but built from the warnings produced by
     * checkPathConflicts.
     */
    public String getConfigurationWarning()
    {
        StringBuilder sb = new StringBuilder();
        
        for( ConfigException warning : warnings )
        {
            sb.append(warning.getMessage());
            sb.append("\n");
        }
        
        return sb.toString();
    }

    public Document getConfigurationDocument()
    {
        return configDoc;
    }

    /**
     * True only while the document exists and no error has been recorded, whether it came from the
     * caller or from parsing.
     */
    public boolean isValid()
    {
        return configDoc != null && errors.size() == 0;
    }

    public boolean hasCriticalError()
    {
        return criticalError != null;
    }

    public void setCriticalError(String message)
    {
        criticalError = message;
    }

    public String getCriticalError()
    {
        return criticalError;
    }

    public void clearCriticalError()
    {
        criticalError = null;
    }

    private void parse()
    {
        Element docRoot = configDoc.getDocumentElement();
        // The children are copied into an array before the loop, and the loop skips text and
        // comment nodes by checking the node type.
        Node[] nds = NodeListUtils.toArray(docRoot.getChildNodes());

        for( Node nd : nds )
        {
            if( nd.getNodeType() != Node.ELEMENT_NODE )
                continue;

            Element child = (Element) nd;
            switch (child.getTagName())
            {
                // RESOURCES is accepted and ignored here.
                case "RESOURCES":
                    break;

                case "INTERFACE":
                    parseInterface(child);
                    break;

                case "LOG":
                    parseLog(child);
                    break;

                case "APPLICATION":
                // APPLICATION and SERVICE share one parser; which one the object represents is
                // given by isService, not by the tag.
                case "SERVICE":
                    parseApplication(child);
                    break;

                default:
                    // With assertions enabled an unknown tag raises AssertionError; without them
                    // it is silently ignored. The other parsers follow the same pattern.
                    assert false;
                    break;
            }
        }
    }

    // <INTERFACE>
    private void parseInterface(Element interfaceElement)
    {
        Node[] nds = NodeListUtils.toArray(interfaceElement.getChildNodes());
        for( Node nd : nds )
        {
            if( nd.getNodeType() != Node.ELEMENT_NODE )
                continue;

            Element child = (Element) nd;
            switch (child.getTagName())
            {
                case "REPORT_VIEWER_DIRECTORY":
                    reportViewerDirectory = child.getTextContent();
                    break;

                case "ROOT_URL_PREFIX":
                    rootUrlPrefix = child.getTextContent();
                    break;

                case "REPORT_REMOTE_URL_PREFIX":
                    reportRemoteUrlPrefix = child.getTextContent();
                    break;

                case "GBC_LOOKUP_PATH":
                    gbcLookupPath = child.getTextContent();
                    break;

                case "HTTP":
                    parseInterfaceHttp(child);
                    break;

                default:
                    assert false;
                    break;
            }
        }

        // A blank or whitespace-only prefix is treated as absent, so getConnectorUri falls back to
        // the root configuration.
        if( rootUrlPrefix != null && rootUrlPrefix.trim().length() == 0 )
            rootUrlPrefix = null;

        if( rootUrlPrefix != null )
        {
            try
            {
                URL url = new URL(rootUrlPrefix);

                rootUrlScheme = url.getProtocol();
                rootUrlServerName = url.getHost();
                rootUrlServerPort = url.getPort();
                rootUrlServerConnectorURI = url.getPath();

                if( rootUrlServerPort == -1 )
                    rootUrlServerPort = url.getDefaultPort();
            }
            catch (MalformedURLException mue)
                    { }
        }
    }

    // <HTTP>
    private void parseInterfaceHttp(Element httpElement)
    {
        Node[] nds = NodeListUtils.toArray(httpElement.getChildNodes());

        for( Node nd : nds )
        {
            if( nd.getNodeType() != Node.ELEMENT_NODE )
                continue;

            Element child = (Element) nd;
            switch (child.getTagName())
            {
                case "APPLICATION":
                    parseCustomHeaders(child, applicationHeaders);
                    break;

                case "SERVICE":
                    parseCustomHeaders(child, serviceHeaders);
                    break;
                    
                case "CACHE_CONTROL_MAX_AGE":
                    try {
                        // For a non-number the field keeps its earlier value and one error is
                        // added; a negative number such as -5 is stored and then rejected by the
                        // check below.
                        cacheControlMaxAge = Integer.parseInt(child.getTextContent());
                    } catch( java.lang.NumberFormatException nfe ) 
                    {
                        errors.add(new ConfigException("Invalid value for CACHE_CONTROL_MAX_AGE: " + child.getTextContent()));
                    }
                    if( cacheControlMaxAge < 0 )
                        errors.add(new ConfigException("Invalid value for CACHE_CONTROL_MAX_AGE: " + child.getTextContent()));
                    break;

                // HEADER and any unknown tag are ignored here without an assertion, unlike the
                // other parsers.
                case "HEADER":
                default:
                    break;
            }
        }
    }

    /**
     * Each element child contributes one header, its Name attribute mapped to its trimmed text. A
     * later element with the same name replaces the earlier one.
     */
    private static void parseCustomHeaders(Element headerHolder, HashMap<String, String> headers)
    {
        Element[] children = NodeListUtils.toElementArray(headerHolder.getChildNodes());
        for( Element child : children )
        {
            String name = child.getAttribute("Name");

            // A missing Name attribute comes back as an empty string from DOM, so such elements
            // are skipped rather than stored.
            if( name.trim().length() == 0 )
                continue;

            headers.put(name, child.getTextContent().trim());
        }
    }

    // <LOG>
    boolean consoleLogEnabled = false;
    /**
     * Console log settings, filled by parseLogConsole; they stay null or -1 when there is no
     * CONSOLE element.
     */
    String consoleLogFormatType = null;
    String[] consoleLogCategories = null;
    String consoleLogOutputType = null;
    String[] consoleLogColumns = null;
    int consoleMaxLength = -1;

    private void parseLogConsole(Element consoleElement)
    {
        Node[] nds = NodeListUtils.toArray(consoleElement.getChildNodes());
        for( Node nd : nds )
        {
            if( nd.getNodeType() != Node.ELEMENT_NODE )
                continue;

            Element child = (Element) nd;
            switch (child.getTagName())
            {
                case "FORMAT":
                    consoleLogFormatType = child.getAttribute("Type").trim();
                    // Splitting on a single space keeps empty entries, so "a  b" gives ["a", "",
                    // "b"] and empty text gives [""].
                    consoleLogColumns = child.getTextContent().trim().split(" ");
                    for( int i = 0; i < consoleLogColumns.length; i++ )
                        consoleLogColumns[i] = consoleLogColumns[i].trim();
                    break;

                case "CATEGORIES":
                    consoleLogCategories = child.getTextContent().trim().split(" ");
                    for( int i = 0; i < consoleLogCategories.length; i++ )
                        consoleLogCategories[i] = consoleLogCategories[i].trim();
                    break;

                default:
                    assert false;
                    break;
            }
        }

        // Enabled is compared case-insensitively with "true"; a missing attribute gives an empty
        // string and therefore false.
        consoleLogEnabled = consoleElement.getAttribute("Enabled").equalsIgnoreCase("TRUE");
        try
        {
            // A missing or non-numeric MaxLength falls back to -1.
            consoleMaxLength = Integer.parseInt(consoleElement.getAttribute("MaxLength").trim());
        }
        catch (NumberFormatException nfe)
                { consoleMaxLength = -1; }
    }

    public boolean isConsoleLogEnabled()
    {
        return consoleLogEnabled;
    }

    public String[] getConsoleLogCategories()
    {
        return consoleLogCategories;
    }

    public String[] getConsoleLogColumns()
    {
        return consoleLogColumns;
    }

    public String getConsoleLogOutputType()
    {
        return consoleLogOutputType;
    }

    public String getConsoleLogFormatType()
    {
        return consoleLogFormatType;
    }

    public int getConsoleMaxLength()
    {
        return consoleMaxLength;
    }

    // <LOG>
    boolean fileLogEnabled = false;
    /**
     * File log settings, filled by parseLogFile in the same way as the console ones.
     */
    String fileLogFormatType = null;
    String[] fileLogCategories = null;
    String fileLogOutputType = null;
    String[] fileLogColumns = null;
    File fileLogPath = null;
    int fileMaxLength = -1;

    private void parseLogFile(Element fileElement)
    {
        // A missing Directory attribute yields new File(""), which is a relative, empty path.
        fileLogPath = new File(fileElement.getAttribute("Directory").trim());

        Node[] nds = NodeListUtils.toArray(fileElement.getChildNodes());
        for( Node nd : nds )
        {
            if( nd.getNodeType() != Node.ELEMENT_NODE )
                continue;

            Element child = (Element) nd;
            switch (child.getTagName())
            {
                case "FORMAT":
                    fileLogFormatType = child.getAttribute("Type").trim();
                    fileLogColumns = child.getTextContent().trim().split(" ");
                    for( int i = 0; i < fileLogColumns.length; i++ )
                        fileLogColumns[i] = fileLogColumns[i].trim();
                    break;

                case "CATEGORIES":
                    fileLogCategories = child.getTextContent().trim().split(" ");
                    for( int i = 0; i < fileLogCategories.length; i++ )
                        fileLogCategories[i] = fileLogCategories[i].trim();
                    break;

                default:
                    assert false;
                    break;
            }
        }

        try
        {
            // A missing or non-numeric MaxLength falls back to -1, like the console value.
            fileMaxLength = Integer.parseInt(fileElement.getAttribute("MaxLength").trim());
        }
        catch (NumberFormatException nfe)
                { fileMaxLength = -1; }

        fileLogEnabled = fileElement.getAttribute("Enabled").equalsIgnoreCase("TRUE");
    }

    public boolean isFileLogEnabled()
    {
        return fileLogEnabled;
    }

    public File getFileLogPath()
    {
        return fileLogPath;
    }

    public String[] getFileLogCategories()
    {
        return fileLogCategories;
    }

    public String[] getFileLogColumns()
    {
        return fileLogColumns;
    }

    public String getFileLogOutputType()
    {
        return fileLogOutputType;
    }

    public String getFileLogFormatType()
    {
        return fileLogFormatType;
    }

    public int getFileeMaxLength()
    {
        return fileMaxLength;
    }

    /**
     * Each CONSOLE or DAILYFILE child overwrites the corresponding fields, so if a tag repeats,
     * the last one wins.
     */
    private void parseLog(Element logElement)
    {
        Node[] nds = NodeListUtils.toArray(logElement.getChildNodes());
        for( Node nd : nds )
        {
            if( nd.getNodeType() != Node.ELEMENT_NODE )
                continue;

            Element child = (Element) nd;
            switch (child.getTagName())
            {
                case "CONSOLE":
                    parseLogConsole(child);
                    break;

                case "DAILYFILE":
                    parseLogFile(child);
                    break;

                default:
                    assert false;
                    break;
            }
        }
    }

    // <APPLICATION>
    private void parseApplication(Element application)
    {
        // Only the exact, case-sensitive value "sticky" sets sticky mode.
        sticky = application.getAttribute("mode").equals("sticky");

        Node[] nds = NodeListUtils.toArray(application.getChildNodes());
        for( Node nd : nds )
        {
            if( nd.getNodeType() != Node.ELEMENT_NODE )
                continue;

            Element child = (Element) nd;
            switch (child.getTagName())
            {
                case "EXECUTION":
                    parseExecution(child);
                    break;

                case "TIMEOUT":
                    parseTimeout(child);
                    break;

                case "AUTO_LOGOUT":
                    parseAutoLogout(child);
                    break;

                default:
                    assert false : "Bad application element child: " + child.getTagName();
                    break;
            }
        }
    }

    // <EXECUTION>
    private void parseExecution(Element execution)
    {
        // These flags are only ever set to true and never reset within one object.
        String allow = execution.getAttribute("AllowUrlParameters");
        if( allow != null && allow.equalsIgnoreCase("TRUE") )
            allowUrlParameters = true;

        String jfglrun = execution.getAttribute("JFglrun");
        if( jfglrun != null && jfglrun.equalsIgnoreCase("TRUE") )
            jFglrun = true;

        Node[] nds = NodeListUtils.toArray(execution.getChildNodes());
        for( Node nd : nds )
        {
            if( nd.getNodeType() != Node.ELEMENT_NODE )
                continue;

            Element child = (Element) nd;
            switch (child.getTagName())
            {
                case "ENVIRONMENT_VARIABLE":
                    String name = child.getAttribute("Id");
                    // The value is stored untrimmed, and a repeated Id replaces the earlier value.
                    String value = child.getTextContent();

                    environ.put(name, value);
                    break;

                case "DVM":
                    dvm = child.getTextContent();
                    break;

                case "PATH":
                    path = child.getTextContent();
                    break;

                case "MODULE":
                    module = child.getTextContent();
                    break;

                case "PARAMETERS":
                    // getElementsByTagName searches all descendants, so nested PARAMETER elements
                    // are collected too, appended in document order.
                    Element[] parameterElements = NodeListUtils.toElementArray(child.getElementsByTagName("PARAMETER"));
                    for( Element parameter : parameterElements )
                        parameters.add(parameter.getTextContent());
                    break;

                case "COMMAND":
                    command = child.getTextContent();
                    break;

                case "CLASS":
                    className = child.getTextContent();
                    break;

                case "WEB_COMPONENT_DIRECTORY":
                    webComponentDirectory = child.getTextContent();
                    break;

                case "ACCESS_CONTROL":
                    // Collects every ALLOW_FROM descendant in document order, without trimming.
                    Element[] allowFromElements = NodeListUtils.toElementArray(child.getElementsByTagName("ALLOW_FROM"));
                    for( Element allowFrom : allowFromElements )
                        accessControl.add(allowFrom.getTextContent());
                    break;

                case "UA_OUTPUT":
                    parseOutput(child);
                    break;

                case "END_URL":
                    String sendUrl = child.getTextContent();

                    try
                    {
                        // An invalid URL adds an error and leaves endUrl null.
                        endUrl = new URL(sendUrl);
                    }
                    catch (MalformedURLException | DOMException e)
                    {
                        errors.add(new ConfigException("Invalid END_URL provided: " + sendUrl));
                    }
                    break;

                case "POOL":
                    parsePool(child);
                    break;
                    
                case "DELEGATE":
                    parseDelegate(child);
                    break;

                default:
                    assert false;
                    break;
            }
        }
    }

    // <UA_OUTPUT>
    private void parseOutput(Element output)
    {
        Node[] nds = NodeListUtils.toArray(output.getChildNodes());
        for( Node nd : nds )
        {
            if( nd.getNodeType() != Node.ELEMENT_NODE )
                continue;

            Element child = (Element) nd;
            switch (child.getTagName())
            {
                case "PUBLIC_IMAGEPATH":
                    publicImagePath = child.getTextContent();
                    break;

                case "TIMEOUT":
                    // TIMEOUT can appear under both APPLICATION and UA_OUTPUT; both write the same
                    // fields, so the one parsed later wins.
                    parseTimeout(child);
                    break;

                case "GBC":
                    gbc = child.getTextContent();
                    break;

                case "GDC_SHORTCUT":
                    shortcut = child.getTextContent();
                    break;

                default:
                    assert false;
                    break;
            }
        }
    }
    
    /**
     * Stays null unless a DELEGATE element is parsed, so hasDelegation is true exactly when one
     * was present. A DELEGATE element without a service attribute still sets it to an empty
     * string.
     */
    private String delegateService = null;
    private HashMap<String,String> delegateParameters = new HashMap<>();
    
    private void parseDelegate( Element delegate )
    {
        delegateService = delegate.getAttribute("service").trim();

        Node[] nds = NodeListUtils.toArray(delegate.getChildNodes());
        for( Node nd : nds )
        {
            if( nd.getNodeType() != Node.ELEMENT_NODE )
                continue;

            Element parameter = (Element) nd;
            // Every element child becomes one parameter, its tag name mapped to its trimmed text;
            // repeated tags keep the last value.
            delegateParameters.put( parameter.getTagName(), parameter.getTextContent().trim() );
        }        
    }
    
    public String getDelegateService()
    {
        return delegateService;
    }
    
    public boolean hasDelegation()
    {
        return delegateService != null;
    }
    
    public HashMap<String,String> getDelegateParameters()
    {
        return delegateParameters;
    }

    // <AUTO_LOGOUT>
    private void parseAutoLogout(Element autoLogout)
    {
        Node[] nds = NodeListUtils.toArray(autoLogout.getChildNodes());
        for( Node nd : nds )
        {
            if( nd.getNodeType() != Node.ELEMENT_NODE )
                continue;

            Element child = (Element) nd;
            switch (child.getTagName())
            {
                case "TIMEOUT":
                    // The timeout text is parsed without trimming, so surrounding whitespace in
                    // the value also throws NumberFormatException.
                    autoLogoutTimeout = Integer.parseInt(child.getTextContent());
                    break;

                case "COMMAND":
                    autoLogoutCommand = child.getTextContent();

                    // The command timeout stays 0 unless the Timeout attribute is present.
                    if( child.hasAttribute("Timeout") )
                        autoLogoutCommandTimeout = Integer.parseInt(child.getAttribute("Timeout"));
                    break;

                case "CLASS":
                    autoLogoutClass = child.getTextContent();
                    break;

                default:
                    assert false;
                    break;
            }
        }
    }

    // <TIMEOUT>
    private void parseTimeout(Element timeout)
    {
        Node[] nds = NodeListUtils.toArray(timeout.getChildNodes());
        for( Node nd : nds )
        {
            if( nd.getNodeType() != Node.ELEMENT_NODE )
                continue;

            Element child = (Element) nd;
            switch (child.getTagName())
            {
                case "USER_AGENT":
                    userAgentTimeout = Integer.parseInt(child.getTextContent());
                    break;

                case "REQUEST_RESULT":
                    requestResultTimeout = Integer.parseInt(child.getTextContent());
                    break;

                case "DVM_AVAILABLE":
                    dvmAvailableTimeout = Integer.parseInt(child.getTextContent());
                    break;

                case "KEEP_ALIVE":
                    keepAliveTimeout = Integer.parseInt(child.getTextContent());
                    break;

                default:
                    assert false;
                    break;
            }
        }
    }

    // <POOL>
    private void parsePool(Element pool)
    {
        Node[] nds = NodeListUtils.toArray(pool.getChildNodes());
        for( Node nd : nds )
        {
            if( nd.getNodeType() != Node.ELEMENT_NODE )
                continue;

            Element child = (Element) nd;
            switch (child.getTagName())
            {
                case "START":
                    poolStart = Integer.parseInt(child.getTextContent());
                    break;

                case "MIN_AVAILABLE":
                    poolMinAvailable = Integer.parseInt(child.getTextContent());
                    break;

                case "MAX_AVAILABLE":
                    poolMaxAvailable = Integer.parseInt(child.getTextContent());
                    break;

                case "KEEP_ALIVE":
                    // KEEP_ALIVE under POOL writes the same keepAliveTimeout as
                    // TIMEOUT/KEEP_ALIVE; whichever is parsed later wins.
                    keepAliveTimeout = Integer.parseInt(child.getTextContent());
                    break;

                default:
                    assert false;
                    break;
            }
        }
    }

    public boolean isSticky()
    {
        return sticky;
    }

    public boolean allowUrlParameters()
    {
        return allowUrlParameters;
    }

    public Program getJFglrunProgram()
    {
        return jFglrunApp;
    }

    public String getDvm()
    {
        return dvm;
    }

    public Map<String, String> getEnvironmentVariables()
    {
        // Returns a read-only view of the live map rather than a copy.
        return Collections.unmodifiableMap(environ);
    }

    public List<String> getParameters()
    {
        return Collections.unmodifiableList(parameters);
    }

    public List<String> getAccessControl()
    {
        return Collections.unmodifiableList(accessControl);
    }

    public String getPath()
    {
        return path;
    }

    public String getModule()
    {
        return module;
    }

    public String getWebComponentDirectory()
    {
        return webComponentDirectory;
    }

    public URL getEndUrl()
    {
        return endUrl;
    }

    public int getPoolStart()
    {
        return poolStart;
    }

    public int getPoolMinAvailable()
    {
        return poolMinAvailable;
    }

    public int getPoolMaxAvailable()
    {
        return poolMaxAvailable;
    }

    public int getDvmAvailableTimeout()
    {
        return dvmAvailableTimeout;
    }

    public int getUserAgentTimeout()
    {
        return userAgentTimeout;
    }

    public int getRequestResultTimeout()
    {
        return requestResultTimeout;
    }

    public int getKeepAliveTimeout()
    {
        return keepAliveTimeout;
    }

    public int getAutoLogoutTimeout()
    {
        return autoLogoutTimeout;
    }

    public String getAutoLogoutCommand()
    {
        return autoLogoutCommand;
    }

    public int getAutoLogoutCommandTimeout()
    {
        return autoLogoutCommandTimeout;
    }

    public String getAutoLogoutClass()
    {
        return autoLogoutClass;
    }

    public String getGBC()
    {
        return gbc;
    }

    public String getGBCLookupPath()
    {
        return gbcLookupPath;
    }

    public String getPublicImagePath()
    {
        return publicImagePath;
    }

    public String getLoggerName()
    {
        if( logger == null )
            return null;

        return logger.getName();
    }

    public Logger getLogger()
    {
        return logger;
    }

    /**
     * Returns the public directory
     *
     * @return public directory
     */
    public File getPublicDirectory()
    {
        return RootConfig.INSTANCE.getPublicDirectory();
    }

    public File getPrivateDirectory()
    {
        return RootConfig.INSTANCE.getPrivateDirectory();
    }

    /**
     * With a root URL prefix the connector URI is the prefix's path, for example "/gas". If that
     * prefix could not be parsed, the result is null.
     */
    public String getConnectorUri()
    {
        // Don't override if there's a ROOT_URL_PREFIX
        if( rootUrlPrefix != null )
            return getRootUrlServerConnectorURI();

        return RootConfig.INSTANCE.getConnectorUri();
    }

    public String getServletName()
    {
        return name;
    }

    public String getClassName()
    {
        return className;
    }

    public String getCommand()
    {
        return command;
    }

    public String getReportViewer()
    {
        return reportViewerDirectory;
    }

    public String getReportRemoteUrlPrefix()
    {
        return reportRemoteUrlPrefix;
    }

    public String getRootUrlPrefix()
    {
        return rootUrlPrefix;
    }

    public String getRootUrlScheme()
    {
        return rootUrlScheme;
    }

    public String getRootUrlServerName()
    {
        return rootUrlServerName;
    }

    public int getRootUrlServerPort()
    {
        return rootUrlServerPort;
    }

    public String getRootUrlServerConnectorURI()
    {
        return rootUrlServerConnectorURI;
    }

    public String getShortcut()
    {
        return shortcut;
    }

    public File getPublicReportsDirectory()
    {
        return getPublicDirectory();
    }

    public boolean isService()
    {
        return isService;
    }

    public String getXcfFile()
    {
        return xcfFile;
    }

    public boolean isTouched()
    {
        return touched;
    }

    public void setTouched()
    {
        touched = true;
    }

    public void setUntouched()
    {
        touched = false;
    }

    private final HashMap<String, String> applicationHeaders;

    /**
     * Returns the live map, so changes a caller makes show up in this configuration.
     */
    public HashMap<String, String> getApplicationHeaders()
    {
        return applicationHeaders;
    }

    private final HashMap<String, String> serviceHeaders;

    public HashMap<String, String> getServiceHeaders()
    {
        return serviceHeaders;
    }

    public int getCacheControlMaxAge()
    {
        return cacheControlMaxAge;
    }

    public void addConfigurationUpdatedListener(ConfigurationUpdatedListener listener)
    {
        listeners.add(listener);
    }

    public void removeConfigurationUpdatedListener(ConfigurationUpdatedListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * Package-private; it passes the replacement configuration to each listener registered at the
     * moment the loop starts.
     */
    void notifyConfigurationUpdated(Configuration newConfig)
    {
        for( ConfigurationUpdatedListener listener : listeners )
            listener.configurationUpdated(newConfig);
    }

    private final HashMap<String, GBCConfig> gbcLocationCache = new HashMap<>();

    /**
     * The first configuration stored under a name is kept, and later calls for that name are
     * ignored unless the value stored earlier was null. The map is a plain HashMap with no
     * locking.
     */
    public void storeGbcConfig(String name, GBCConfig gbcConfig)
    {
        if( gbcLocationCache.get(name) == null )
            gbcLocationCache.put(name, gbcConfig);
    }

    public GBCConfig getGbcConfig(String name)
    {
        return gbcLocationCache.get(name);
    }

    private void checkPathConflicts()
    {
        String fglImagePath = environ.get("FGLIMAGEPATH");
        if (fglImagePath == null) {
            return;
        }
        // FGLIMAGEPATH is split on the platform path separator, while the web component directory
        // is always split on ";".
        File[] fileImagePaths = FileUtils.pathToFiles(fglImagePath, File.pathSeparator);
        File[] webComponentDirs = FileUtils.pathToFiles(webComponentDirectory, ";");
        
        for( File fip : fileImagePaths )
            for( File wcd : webComponentDirs )
                try
                {
                    // Only pairs where both paths are absolute are compared; relative entries
                    // never produce a warning.
                    if( wcd.isAbsolute() && fip.isAbsolute() )
                    {
                        String fip_normalized = fip.getCanonicalPath(), wcd_normalized = wcd.getCanonicalPath();
                        boolean conflict;
                        
                        // The longer canonical path is tested for starting with the shorter one.
                        // For example, "/opt/app/webcomponents" against "/opt/app" is a conflict,
                        // and equal paths fall into the else branch and also conflict.
                        if( fip_normalized.length() > wcd_normalized.length() )
                        {
                            conflict = fip_normalized.startsWith(wcd_normalized);
                        }
                        else
                        {
                            conflict = wcd_normalized.startsWith(fip_normalized);
                        }
                        
                        if( conflict )
                        {
                            String msg = String.format("Security Warnings: FGLIMAGEPATH '%s' and WEB_COMPONENT_DIRECTORY '%s' paths conflict.", fip_normalized, wcd_normalized);

                            warnings.add( new ConfigException(msg) );
                            if( logger != null )
                            {
                                logger.warning( msg );
                            }
                        }
                    }
                }
                catch (IOException ioe)
                {
                }
    }
}
