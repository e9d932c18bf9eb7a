/*
 * Lazily built filters join a shared list on first access, so releaseAll frees just those that
 * were created.
 */
package app.gl4

import com.welnolix.perfectme.ktutil.lazyNone

fun lazyFilter(list: MutableList<GlFilter>, initializer: () -> GlFilter): Lazy<GlFilter> {
  return lazyNone {
    initializer().apply {
      list.add(this)
    }
  }
}

fun releaseAll(list: List<GlFilter>) {
  list.forEach { it.release() }
}
