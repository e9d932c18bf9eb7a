/*
 * Holds a static attach method taking a sticker mesh listener and mesh parameters.
 */
package com.welnolix.perfectme.view.mesh;

import torratix.MeshParams;

public abstract class MeshBinder {

    public static void attach(StickerMeshView.Listener sticker, MeshParams params) {

    }

}
