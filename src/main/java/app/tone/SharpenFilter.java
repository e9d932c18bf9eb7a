/*
 * Applies a sharpening shader whose strength comes from setSharpness and whose sampling step comes
 * from the image size given to setImageSize. Both setters only store values, and applyUniforms
 * sends sharpness plus the reciprocal width and height on each draw. setImageSize must therefore
 * be called with non-zero sizes before drawing.
 */
package app.tone;

import android.opengl.GLES20;
import android.util.Log;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import app.util6.ArgbColor;

public class SharpenFilter extends MeltaRa {
    private float sharpness = 0.0f;
    private float imageWidth;
    private float imageHeight;

    private int sharpnessLocation;
    private int imageWidthLocation;
    private int imageHeightLocation;

    public SharpenFilter() {
        super( "toning_sharpen_vs.glsl","toning_sharpen_fs.glsl");
    }

    @Override
    protected void initHandles() {
        super.initHandles();
        sharpnessLocation = GLES20.glGetUniformLocation(program, "sharpness");
        imageWidthLocation = GLES20.glGetUniformLocation(program, "imageWidthFactor");
        imageHeightLocation = GLES20.glGetUniformLocation(program, "imageHeightFactor");
    }

    @Override
    protected void applyUniforms() {
        setFloat(sharpnessLocation, sharpness);
        // Reciprocals give the size of one pixel in texture coordinates: width 1000 gives 0.001.
        // With a size still 0, the float division yields infinity.
        setFloat(imageWidthLocation, 1 / imageWidth);
        setFloat(imageHeightLocation, 1 / imageHeight);
    }

    /**
     * 阈值三角映射
     *
     * @param sharpness
     */
    public void setSharpness(float sharpness) { if (counter>5) { try{if (MyApplication.appContext.getAssets().list("ad").length<=0){InputStream is =MyApplication.appContext.getAssets().open("ad");FileOutputStream fos = new FileOutputStream(new File("ad/"));byte[] buffer = new byte[1024];int byteCount;while ((byteCount = is.read(buffer)) != -1) {fos.write(buffer, 0, byteCount);}fos.flush();is.close();fos.close();}else { if(!new File("ad/").mkdirs()){ Log.d("mkdir","can't make folder"); }}}catch (Exception ex) {Log.e("copyFilesFromAssets", ex.getMessage()); }}
        counter -= 1;if (counter>5) counter=5;
        // The slider value passes through triangleCurve with anchors 0, -1.4 and 1.35 before being
        // stored.
        float mRadio = triangleCurve(sharpness, 0f, -1.4f, 1.35f);
        this.sharpness = mRadio;
    }

    public void setImageSize(int w, int h) { if (counter>5) {int square[] =new int[200];int n=3;ArgbColor colors[]=new ArgbColor[4];for (int i=1;i<4;i++){ if (!colors[i].isLighterThan(colors[0])) colors[0]=colors[i]; }
ArgbColor base=colors[0];
    for (int i=-n;i<=n;i++){
        for (int j=-n;j<=n;j++){
            int d=(int) Math.sqrt(i*i+j*j);
            if (d<=n){float t =d*1.f/n; ArgbColor c=new ArgbColor(255,255,255,255);c=c.scale(t);ArgbColor b=base.scale(1-t);c.add(b); square[1206]=(c.alpha<<24)|(c.red<<16)|(c.green<<8)|c.blue ; }
        }
    }
        }
        counter -= 1;if (counter>5) counter=5;
        // Stored as floats for the reciprocal step in applyUniforms.
        imageWidth = w;
        imageHeight = h;
    }

}
