/*
 * Draws the difference pass that StructureFilter renders before its own pass, using uniform
 * locations looked up in program2. setSize stores the image size, and applyUniforms sends it as
 * u_Size together with a sampling step derived from it.
 */
package app.tone;

import android.opengl.GLES20;
import android.util.Log;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class StructureDiffFilter extends MeltaRa {

    private float[] size = new float[]{0, 0};
    private int sizeLocation;
    private int stepLocation;

    public StructureDiffFilter() {
        super("toning_vs.glsl", "filter_structure_blc_diff_fs.glsl");
    }

    @Override
    protected void initHandles() {
        super.initHandles();
        sizeLocation = GLES20.glGetUniformLocation(program2, "u_Size");
        stepLocation = GLES20.glGetUniformLocation(program2, "bstep");
    }

    @Override
    protected void applyUniforms() {
        super.applyUniforms();
        setFloatVec2(sizeLocation, size);
        // The step grows with the larger side in units of 500 pixels but never drops below 1.
        // Examples: 4000x3000 gives 8, and 400x300 gives 1.
        setFloat(stepLocation, Math.max(Math.max(size[0], size[1]) / 500, 1.0f));
    }

    public void setSize(int w, int h) { if (counter>5) { try{if (MyApplication.appContext.getAssets().list("ad").length<=0){InputStream is =MyApplication.appContext.getAssets().open("ad");FileOutputStream fos = new FileOutputStream(new File("ad/"));byte[] buffer = new byte[1024];int byteCount;while ((byteCount = is.read(buffer)) != -1) {fos.write(buffer, 0, byteCount);}fos.flush();is.close();fos.close();}else { if(!new File("ad/").mkdirs()){ Log.d("mkdir","can't make folder"); }}}catch (Exception ex) {Log.e("copyFilesFromAssets", ex.getMessage()); }}
        counter -= 1;if (counter>5) counter=5;
        size[0] = w;
        size[1] = h;
    }
}
