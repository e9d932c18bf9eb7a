/*
 * A BreadcrumbHandler whose register call only logs that it could not register, and keeps no
 * reference to the callback.
 */
package app.breadcrumb;

import app.log.Logger;

public class BreadcrumbRegistrar implements BreadcrumbHandler {
    @Override
    public void register(BreadcrumbCallback breadcrumbHandler) {
        Logger.getInstance().log("Could not register handler for breadcrumbs events.");
    }
}
