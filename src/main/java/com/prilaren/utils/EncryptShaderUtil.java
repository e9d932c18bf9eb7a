/*
 * Loads raw bytes, bitmaps and UTF-8 text from APK assets, raw resources, absolute file paths and
 * the app's private files directory, passing the loaded bytes through the native
 * decryptPictureData when decryption is on. One shared instance is built in the static initializer
 * once the native library has loaded, and callers must call an init overload on it before any
 * read, because every loader uses the stored Context. Most public loaders forward to a private
 * overload with the stored isEncrypt flag, read the whole stream through a 1000-byte buffer, then
 * decrypt and decode. Caught failures come back as null, false or an empty string.
 */
package com.prilaren.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import analytics.events.EventLogger;

public class EncryptShaderUtil {
    private Context context;
    /**
     * Stays false until an init overload runs, so loads made before init skip decryption.
     */
    private boolean isEncrypt;
    private EncryptShaderUtil(){
    }
    /**
     * Assigned only after loadLibrary succeeds; if loading fails the process exits first, so
     * callers never see a null instance.
     */
    public static EncryptShaderUtil instance;

    static {
        try {
            // Must finish before anything calls the native decryptPictureData, which would
            // otherwise throw UnsatisfiedLinkError.
            System.loadLibrary("ArmArchNewEncrypt");
        }
        catch (Throwable t) {
            // Without the native decryption library the app cannot work, so it quits.
            EventLogger.logResourceUse("库加载失败");
            // The holder's context may not be set yet when this class first loads, so the toast is
            // skipped in that case.
            if(AppHolder.context!=null){
                Toast.makeText(AppHolder.context,"error",Toast.LENGTH_SHORT).show();
            }
            System.exit(0);
        }
        instance = new EncryptShaderUtil();
    }

    /**
     * The one-argument form turns decryption on, so assets are treated as encrypted unless the
     * two-argument form says otherwise.
     */
    public void init(Context context){
        this.context = context;
        isEncrypt = true;
    }

    public void init(Context context,boolean isEncrypt){
        this.context = context;
        this.isEncrypt = isEncrypt;
    }

    public byte[] getBinFromAsset(String asset) {
        return getBinFromAsset(asset,isEncrypt);
    }

    /**
     * If init was never called, context is null and the NullPointerException lands in the catch
     * below, giving null; a missing asset gives null the same way.
     */
    private byte[] getBinFromAsset(String asset,boolean isEncrypt) {
        try {
            InputStream inputStream = context.getAssets().open(asset);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1000);
            byte[] buffer = new byte[1000];
            int len = 0;
            // Only len bytes of each chunk are copied, so a 2500-byte asset is written as 1000 +
            // 1000 + 500 bytes rather than three full buffers.
            while ((len = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
            inputStream.close();
            byteArrayOutputStream.close();
            byte[] ret = byteArrayOutputStream.toByteArray();
            if(isEncrypt){
                ret = decryptPictureData(ret);
            }
            return ret;
        } catch (Exception e) {
        }
        return null;
    }

    public byte[] getBinFromFullPath(String fullPath) {
        return getBinFromFullPath(fullPath,isEncrypt);
    }

    /**
     * Reads from an absolute filesystem path instead of the APK; a missing file raises
     * FileNotFoundException and yields null.
     */
    private byte[] getBinFromFullPath(String fullPath,boolean isEncrypt) {
        try {
            InputStream inputStream = new FileInputStream(fullPath);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1000);
            byte[] buffer = new byte[1000];
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
            inputStream.close();
            byteArrayOutputStream.close();
            byte[] ret = byteArrayOutputStream.toByteArray();
            if(isEncrypt){
                ret = decryptPictureData(ret);
            }
            return ret;
        } catch (Exception e) {
        }
        return null;
    }


    public Bitmap getImageFromAsset(String asset) {
        return getImageFromAsset(asset,isEncrypt);
    }


