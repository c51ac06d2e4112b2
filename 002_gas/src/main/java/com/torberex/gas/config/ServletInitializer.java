/*
 * Bootstraps the web application when the servlet container starts it. It unpacks WEB-INF/GAR.zip
 * into the GAR directory chosen by RootConfig, reads the archive's MANIFEST XML and publishes its
 * RESOURCES directory under the public directory. It then registers one proxy servlet for each
 * SERVICE or APPLICATION xcf file, along with shared access-control and access-log filter
 * mappings. A static flag guarded by the class lock lets only one initialization run until
 * contextDestroyed clears it and deletes the unpacked directory. Each startup failure is logged
 * and stops the remaining steps, leaving servlets already registered in place.
 */
package com.torberex.gas.config;

import com.torberex.gas.common.FileUtils;
import com.torberex.gas.common.XmlUtils;
import com.torberex.gas.common.ZipUtils;
import com.torberex.gas.filters.AccessControlFilter;
import com.torberex.gas.filters.AccessLogFilter;
import com.torberex.gas.gwsproxy.GWSProxy;
import com.torberex.gas.swsproxy.SWSProxy;
import com.torberex.gas.uaproxy.UAProxy;
import com.torberex.gas.logger.Category;
import com.torberex.gas.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.CopyOption;
import java.nio.file.StandardCopyOption;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.FilterRegistration;
import javax.servlet.MultipartConfigElement;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletRegistration;
import javax.servlet.annotation.WebListener;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

@WebListener
public class ServletInitializer implements ServletContextListener {

	/**
	 * Namespace aware and ignoring comments; reused to parse both the MANIFEST and each xcf file.
	 */
	private final DocumentBuilderFactory builderFactory;

	// ////////////////////////////////////////////////////////////
	//
	// Main part of the WAR
	//
	// ////////////////////////////////////////////////////////////

	private RootConfig rc = null; // The root configuration from the WAR
	private ServletContext ctxt = null; // The context associated with the WAR
	private File garDir = null; // The directory where the GAR file is unpacked
	private File publicDir = null; // The directory where static ressources are
									// created
	private Logger logger = null;

	/**
	 * Servlet initializer constructor.
	 */
	public ServletInitializer() {

		builderFactory = DocumentBuilderFactory.newInstance();
		builderFactory.setNamespaceAware(true);
		builderFactory.setIgnoringComments(true);

	}

	/**
	 * Callback used when the WAR is destroyed. Removes the unpacked GAR
	 * directory.
	 */
	public void contextDestroyed(ServletContextEvent ctxtEvent) {

		// Returns unless contextInitialized set the flag, which also means logger was assigned
		// before it is used below.
		synchronized (getClass()) {
			if (!initialized)
				return;
			initialized = false;
		}

		try {
			try {
				undeployGar(garDir);
			} catch (IOException ioe) {
				logger.error("ServletInitizer", "Failed to undeploy GAR archive", ioe);
			}
		} catch (Exception e) {
			logger.error("ServletInitializer", "contextDestroyed", e);
		}
	}

	private static void undeployGar(File garDir) throws IOException {
		FileUtils.remove(garDir);
	}

	private static void deployGar(ServletContext ctxt, File garDir) throws IOException {

		// try-with-resources skips close for a null stream, so the null check inside can raise its
		// own IOException.
		InputStream in = ctxt.getResourceAsStream("/WEB-INF/GAR.zip");
		try (InputStream gar = in) {
			if (gar == null) {
				throw new IOException("Resource GAR.zip not found");
			}
			ZipUtils.uncompress(gar, garDir);
		}

	}

	/**
	 * Static, so it is shared by every instance in this class loader; reads and writes happen
	 * under the class lock.
	 */
	private static boolean initialized = false;

