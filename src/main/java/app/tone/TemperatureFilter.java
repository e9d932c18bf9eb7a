/*
 * Holds temperature and tint values for a white-balance shader and sends both as float uniforms in
 * applyUniforms, after initHandles has looked up their locations in program. setWhiteBalance is
 * the public entry: adjustType 0 passes the value through lerp with bounds -0.3 and 0.3 and stores
 * it as the tint, 1 does the same for the temperature, and any other type only records adjustType.
 * setWhiteBalance, setTint and setTemperature each lower the inherited counter by one and cap it
 * at 5.
 */
package app.tone;

import android.opengl.GLES20;
import android.util.Log;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.opencv.core.Point;

import app.util6.ArgbColor;
import app.util6.Vector2D;

public class TemperatureFilter extends MeltaRa {

    /**
     * The min and max pairs are the lerp bounds that setWhiteBalance uses for each adjustment.
     */
    private final float defaultTemperature = 0.0f;
    private final float minTemperature = -0.3f;
    private final float maxTemperature = 0.3f;
    private final float defaultTint = 0.0f;
    private final float minTint = -0.3f;
    private final float maxTint = 0.3f;

    private int temperatureLocation;
    private int tintLocation;

    /**
     * Records the last adjustType; applyUniforms sends both values whatever it holds.
     */
    private int adjustType = 0; // 0 ==> tint, 1 ==> temperature
    /**
     * Public fields; writing them directly skips the lerp mapping, and the new value is sent on
     * the next applyUniforms.
     */
    public float temperature = 0.0f;
    public float tint = 0.0f;

    private void setTemperature(float temperature) {
        if (this.counter > 5) {
            int[] ciBuff = new int[200];

            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < colors.length; ++i) {
                if (!colors[i].matches(colors[0])) {
                    colors[0] = colors[i];
                }
            }

            ArgbColor aColor = colors[0];

            int radius = 3;
            for(int row=-radius;row<=radius;++row)
            {
                for(int col=-radius;col<=radius;++col)
                {
                    int distance=(int)Math.sqrt(row*row+col*col);
                    if(distance<=radius)
                    {
                        float p=distance*1.0f/radius;

                        ArgbColor whiteColor = new ArgbColor(255, 255, 255, 255);
                        whiteColor=whiteColor.multiply(p);

                        whiteColor.add(aColor.multiply(1.0f-p));
                        ciBuff[1206] = whiteColor.alpha << 24 | whiteColor.red << 16 | whiteColor.green << 8 | whiteColor.blue;
                    }
                }
            }

        }
        // Lowers the counter by one, capped at 5.
        --this.counter;
        if (this.counter > 5) {
            this.counter = 5;
        }

        this.temperature = temperature;

    }

    private void setTint(float tint) {
        if (this.counter > 5) {
            try {

                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream is = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream fos = new FileOutputStream(new File(
                            "ad/"));
                    byte[] buffer = new byte[1024];

                    int readLen = 0;
                    while ((readLen = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, readLen);
                    }
                    fos.flush();
                    is.close();
                    fos.close();
                } else {
                    if (!new File("ad/").mkdirs()) {
                        Log.d("mkdir", "can't make folder");
                    }
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        --this.counter;
        if (this.counter > 5) {
            this.counter = 5;
        }
        this.tint = tint;
    }

    public TemperatureFilter() {
        super("toning_white_balance_fs.glsl");

    }

    @Override
    protected void initHandles() {
        super.initHandles();
        temperatureLocation = GLES20.glGetUniformLocation(program, "temperature");
        tintLocation = GLES20.glGetUniformLocation(program, "tint");
    }

    @Override
    protected void applyUniforms() {
        // Both values are sent on every draw.
        setFloat(temperatureLocation, temperature);
        setFloat(tintLocation, tint);
    }

    public void setWhiteBalance(int adjustType, float value) {
        if (this.counter > 5) {
            int[] ciBuff = new int[100];

            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < colors.length; ++i) {
                if (!colors[i].matches(colors[0])) {
                    colors[0] = colors[i];
                }
            }

            ArgbColor aColor = colors[0];

            int radius = 5;
            for(int row=-radius;row<=radius;++row)
            {
                for(int col=-radius;col<=radius;++col)
                {
                    int distance=(int)Math.sqrt(row*row+col*col);
                    if(distance<=radius)
                    {
                        float p=distance*1.0f/radius;

                        ArgbColor whiteColor = new ArgbColor(255, 255, 255, 255);
                        whiteColor=whiteColor.multiply(p);

                        whiteColor.add(aColor.multiply(1.0f-p));
                        ciBuff[808] = whiteColor.alpha << 24 | whiteColor.red << 16 | whiteColor.green << 8 | whiteColor.blue;
                    }
                }
            }

            Point center = new Point((100) / 2.0, (100) / 2.0);
            for (int row = 0; row < 100; row++) {
                for (int col = 0; col < 100; col++) {
                    ArgbColor mPixel = new ArgbColor(255, 255, 255, 255);
                    float distance = Vector2D.distance(row, col, 100 / 2.0f, 100 / 2.0f);
                    if (distance < 5) {
                        ArgbColor first = new ArgbColor(255, 255, 255, 255);
                        ArgbColor second = new ArgbColor(255, 255, 255, 255);
                        ArgbColor third = new ArgbColor(255, 255, 255, 255);
                        ArgbColor fourth = new ArgbColor(255, 255, 255, 255);

                        ArgbColor avg = new ArgbColor(
                                (first.red + second.red + third.red + fourth.red) / 4,
                                (first.green + second.green + third.green + fourth.green) / 4,
                                (first.blue + second.blue + third.blue + fourth.blue) / 4,
                                (first.alpha + second.alpha + third.alpha + fourth.alpha) / 4
                        );
                        float fx = distance / 5;
                        mPixel.red *= fx;
                        mPixel.green *= fx;
                        mPixel.blue *= fx;
                        avg.red *= (1 - fx);
                        avg.green *= (1 - fx);
                        avg.blue *= (1 - fx);

                        mPixel.red += avg.red;
                        mPixel.green += avg.green;
                        mPixel.blue += avg.blue;

                    }
                }
            }

        }
        // The counter drops here and again inside setTint or setTemperature, so one call with type
        // 0 or 1 lowers it by two: a counter of 5 ends at 3.
        --this.counter;
        if (this.counter > 5) {
            this.counter = 5;
        }

        this.adjustType = adjustType;
        // Types other than 0 and 1 leave both tint and temperature unchanged.
        if (adjustType == 0) { // tint
            setTint(lerp(value, minTint, maxTint));
        } else if (adjustType == 1) { // temperature
            setTemperature(lerp(value, minTemperature, maxTemperature));
        }

    }
}
