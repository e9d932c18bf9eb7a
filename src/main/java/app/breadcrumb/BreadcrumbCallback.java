/*
 * Receives one breadcrumb string through each call to onBreadcrumb.
 */
package app.breadcrumb;

public interface BreadcrumbCallback {
    void onBreadcrumb(String breadcrumb);
}
