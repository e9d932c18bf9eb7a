/*
 * A concrete DisplayRenderer that adds no behaviour of its own.
 */
package render

import geometry.GlRenderThread

class DefaultRenderer(glComponent: GlRenderThread) :
    DisplayRenderer(glComponent) {

}
