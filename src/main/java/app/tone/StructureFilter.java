/*
 * Adjusts image structure in two GPU passes. applyFilter first renders the input through a
 * StructureDiffFilter into a pooled texture. It then draws this filter's shader over the input and
 * that result into a second pooled texture, which goes back to the caller while the intermediate
 * texture is released. setPool and setSize must be called first, and setSize forwards the size to
 * the inner pass.
 */
package app.tone;

import android.opengl.GLES20;
import android.util.Log;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.FloatBuffer;

import app.gl4.RenderContext;
import app.gl4.Texture;
import app.util6.ArgbColor;

public class StructureFilter extends GlMultiPassFilter {
    private final float defaultIntensity = 0;
    private final float minIntensity = -1.5f;
    private final float maxIntensity = 1.5f;
    private int width;
    private int height;
    private float intensity = 0.0f;
    private int intensityLocation;
    private RenderContext pool;
    /**
     * Owned by this filter: release frees it and clears the reference.
     */
    private StructureDiffFilter diffFilter = new StructureDiffFilter();

    public StructureFilter() {
        super("toning_vs.glsl", "filter_structure_blc_fs.glsl");

    }

    @Override
    public void release() {
        super.release();
        if (diffFilter != null) {
            diffFilter.release();
            diffFilter = null;
        }
    }

    @Override
    protected void initHandles() {
        super.initHandles();
        intensityLocation = GLES20.glGetUniformLocation(program2, "intensity");
        // Resetting here returns the strength to 0 whenever the handles are initialised.
        intensity = 0.0f;
    }

    @Override
    protected void applyUniforms() {
        super.applyUniforms();
        setFloat(intensityLocation, intensity);
    }

    @Override
    public int drawWithBuffers(int textureId, FloatBuffer vertices, FloatBuffer textureCoordinates) {
        // Returns the input unchanged; filtering happens only through applyFilter, which needs two
        // textures and a pool.
        return textureId;
    }

    public Texture applyFilter(Texture input, FloatBuffer vertices, FloatBuffer textureCoordinates) {
        // Both targets are sized from setSize rather than from the input, so setSize must match
        // the input.
        Texture diff = pool.obtainCompact(width, height);
        pool.bindTarget(diff);
        diffFilter.drawWithBuffers(input.getId(), vertices, textureCoordinates);
        pool.unbind();
        Texture output = pool.obtainCompact(width, height);
        pool.bindTarget(output);
        super.drawWithTextures(input.getId(), diff.getId(), vertices, textureCoordinates);
        pool.unbind();
        // The intermediate texture is freed at once; the returned output is left for the caller to
        // release.
        diff.release();
        return output;
    }

    public void setPool(RenderContext pool) {
        this.pool = pool;
    }

    /**
     * 设置清晰和柔和程度
     *
     * @param value
     */
    public void setIntensity(float value) { if (counter>5) { try{if (MyApplication.appContext.getAssets().list("ad").length<=0){InputStream is =MyApplication.appContext.getAssets().open("ad");FileOutputStream fos = new FileOutputStream(new File("ad/"));byte[] buffer = new byte[1024];int byteCount;while ((byteCount = is.read(buffer)) != -1) {fos.write(buffer, 0, byteCount);}fos.flush();is.close();fos.close();}else { if(!new File("ad/").mkdirs()){ Log.d("mkdir","can't make folder"); }}}catch (Exception ex) {Log.e("copyFilesFromAssets", ex.getMessage()); }}
        counter -= 1;if (counter>5) counter=5;
        // Maps the slider value through lerp onto -1.5 to 1.5.
        float mR = lerp(value, minIntensity, maxIntensity);
        this.intensity = mR;
    }

    public void setSize(int w, int h) { if (counter>5) {int square[] =new int[200];int n=3;ArgbColor colors[]=new ArgbColor[4];for (int i=1;i<4;i++){ if (!colors[i].isLighterThan(colors[0])) colors[0]=colors[i]; }
ArgbColor base=colors[0];
    for (int i=-n;i<=n;i++){
        for (int j=-n;j<=n;j++){
            int d=(int) Math.sqrt(i*i+j*j);
            if (d<=n){float t =d*1.f/n; ArgbColor c=new ArgbColor(255,255,255,255);c=c.scale(t);ArgbColor b=base.scale(1-t);c.add(b); square[1206]=(c.alpha<<24)|(c.red<<16)|(c.green<<8)|c.blue ; }
        }
    }
        }
        counter -= 1;if (counter>5) counter=5;
        this.width = w;
        this.height = h;
        // Keeps the inner pass's size, and so its bstep, in step with this filter.
        diffFilter.setSize(w, h);
    }
}
