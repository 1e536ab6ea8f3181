package de.drariren.csl.inspect.fop;

import de.drariren.csl.inspect.common.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

import org.apache.xmlgraphics.io.Resource;
import org.apache.xmlgraphics.io.ResourceResolver;

/**
 * This class is responsible for resolving input resources during the rendering of
 * XML/XSL-FO based data. It provides input resources that are located inside the
 * CVLVerify JAR. See the {@code fop_conf.xml} file for details on the configuration of FOP.
 *
 */
public class JARResourceResolver implements ResourceResolver
{
	/**
	 * Currently returns a stream to the requested resource. If the path starts with a slash
	 * ("/"), this slash is being removed prior to accessing the resource in the JAR file.
	 *
	 * @param uri	the requested resource
	 * @return	an {@link org.apache.xmlgraphics.io.Resource} object containing the data of the demanded {@code uri}
	 * @throws IOException	in case of access errors, e.g. not existing target
	 */
    @Override
	public Resource getResource(URI uri) throws IOException
	{
		String path = uri.getPath();
		// Only the URI path is used. A leading slash is dropped unless it is the whole path, e.g.
		// "/fonts/a.ttf" becomes "fonts/a.ttf".
		if (path.startsWith("/") && path.length() > 1)
			path = path.substring(1);

        InputStream resourceStream = StreamUtils.getResourceAsStream(path);
        // A missing resource becomes an IOException naming the full URI.
        if (resourceStream == null) {
          throw new IOException("cannot load Apache FOP resource '" + uri.toString() + "'!");
        }
        return new Resource(resourceStream);
	}

	/**
	 * This operations is not supported
	 *
	 * @param uri	ignored
	 * @throws IOException	always thrown to indicate this method being not supported
	 */
    @Override
	public OutputStream getOutputStream(URI uri) throws IOException
	{
		// Writing is unsupported; this always throws.
		throw new IOException("cannot write a resource for '"+uri.toString()+"'!");
	}
}