    private Bitmap getImageFromAsset(String asset,boolean isEncrypt) {
        try {
            InputStream inputStream = context.getAssets().open(asset);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1000);
            byte[] buffer = new byte[1000];
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
            inputStream.close();
            byteArrayOutputStream.close();
            byte[] ret = byteArrayOutputStream.toByteArray();
            if(isEncrypt){
                ret = decryptPictureData(ret);
            }
            // decodeByteArray itself returns null for bytes it cannot decode, so a null result can
            // mean either a read failure or undecodable data.
            return BitmapFactory.decodeByteArray(ret,0,ret.length);
        } catch (Exception e) {
        }
        return null;
    }

    public Bitmap getImageFromFullPath(String fullpath) {
        return getImageFromFullPath(fullpath,isEncrypt);
    }

    private Bitmap getImageFromFullPath(String fullpath,boolean isEncrypt) {
        try {
            InputStream inputStream = new FileInputStream(fullpath);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1000);
            byte[] buffer = new byte[1000];
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
            inputStream.close();
            byteArrayOutputStream.close();
            byte[] ret = byteArrayOutputStream.toByteArray();
            if(isEncrypt){
                ret = decryptPictureData(ret);
            }
            return BitmapFactory.decodeByteArray(ret,0,ret.length);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Always decrypts, ignoring isEncrypt; openFileInput looks the name up in the app's private
     * files directory and rejects names containing a path separator.
     */
    public Bitmap getImageFromPath(String path) {
        try {
            InputStream inputStream = context.openFileInput(path);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1000);
            byte[] buffer = new byte[1000];
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
            inputStream.close();
            byteArrayOutputStream.close();
            byte[] ret = byteArrayOutputStream.toByteArray();
            byte[] de = decryptPictureData(ret);
            return BitmapFactory.decodeByteArray(de,0,de.length);
        }catch (Exception e){
            // The log tag names a different method than this one.
            Log.e("getImageFromFullPath",e.getMessage());
        }
        return null;
    }

    public Bitmap getImageFromPathWithScale(String path,int scale) {
        try {
            InputStream inputStream = context.openFileInput(path);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1000);
            byte[] buffer = new byte[1000];
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
            inputStream.close();
            byteArrayOutputStream.close();
            byte[] ret = byteArrayOutputStream.toByteArray();
            byte[] de = decryptPictureData(ret);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A scale of 4 decodes at a quarter of the width and height, about one sixteenth of
            // the pixels; values of 1 or less decode at full size.
            options.inSampleSize = scale;
            return BitmapFactory.decodeByteArray(de,0,de.length,options);
        }catch (Exception e){
            Log.e("getImageFromFullPath",e.getMessage());
        }
        return null;
    }

    /**
     * Tells only whether openFileInput can open the name in the private files directory; it does
     * not read or decrypt the file.
     */
    public boolean isFileExist(String path) {
        FileInputStream fis = null;
        try {
            fis = (FileInputStream)context.openFileInput(path);
        }catch (Exception e){
            // openFileInput throws FileNotFoundException when the name is absent, which maps to
            // false here.
            return false;
        }
        return fis != null;
    }

    public String getShaderStringFromAsset(String asset) {
        return getShaderStringFromAsset(asset,isEncrypt);
    }

    private String getShaderStringFromAsset(String asset,boolean isEncrypt) {
        try {
            byte[] code = this.getBinFromAsset(asset,isEncrypt);
            // A null from a failed read and a zero-length asset both fall through to the
            // empty-string result.
            if(code!=null&&code.length!=0){
                return new String(code,"utf-8");
            }
        }catch(Exception e){

        }
        return "";
    }

    public String getShaderStringFromRaw(int resId) {
        return getShaderStringFromRaw(resId,isEncrypt);
    }

    /**
     * Only IOException is caught here, so a null context from a missing init call surfaces to the
     * caller as a NullPointerException instead of an empty string.
     */
    private String getShaderStringFromRaw(int resId,boolean isEncrypt) {
        try {
            InputStream is = context.getResources().openRawResource(resId);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1000);
            byte[] buffer = new byte[1000];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
            is.close();
            byteArrayOutputStream.close();
            byte[] ret = byteArrayOutputStream.toByteArray();
            if(isEncrypt){
                ret = decryptPictureData(ret);
            }
            // The decrypted bytes are decoded as UTF-8.
            return new String(ret,"utf-8");
        } catch (IOException e) {
        }
        return "";
    }



    /**
     * Native method implemented by the 'ArmArchNewEncrypt' library loaded above.
     */
    public static synchronized  native byte[] decryptPictureData(byte[] data);
}
