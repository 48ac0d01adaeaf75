/*
 * Keeps three page bitmap slots, each with a Canvas over it, and fills them from incoming page
 * bitmaps. resize allocates slots 0 and 1 and empties slot 2. drawBitmap may move a bitmap between
 * slots 0 and 2, and getPageBitmap is the synchronized entry that draws into, copies, returns or
 * uploads a slot. A slot-1 bitmap of the wrong size waits in pendingBitmap until the next resize
 * draws it. Erase and recycle calls lock on the bitmap itself, the same lock getPageBitmap takes.
 */
package app.pagecurl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLUtils;

import app.display.Logger2;

import javax.microedition.khronos.opengles.GL10;

public final class PageBitmapProvider {
    public final Bitmap[] bitmaps;
    public final Canvas[] canvases;
    public Bitmap pendingBitmap;
    public int bufferWidth = 0;
    public int bufferHeight = 0;
    public int textureWidth = 0;
    public int textureHeight = 0;
    public boolean alphaEnabled;
    public boolean swapping;

    public PageBitmapProvider() {
        this.bitmaps = new Bitmap[3];
        this.canvases = new Canvas[3];
    }

    /**
     * Smears the highest set bit of value-1 into every lower bit, then adds one. For example, 300
     * becomes 299, then 511, then 512, and 512 stays 512. On an int, Java masks the shift distance
     * to five bits, so the 32 shift is a shift by zero and ORs value with itself.
     */
    public static int nextPowerOfTwo(int value) {
        --value;
        value |= value >> 1;
        value |= value >> 2;
        value |= value >> 4;
        value |= value >> 8;
        value |= value >> 16;
        return (value | value >> 32) + 1;
    }

    /**
     * A bitmap matching the buffer size is drawn straight into the slot. Any other size is
     * dropped, except for slot 1, where it is kept so the next reallocating resize draws it into
     * the new slot 1.
     */
    public final void setPageBitmap(Bitmap bmp, int index) {
        if (bmp.getWidth() == bufferWidth && bmp.getHeight() == bufferHeight) {
            getPageBitmap(bmp, index, 2);
        } else {
            if (index == 1) {
                pendingBitmap = bmp;
            }
            Logger2.trace();
        }
    }

    /**
     * Clears the slot to opaque black before drawing b at its top-left, so a smaller b leaves
     * black borders. If slot 0 or 2 is empty, the other of that pair is moved in with its canvas
     * and used. Nothing is drawn when neither is filled, or when slot 1 is empty.
     */
    public final void drawBitmap(Bitmap b, int index) {
        if (bitmaps[index] != null) {
            if (!bitmaps[index].isRecycled()) {
                synchronized (bitmaps[index]) {
                    bitmaps[index].eraseColor(0xFF000000);
                }
            }
            canvases[index].drawBitmap(b, 0f, 0f, null);
        } else if (index == 0 && bitmaps[2] != null) {
            bitmaps[0] = bitmaps[2];
            bitmaps[2] = null;
            canvases[0] = canvases[2];
            canvases[2] = null;
            if (!bitmaps[index].isRecycled()) {
                synchronized (bitmaps[index]) {
                    bitmaps[index].eraseColor(0xFF000000);
                }
            }
            canvases[index].drawBitmap(b, 0f, 0f, null);
        } else if (index == 2 && bitmaps[0] != null) {
            bitmaps[2] = bitmaps[0];
            bitmaps[0] = null;
            canvases[2] = canvases[0];
            canvases[0] = null;
            if (!bitmaps[index].isRecycled()) {
                synchronized (bitmaps[index]) {
                    bitmaps[index].eraseColor(0xFF000000);
                }
            }
            canvases[index].drawBitmap(b, 0f, 0f, null);
        }
    }

    /**
     * A recycled slot 1 or slot which is first re-created at texture size. Then slot 1 is cleared
     * to black and slot which is drawn through canvases[1]. swapping is true only while this runs.
     */
    public final void swapBitmaps(int which) {
        swapping = true;
        if (bitmaps[1] != null && bitmaps[1].isRecycled()) {
            bitmaps[1] = Bitmap.createBitmap(textureWidth, textureHeight, Bitmap.Config.ARGB_8888);
            bitmaps[1].eraseColor(0xFF000000);
        }
        if (bitmaps[which] != null && bitmaps[which].isRecycled()) {
            bitmaps[which] = Bitmap.createBitmap(textureWidth, textureHeight, Bitmap.Config.ARGB_8888);
            bitmaps[which].eraseColor(0xFF000000);
        }
        if (bitmaps[which] != null) {
            bitmaps[1].eraseColor(0xFF000000);
            if (canvases[1] == null) {
                canvases[1] = new Canvas(bitmaps[which]);
            }
            canvases[1].drawBitmap(bitmaps[which], 0f, 0f, null);
        }
        swapping = false;
    }

