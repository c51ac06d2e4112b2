/*
 * Keeps server-wide settings in one eagerly built instance and merges each application's or
 * service's xcf file with the root as.xcf into a complete CONFIGURATION document. The private
 * constructor fixes the root data directory. One of the initialize overloads must then run before
 * any build; it parses as.xcf, sets up predefined resources and, in the servlet case, the
 * deployment and data directories. A build parses the user file, and the merge helpers copy and
 * check elements into the shared outDoc according to configType. It then layers the resource
 * sources in override order and resolves $(res.xxx) references in a reparsed copy. The public
 * builders wrap the result in a Configuration and register it by name in a map that updateConfig
 * later swaps; merge problems are added as ConfigException to a caller-supplied list rather than
 * thrown.
 */
package com.torberex.gas.config;

import com.torberex.gas.common.MimeType;
import com.torberex.gas.common.NodeListUtils;
import com.torberex.gas.common.StringUtils;
import com.torberex.gas.common.XmlReaderExtended;
import com.torberex.gas.common.XmlUtils;
import com.torberex.gas.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.ServletContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class RootConfig {
	/**
	 * Created in initialize and used by the private buildConfiguration to make the empty output
	 * document, so a build before initialize fails on this null field.
	 */
	private DocumentBuilderFactory	builderFactory;
	private Document				rootXcfDocument		= null;
	private Element					rootXcfElement		= null;
	/**
	 * Chosen per build; mergeApplication, mergeExecution and the output and pool helpers branch on
	 * it to pick the APPLICATION or SERVICE element names and allowed children.
	 */
	private enum 					ConfigType {APPLICATION,SERVICE};
	ConfigType						configType			= ConfigType.APPLICATION;

	/**
	 * Target document of the build in progress: every createElement and importNode in the merge
	 * helpers uses it, so it and configType are shared state that the synchronized private
	 * buildConfiguration replaces at each call.
	 */
	private Document 				outDoc				= null;
	private Element  				outRoot				= null;
	private String					warName;

	/**
	 * Filled only by the servlet initialize; the stream initialize used by main leaves these
	 * directory fields and connectorUri null.
	 */
	private String					connectorUri		= null;
	private File					jgasRoot			= null;
	private File					appDataDir			= null;
	private File					publicDir			= null;
	private File					privateDir			= null;
	private File					deployDir			= null;
	private File					garDir;

	/**
	 * Created at initialize and extended by setResourceDirectory; merged into each build after the
	 * user's resources and before system properties, so only -D properties override them.
	 */
	private ResourceList 			predefinedResources	= null;
	private MimeType				mimeTypes			= null;
	/**
	 * Non-null once setResourceDirectory has run, which makes later calls do nothing.
	 */
	private String					resourceDirectory	= null;

	/**
	 * Texts of the MONITOR ALLOW_FROM elements of as.xcf after resource resolution; the getter
	 * hands out this same list.
	 */
	private ArrayList<String>		accessControl		= new ArrayList<String>();

	// constructor
	private RootConfig() {
		if (jgasRoot != null) {
			return; // already initialized
		}

		// get 'jgas root': use system property 'jgas.root.path' if defined, or '%home%/.gas'
		if (System.getProperty("jgas.root.path")!=null) {
			// When set, the jgas.root.path property names the root; its absolute form is written
			// back so every later reader of the property sees the same path, e.g. a relative
			// "data" becomes the working directory plus "/data".
			jgasRoot= new File(System.getProperty("jgas.root.path"));
			System.setProperty("jgas.root.path", jgasRoot.getAbsolutePath().toString());
		} else {
			// Without the property the root is .gas in the user's home directory, and the property
			// is set so other code can find it.
			jgasRoot=new File(System.getProperty("user.home"), ".gas");
			System.setProperty("jgas.root.path", jgasRoot.getAbsolutePath().toString());
		}
		// Rebuilding from the property leaves jgasRoot absolute in both branches.
		jgasRoot=new File(System.getProperty("jgas.root.path"));

		// The root and any missing parents are created at construction, before initialize, so
		// global.properties and the per-war data directories have a parent.
		if (!jgasRoot.exists()) {
			jgasRoot.mkdirs();
		}
	}

	/**
	 * Created during class initialization, after the instance field initializers have run, so the
	 * configurations map and the accessControl list exist before any call.
	 */
	public static final RootConfig	INSTANCE = new RootConfig();

	/**
	 * Static guards shared by both initialize overloads: initialized is set before any work, so a
	 * second call returns at once even if the first threw, while valid becomes true only after
	 * as.xcf and the MONITOR section were processed.
	 */
	private static boolean			initialized = false;
	private static boolean			valid		= false;

	/**
	 * Servlet-side setup: the context path minus its leading slash becomes warName, e.g. "/myapp"
	 * gives "myapp", and the container temp directory becomes the deployment directory.
	 */
	public synchronized void initialize(ServletContext ctxt) throws ConfigException, IOException {
		if (initialized) {
			return;
		}
		// Set first, so a failure below is never retried by a later call and isValid stays false.
		initialized = true;

		// get war name
		warName = ctxt.getContextPath().replaceFirst("^/", "");

		// get war deployment directory
		deployDir = (File)ctxt.getAttribute("javax.servlet.context.tempdir");
		// The gar directory sits inside the container temp directory, e.g. tempdir/gar, and is
		// created with its parents.
		garDir = new File(deployDir + File.separator + "gar");
		garDir.mkdirs();

		// setup mime types
		Properties mimeProperties = new Properties();
		// Mime mappings come from WEB-INF/mimetypes.properties inside the war; try-with-resources
		// closes the stream after loading.
		try (InputStream mimeStream = ctxt.getResourceAsStream("/WEB-INF/mimetypes.properties")) {
			mimeProperties.load(mimeStream);
		}
		mimeTypes = new MimeType(mimeProperties);

		// application data directories
		// e.g.: $HOME/.gas/$WARNAME/public/deployment would be the 'public deployment directory'
		appDataDir = new File(jgasRoot, warName);
		// Per-war data lives under the root, e.g. root ~/.gas and war myapp give
		// ~/.gas/myapp/private and ~/.gas/myapp/public.
		privateDir = new File(appDataDir, "private");
		publicDir = new File(appDataDir, "public");

		// Each missing directory, including public/deployment, is created with its parents; a
		// failure is only logged and initialization continues.
		for (File d : new File[] { appDataDir, privateDir, publicDir, new File(publicDir, "deployment") }) {
			if (!d.exists() && !d.mkdirs()) {
				Logger.getSystemLogger().error("Configuration", "Failed to create directory " + d);
			}
		}

		// The connector URI is the context path rebuilt from warName, e.g. "/myapp".
		connectorUri = "/" + warName;

		// setup predefined resources;
		predefinedResources = new ResourceList();
		// These Ids become resources of every built configuration; res.deployment.path stays
		// unresolved here and the resolver expands it later, e.g. a temp dir /tmp/ctx gives
		// /tmp/ctx/gar where the separator is "/".
		predefinedResources.put("res.homedir",System.getProperty("user.home"));
		predefinedResources.put("res.jgas.root", jgasRoot.toString());
		predefinedResources.put("res.deployment.root", deployDir.getPath());
		predefinedResources.put("res.deployment.path","$(res.deployment.root)" + File.separator + "gar");
		predefinedResources.put("res.deployment.name", warName);
		predefinedResources.put("res.path.separator", File.pathSeparator);

		// parse 'as.xcf'
		try {
			// These factory settings apply to the output document created by each build; as.xcf
			// itself is read through XmlReaderExtended.
			builderFactory = DocumentBuilderFactory.newInstance();
			builderFactory.setIgnoringElementContentWhitespace(true);
			builderFactory.setNamespaceAware(true);
			builderFactory.setIgnoringComments(true);
			// as.xcf is read from WEB-INF inside the war and kept parsed for every later merge.
			rootXcfDocument = XmlReaderExtended.readXML("as.xcf", ctxt.getResourceAsStream("/WEB-INF/as.xcf"));
			rootXcfElement	= rootXcfDocument.getDocumentElement();
		} catch (ParserConfigurationException | SAXException | IOException e) {
			throw new ConfigException("Failed to parse as.xcf file", e);
		}

		// Must follow the parse, since parseMonitor reads rootXcfElement.
		parseMonitor();
		valid = true;
	}
	/**
	 * Stream-based setup used by main: only as.xcf and three predefined resources are prepared,
	 * with res.deployment.root declared as coming from the PWD environment variable; warName, the
	 * directories and the mime types stay unset.
	 */
	public synchronized void initialize(InputStream rootXcf) throws ConfigException {
		if (initialized) {
			return;
		}
		initialized = true;

		predefinedResources = new ResourceList();
		predefinedResources.put("res.path.separator", File.pathSeparator);
		predefinedResources.put(new Resource("res.deployment.root","PWD", ResourceSource.ENVIRON));
		predefinedResources.put("res.jgas.root", jgasRoot.toString());
		try {
			builderFactory = DocumentBuilderFactory.newInstance();
			builderFactory.setIgnoringElementContentWhitespace(true);
			builderFactory.setNamespaceAware(true);
			builderFactory.setIgnoringComments(true);
			rootXcfDocument = XmlReaderExtended.readXML("as.xcf", rootXcf);
			rootXcfElement	= rootXcfDocument.getDocumentElement();
		} catch (ParserConfigurationException | SAXException | IOException e) {
			throw new ConfigException("Failed to parse as.xcf file", e);
		}

		parseMonitor();
		valid		= true;
	}

	/**
	 * MONITOR is optional. When present, every RESOURCE element anywhere in as.xcf feeds a
	 * resolver, each ALLOW_FROM under MONITOR has its references resolved in place, and its
	 * resulting text is added to accessControl.
	 */
	private void parseMonitor() {
		ArrayList<ConfigException> errors = new ArrayList<ConfigException>();

		// find monitor element, if missing just ignore its configuration
		Element monitorElement = ConfigHelper.elementByName(errors, rootXcfElement, "MONITOR", true);
		if (monitorElement != null) {
			// setup resolver
			Element[] resources = NodeListUtils.toElementArray(rootXcfElement.getElementsByTagName("RESOURCE"));
			ResourceList rl = new ResourceList();
			rl.load(resources);
			ResourceResolver resolver = new ResourceResolver(rl);

			// process allow_from elements
			Element[] allowFromElements = NodeListUtils.toElementArray(monitorElement.getElementsByTagName("ALLOW_FROM"));
			for (Element allowFrom : allowFromElements) {
				resolver.resolveXMLElement(errors, allowFrom);
				accessControl.add(allowFrom.getTextContent());
			}
		}
	}

	public boolean isValid() {
		return valid;
	}

	/**
	 * A backslash file separator is taken to mean Windows.
	 */
	public static boolean windowsOS() {
		return File.separatorChar=='\\';
	}

	// Merging helpers --------------------------------------------------------

	private void mergeResources(ArrayList<ConfigException> errors,Element outResources, Element[] inResources) {
		// A null array, which the caller passes for a resource source without a file, adds
		// nothing.
		if (inResources==null) {
			return;
		}

		for (Element resource : inResources) {
			addResource(errors, outResources, resource);
		}
	}
	/**
	 * Invalid resources are skipped. An existing child with the same Id is removed and the new
	 * copy appended at the end, so the later source wins: as.xcf res.gbc followed by a user
	 * res.gbc leaves only the user one. Only the first match is removed.
	 */
	private void addResource(ArrayList<ConfigException> errors, Element outResources, Element resource) {
		if ( ! validateResource(errors,resource)) {
			return;
		}

		// do not insert twice the same element, replace it if already defined
		String id = resource.getAttribute("Id");
		for (Element outResource : NodeListUtils.toElementArray(outResources.getChildNodes())) {
			if (outResource.getAttribute("Id").equals(id)) {
				outResources.removeChild(outResource);
				break;
			}
		}

		outResources.appendChild(outDoc.importNode(resource, true));
	}
	/**
	 * The checks short-circuit, so after the first failing check the rest are not run. The tag
	 * must be RESOURCE, with no child elements, only Id and Source attributes and Id present, and
	 * Source, when given, must be INTERNAL, SYSTEM or ENVIRON.
	 */
	private static boolean validateResource(ArrayList<ConfigException> errors, Element resource) {
		boolean rv = true;

		String[] resourceAttributes = new String[] { "Id", "Source" };
		rv = rv && resource.getTagName().equals("RESOURCE");
		rv = rv && ConfigHelper.elementCheckNoChildElement(errors, resource);
		rv = rv && ConfigHelper.elementCheckAllowedAttributes(errors, resource, resourceAttributes);
		rv = rv && ConfigHelper.elementCheckRequiredAttributes(errors, resource, new String[] { "Id" });
		if (resource.hasAttribute("Source")) {
			rv = rv && ConfigHelper.elementCheckAttributeValue(errors, resource, "Source", new String[] { "INTERNAL", "SYSTEM", "ENVIRON"} );
		}

		return rv;
	}
	/**
	 * INTERFACE is taken from as.xcf only; if it is missing, the error is reported and
	 * outInterface stays empty.
	 */
	private void mergeInterface(ArrayList<ConfigException> errors, Element outInterface) {
		// just copy interface elements from as.xcf
		Element interfaceElement = ConfigHelper.elementByName(errors, rootXcfElement, "INTERFACE", true);
		if (interfaceElement == null) {
			errors.add(new ConfigException("CONFIGURATION: Missing element 'INTERFACE'."));
			return;
		}

		// check interface
		ConfigHelper.elementCheckAllowedAttributes(errors, interfaceElement, new String[] { });
		// HTTP is allowed as a child but left out of the simple copy, because mergeHttp builds it
		// separately.
		String[] interfaceElements = new String[] { "ROOT_URL_PREFIX", "REPORT_VIEWER_DIRECTORY", "REPORT_REMOTE_URL_PREFIX", "GBC_LOOKUP_PATH", "HTTP" };
		String[] interfaceElements_noHttp = new String[] { "ROOT_URL_PREFIX", "REPORT_VIEWER_DIRECTORY", "REPORT_REMOTE_URL_PREFIX", "GBC_LOOKUP_PATH" };
		ConfigHelper.elementCheckAllowedChildren(errors, interfaceElement, interfaceElements);

		// import simple children
		// out, root, in
		mergeChildren(errors, interfaceElements_noHttp, interfaceElements_noHttp, outInterface, interfaceElement, null);

		// merge HTTP element manually
		Element outHttp = outDoc.createElement("HTTP");
		// The HTTP element is attached before it is filled; mergeHttp fills it through the same
		// reference.
		outInterface.appendChild(outHttp);
		mergeHttp(errors, outHttp);
	}
	/**
	 * Of the HTTP children, APPLICATION and SERVICE are copied whole, then their children are
	 * checked as HEADER elements with a Name attribute, so a bad header is reported but still
	 * present in the output. SESSION_COOKIE is dropped, CACHE_CONTROL_MAX_AGE is copied, and
	 * anything else is reported.
	 */
	private void mergeHttp(ArrayList<ConfigException> errors, Element outHttp) {
		// find HTTP element in root configuration
		Element httpElement = ConfigHelper.elementByName(errors, rootXcfElement, "HTTP", true);
		if (httpElement == null) {
			errors.add(new ConfigException("CONFIGURATION: Missing element 'HTTP'."));
			return;
		}

		// process HTTP elements: APPLICATION, SERVICE, SESSION_COOKIE and CACHE_CONTROL_MAX_AGE are accepted
		for (Element child : NodeListUtils.toElementArray(httpElement.getChildNodes())) {
			if (child.getTagName().equals("APPLICATION") || child.getTagName().equals("SERVICE")) {
				outHttp.appendChild(outDoc.importNode(child, true));

				// process HEADER elements
				for (Element header : NodeListUtils.toElementArray(child.getChildNodes())) {
					if (header.getTagName().equals("HEADER")) {
						ConfigHelper.elementCheckAllowedAttributes(errors, header, new String[] { "Name" } );
						ConfigHelper.elementCheckRequiredAttributes(errors, header, new String[] { "Name" } );
					} else {
						errors.add(new ConfigException("CONFIGURATION: Unexpected element '" + header.getTagName() + "'."));
					}
				}
			} else if (child.getTagName().equals("SESSION_COOKIE")) {
				// as.xcf is considered to be perfectly valid and properly managed by jgas, nothing has to be extracted here
			} else if (child.getTagName().equals("CACHE_CONTROL_MAX_AGE")) {
				// since user does not have anyway to define this persmission, just copy it.
				outHttp.appendChild(outDoc.importNode(child, true));
			} else {
				errors.add(new ConfigException("CONFIGURATION: Unexpected element '" + child.getTagName() + "'."));
			}
		}
	}
	/**
	 * Each CONSOLE or DAILYFILE renderer of the as.xcf LOG is checked for its allowed attributes,
	 * with DAILYFILE needing Directory, and for a required FORMAT with Type and a required
	 * CATEGORIES. It is then copied unchanged.
	 */
	private void mergeLog(ArrayList<ConfigException> errors, Element outLog) {
		Element logElement = ConfigHelper.elementByName(errors, rootXcfElement, "LOG", true);
		if (logElement == null) {
			errors.add(new ConfigException("CONFIGURATION: Missing element 'LOG'."));
			return;
		}

		String[] noAttribute = new String[] {};
		String[] typeAttribute = new String[] { "Type"};
		ConfigHelper.elementCheckAllowedAttributes(errors, logElement, noAttribute);
		String[] logElements = new String[] { "CONSOLE", "DAILYFILE" };
		ConfigHelper.elementCheckAllowedChildren(errors, logElement, logElements);

		// for each renderer, reject invalid attributes
		for (Element renderer : NodeListUtils.toElementArray(logElement.getChildNodes())) {
			switch (renderer.getTagName()) {
			case "CONSOLE":
				ConfigHelper.elementCheckAllowedAttributes(errors, renderer, new String[] {"Enabled", "MaxLength" });
				ConfigHelper.elementCheckRequiredAttributes(errors, renderer, noAttribute);
				break;
			case "DAILYFILE":
				ConfigHelper.elementCheckAllowedAttributes(errors, renderer, new String[] {"Enabled", "Directory", "MaxLength" });
				ConfigHelper.elementCheckRequiredAttributes(errors, renderer, new String[] { "Directory" });
				break;

			// unknown element, do not even try going deeper
			default:
				// Unknown children were already reported by the allowed-children check, so here
				// they are only skipped.
				continue;
			}

			// The false optional flag makes a missing FORMAT or CATEGORIES an error.
			Element formatElement = ConfigHelper.elementByName(errors, renderer, "FORMAT", false);
			ConfigHelper.elementCheckAllowedAttributes(errors, formatElement, typeAttribute);
			ConfigHelper.elementCheckRequiredAttributes(errors, formatElement, typeAttribute);
			Element categoriesElement = ConfigHelper.elementByName(errors, renderer, "CATEGORIES", false);
			ConfigHelper.elementCheckAllowedAttributes(errors, categoriesElement, noAttribute);
			ConfigHelper.elementCheckRequiredAttributes(errors, categoriesElement, noAttribute);

			// copy the renderer as is
			outLog.appendChild(outDoc.importNode(renderer, true));
		}
	}

	// Main merging functions -------------------------------------------------
	private void mergeApplication(ArrayList<ConfigException> errors, Element outApplication, Element inApplication) {
		// The as.xcf element matching configType is looked up among the root's direct children.
		Element rootApplication = ConfigHelper.childByName(errors, rootXcfElement, configType == ConfigType.APPLICATION ? "APPLICATION" : "SERVICE",  false);
		if (rootApplication == null) {
			errors.add(new ConfigException("as.xcf: Missing APPLICATION element."));
			return;
		}

		Element outExecution = outDoc.createElement("EXECUTION");
		Element rootExecution = ConfigHelper.elementByName(errors, rootApplication, "EXECUTION", true); 
		Element inExecution = ConfigHelper.elementByName(errors, inApplication, "EXECUTION", true);
		// Applications accept AUTO_LOGOUT and services accept TIMEOUT plus a mode attribute. In
		// both cases EXECUTION is required in as.xcf and in the user file, and the user file may
		// also hold RESOURCE children, which the resource merge handles.
		if (configType == ConfigType.APPLICATION) {
			// simple check for allowed elements
			ConfigHelper.elementCheckAllowedChildren(errors, rootApplication, new String[] { "EXECUTION", "AUTO_LOGOUT" });
			ConfigHelper.elementCheckRequiredChildren(errors, rootApplication, new String[] { "EXECUTION" });
			ConfigHelper.elementCheckAllowedChildren(errors, inApplication, new String[] { "RESOURCE", "EXECUTION", "AUTO_LOGOUT" });
			ConfigHelper.elementCheckRequiredChildren(errors, inApplication, new String[] { "EXECUTION" });			
		}
		else {
			// simple check for allowed attributes and elements
			String[] applicationAttributes = new String[] { "mode" };
			// mode is merged onto the SERVICE output element.
			ConfigHelper.elementMergeAttributes(outApplication, rootApplication, inApplication, applicationAttributes);
			ConfigHelper.elementCheckAllowedChildren(errors, rootApplication, new String[] { "EXECUTION", "TIMEOUT" });
			ConfigHelper.elementCheckRequiredChildren(errors, rootApplication, new String[] { "EXECUTION" });
			ConfigHelper.elementCheckAllowedChildren(errors, inApplication, new String[] { "RESOURCE", "EXECUTION", "TIMEOUT" });
			ConfigHelper.elementCheckRequiredChildren(errors, inApplication, new String[] { "EXECUTION" });
		}
		// outExecution is filled before it is attached; because DOM elements are shared by
		// reference, attaching before or after filling gives the same tree, as in the service
		// branch below.
		mergeExecution(errors, outExecution, rootExecution, inExecution);
		outApplication.appendChild(outExecution);
		
		if (configType == ConfigType.APPLICATION)
		{
			Element outAutoLogout = outDoc.createElement("AUTO_LOGOUT");
			Element rootAutoLogout = ConfigHelper.elementByName(errors, rootApplication, "AUTO_LOGOUT", true);
			Element inAutoLogout = ConfigHelper.elementByName(errors, inApplication, "AUTO_LOGOUT", true);
			mergeAutoLogout(errors, outAutoLogout, rootAutoLogout, inAutoLogout);
			outApplication.appendChild(outAutoLogout);
		}
		else {
			Element outTimeout = outDoc.createElement("TIMEOUT");
			Element rootTimeout = ConfigHelper.elementByName(errors, rootApplication, "TIMEOUT", true);
			Element inTimeout = ConfigHelper.elementByName(errors, inApplication, "TIMEOUT", true);
			outApplication.appendChild(outTimeout);
			mergeServiceTimeout(errors, outTimeout, rootTimeout, inTimeout);
		}
	}
	/**
	 * Merges the EXECUTION pair, where either side may be null and both null is an error. Single
	 * elements prefer the user copy, environment variables are keyed by Id, and PARAMETER and
	 * ALLOW_FROM lists are concatenated.
	 */
	private void mergeExecution(ArrayList<ConfigException> errors, Element outExecution, Element rootExecution, Element inExecution) {
		if (rootExecution == null && inExecution == null) {
			errors.add(new ConfigException("APPLICATION: Missing EXECUTION element"));
			return;
		}

		// reject invalid child elements
		String[] executionElements;
		// Applications allow WEB_COMPONENT_DIRECTORY, UA_OUTPUT and END_URL; services allow POOL
		// instead.
		if (configType == ConfigType.APPLICATION)
			executionElements = new String[] { "ENVIRONMENT_VARIABLE", "DVM", "MODULE", "PATH", "PARAMETERS", "CLASS", "COMMAND", "ACCESS_CONTROL", "WEB_COMPONENT_DIRECTORY", "UA_OUTPUT", "END_URL", "DELEGATE" };
		else
			executionElements = new String[] { "ENVIRONMENT_VARIABLE", "DVM", "MODULE", "PATH", "PARAMETERS", "CLASS", "COMMAND", "ACCESS_CONTROL", "POOL", "DELEGATE" };

		if (rootExecution != null) {
			ConfigHelper.elementCheckAllowedChildren(errors, rootExecution, executionElements);
		}
		if (inExecution != null) {
			ConfigHelper.elementCheckAllowedChildren(errors, inExecution, executionElements);
		}

		// merge execution attributes from user, if not defined, from as.xcf
		String[] executionAttributes = new String[] { "AllowUrlParameters", "AllowUnsafeSession", "JFglrun" };
		ConfigHelper.elementCheckAllowedAttributes(errors, rootExecution, executionAttributes);
		ConfigHelper.elementCheckAllowedAttributes(errors, inExecution, executionAttributes);

		ConfigHelper.elementMergeAttributes(outExecution, rootExecution, inExecution, executionAttributes);

		// add all environment variables, avoiding duplicates
		if (rootExecution != null) {
			// as.xcf variables go in first, so a user variable with the same Id can replace or
			// extend them through Concat.
			for (Element child : NodeListUtils.toElementArray(rootExecution.getElementsByTagName("ENVIRONMENT_VARIABLE"))) {
				addEnvironmentVariable(errors, outExecution, child);
			}
		}
		if (inExecution != null) {
			for (Element child : NodeListUtils.toElementArray(inExecution.getElementsByTagName("ENVIRONMENT_VARIABLE"))) {
				addEnvironmentVariable(errors, outExecution, child);
			}
		}

		// copy unique sub-elements, do not insert twice the same element
		String[] tmp = new String[] {"PATH"};
		// PATH is required: the user copy if present, otherwise the as.xcf one, otherwise an
		// error.
		mergeChildren(errors, tmp, null, outExecution, rootExecution, inExecution);
		tmp = new String[] {"COMMAND", "CLASS", "WEB_COMPONENT_DIRECTORY"};
		// These three are optional, and each is taken from the user file first.
		mergeChildren(errors, tmp, tmp, outExecution, rootExecution, inExecution);

		Element commandElement = ConfigHelper.elementByName(errors, outExecution, "COMMAND", true);
		Element classElement = ConfigHelper.elementByName(errors, outExecution, "CLASS", true);
		// Each name is looked up independently, so a user COMMAND plus an as.xcf CLASS puts both
		// in the output and triggers this error.
		if (classElement != null && commandElement != null) {
			errors.add(new ConfigException("EXECUTION: CLASS and COMMAND elements are mutually exclusive."));
		}

		// DVM and MODULE are required only when neither COMMAND nor CLASS was merged.
		if (commandElement == null && classElement == null) {
			mergeChildren(errors, new String[] { "DVM", "MODULE" }, null, outExecution, rootExecution, inExecution);
		}

		// collect valid PARAMETER elements from as.xcf then from user configuration
		Element outParameters = outDoc.createElement("PARAMETERS");
		// Every valid PARAMETER from as.xcf and then from the user file is appended, with no
		// removal of duplicates. A PARAMETER must carry no attributes and no child elements, and
		// invalid ones are skipped.
		if (rootExecution != null) {
			Element parameters = ConfigHelper.elementByName(errors, rootExecution, "PARAMETERS", true);
			if (parameters!=null) {
				ConfigHelper.elementCheckAllowedChildren(errors, parameters, new String[] { "PARAMETER" });
				for (Element parameter: NodeListUtils.toElementArray(parameters.getElementsByTagName("PARAMETER"))) {
					if ( !validateElement(errors, parameter, "PARAMETER")) {
						continue;
					}
					outParameters.appendChild(outDoc.importNode(parameter,true));
				}
			}
		}
		if (inExecution != null) {
			Element parameters = ConfigHelper.elementByName(errors, inExecution, "PARAMETERS", true);
			if (parameters!=null) {
				ConfigHelper.elementCheckAllowedChildren(errors, parameters, new String[] { "PARAMETER" });
				for (Element parameter: NodeListUtils.toElementArray(parameters.getElementsByTagName("PARAMETER"))) {
					if ( !validateElement(errors, parameter, "PARAMETER")) {
						continue;
					}
					outParameters.appendChild(outDoc.importNode(parameter,true));
				}
			}
		}
		// An empty PARAMETERS element is not emitted.
		if (outParameters.hasChildNodes()) {
			outExecution.appendChild(outParameters);
		}

		// collect valid ALLOW_FROM elements from as.xcf then from user configuration
		Element outAccessControl = outDoc.createElement("ACCESS_CONTROL");
		// ALLOW_FROM entries follow the same rule as parameters: as.xcf ones first, then the
		// user's, each required to have no attributes and no child elements.
		if (rootExecution != null) {
			Element accessControl = ConfigHelper.elementByName(errors, rootExecution, "ACCESS_CONTROL", true);
			if (accessControl != null) {
				ConfigHelper.elementCheckAllowedChildren(errors, accessControl, new String[] { "ALLOW_FROM" });
				for (Element allowFrom: NodeListUtils.toElementArray(accessControl.getElementsByTagName("ALLOW_FROM"))) {
					if (!validateElement(errors, allowFrom, "ALLOW_FROM")) {
						continue;
					}
					outAccessControl.appendChild(outDoc.importNode(allowFrom, true));
				}
			}
		}
		if (inExecution != null) {
			Element accessControl = ConfigHelper.elementByName(errors, inExecution, "ACCESS_CONTROL", true);
			if (accessControl != null) {
				ConfigHelper.elementCheckAllowedChildren(errors, accessControl, new String[] { "ALLOW_FROM" });
				for (Element allowFrom: NodeListUtils.toElementArray(accessControl.getElementsByTagName("ALLOW_FROM"))) {
					if (!validateElement(errors, allowFrom, "ALLOW_FROM")) {
						continue;
					}
					outAccessControl.appendChild(outDoc.importNode(allowFrom, true));
				}
			}
		}
		// Like PARAMETERS, an empty ACCESS_CONTROL is omitted.
		if (outAccessControl.hasChildNodes()) {
			outExecution.appendChild(outAccessControl);
		}

		// insert output element
		if (configType == ConfigType.APPLICATION)
		{
			// Applications always get a UA_OUTPUT element, even when mergeOutput reports it
			// missing.
			Element outOutput = outDoc.createElement("UA_OUTPUT");
			Element rootOutput = ConfigHelper.elementByName(errors, rootExecution, "UA_OUTPUT", true);
			Element inOutput = ConfigHelper.elementByName(errors, inExecution, "UA_OUTPUT", true);
			mergeOutput(errors, outOutput, rootOutput, inOutput);
			outExecution.appendChild(outOutput);
		}
		else
		{
			// Services always get a POOL element; it stays empty when neither side defines one.
			Element outPool = outDoc.createElement("POOL");
			Element rootPool = ConfigHelper.elementByName(errors, rootExecution, "POOL", true);
			Element inPool = ConfigHelper.elementByName(errors, inExecution, "POOL", true);
			mergePool(errors, outPool, rootPool, inPool);
			outExecution.appendChild(outPool);
		}

		// copy end_url element, use the one from user if defined
		tmp = new String[] { "END_URL" };
		// END_URL is optional, and the user's copy wins.
		mergeChildren(errors, tmp, tmp, outExecution, rootExecution, inExecution);
		// copy DELEGATE element
		Element rootDelegate = ConfigHelper.elementByName(errors, rootExecution, "DELEGATE", true);
		// DELEGATE is emitted only if at least one side has it, which mergeDelegate relies on.
		Element inDelegate = ConfigHelper.elementByName(errors, inExecution, "DELEGATE", true);
		if (rootDelegate != null || inDelegate != null) {
			Element outDelegate = outDoc.createElement("DELEGATE");
			mergeDelegate(errors, outDelegate, rootDelegate, inDelegate);
			outExecution.appendChild(outDelegate);
		}
	}
	/**
	 * Short-circuit checks for the expected tag, no child elements and no attributes at all.
	 */
	static private boolean validateElement(ArrayList<ConfigException> errors, Element element, String name) {
		boolean rv = true;

		rv = rv && element.getTagName().equals(name);
		rv = rv && ConfigHelper.elementCheckNoChildElement(errors, element);
		rv = rv && ConfigHelper.elementCheckAllowedAttributes(errors, element, new String[] { });

		return rv;
	}

	/**
	 * Adds a validated ENVIRONMENT_VARIABLE copy. For an existing Id the old element is removed:
	 * PREPEND puts the new value first, APPEND puts it last, joined by $(res.path.separator), and
	 * otherwise the old value is replaced. Example: as.xcf PATH "/opt/bin" plus user APPEND
	 * "/usr/bin" gives "/opt/bin$(res.path.separator)/usr/bin", which resolves to
	 * "/opt/bin:/usr/bin" where the separator is ":".
	 */
	private void addEnvironmentVariable(ArrayList<ConfigException> errors, Element out, Element environmentVariable) {
		if ( ! validateEnvironmentVariable(errors,environmentVariable)) {
			return;
		}

		// do not insert twice the same element
		// but handles the fact that a variable might be partially overwritten
		String id = environmentVariable.getAttribute("Id");
		// The copy keeps its Concat attribute in the output.
		Element toAdd = (Element)outDoc.importNode(environmentVariable,true);
		for (Element outEnvironmentVariable : NodeListUtils.toElementArray(out.getElementsByTagName("ENVIRONMENT_VARIABLE"))) {
			if (outEnvironmentVariable.getAttribute("Id").equals(id)) {
				out.removeChild(outEnvironmentVariable);
				if ("PREPEND".equals(toAdd.getAttribute("Concat"))) {
					toAdd.setTextContent(toAdd.getTextContent() + "$(res.path.separator)" + outEnvironmentVariable.getTextContent());
				} else if ("APPEND".equals(toAdd.getAttribute("Concat"))) {
					toAdd.setTextContent(outEnvironmentVariable.getTextContent() + "$(res.path.separator)" + toAdd.getTextContent());
				}
				break;
			}
		}
		out.appendChild(toAdd);
	}
	/**
	 * The tag must be ENVIRONMENT_VARIABLE with no child elements, Id is required, and only Id and
	 * Concat are allowed.
	 */
	private static boolean validateEnvironmentVariable(ArrayList<ConfigException> errors, Element environmentVariable) {
		boolean rv = true;

		String[] environmentRequiredVariableAttributes = new String[] { "Id" };
		String[] environmentAllowedVariableAttributes = new String[] { "Id", "Concat" };
		rv = rv && environmentVariable.getTagName().equals("ENVIRONMENT_VARIABLE");
		rv = rv && ConfigHelper.elementCheckNoChildElement(errors, environmentVariable);
		rv = rv && ConfigHelper.elementCheckAllowedAttributes(errors, environmentVariable, environmentAllowedVariableAttributes);
		rv = rv && ConfigHelper.elementCheckRequiredAttributes(errors, environmentVariable, environmentRequiredVariableAttributes);

		return rv;
	}

	/**
	 * Processes as.xcf first, then the user file. A user service attribute overwrites the as.xcf
	 * one, while the child elements of both are appended, so parameters accumulate. Afterwards a
	 * missing or blank service is an error; e.g. service="  " is empty after trim.
	 */
	private void mergeDelegate(ArrayList<ConfigException> errors, Element outDelegate, Element rootDelegate, Element inDelegate) {
		assert(rootDelegate!=null||inDelegate!=null);

		for (Element delegate : new Element[] { rootDelegate, inDelegate }) {
			if (delegate == null) {
				continue;
			}

			if (delegate.hasAttribute("service")) {
				outDelegate.setAttribute("service", delegate.getAttribute("service"));
			}

			for (Element delegateParameter: NodeListUtils.toElementArray(delegate.getChildNodes())) {
				ConfigHelper.elementCheckNoChildElement(errors, delegateParameter);
				outDelegate.appendChild(outDoc.importNode(delegateParameter,true));
			}
		}

		if (!outDelegate.hasAttribute("service") || outDelegate.getAttribute("service").trim().length()==0) {
			errors.add(new ConfigException("DELEGATE: Missing or empty service attribute."));
		}
	}

	/**
	 * TIMEOUT is required, while COMMAND and CLASS are optional, each picked from the user side
	 * first. As in EXECUTION, having both COMMAND and CLASS is an error, and COMMAND may carry
	 * only Timeout.
	 */
	private void mergeAutoLogout(ArrayList<ConfigException> errors,Element outAutoLogout, Element rootAutoLogout, Element inAutoLogout) {
		if (rootAutoLogout == null && inAutoLogout == null) {
			errors.add(new ConfigException("APPLICATION: Missing AUTO_LOGOUT element"));
			return;
		}

		// copy TIMEOUT, COMMAND and CLASS, preferring the user defined ones; COMMAND and CLASS are optional
		mergeChildren(errors, new String[] {"TIMEOUT", "COMMAND", "CLASS" }, new String[] {"COMMAND", "CLASS" }, outAutoLogout, rootAutoLogout, inAutoLogout);

		Element classElement = ConfigHelper.elementByName(errors, outAutoLogout, "CLASS", true);
		Element commandElement = ConfigHelper.elementByName(errors, outAutoLogout, "COMMAND", true);
		if (classElement != null && commandElement != null) {
			errors.add(new ConfigException("AUTO_LOGOUT: CLASS and COMMAND elements are mutually exclusive."));
		}

		// check COMMAND attribute
		if (commandElement!=null) {
			ConfigHelper.elementCheckAllowedAttributes(errors, commandElement, new String[] { "Timeout" });
		}
	}
	/**
	 * Children are handled in the fixed order of outputChildren, so the output order does not
	 * depend on the input order. TIMEOUT is always created and delegated, and the others are
	 * optional single copies that prefer the user's.
	 */
	private void mergeOutput(ArrayList<ConfigException> errors, Element outOutput, Element rootOutput, Element inOutput) {
		if (rootOutput == null && inOutput == null) {
			errors.add(new ConfigException("EXECUTION: Missing UA_OUTPUT element"));
			return;
		}

		String[] outputChildren = new String[] { "PUBLIC_IMAGEPATH", "TIMEOUT", "GDC_SHORTCUT", "GBC" };
		if (rootOutput != null) {
			ConfigHelper.elementCheckAllowedChildren(errors, rootOutput, outputChildren);
		}
		if (inOutput != null) {
			ConfigHelper.elementCheckAllowedChildren(errors, inOutput, outputChildren);
		}
		
		for (String name : outputChildren) {
			switch (name) {
			case "TIMEOUT":
				Element outTimeout = outDoc.createElement("TIMEOUT");
				Element rootTimeout = ConfigHelper.elementByName(errors, rootOutput, "TIMEOUT", true);
				Element inTimeout = ConfigHelper.elementByName(errors, inOutput, "TIMEOUT", true);
				outOutput.appendChild(outTimeout);
				mergeApplicationTimeout(errors, outTimeout, rootTimeout, inTimeout);
				break;
			default:
				String[] tmpName = { name };
				mergeChildren(errors, tmpName, tmpName, outOutput, rootOutput, inOutput);
				break;
			}
		}
	}
	/**
	 * All three application timeouts are required, each taken from the user side first, otherwise
	 * from as.xcf.
	 */
	private void mergeApplicationTimeout(ArrayList<ConfigException> errors, Element outTimeout, Element rootTimeout, Element inTimeout) {
		if (rootTimeout == null && inTimeout == null) {
			errors.add(new ConfigException("UA_OUTPUT: Missing element TIMEOUT"));
			return;
		}

		String[] timeouts = new String[] { "USER_AGENT", "REQUEST_RESULT", "DVM_AVAILABLE" };
		if (rootTimeout != null) {
			ConfigHelper.elementCheckAllowedChildren(errors, rootTimeout, timeouts);
		}
		if (inTimeout != null) {
			ConfigHelper.elementCheckAllowedChildren(errors, inTimeout, timeouts);
		}

		mergeChildren(errors, timeouts, null, outTimeout, rootTimeout, inTimeout);
	}
	/**
	 * For services KEEP_ALIVE and DVM_AVAILABLE are required and REQUEST_RESULT is optional.
	 */
	private void mergeServiceTimeout(ArrayList<ConfigException> errors, Element outTimeout, Element rootTimeout, Element inTimeout) {
		if (rootTimeout == null && inTimeout == null) {
			errors.add(new ConfigException("SERVICE: Missing element TIMEOUT"));
			return;
		}

		String[] timeouts = new String[] { "KEEP_ALIVE", "REQUEST_RESULT", "DVM_AVAILABLE" };
		if (rootTimeout != null) {
			ConfigHelper.elementCheckAllowedChildren(errors, rootTimeout, timeouts);
		}
		if (inTimeout != null) {
			ConfigHelper.elementCheckAllowedChildren(errors, inTimeout, timeouts);
		}

		mergeChildren(errors, timeouts, new String[] { "REQUEST_RESULT" }, outTimeout, rootTimeout, inTimeout);
	}
	/**
	 * POOL is optional as a whole, but once either side has one, START, MIN_AVAILABLE and
	 * MAX_AVAILABLE are all required and picked per name; e.g. a user POOL with only START takes
	 * the other two from as.xcf.
	 */
	private void mergePool(ArrayList<ConfigException> errors, Element outPool, Element rootPool, Element inPool) {
		if (rootPool == null && inPool == null) {
			// POOL element are not required
			return;
		}

		String[] poolChildren = new String[] { "START", "MIN_AVAILABLE", "MAX_AVAILABLE" };
		if (rootPool != null) {
			ConfigHelper.elementCheckAllowedChildren(errors, rootPool, poolChildren);
		}
		if (inPool != null) {
			ConfigHelper.elementCheckAllowedChildren(errors, inPool, poolChildren);
		}

		mergeChildren(errors, poolChildren, null, outPool, rootPool, inPool);
	}

	// Parametrized merge helpers --------------------------------------------
	private void mergeChildren(ArrayList<ConfigException> errors, String[] names, String[] optionals, Element out, Element root, Element in)
	{
		// For each name the user element is looked up as optional, so its absence is silent; then
		// the as.xcf one is looked up with the optional flag from optionals. A null optionals
		// makes every name required. The chosen element must have no child elements, and it is
		// imported even if that check reports an error.
		ArrayList<String> optional = new ArrayList<String>();
		if (optionals != null) {
			optional.addAll(Arrays.asList(optionals));
		}

		for (String name : names) {
			Element child = null;
			child = ConfigHelper.elementByName(errors, in, name, true);
			if (child == null) {
				child = ConfigHelper.elementByName(errors, root, name, optional.contains(name));
			}
			if (child != null) {
				ConfigHelper.elementCheckNoChildElement(errors, child);
				out.appendChild(outDoc.importNode(child, true));
			}
		}
	}
	/**
	 * Renames the first user RESOURCE with Id res.gwc-js to res.gbc, in the parsed user document
	 * before it is merged.
	 */
	private static void patchUserResources(Element[] resources)
	{
		for (Element res : resources) {
			if (res.getAttribute("Id").equals("res.gwc-js")) {
				res.setAttribute("Id", "res.gbc");
				break;
			}
		}
	}

	// Merging : build complete configuration document -----------------------
	private synchronized Document buildConfiguration(ArrayList<ConfigException> errors, Document inDoc, ResourceList userResources, ConfigType aConfigType)
	{
        // The whole method is synchronized because it overwrites outDoc and configType, which the
        // merge helpers share.
        configType = aConfigType;
    	DocumentBuilder builder = null;
		try {
			builder = builderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			errors.add(new ConfigException("Failed to create new XML document to merge external configuration.",e));
			return null;
		}
        // create ROOT element
        outDoc = builder.newDocument();
        // The output root is CONFIGURATION for both types.
        outDoc.appendChild(outDoc.createElement("CONFIGURATION"));
        outRoot = outDoc.getDocumentElement();
        ConfigHelper.elementCheckAllowedChildren(errors, outRoot, new String[] {"RESOURCES","INTERFACE","LOG","APPLICATION", "SERVICE"});

		Element outResources = outDoc.createElement("RESOURCES");
		outRoot.appendChild(outResources);

		Element rootResourcesElement = ConfigHelper.elementByName(errors, rootXcfElement, "RESOURCES", false);
		// RESOURCES is required in as.xcf and only its RESOURCE descendants are merged, while the
		// user side takes RESOURCE elements from anywhere in its file.
		Element[] rootResources = NodeListUtils.toElementArray(rootResourcesElement.getElementsByTagName("RESOURCE"));
		Element[] inResources = NodeListUtils.toElementArray(inDoc.getElementsByTagName("RESOURCE"));

		// merge as.xcf resources first
		mergeResources(errors, outResources, rootResources);
		
		// patch gwc-js --> gbc
		patchUserResources(inResources);
		
		// keep res.gwc-js as an alias of res.gbc
		Element gwcJsResource = outDoc.createElement("RESOURCE");
		// The alias res.gwc-js pointing to $(res.gbc) is added after the as.xcf resources, so
		// references to the old name resolve to whatever res.gbc ends up as; a later resource with
		// this Id would replace it.
		gwcJsResource.setAttribute("Id", "res.gwc-js");
		gwcJsResource.setTextContent("$(res.gbc)");
		outResources.appendChild(gwcJsResource);

		// then, ensure user and used defined resources are merged, and override predefined ones
		mergeResources(errors, outResources, inResources);

		// Override order after the xcf resources is global.properties, the application's own
		// properties, the predefined resources, then -D system properties, each replacing the same
		// Ids; e.g. -Dres.gbc=x beats every other definition of res.gbc.
		ResourceList globalResources = getResources("Global");			// global.properties resources 
        ResourceList cmdlineResources = getResources(null);				// -Dxxx = yyy defined resources
        for (ResourceList rl :
        		new ResourceList[] {globalResources,userResources,predefinedResources,cmdlineResources})
        {
        	// A source without a file yields null and is skipped by mergeResources.
        	Document doc = rl!=null?rl.toXML():null;
        	Element[] res = null;
        	if(doc!=null){
        		Element docRoot = doc.getDocumentElement();
        		res = NodeListUtils.toElementArray(docRoot.getElementsByTagName("RESOURCE"));
        	}
        	mergeResources(errors, outResources, res);
        }

		// just copy INTERFACE from as.xcf
		Element outInterface = outDoc.createElement("INTERFACE");
		// INTERFACE and LOG come only from as.xcf, so the user file cannot change them.
		outRoot.appendChild(outInterface);
		mergeInterface(errors, outInterface);

		Element outLog = outDoc.createElement("LOG");
		outRoot.appendChild(outLog);
		mergeLog(errors, outLog);

		// merge user and as.xcf application data
		if (aConfigType == ConfigType.APPLICATION)
		{
			// The user file's root must be APPLICATION for both types; for a service, the merged
			// data goes into a SERVICE element.
			Element inApplication = inDoc.getDocumentElement();
			if ( ! inApplication.getTagName().equals("APPLICATION") ) {
				errors.add(new ConfigException("Missing APPLICATION element in application configuration file."));
			} else {
				Element outApplication = outDoc.createElement("APPLICATION");
				mergeApplication(errors, outApplication, inApplication);
				outRoot.appendChild(outApplication);
			}
		}
		else {
			Element inApplication = inDoc.getDocumentElement();
			if (!inApplication.getTagName().equals("APPLICATION")) {
				errors.add(new ConfigException("Missing APPLICATION element in service configuration file."));
			} else {
				// override APPLICATION with SERVICE for the host app
				Element outApplication = outDoc.createElement("SERVICE");
				mergeApplication(errors, outApplication, inApplication);
				outRoot.appendChild(outApplication);
			}
		}
		return outDoc;
	}
	// Resolving : process "$(res.xxx)" replacement --------------------------
    private static Document resolveConfiguration(ArrayList<ConfigException> errors, Document source) {
    	// The merged document is serialized and parsed again, so the resolver works on a fresh
    	// copy and the returned document is not outDoc. Its RESOURCE elements, already
    	// deduplicated by the merge, form the table for replacing $(res.xxx) references. A parse
    	// failure adds an error and returns null.
    	Document rv = null;
    	if (source==null) {
    		return null;
    	}
		try(InputStream sis = StringUtils.toInputStream(XmlUtils.nodeToString(source.getDocumentElement()))) {
			rv = XmlReaderExtended.readXML("<config>",sis);
		} catch (IOException | SAXException | ParserConfigurationException e) {
			errors.add(new ConfigException("Failed to create new XML document to merge external configuration.",e));
			return null;
		}

		Element[] resources = NodeListUtils.toElementArray(source.getElementsByTagName("RESOURCE"));
		ResourceList rl = new ResourceList();
		rl.load(resources);
		ResourceResolver resolver = new ResourceResolver(rl);

		resolver.resolveXML(errors, rv);
    	return rv;
    }
    
	// Getting full merged xml configuration for the specified xcf file -------
	public Document buildConfiguration(ArrayList<ConfigException> errors, File xcfFile, ResourceList userResources, ConfigType type) {
		// A read or parse failure of the user file is reported and returns null without any merge.
		Document inDoc = null;
		try(FileInputStream fis = new FileInputStream(xcfFile)) {
			inDoc = XmlReaderExtended.readXML(xcfFile.getName(), fis);
		} catch (ParserConfigurationException | SAXException | IOException e) {
			errors.add(new ConfigException("Failed to parse '" + xcfFile.getPath() + "' file", e));
			return null;
		}

		// patch jgas gwc-js --> gbc
		for (Element gwcJs : NodeListUtils.toElementArray(inDoc.getElementsByTagName("GWC-JS"))) {
			// GWC-JS elements are renamed GBC, keeping their namespace, before merging, so that
			// the UA_OUTPUT checks accept them.
			inDoc.renameNode(gwcJs, gwcJs.getNamespaceURI(), "GBC");
		}

		// build configuration and resolve it
		Document rv = buildConfiguration(errors, inDoc, userResources, type);
		// Resolution is skipped when the build returned null.
		if (rv != null) {
			rv = resolveConfiguration(errors,rv);
		}
		return rv;
	}
	public Document buildApplicationConfiguration(ArrayList<ConfigException> errors, File xcfFile, ResourceList userResources) {
		return buildConfiguration(errors, xcfFile, userResources, ConfigType.APPLICATION);
	}
	public Document buildServiceConfiguration(ArrayList<ConfigException> errors, File xcfFile, ResourceList userResources) {
		return buildConfiguration(errors, xcfFile, userResources, ConfigType.SERVICE);
	}

	// Miscellaneous accessors ------------------------------------------------
	public ArrayList<String> getAccessControl() {
		return accessControl;
	}

	public MimeType getMimeTypes() {
		return mimeTypes;
	}

	public File getDeploymentDirectory() {
		return deployDir;
	}

	public File getGarDirectory() {
		return garDir;
	}

	public File getAppDataDirectory() {
		return appDataDir;
	}

	public File getPublicDirectory() {
		return publicDir;
	}

	public File getPrivateDirectory() {
		return privateDir;
	}

	public String getConnectorUri() {
		return connectorUri;
	}

	/**
	 * Only the first call takes effect; e.g. "abc" adds res.resourcedir = deployment/abc. It needs
	 * the predefinedResources created by initialize.
	 */
	public void setResourceDirectory(String resourceDirectory) {
		if (this.resourceDirectory == null) {
			this.predefinedResources.put("res.resourcedir", String.format("deployment/%s", resourceDirectory));
			this.resourceDirectory = resourceDirectory;
		}
	}

	// Custom ressources management -----------------------------------------------------------
    private File getUserCustomResourcesFile(String name)
    {
    	// The file is appDataDir/<name>.properties; when appDataDir is null, as after the stream
    	// initialize, File treats the name alone as a relative path.
    	return new File(appDataDir, name + ".properties");
    }
    private File getGlobalCustomResourcesFile()
    {
    	return new File(jgasRoot, "global.properties");
    }
    public File getResourceFile(String name)
    {
    	// The name Global is reserved for jgasRoot/global.properties, so it never maps to an
    	// application's own file.
    	if (name.equals("Global"))
    		return getGlobalCustomResourcesFile();
    	else
    		return getUserCustomResourcesFile(name);
    }
    public ResourceList getResources(String name)
    {
    	// A null name returns all JVM system properties as SYSTEM resources; these are the -D
    	// overrides in the merge.
    	if (name==null) {
    		ResourceList rl = new ResourceList();
    		rl.load( System.getProperties(), ResourceSource.SYSTEM);
    		return rl;
    	}
        // get custom properties from user custom properties or from global custom properties
        File f = getResourceFile(name);
        // A missing file gives null, which the merge treats as an empty source.
        if (f==null||!f.exists()) {
        	return null;
        }
        ResourceList rl = new ResourceList();
		Properties plist = new Properties();
		// Read errors are only printed, and the returned list may then be empty.
		try(FileInputStream fis = new FileInputStream(f.getPath())) {
			plist.load(fis);
			rl.load(plist);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rl;
    }

    // build and register the configuration of an application or service
    public Configuration buildConfiguration(String name, String loggerName, String xcfFile, boolean isService) {
        // build application configuration
        Document configDoc = null;
        // Errors and a null document are kept inside the Configuration rather than thrown.
        ArrayList<ConfigException> errors = new ArrayList<>();
        ResourceList userResources = getResources(name);

        if (isService)
        	configDoc = buildServiceConfiguration(errors, new File(xcfFile), userResources);
        else
        	configDoc = buildApplicationConfiguration(errors, new File(xcfFile), userResources);

        // create new Configuration and store it
        Configuration rv = new Configuration(name, loggerName,xcfFile, configDoc, errors, isService);
		// On a duplicate name the first configuration stays registered, and both it and the new
		// one get a critical error.
		Configuration current = configurations.get(name);
		if (current == null) {
			configurations.put(name,rv);
		}
		else{
			// there are multiple configurations having the same name
			Logger.getSystemLogger().error("Configuration", "Multiple configurations found with the same name: ", name, new Throwable(""));
			current.setCriticalError("Multiple configuration having the same name. Application/Service disabled.");
			rv.setCriticalError("Multiple configuration having the same name. Application/Service disabled.");
		}
        return rv;
    }

    // build a configuration starting from an already registered one; a temporary one is not registered and has no logger name
    public Configuration buildConfiguration(String name, Configuration origin, boolean temporary) {
        // build application configuration
        Document configDoc = null;
        // Rebuilds from the xcf path, type and logger name stored in origin, with the current user
        // resources, so changes to the properties file take effect.
        ArrayList<ConfigException> errors = new ArrayList<>();
        String xcfFile = origin.getXcfFile();
        boolean isService = origin.isService();
        String loggerName = origin.getLoggerName();

        ResourceList userResources = getResources(name);

        if (isService)
        	configDoc = buildServiceConfiguration(errors, new File(xcfFile), userResources);
        else
        	configDoc = buildApplicationConfiguration(errors, new File(xcfFile), userResources);

        // create new Configuration and store it
        Configuration rv = new Configuration(name, temporary?null:loggerName, xcfFile, configDoc, errors, isService);
        // A temporary build gets no logger name and is never registered. A non-temporary one is
        // registered only when the name is free, so an existing entry is replaced only through
        // updateConfig.
        if (!temporary) {
			Configuration current = configurations.get(name);
			if (current == null) {
				configurations.put(name, rv);
			}
        }
        // The touched flag of origin carries over to the rebuilt configuration.
        if (origin.isTouched()) {
        	rv.setTouched();
        }

        return rv;
    }

    public Configuration get(String name) {
    	return configurations.get(name);
    }
    public void updateConfig(String name, Configuration config) {
    	// Requires a registered entry for name. The old configuration is notified of its
    	// replacement after the map is updated, then the new one is marked untouched.
    	Configuration oldConfig = get(name);
    	assert oldConfig != null;

    	configurations.put(name, config);
    	oldConfig.notifyConfigurationUpdated(config);
    	config.setUntouched();
    }

    public String[] getApplicationList() {
		// A TreeSet copy returns the names in sorted order.
		Set<String> keys = new TreeSet<String>(configurations.keySet());
		return keys.toArray(new String[keys.size()]);
    }
    public String getWarName() {
        return warName;
    }

    // main (TEST) method -------------------------------------------------------------------
    public static void main(String[] args)
    {
    	// args[0] is as.xcf for the stream initialize. Each further argument is built as an
    	// application with an empty user resource list and printed with its errors, and the loop
    	// is skipped if initialization failed.
    	RootConfig rc = null;
    	ArrayList<ConfigException> errors =  new ArrayList<ConfigException>();;

    	try(FileInputStream fis = new FileInputStream(new File(args[0]))) {
			rc = INSTANCE;
			rc.initialize(fis);
    	} catch (Exception e) {
    		System.out.println(StringUtils.exceptionToString(e));
    	}

    	if (rc != null && rc.isValid()) {
	    	for (String xcfFile : Arrays.copyOfRange(args, 1, args.length)) {
	    		System.out.println("Processing: " + xcfFile);
	    		errors =  new ArrayList<ConfigException>();
	    		try(FileInputStream xcfis = new FileInputStream(xcfFile)) {
					Document config = rc.buildApplicationConfiguration(errors, new File(xcfFile), new ResourceList());
					if (config != null) {
						System.out.println("==== Configuration:");
						System.out.println(XmlUtils.nodeToString(config.getDocumentElement()));
					} else {
						System.out.println("No configuration generated.");
					}
					if (errors.size() != 0) {
			    		for (ConfigException ce : errors) {
			    			System.out.println(ce.getMessage());
			    		}
					}
	    		} catch (FileNotFoundException e) {
	    			e.printStackTrace();
	    		} catch (IOException e) {
	    			e.printStackTrace();
				}
	    	}
    	}
    }

    // The collection of configurations, one for each application -----------------
    private HashMap<String,Configuration> configurations = new HashMap<String,Configuration>();
}
