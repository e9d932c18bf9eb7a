/*
 * Holds a client's default settings: enabled, UTF-8 text, the default serializer, a new helper,
 * BrowserSecure as the only security mode, and no interceptors or handlers.
 */
package app.net.config;

import nethelper.ClientHandler;
import nethelper.ClientHelper;

import netcore.ClientInterceptor;
import netcore.SecurityMode;
import netcore.Serializer;

import java.nio.charset.Charset;

public class ClientConfig {
    protected boolean enabled = true;

    private Charset charset = Charset.forName("UTF-8");
    private Serializer serializer = Serializer.getDefault();

    private ClientHelper helper = new ClientHelper();

    private SecurityMode[] securityModes = {
            SecurityMode.BrowserSecure,
    };

    /**
     * Starts as an empty array, not null; the handlers array below does the same.
     */
    private ClientInterceptor[] interceptors = new ClientInterceptor[0];

    private ClientHandler[] handlers = new ClientHandler[0];
}
