package com.torberex.gas.config;

import com.torberex.gas.common.FileUtils;
import com.torberex.gas.logger.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

/**
 * Description of a GBC to serve by the servlet.
 */
public class GBCConfig {

	private final String    name;
    private final File      directory;
    private final File      bootstrap;
	private final String    url;
    
    private GBCConfig( String name, 
                       File directory,
                       File bootstrap )
    {
        this.name = name;
        this.directory = directory;
        this.bootstrap = bootstrap;
        this.url = "/ua/w/" + name;
    }

	private GBCConfig( File directory,
	                   File bootstrap,
	                   String application)
    {
        this.name = "(app-gbc)";
        this.directory = directory;
        this.bootstrap = bootstrap;
        this.url = "/ua/aw/" + application;
    }
    
    /**
     * Obtain the GBC name. "(app-gbc)" if it is the GBC included
     * within the application itself.
     * In that case, name is not safe url-wise, so a different URL is
     * built to serve the application bootstrap page.
     * @return
     */
    public String getName() {
        return this.name;
    }
    
    /**
     * Obtain the root directory of the GBC
     * @return
     */
    public File getDirectory() {
        return this.directory;
    }
    
    /**
     * Obtain the bootstrap page.
     * @return
     */
    public File getBootstrap() {
        return this.bootstrap;
    }
    
    /**
     * Obtain the URL to the GBC
     * GBC URL maps os:
     * /ua/w/{name}/...
     * app-gbc have special mapping:
     * /ua/aw/{name}/...
     * @return
     */
    public String getUrl() {
        return this.url;
    }
	
    /**
     * Looking for the GBC. Lookup order will be:
     *  - app-gbc in the application directory (gbc/bootstrap.html)
     *  - GBCLookupPath, searching the QueryString name (gbc or gwc-js=)
     *    or else the configured GBC
     *  
     * Results will be stored in the configuration.
     */
	public static GBCConfig lookupGBC(HttpServletRequest request) {
        final Logger logger = (Logger)request.getAttribute("logger");
        final Configuration config = (Configuration)request.getAttribute("config");
        String gbcNameQS  = request.getParameter("gbc");
        
        if ( gbcNameQS == null )
            gbcNameQS = request.getParameter("gwc-js");
        
        // if app-gbc is to be used, application bootstrap 
        // ignore other settings.
        
        File appBootstrap = 
                FileUtils.asFile(config.getPath(), "gbc", "bootstrap.html");
        
        if( appBootstrap.exists()) {
            GBCConfig gbcConfig = new GBCConfig(
                    new File(config.getPath()),
                    appBootstrap,
                    config.getServletName());
            
            config.storeGbcConfig( "(app-gbc)", gbcConfig );
            
            return gbcConfig;
        }
        
        // A gbc= parameter takes precedence over the configured GBC.
        // Note that the bootstrap page must be in bootstrap.html
        if( config.getGBCLookupPath() != null &&
            config.getGBCLookupPath().trim().length() > 0 )
        {

            StringTokenizer st = 
                    new StringTokenizer( config.getGBCLookupPath(), ";");

            while(st.hasMoreTokens()) {
                String tmpName = gbcNameQS != null ? gbcNameQS : config.getGBC();
                String part = st.nextToken();
                File tmp = new File(part, tmpName);
                if ( !isWithin(new File(part), tmp) )
                    continue; // outside of the lookup path
                if ( !(tmp.exists()) )
                    continue; // wrong path

                // A file holds the name of the GBC directory to use
                if ( tmp.isFile() ) {
                    try (BufferedReader br = new BufferedReader(new FileReader(tmp)); ) {
                        tmpName = br.readLine();
                        if ( tmpName == null )
                            continue; // empty file
                        tmp = new File(part, tmpName);
                    } catch (FileNotFoundException fne)
                    {
                        continue;
                    } catch (IOException ioe)
                    {
                        continue;
                    }
                }

                if ( tmp.isDirectory() )
                {
                    File checkBootstrap = new File(tmp, "bootstrap.html");
                    if ( checkBootstrap.isFile() )
                    {
                        GBCConfig gbcConfig = new GBCConfig(tmpName, tmp, checkBootstrap);
                        
                        config.storeGbcConfig( tmpName, gbcConfig );
                        
                        return gbcConfig;
                    }
                }
            }
        }
        
        return null;
	}

    private static boolean isWithin(File base, File file) {
        return file.getAbsoluteFile().toPath().normalize()
                .startsWith(base.getAbsoluteFile().toPath().normalize());
    }
}