	/**
	 * Callback used on WAR initialization. The GAR archive is deployed and the
	 * services and applications listed in its MANIFEST are registered.
	 */
	public void contextInitialized(ServletContextEvent ctxtEvent) {

		logger = Logger.getSystemLogger();

		synchronized (getClass()) {
			if (initialized)
				return;
			// The flag is set before any work, so a failed startup still counts as initialized and
			// a repeat call returns at once.
			initialized = true;
		}
		ctxt = ctxtEvent.getServletContext();
		ctxt.setAttribute("initializationDate", Long.valueOf(System.currentTimeMillis()));
		logger.info("CONTEXT INITIALIZED: ", toString());

		try {

			rc = RootConfig.INSTANCE;

			// Initialized first, because the GAR and public directories are read from it
			// afterwards.
			rc.initialize(ctxt);

			garDir = rc.getGarDirectory();
			publicDir = rc.getPublicDirectory();

			try {
				deployGar(ctxt, garDir);
			} catch (IOException ioe) {
				logger.error("Deployment", "Failed to deploy GAR archive:", ioe);
				return;
			}

			File manifestFile = new File(garDir.getAbsolutePath(), "MANIFEST");
			if (!manifestFile.exists()) {
				logger.error("Deployment", "MANIFEST file is missing from deployed Genero archive.");
				return;
			}

			if (!manifestFile.canRead()) {
				logger.error("Deployment", "MANIFEST file is not readable.");
				return;
			}

			Document manifestDoc = null;
			Element manifestRoot = null;

			DocumentBuilder builder = builderFactory.newDocumentBuilder();

			try {
				manifestDoc = builder.parse(manifestFile);
				manifestRoot = manifestDoc.getDocumentElement();
			} catch (SAXException | IOException e) {
				logger.error("Deployment", "Failed to parse MANIFEST file. ", e);
				return;
			}

			NodeList resources = manifestRoot.getElementsByTagName("RESOURCES");
			// Only a single RESOURCES element is honoured; with none or several, no directory is
			// published.
			if (resources.getLength() == 1) {
				String directory = resources.item(0).getTextContent();
				File deployment = new File(publicDir, "deployment");
				File source = new File(garDir, directory);
				// Any failure removing the old copy is ignored, and REPLACE_EXISTING then lets the
				// copy overwrite whatever remains.
				try {
					FileUtils.remove(deployment);
				} catch (Exception e) {
				}
				try {
					FileUtils.copy(source, deployment, new CopyOption[] { StandardCopyOption.REPLACE_EXISTING });
				} catch (IOException ioe) {
					logger.error("Deployment",
							"Failed to copy RESOURCES to directory: " + deployment + ": ", ioe);
					return;
				}
				// Stores the directory name relative to the GAR root, not the path of the copy.
				rc.setResourceDirectory(directory);
			}

			// This is null when no servlet named Monitor is registered, and then no monitor
			// mappings are added.
			ServletRegistration monitorReg = ctxt.getServletRegistration("Monitor");

			NodeList services = manifestRoot.getElementsByTagName("SERVICE");
			for (int i = 0; i < services.getLength(); i++) {
				String xcfName = ((Element) services.item(i)).getAttribute("xcf");
				File xcfPath = new File(garDir.getAbsolutePath(), xcfName);
				ServletRegistration reg = registerService(ctxt, xcfPath);

				if ((reg != null) && (monitorReg != null)) {
					monitorReg.addMapping(new String[] { String.format("/%s/monitor/*", reg.getName()) });
				}
			}

			NodeList applications = manifestRoot.getElementsByTagName("APPLICATION");
			for (int i = 0; i < applications.getLength(); i++) {
				String xcfName = ((Element) applications.item(i)).getAttribute("xcf");
				assert (xcfName != null);
				File xcfPath = new File(garDir.getAbsolutePath(), xcfName);
				assert (xcfPath != null);
				ServletRegistration reg = registerApplication(ctxt, xcfPath);

				if ((reg != null) && (monitorReg != null)) {
					monitorReg.addMapping(new String[] { String.format("/%s/monitor/*", reg.getName()) });
				}
			}

		} catch (Exception e) {
			logger.error("Exception caught", e);
		}

	}

	private ServletRegistration registerService(ServletContext ctxt, File xcfPath) {
		return registerXcf(ctxt, xcfPath, true);
	}

	private ServletRegistration registerApplication(ServletContext ctxt, File xcfPath) {
		return registerXcf(ctxt, xcfPath, false);
	}

