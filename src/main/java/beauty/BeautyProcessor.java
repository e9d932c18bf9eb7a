/*
 * Runs native segmentation and inpainting models on bitmaps or raw pixel buffers. Each ModelType
 * carries an architecture code, a model file name and an optional input size. getProcessor lazily
 * builds one NativeModelProcessor per type, caches it in PROCESSORS and reuses it until
 * releaseProcessor frees and removes it. The process variants wrap the source and destination in
 * SegmentInput and SegmentOutput and run the cached processor. The raw-pixel variants choose BGRA
 * or RGB from hasAlpha.
 */
package beauty;

import segmentation.data.SegmentOutput;

import segmentation.data.SegmentInput;

import app.pixel.PixelFormat;

import segmentation.core.InpaintProcessor;

import segmentation.core.NativeModelProcessor;

import segmentation.core.SegProcessor;

import drametro.SegmentDownloader;

import android.graphics.Bitmap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BeautyProcessor {
    /**
     * Keyed by the boxed enum ordinal, so each type has at most one live processor.
     */
    public static final Map PROCESSORS = new ConcurrentHashMap();
    /**
     * Guards the check-then-create and check-then-release sequences, which the concurrent map
     * alone would not make atomic.
     */
    public static final Object LOCK = new Object();

    /**
     * Types built with the two-argument constructor keep size 0, which getProcessor reads as "no
     * explicit input size".
     */
    public enum ModelType {
        SEGMENT(201, "f29ceb673b324607.dat"),
        HAIR_OLD(202, "8a425ea0bb5b9a68.dat"),
        HAIR(202, "c16cda7048908362_271.dat"),
        SKIN(202, "8e24949ec68646e5.dat", 224),
        SKIN_LOW(202, "6afcc12aa499a0f7.dat", 224),
        SKIN_HIGH(207, "57819c536a01f74b.dat", 320),
        ACNE(201, "e4344118c49d2081.dat"),
        ACNE2(201, "5bf75466a1823585.dat"),
        IN_PAINT(301, "cac36801c62e8f18.dat"),
        NAS(202, "b8ed3b3aa20dd00d.dat"),
        HAND(202, "1ad1353db27ae28d_271.dat");

        public int arch;
        public String model;
        public int size;

        ModelType(int arch, String model) {
            this.arch = arch;
            this.model = model;
        }

        ModelType(int arch, String model, int size) {
            this.arch = arch;
            this.model = model;
            this.size = size;
        }
    }

    /**
     * Under LOCK, a cached processor is returned when present. Otherwise IN_PAINT gets an
     * InpaintProcessor, a type with a nonzero size gets the sized SegProcessor, and the rest get
     * the plain SegProcessor; the new one is stored before it is returned.
     */
    private static NativeModelProcessor getProcessor(ModelType type) {
        NativeModelProcessor processor;
        NativeModelProcessor newProcessor;
        synchronized (LOCK) {
            if (!PROCESSORS.containsKey(type.ordinal())) {
                if (type == ModelType.IN_PAINT) {
                    newProcessor = new InpaintProcessor(type.arch, type.model);
                } else {
                    if (type.size == 0) {
                        newProcessor = new SegProcessor(type.arch, type.model);
                    } else {
                        newProcessor = new SegProcessor(type.arch, type.model, type.size);
                    }
                }
                PROCESSORS.put(type.ordinal(), newProcessor);
                processor = newProcessor;
            } else {
                processor = (NativeModelProcessor) PROCESSORS.get(type.ordinal());
            }
        }
        return processor;
    }

    /**
     * A type that was never created is left as it is. After a release, the next getProcessor
     * builds a fresh processor.
     */
    public static void releaseProcessor(ModelType type) {
        synchronized (LOCK) {
            if (PROCESSORS.containsKey(type.ordinal())) {
                NativeModelProcessor processor = (NativeModelProcessor) PROCESSORS.get(type.ordinal());
                if (processor != null) {
                    processor.release();
                }
                PROCESSORS.remove(Integer.valueOf(type.ordinal()));
            }
        }
    }

    /**
     * 320x320 ARGB_8888 destination used for hair output.
     */
    public static Bitmap newSmallBitmap() {
        return Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
    }

    /**
     * ACNE2 output is written without alpha; every other type keeps the SegmentOutput default.
     */
    private static void configureFor(SegmentOutput input, ModelType type) {
        if (type == ModelType.ACNE2) {
            input.hasAlpha = false;
        }
    }

    /**
     * Fetches or creates the processor for the type, wraps both bitmaps, applies per-type output
     * settings, then runs the model writing into dest.
     */
    public static void process(Bitmap src, Bitmap dest, ModelType type) {
        NativeModelProcessor processor = getProcessor(type);
        SegmentInput pixelInput = new SegmentInput(src);
        SegmentOutput bitmapInput = new SegmentOutput(dest);
        configureFor(bitmapInput, type);
        processor.process(pixelInput, bitmapInput);
    }

    /**
     * hasAlpha picks BGRA or RGB for the input bytes and is also copied onto the output. The
     * caller's pixels array is attached to the output.
     */
    private static void processModelPixels(ModelType type, byte[] bytes, int width, int height, Bitmap output, int[] pixels, boolean hasAlpha) {
        PixelFormat pixelFormat;
        if (hasAlpha) {
            pixelFormat = PixelFormat.PIXEL_BGRA;
        } else {
            pixelFormat = PixelFormat.PIXEL_RGB;
        }
        NativeModelProcessor processor = getProcessor(type);
        SegmentInput pixelInput = new SegmentInput(bytes, width, height, pixelFormat.getId());
        SegmentOutput bitmapInput = new SegmentOutput(output);
        bitmapInput.pixels = pixels;
        bitmapInput.hasAlpha = hasAlpha;
        processor.process(pixelInput, bitmapInput);
    }

    public static void processSkinLow(byte[] bytes, int width, int height, Bitmap output, int[] pixels, boolean hasAlpha) {
        processModelPixels(ModelType.SKIN_LOW, bytes, width, height, output, pixels, hasAlpha);
    }

    public static void processSkin(byte[] bytes, int width, int height, Bitmap output, int[] pixels, boolean hasAlpha) {
        processModelPixels(ModelType.SKIN, bytes, width, height, output, pixels, hasAlpha);
    }

    /**
     * Works like processModelPixels with SEGMENT, except the output's hasAlpha is not set, so it
     * keeps the SegmentOutput default.
     */
    public static void processSegmentPixels(byte[] bytes, int width, int height, Bitmap output, int[] pixels, boolean hasAlpha) {
        PixelFormat pixelFormat;
        if (hasAlpha) {
            pixelFormat = PixelFormat.PIXEL_BGRA;
        } else {
            pixelFormat = PixelFormat.PIXEL_RGB;
        }
        NativeModelProcessor processor = getProcessor(ModelType.SEGMENT);
        SegmentInput pixelInput = new SegmentInput(bytes, width, height, pixelFormat.getId());
        SegmentOutput bitmapInput = new SegmentOutput(output);
        bitmapInput.pixels = pixels;
        processor.process(pixelInput, bitmapInput);
    }

    public static void processSegment(Bitmap src, Bitmap dest) {
        process(src, dest, ModelType.SEGMENT);
    }

    public static void releaseSegment() {
        releaseProcessor(ModelType.SEGMENT);
    }

    public static Bitmap processAcneCopy(Bitmap src) {
        // The copy variant always writes into a new 640x640 ARGB_8888 bitmap, whatever the source
        // size.
        Bitmap dest = Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888);
        processAcne(src, dest);
        return dest;
    }

    public static void processAcne(Bitmap src, Bitmap dest) {
        process(src, dest, ModelType.ACNE);
    }

    public static void processAcneStrong(Bitmap src, Bitmap dest) {
        process(src, dest, ModelType.ACNE2);
    }

    public static void releaseAcne() {
        releaseProcessor(ModelType.ACNE);
    }

    public static void releaseAcneStrong() {
        releaseProcessor(ModelType.ACNE2);
    }

    /**
     * Uses the HAIR model when its file is present and falls back to HAIR_OLD. With neither file
     * present, the new bitmap is returned without processing.
     */
    public static Bitmap processHair(Bitmap src) {
        Bitmap dest = newSmallBitmap();
        if (SegmentDownloader.getInstance().hasFile(ModelType.HAIR.model)) {
            process(src, dest, ModelType.HAIR);
        } else if (SegmentDownloader.getInstance().hasFile(ModelType.HAIR_OLD.model)) {
            process(src, dest, ModelType.HAIR_OLD);
        }
        return dest;
    }

    /**
     * Chooses by the same file test as processHair, so it frees whichever type processHair would
     * use at that moment.
     */
    public static void releaseHair() {
        if (SegmentDownloader.getInstance().hasFile(ModelType.HAIR.model)) {
            releaseProcessor(ModelType.HAIR);
        } else if (SegmentDownloader.getInstance().hasFile(ModelType.HAIR_OLD.model)) {
            releaseProcessor(ModelType.HAIR_OLD);
        }
    }

    public static void processNas(Bitmap src, Bitmap dest) {
        process(src, dest, ModelType.NAS);
    }

    public static void processHand(Bitmap src, Bitmap dest) {
        process(src, dest, ModelType.HAND);
    }

    public static void processInPaint(Bitmap src, Bitmap mask, Bitmap dest) {
        // getProcessor builds an InpaintProcessor for IN_PAINT, so this check passes for any
        // processor it created.
        NativeModelProcessor processor = getProcessor(ModelType.IN_PAINT);
        if (processor instanceof InpaintProcessor) {
            SegmentInput pixelInput = new SegmentInput(src);
            SegmentInput maskInput = new SegmentInput(mask);
            SegmentOutput bitmapInput = new SegmentOutput(dest);
            ((InpaintProcessor) processor).setMask(maskInput);
            processor.process(pixelInput, bitmapInput);
        }
    }
}
