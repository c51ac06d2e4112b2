/*
 * Resolves an executable path into an application directory, module name, parameter list and
 * environment map, and stamps each instance with the current time in milliseconds as its id. A
 * path ending in .xcf, in any letter case, is read as XML, and its EXECUTION element may replace
 * the directory and module and add parameters and variables. The directory and module are then
 * joined again, and construction fails with IllegalArgumentException unless that file exists and
 * ends in 42r or 42m.
 */
package com.torberex.gma.vm.connection;

import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.FileHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * This class represents the application settings needed to run an
 * application. They are defined by the following information:
 * <ul>
 * <li>The path to the directory containing the module to execute.</li>
 * <li>The name of the module (Genero executable file, e.g. 42r file).</li>
 * <li>The parameters and environment variables (optional).</li>
 * </ul>
 */
public class ApplicationSettings
{
    private long mId;
    private String mApplicationDir;
    private String mModule;
    private ArrayList<String> mParameters = new ArrayList<>();
    private Map<String, String> mEnvironmentVariables = new HashMap<>();

    public ApplicationSettings(
            String executablePath,
            ArrayList<String> parameters,
            Map<String, String> environmentVariables
    ) throws RuntimeException, IOException
    {
        Log.v("public ApplicationSettings(executablePath='", executablePath, "', parameters='", parameters, "', environmentVariables='", environmentVariables, "')");

        // Two instances created in the same millisecond get the same id.
        mId = System.currentTimeMillis();

        File executableFile = new File(executablePath);

        mApplicationDir = executableFile.getAbsoluteFile().getParent();
        mModule = executableFile.getName();

        // A non-null list is kept as the same object and makes readXcf skip the XCF parameters;
        // the environment map below works the same way. When the argument is null, readXcf fills
        // the empty lists set by the field initializers.
        if (parameters != null)
        {
            mParameters = parameters;
        }

        if (environmentVariables != null)
        {
            mEnvironmentVariables = environmentVariables;
        }

        String extension = FileHelper.getExtension(executableFile);

        // Locale.US keeps the lowercasing the same whatever the device locale is.
        if (extension.toLowerCase(Locale.US).equals("xcf"))
        {
            readXcf(executableFile, parameters != null, environmentVariables != null);
        }

        // Rebuilt because readXcf may have changed the directory or module. For example,
        // '/apps/main.xcf' with PATH './bin' and MODULE 'demo.42r' checks '/apps/./bin/demo.42r',
        // while an XCF with no MODULE keeps 'main.xcf' and fails the extension test below.
        executableFile = new File(mApplicationDir, mModule);

        if (!executableFile.exists())
        {
            throw new IllegalArgumentException("'" + executableFile.getPath() + "' file doesn't exist");
        }

        extension = FileHelper.getExtension(executableFile);

        if (!extension.toLowerCase(Locale.US).equals("42r") && !extension.toLowerCase(Locale.US).equals("42m"))
        {
            throw new IllegalArgumentException("'" + mModule + "' isn't a valid Genero executable file");
        }
    }

    /**
     * Walks only direct children: the first EXECUTION element under the APPLICATION root, then the
     * PATH, MODULE, PARAMETERS and ENVIRONMENT_VARIABLE elements under it. A repeated PATH or
     * MODULE overwrites the earlier one. SAX errors become IllegalArgumentException, and I/O
     * errors propagate to the caller.
     */
    private void readXcf(File xcfFile, boolean skipParameters, boolean skipEnvironmentVariables) throws RuntimeException, IOException
    {
        Log.v("private void readXcf(xcfFile='", xcfFile, "', skipParameters='", skipParameters, "', skipEnvironment='", skipEnvironmentVariables, "')");

        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder documentBuilder;
        Document xcf;

        try
        {
            // Turns off external general and parameter entities so the XCF cannot pull in outside
            // content.
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (ParserConfigurationException exception)
        {
            // The parser doesn't support these features: keep its defaults
        }

        try
        {
            documentBuilder = documentBuilderFactory.newDocumentBuilder();
        }
        catch (ParserConfigurationException exception)
        {
            Log.e("[VM][CONNECTION] Unable to instantiate an XML parser");

            throw new RuntimeException("Unable to instantiate an XML parser");
        }

        try
        {
            xcf = documentBuilder.parse(xcfFile);
        }
        catch (SAXException exception)
        {
            throw new IllegalArgumentException("Invalid XCF file");
        }

        Element root = xcf.getDocumentElement();

        if (!root.getTagName().equals("APPLICATION"))
        {
            throw new IllegalArgumentException("Invalid XCF file. Root tag isn't APPLICATION");
        }

        Element execution = null;

        Node nodeIterator = root.getFirstChild();

        while (nodeIterator != null)
        {
            if (nodeIterator.getNodeType() == Node.ELEMENT_NODE)
            {
                Element element = (Element) nodeIterator;

                if (element.getTagName().equals("EXECUTION"))
                {
                    execution = element;
                    break;
                }
            }

            nodeIterator = nodeIterator.getNextSibling();
        }

        if (execution == null)
        {
            throw new IllegalArgumentException("Invalid XCF file. EXECUTION tag is missing");
        }

        nodeIterator = execution.getFirstChild();

        while (nodeIterator != null)
        {
            if (nodeIterator.getNodeType() == Node.ELEMENT_NODE)
            {
                Element element = (Element) nodeIterator;

                if (element.getTagName().equals("PATH"))
                {
                    String pathParam = element.getTextContent();

                    // PATH must start with '.' and is resolved against the XCF file's own
                    // directory, not the working directory.
                    if (!pathParam.startsWith("."))
                    {
                        throw new IllegalArgumentException("Invalid XCF file. PATH_PARAM must refer be a relative directory (starting with '.')");
                    }

                    mApplicationDir = new File(xcfFile.getParent(), pathParam).getAbsolutePath();
                }
                else if (element.getTagName().equals("MODULE"))
                {
                    mModule = element.getTextContent();
                }
                else if (!skipParameters && element.getTagName().equals("PARAMETERS"))
                {
                    Node parameterIterator = element.getFirstChild();

                    while (parameterIterator != null)
                    {
                        if (parameterIterator.getNodeType() == Node.ELEMENT_NODE)
                        {
                            Element parameterElement = (Element) parameterIterator;

                            if (parameterElement.getTagName().equals("PARAMETER"))
                            {
                                // Added after whatever the list already holds, in document order;
                                // only PARAMETER children count.
                                mParameters.add(parameterElement.getTextContent());
                            }
                        }

                        parameterIterator = parameterIterator.getNextSibling();
                    }
                }
                else if (!skipEnvironmentVariables && element.getTagName().equals("ENVIRONMENT_VARIABLE"))
                {
                    // Keyed by the Id attribute, so a later element with the same Id replaces the
                    // earlier value.
                    mEnvironmentVariables.put(element.getAttribute("Id"), element.getTextContent());
                }
            }

            nodeIterator = nodeIterator.getNextSibling();
        }
    }

    public long getId()
    {
        return mId;
    }

    public String getApplicationDirectory()
    {
        return mApplicationDir;
    }

    public String getModule()
    {
        return mModule;
    }

    /**
     * The getters return the stored objects themselves, so changes made by callers affect these
     * settings.
     */
    public ArrayList<String> getParameters()
    {
        return mParameters;
    }

    public Map<String, String> getEnvironmentVariables()
    {
        return mEnvironmentVariables;
    }
}