	/**
	 * Parses one xcf file and registers a servlet named after it, together with filter mappings.
	 * addServlet is only allowed while the context is initializing, which is why this runs from
	 * contextInitialized. Returns the servlet registration, or null when the file is not an xcf,
	 * cannot be read or parsed, or its name is already taken.
	 */
	private ServletRegistration registerXcf(ServletContext ctxt, File xcfPath, boolean isService)  {
		
		String name = xcfPath.getName();

		logger.info("Register XCF", "Processing file " + name);

		if (!name.endsWith(".xcf"))
			return null;

		// Drops the four-character .xcf suffix, e.g. demo.xcf becomes demo.
		name = name.substring(0, name.length() - 4);

		String mapping = null;
		String[] filterMappings = null;
		Class<? extends Servlet> servletClass = UAProxy.class;

		Document xcfDoc = null;
		Element xcfRoot = null;

		DocumentBuilder builder;
		try {
			builder = builderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e1) {
			logger.error("XML Parser", "Failed to initialize XML parser for application/service " + name, e1);
			return null;
		}

		if ((!xcfPath.exists()) || (!xcfPath.canRead())) {
			logger.error("XML Parser", "The file " + xcfPath.getPath() + " does not exists or is not readable.");
			return null;
		}

		try {
			xcfDoc = builder.parse(xcfPath);
			assert (xcfDoc != null);
			xcfRoot = xcfDoc.getDocumentElement();
		} catch (SAXException se) {
			logger.error("XML Parser", "Failed to parse XML document for application/service " + name);
			return null;
		} catch (IOException ioe) {
			logger.error("XML Parser", "Failed to parse XML document for application/service " + name, ioe);
			return null;
		}

		if (!isService) {
			mapping = String.format("/%s/ua/*", new Object[] { name });
			filterMappings = new String[] { String.format("/%s/ua/r/%s", new Object[] { name, name }),
					String.format("/%s/ua/j/%s", new Object[] { name, name }) };
		} else {
			// getAttribute returns an empty string when mode is absent, so only an exact "sticky"
			// selects SWSProxy; anything else gets GWSProxy with the same URL mappings.
			String mode = xcfRoot.getAttribute("mode");
			if (mode.equals("sticky")) {
				mapping = String.format("/ws/r/%s/*", new Object[] { name });
				filterMappings = new String[] { String.format("/ws/r/%s", new Object[] { name }) };
				servletClass = SWSProxy.class;
			} else {
				mapping = String.format("/ws/r/%s/*", new Object[] { name });
				filterMappings = new String[] { String.format("/ws/r/%s", new Object[] { name }) };
				servletClass = GWSProxy.class;
			}
		}
		if (mapping == null) {
			mapping = String.format("/%s/ua/*", new Object[] { name });
			filterMappings = new String[] { String.format("/%s/ua/r/%s", new Object[] { name, name }) };
		}

		// The filter is registered once under a fixed name and then reused, so each xcf adds its
		// patterns to the same filter.
		FilterRegistration.Dynamic accessControlFilter = (FilterRegistration.Dynamic) ctxt
				.getFilterRegistration("AccessControlFilter");

		if (accessControlFilter == null) {
			accessControlFilter = ctxt.addFilter("AccessControlFilter", AccessControlFilter.class);
		}
		if (accessControlFilter != null) {
			for (String filterMapping : filterMappings) {
				// isMatchAfter false places these mappings ahead of those declared in the
				// deployment descriptor, and they apply to REQUEST dispatches only.
				accessControlFilter.addMappingForUrlPatterns(EnumSet.of(DispatcherType.REQUEST), false,
						new String[] { filterMapping + "/*" });
				accessControlFilter.setAsyncSupported(true);
			}
		}

		FilterRegistration.Dynamic accessLogFilter = (FilterRegistration.Dynamic) ctxt
				.getFilterRegistration("AccessLogFilter");

		if (accessLogFilter == null) {
			accessLogFilter = ctxt.addFilter("AccessLogFilter", AccessLogFilter.class);
		}
		if (accessLogFilter != null) {
			// Unlike access control, logging covers ASYNC dispatches too and uses the servlet
			// mapping itself.
			accessLogFilter.addMappingForUrlPatterns(EnumSet.of(DispatcherType.ASYNC, DispatcherType.REQUEST), false, new String[] { mapping });
			accessLogFilter.setAsyncSupported(true);
		}

		

		// Each servlet finds its configuration by its servlet name, the xcf base name.
		ServletRegistration.Dynamic servlet = ctxt.addServlet(name, servletClass);
		// addServlet returns null when a servlet with this name already exists, e.g. when two xcf
		// paths share a base name; the filter mappings above are already added by then.
		if (servlet == null) {
			logger.error("Register XCF", "A servlet named " + name + " is already registered.");
			return null;
		}
		servlet.addMapping(mapping);
		servlet.setAsyncSupported(true);
		if (servletClass == UAProxy.class) {
			// An empty location leaves uploads in the container's default temporary location.
			servlet.setMultipartConfig(new MultipartConfigElement(""));
		}

		String loggerName = String.format("%s", new Object[] { name });
		
		Configuration cnf = null;
		// The servlet is mapped before the configuration is built, and it stays registered whether
		// or not the configuration has errors; errors are only logged.
		cnf = rc.buildConfiguration(name, loggerName, xcfPath.getPath(), isService);

		if (cnf.getErrors().size() != 0) {
			logger.log(Category.ERROR, "Register XCF", "Configuration " + name + " is not valid: ", cnf.getConfigurationError());
			if (cnf.getConfigurationDocument() != null) {
				logger.log(Category.ERROR, "Register XCF", "Dump of generated configuration: ", XmlUtils.nodeToString(cnf.getConfigurationDocument().getDocumentElement()));
			}
			return ctxt.getServletRegistration(name);
		}
		return ctxt.getServletRegistration(name);

	}

}
