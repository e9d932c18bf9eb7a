/*
 * Reset entry with a title and an action returning a boolean.
 */
package app.camera.panel;

public interface MenuAction {

    public String getTitle();

    boolean onReset();
}
