/*
 * Contract the store uses: section type, visibility flags and recomputing them.
 */
package app.camera.state;

/**
 * 参数来源
 */
public interface ParamSource {

    int getType();

    int getFlags();

    void refresh();

}
