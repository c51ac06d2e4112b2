/*
 * Servlet that shows and edits configurations held by RootConfig.INSTANCE and forwards to JSP
 * pages for display. GET looks up the configuration named by the Name parameter, builds a fresh
 * evaluation of it and passes it, with its resources, to appConfig.jsp. POST accepts only
 * form-encoded bodies. In a POST, Add, Remove and Update rewrite the named resource file, Reload
 * replaces the stored configuration with a rebuilt one, and Pause and Play set or clear a critical
 * error on it.
 */
package com.torberex.gas.config;

import com.torberex.gas.common.ProductInformation;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Configuration display Servlet.
 */
public final class ConfigServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;
    /**
     * Set in init; destroy logs through it, so destroy depends on init having run first.
     */
    private ServletContext context;

    @Override
    public void init(ServletConfig servletConfig) throws ServletException {
        super.init(servletConfig);
        this.context = servletConfig.getServletContext();
        context.log("Configuration servlet started");
    }

    @Override
    public void destroy() {
        this.context.log("Configuration servlet stopped");
        super.destroy();
    }

    /**
     *  Shows the configuration given by the "Name" parameter, or the
     *  global resources when "Name" is "Global".
     *  
     *  Set request attributes 'Config', 'Name' and 'Resources'
     */
    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException 
    {
        response.setHeader("X-TorbeRex-Server", ProductInformation.getIdentification());
        final String path = request.getParameter("Name");

        if ( path == null ) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }

        Configuration config = null;
        Configuration newConfig = null;
        // Global has no Configuration of its own: Config stays null and only the resources stored
        // under the name Global are shown.
        if ( !"Global".equals(path) ) {
            config = RootConfig.INSTANCE.get(path);
            if ( config==null ) {
                response.sendError(HttpServletResponse.SC_BAD_REQUEST);
                return;
            } else {
                // Uses the same build mode as doPost when it is not reloading; the stored
                // configuration is not replaced.
                newConfig = RootConfig.INSTANCE.buildConfiguration(path, config,true);
            }
        }

        request.setAttribute("Resources", RootConfig.INSTANCE.getResources(path));
        request.setAttribute("Config", newConfig);
        request.setAttribute("Name", path);
        request.getRequestDispatcher("/appConfig.jsp")
            .forward(request, response);
    }

    /**
     *  Handles the 'Add', 'Remove', 'Update', 'Reload', 'Pause' and 'Play'
     *  actions for application/x-www-form-urlencoded POST data.
     *
     *  If POST data Content-Type is application/json, return "501"
     *  Otherwise, return "400"
     */
    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        response.setHeader("X-TorbeRex-Server", ProductInformation.getIdentification());

        final String name = request.getParameter("Name");
        final String action = request.getParameter("Action");

        Configuration newConfig = null;
        boolean reloadConfig = false;
        boolean pauseConfig = false;
        boolean playConfig = false;

        // Deal with POST encoded data
        final String ct = request.getHeader("Content-Type");

        // Only the media type before any ';' is compared, so "application/x-www-form-urlencoded;
        // charset=UTF-8" matches the form case; a missing header falls through to the 400 default.
        switch (ct == null ? "" : ct.split(";")[0].trim()) {
            case "application/x-www-form-urlencoded": {
                // Add, Remove and Update write the resource file at once, while the other three
                // actions only set flags that are handled below. A null or unknown Action gets 400
                // before anything changes.
                switch (action == null ? "" : action) {
                    case "Add":
                        doAddXForm(name, request);
                        break;
                    case "Remove":
                        doRemoveXForm(name, request);
                        break;
                    case "Update":
                        doUpdateXForm(name, request);
                        break;
                    case "Reload":
                        reloadConfig = true;
                        break;
                    case "Pause":
                        pauseConfig = true;
                        break;
                    case "Play":
                        playConfig = true;
                        break;
                    default:
                        response.sendError(HttpServletResponse.SC_BAD_REQUEST);
                        return;
                }
                // Now let's show the right page
                final Configuration config = RootConfig.INSTANCE.get(name);

                // The configuration is looked up after any Add, Remove or Update write. Pause and
                // Play need an existing configuration and answer 400 otherwise.
                if ( pauseConfig || playConfig ) {
                    if ( config == null ) {
                        response.sendError(HttpServletResponse.SC_BAD_REQUEST);
                        return;
                    }
                    // Pausing is recorded as a critical error on the configuration, and Play
                    // clears it; neither sets request attributes before forwarding to index.jsp.
                    if ( pauseConfig )
                        config.setCriticalError("Application or Service blocked by the Administrator.");
                    else
                        config.clearCriticalError();
                    request.getRequestDispatcher("/index.jsp")
                        .forward(request, response);
                } else {
                    request.setAttribute("Name", name);
                    // With no matching configuration, e.g. when Name is absent, every listed
                    // application is touched instead, and Config stays null.
                    if (config!=null) {
                        config.setTouched();
                        // Rebuild fully on reload, otherwise only evaluate the parameters
                        newConfig = RootConfig.INSTANCE.buildConfiguration(name, config, !reloadConfig);
                        // Only Reload stores the rebuilt configuration through updateConfig; for
                        // Add, Remove and Update, newConfig is used only for the page.
                        if ( reloadConfig ) {
                            RootConfig.INSTANCE.updateConfig(name, newConfig);
                        }
                    } else {
                        /* Touch every application configuration */
                        for (String configName: RootConfig.INSTANCE.getApplicationList()) {
                            Configuration cnf = RootConfig.INSTANCE.get(configName);
                            // A name whose lookup returns null is skipped rather than touched.
                            if ( cnf!=null ) {
                                cnf.setTouched();
                            }
                        }
                        
                    }
                    request.setAttribute( "Config", newConfig );
                    request.setAttribute( "Resources", RootConfig.INSTANCE.getResources(name) );
                    
                    // Reload goes back to the index page, while Add, Remove and Update show the
                    // configuration page again.
                    if ( reloadConfig ) {
                        request.getRequestDispatcher("/index.jsp")
                            .forward(request, response);
                    } else {
                        request.getRequestDispatcher("/appConfig.jsp")
                            .forward(request, response);
                    }
                }
            }
            break;

            // JSON bodies are recognised but answered with 501.
            case "application/json":
                response.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED);
                break;
                
            default:
                response.sendError(HttpServletResponse.SC_BAD_REQUEST);
                break;
        }
    }

    /**
     * Applies only fields whose submitted value differs from their matching old_ field, then
     * rewrites the whole resource file. For example, port=8080 with old_port=80 stores port=8080,
     * while a field that has no old_ partner is ignored. A missing resource list starts empty, so
     * the file then holds only the changed keys.
     */
    private static void doUpdateXForm(String name, HttpServletRequest request) {
        ResourceList rl = RootConfig.INSTANCE.getResources(name);
        if ( rl==null )
            rl = new ResourceList();
        assert(rl!=null);
        
        final Map<String,String[]> parameters = request.getParameterMap();
        for (String parameter : parameters.keySet())
        {
            final String[] values = parameters.get(parameter);
            switch (parameter) {
                case "Action":
                case "Name":
                    continue; // ignore
                default:
                   break;
            }
            if ( parameter.startsWith("old_") )
                continue; // ignore since we're handling it at the non-"old_" parameter case.

            // Now we have to retrieve the old_ value and compare.
            final String[] old_values = parameters.get("old_"+parameter);
            // Each field is expected to have a single value; with assertions disabled, only the
            // first value is compared.
            assert(values.length==1);
            assert(old_values==null || old_values.length==1);

            if ( old_values!=null && !values[0].equals(old_values[0]) ) {
                rl.put(parameter, values[0]);
            }
        }
        // Now write the file back to disk.
        try ( FileOutputStream fos = new FileOutputStream( RootConfig.INSTANCE.getResourceFile(name)) ) {
            // Properties.store writes the "Config" comment line and a timestamp ahead of the
            // entries.
            rl.toProperties().store(fos, "Config");
        } catch (FileNotFoundException e) {
            // Write failures are printed and then rethrown unchecked, so doPost stops before any
            // page is forwarded.
            e.printStackTrace();
            throw new IllegalStateException("Cannot write resource file", e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException("Cannot write resource file", e);
        }
    }
    
    /**
     * Puts the key and value from the form into the named resource list and saves the whole list
     * to that resource's file.
     */
    private void doAddXForm(String name, HttpServletRequest request) {
        ResourceList updatedResources = RootConfig.INSTANCE.getResources(name);
        if ( updatedResources==null )
            updatedResources = new ResourceList();
        final String key   = request.getParameter("key");
        final String value = request.getParameter("value");
        updatedResources.put(key,value);
        
        // Now write the file back to disk.
        try ( FileOutputStream fos = new FileOutputStream( RootConfig.INSTANCE.getResourceFile(name)) ) {
            updatedResources.toProperties().store(fos, "Config");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new IllegalStateException("Cannot write resource file", e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException("Cannot write resource file", e);
        }
    }

    /**
     * Removes the form's key from the named resource list and saves the list, which happens even
     * when the key was not present.
     */
    private void doRemoveXForm(String name, HttpServletRequest request) {
        ResourceList updatedResources = RootConfig.INSTANCE.getResources(name);
        if ( updatedResources==null )
            updatedResources = new ResourceList();
        
        final String key   = request.getParameter("key");
        updatedResources.remove(key);
        
        // Now write the file back to disk.
        try ( FileOutputStream fos = new FileOutputStream( RootConfig.INSTANCE.getResourceFile(name)) ) {
            updatedResources.toProperties().store(fos, "Config");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new IllegalStateException("Cannot write resource file", e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException("Cannot write resource file", e);
        }
    }
}