    // Mode 0 copies the slot into slot 1, 1 returns the slot's bitmap,
    // 2 draws the given bitmap into the slot, 4 uploads it as a GL texture.
    public final synchronized Bitmap getPageBitmap(Bitmap b, int index, int mode) {
        if (mode == 1 && bitmaps[index] == null) {
            return null;
        }
        if (mode == 4 && b == null) {
            return null;
        }
        if (b != null && b.isRecycled()) {
            return null;
        }
        // Locking the slot's own bitmap excludes the erase and recycle calls that lock on it
        // elsewhere. An empty slot falls back to this, which the synchronized method already
        // holds.
        Object lock = bitmaps[index] != null ? bitmaps[index] : this;
        synchronized (lock) {
            if (mode != 1) {
                if (mode == 2) {
                    drawBitmap(b, index);
                } else if (mode == 0) {
                    swapBitmaps(index);
                } else if (mode == 4) {
                    // Uploads b as level 0 of the 2D texture bound on the calling thread's GL
                    // context, so that context must be current. Modes other than 0, 1, 2 and 4
                    // fall through and return null.
                    GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, b, 0);
                }
                return null;
            }
            Bitmap result = bitmaps[index];
            return result;
        }
    }

    public final boolean isEmpty(int index) {
        if (index < 0 || index > 2) {
            Logger2.trace();
            throw new IndexOutOfBoundsException();
        }
        return bitmaps[index] == null;
    }

    // Retries up to 10 times on OutOfMemoryError, collecting garbage between attempts.
    public final void allocateBitmap(int index, int width, int height) {
        boolean outOfMemory = true;
        int attempts = 0;
        // wait(1000) needs this monitor held, and it releases the monitor during the pause.
        // Interrupts are ignored, so up to ten one-second pauses can pass before the new
        // OutOfMemoryError. On failure the slot keeps its earlier value.
        synchronized (this) {
            while (outOfMemory && attempts < 10) {
                try {
                    bitmaps[index] = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    outOfMemory = false;
                } catch (OutOfMemoryError e) {
                    e.toString();
                    ++attempts;
                    System.gc();
                    try {
                        this.wait(1000);
                    } catch (InterruptedException e2) {
                    }
                }
            }
            if (attempts >= 10) {
                throw new OutOfMemoryError();
            }
        }
    }

    public final synchronized void resize(int width, int height, boolean alpha) {
        Logger2.trace();
        if (width == 0 || height == 0) {
            Logger2.trace();
            return;
        }
        if (bufferWidth == width && bufferHeight == height && alphaEnabled == alpha) {
            Logger2.trace();
            return;
        }
        bufferWidth = width;
        bufferHeight = height;
        // For example, 720 x 1280 gives a 1024 x 2048 texture size, which is used for allocation
        // only when alpha is on.
        textureWidth = nextPowerOfTwo(bufferWidth);
        textureHeight = nextPowerOfTwo(bufferHeight);
        canvases[0] = null;
        canvases[1] = null;
        canvases[2] = null;
        if (bitmaps[0] != null) {
            synchronized (bitmaps[0]) {
                bitmaps[0].recycle();
            }
        }
        boolean stashPending = false;
        // alphaEnabled still holds the old value here. If alpha is unchanged, the old slot 1 is
        // recycled. If it changes, the old slot 1 becomes pendingBitmap, so its content is redrawn
        // into the new slot 1 and only then recycled.
        if (bitmaps[1] != null && alphaEnabled == alpha) {
            synchronized (bitmaps[1]) {
                bitmaps[1].recycle();
            }
        } else if (bitmaps[1] != null && alphaEnabled != alpha) {
            stashPending = true;
            pendingBitmap = bitmaps[1];
        }
        if (bitmaps[2] != null) {
            synchronized (bitmaps[2]) {
                bitmaps[2].recycle();
            }
        }
        if (alpha) {
            allocateBitmap(0, textureWidth, textureHeight);
            bitmaps[0].eraseColor(0xFF000000);
            allocateBitmap(1, textureWidth, textureHeight);
            bitmaps[1].eraseColor(0xFF000000);
        } else {
            allocateBitmap(0, bufferWidth, bufferHeight);
            bitmaps[0].eraseColor(0xFF000000);
            allocateBitmap(1, bufferWidth, bufferHeight);
            bitmaps[1].eraseColor(0xFF000000);
        }
        bitmaps[2] = null;
        canvases[0] = new Canvas(bitmaps[0]);
        canvases[1] = new Canvas(bitmaps[1]);
        // Drawing goes through getPageBitmap mode 2, so a recycled pendingBitmap is skipped. Only
        // a bitmap stashed above is recycled afterward, not one left by setPageBitmap.
        if (pendingBitmap != null) {
            getPageBitmap(pendingBitmap, 1, 2);
            if (stashPending) {
                synchronized (pendingBitmap) {
                    pendingBitmap.recycle();
                }
            }
            pendingBitmap = null;
        }
        alphaEnabled = alpha;
    }
}
