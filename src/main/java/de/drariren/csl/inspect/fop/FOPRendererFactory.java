/*
 * Creates FOPRenderer instances over FopFactory objects that are parsed once per configuration
 * resource path and then kept in a static map. Lookup and creation both happen under a lock on
 * that map, so concurrent first calls for the same path parse the configuration once. The
 * configuration is read from the classpath, and the resources it refers to are resolved through
 * JARResourceResolver. When no usable home directory exists, the font cache is moved to the file
 * named by the "fop.cache-file" system property or else disabled.
 */
package de.drariren.csl.inspect.fop;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.fop.apps.FopConfParser;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.apps.FopFactoryBuilder;
import org.apache.fop.fonts.FontManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates FOP based renderer instances.
 *
 */
public class FOPRendererFactory
{
    private static final Logger LOGGER = LoggerFactory.getLogger(FOPRendererFactory.class);
    /**
     * A plain HashMap, guarded by synchronizing on it; keys are the path strings exactly as
     * passed, so differently spelled paths get separate factories.
     */
    private static final Map<String, FopFactory> FACTORIES = new HashMap<>();
    private static final String FOP_CACHE_FILE_SYSTEM_PROPERTY = "fop.cache-file";

    /**
     * Generates a FOP renderer ready-to-use. FOP factories are cached per configuration.
     *
     * @param fopBaseConfig the FOP XML configuration file
     * @return a renderer used internally for turning XSL-FO into PDF documents
     * @throws FOPRenderException Thrown in case of configuration file problems
     */
    public static FOPRenderer newInstance(final String fopBaseConfig) throws FOPRenderException
    {
        FopFactory fopFactory;
        synchronized (FACTORIES) {
            fopFactory = FACTORIES.get(fopBaseConfig);
            if (fopFactory == null) {
                // A missing resource leaves cfgStream null; any exception while parsing or
                // building ends in the FOPRenderException below, and nothing is cached, so the
                // next call tries again.
                try (InputStream cfgStream = FOPRendererFactory.class.getResourceAsStream(fopBaseConfig)) {
                    // Relative URIs in the configuration resolve against "jarprotocol:/" and reach
                    // JARResourceResolver, which strips the leading slash and loads the path from
                    // the classpath.
                    FopConfParser fopConfParser = new FopConfParser(cfgStream, new URI("jarprotocol:/"), new JARResourceResolver());
                    FopFactoryBuilder fopFactoryBuilder = fopConfParser.getFopFactoryBuilder();

                    // Enables generation of accessible PDF documents conforming to the PDF/UA specification
                    fopFactoryBuilder.setAccessibility(true);
                    FontManager fontManager = fopFactoryBuilder.getFontManager();
                    String userHome = System.getProperty("user.home");
                    // Font cache settings change only when user.home is unset or names a missing
                    // directory; otherwise FOP's own cache location is kept.
                    if (userHome == null || !new File(userHome).exists()) {
                        boolean redirectCacheFile = false;
                        String cacheFileValue = System.getProperty(FOP_CACHE_FILE_SYSTEM_PROPERTY);
                        if (cacheFileValue != null) {
                            File cacheFile = new File(cacheFileValue);
                            if (!cacheFile.exists()) {
                                try {
                                    boolean successFullyCreated = cacheFile.createNewFile();
                                    // createNewFile returns false when the file already exists, so
                                    // that case is logged without an exception.
                                    if (!successFullyCreated) {
                                        logUnabilityToCreateCacheFile(cacheFileValue, null);
                                    }
                                } catch (IOException | SecurityException ex) {
                                    logUnabilityToCreateCacheFile(cacheFileValue, ex);
                                }
                            }
                            // The file is checked again after the creation attempt, so a file that
                            // exists and is writable is still used even if creation was logged as
                            // failed.
                            if (cacheFile.isFile() && cacheFile.canWrite()) {
                                redirectCacheFile = true;
                                fontManager.setCacheFile(cacheFile.toURI());
                            } else {
                                LOGGER.error("FOP cache-file system property '{}' does not denote a writable file: '{}'. FOP font-cache will be disabled!",
                                        FOP_CACHE_FILE_SYSTEM_PROPERTY, cacheFileValue);
                            }
                        } else {
                            LOGGER.error("no home directory found and no cache file specified, FOP font-cache will be disabled");
                        }
                        // Disables the cache whenever no file was redirected, either because the
                        // property was unset or because the file was not a writable regular file.
                        if (!redirectCacheFile) {
                            fontManager.disableFontCache();
                        }
                    }
                    fopFactory = fopFactoryBuilder.build();
                    // Cached only after a successful build.
                    FACTORIES.put(fopBaseConfig, fopFactory);
                } catch (Exception ex) {
                    throw new FOPRenderException("Cannot load or parse FOP configuration from '"
                            + fopBaseConfig + "'!", ex);
                }
            }
        }
        // Each call returns a new renderer sharing the cached factory; FOPRenderer synchronizes on
        // that factory when it creates a Fop.
        return new FOPRenderer(fopFactory);
    }

    /**
     * Logs the exception with its stack trace at debug level when debug is on and an exception is
     * present; otherwise it logs an error with the path only, for example when createNewFile
     * returned false.
     */
    private static void logUnabilityToCreateCacheFile(String cacheFileValue, Exception ex) {
        final String msg = "Cannot create FOP cache-file: '{}'! FOP font-cache will be disabled!";
        if (LOGGER.isDebugEnabled() && ex != null) {
            LOGGER.debug(msg, cacheFileValue, ex);
        } else {
            LOGGER.error(msg, cacheFileValue);
        }
    }
}
