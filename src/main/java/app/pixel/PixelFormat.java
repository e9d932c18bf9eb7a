/*
 * Lists pixel channel layouts, each tied to a fixed integer id that getId() returns.
 */
package app.pixel;

public enum PixelFormat {
    PIXEL_RGB(1),
    PIXEL_BGR(2),
    PIXEL_GRAY(3),
    PIXEL_RGBA(4),
    PIXEL_BGRA(5);

    private int id;

    PixelFormat(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
