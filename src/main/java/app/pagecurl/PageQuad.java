/*
 * Builds a textured rectangle that fills the OpenGL ES 1.x view and draws it as a triangle strip.
 * The constructor lays out four corner vertices, scales the texture coordinates so they cover only
 * the image-sized part of a power-of-two texture, and copies both arrays into direct native-order
 * buffers. upload replaces the texture name, binds it and sets its filters before asking the page
 * bitmap provider for the page. draw binds that name and issues the strip. upload leaves the
 * uploaded flag alone, so callers track it.
 */
package app.pagecurl;

import android.graphics.Bitmap;

import app.display.Logger2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL11;

public final class PageQuad
{
    /**
     * Picks the branch taken: the constructor treats 1 specially, draw and upload treat 0
     * specially, and every other value takes the default branches.
     */
    public final int                  textureMode;
    /**
     * Four x,y,z corners, ordered bottom-left, top-left, bottom-right, top-right; a triangle strip
     * turns them into two triangles covering -1..1 on both axes.
     */
    public final float[]              vertices;

    /**
     * One-element slot for the GL texture name; it starts at 0 and each upload replaces it with a
     * newly generated name.
     */
    public int[]                      textureIds;
    /**
     * Only the constructor writes this here; upload does not change it, so whoever uploads must
     * set it.
     */
    public boolean                    uploaded;
    public FloatBuffer                vertexBuffer;
    public FloatBuffer                texCoordBuffer;

    /**
     * texWidth and texHeight are the image size in pixels; a size of 0 makes the power-of-two
     * helper return 0, so the scale becomes 0/0, which is NaN.
     */
    public PageQuad(final int texWidth,final int texHeight,final int qt)
    {
        textureMode = qt;

        switch ( textureMode )
        {
            case 1:
            {
                /*
                 * a triangle strip for this
                 * surface using 2D coordinates
                 */
                vertices = new float[]
                {
                        -1.0f, -1.0f, 0.0f,
                        -1.0f, 1.0f, 0.0f,
                        1.0f,  -1.0f, 0.0f,
                        1.0f,  1.0f, 0.0f
                };

                /*
                 * The texture-coordinates (UV type)
                 * Important to keep in mind that texture-
                 * coordinates have 0,0 at bottom left.
                 */
                float  texCoords[] =
                {
                        0.0f,   1.0f,
                        0.0f,   0.0f,
                        1.0f,   1.0f,
                        1.0f,   0.0f
                };

                textureIds = new int[1];
                this.uploaded = false;

                Logger2.log();

                /*
                 * Scale the texture coordinates to the part of the
                 * power-of-two texture that the image covers.
                 */
                float scaleWidth = texWidth / (float)roundUpToPowerOfTwo(texWidth);
                // Example: a width of 480 rounds up to 512, so u runs up to 480/512 = 0.9375; a
                // height that is already a power of two, such as 512, gives a scale of exactly 1.
                float scaleHeight = texHeight / (float)roundUpToPowerOfTwo(texHeight);

                // Even entries are u and odd entries are v, so stepping by two scales each pair by
                // width and by height.
                for (int i=0; i < texCoords.length; i+=2)
                {
                    texCoords[i + 0] *= scaleWidth;
                    texCoords[i + 1] *= scaleHeight;
                }

                /*
                 * Set our vertex buffer.
                 */
                ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertices.length * 4);
                // GL reads these buffers as raw memory, so they must be direct and in the
                // platform's byte order; each float takes 4 bytes.
                byteBuf.order(ByteOrder.nativeOrder());
                vertexBuffer = byteBuf.asFloatBuffer();
                vertexBuffer.put(vertices);
                // put leaves the position at the end and GL reads from the current position, so
                // the buffer is rewound to 0.
                vertexBuffer.position(0);

                /*
                 * Initialize the texture-coords-buffer
                 */
                byteBuf = ByteBuffer.allocateDirect(texCoords.length * 4);
                byteBuf.order(ByteOrder.nativeOrder());
                texCoordBuffer = byteBuf.asFloatBuffer();
                texCoordBuffer.put(texCoords);
                texCoordBuffer.position(0);

                break;
            }
            default:
            {
                /*
                 * a triangle strip for this
                 * surface using 2D coordinates
                 */
                vertices = new float[]
                {
                        -1.0f, -1.0f, 0.0f,
                        -1.0f, 1.0f, 0.0f,
                        1.0f,  -1.0f, 0.0f,
                        1.0f,  1.0f, 0.0f
                };

                /*
                 * The texture-coordinates (UV type)
                 * Important to keep in mind that texture-
                 * coordinates have 0,0 at bottom left.
                 */
                float  texCoords[] =
                {
                        0.0f,   1.0f,
                        0.0f,   0.0f,
                        1.0f,   1.0f,
                        1.0f,   0.0f
                };

                textureIds = new int[1];
                this.uploaded = false;

                Logger2.log();

                /*
                 * Scale the texture coordinates to the part of the
                 * power-of-two texture that the image covers.
                 */
                float scaleWidth = texWidth / (float)nextPowerOfTwo(texWidth);
                float scaleHeight = texHeight / (float)nextPowerOfTwo(texHeight);

                for (int i=0; i < texCoords.length; i+=2)
                {
                    texCoords[i + 0] *= scaleWidth;
                    texCoords[i + 1] *= scaleHeight;
                }

                /*
                 * Set our vertex buffer.
                 */
                ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertices.length * 4);
                byteBuf.order(ByteOrder.nativeOrder());
                vertexBuffer = byteBuf.asFloatBuffer();
                vertexBuffer.put(vertices);
                vertexBuffer.position(0);

                /*
                 * Initialize the texture-coords-buffer
                 */
                byteBuf = ByteBuffer.allocateDirect(texCoords.length * 4);
                byteBuf.order(ByteOrder.nativeOrder());
                texCoordBuffer = byteBuf.asFloatBuffer();
                texCoordBuffer.put(texCoords);
                texCoordBuffer.position(0);

                break;
            }
        }
    }

    /**
     * nextPowerOfTwo() smallest power of two not below n
     */
    public static int nextPowerOfTwo(int n)
    {
        int i;

        i = n;
        // Subtracting one first keeps an exact power of two unchanged; the shifts then copy the
        // highest set bit into every lower bit, and adding one carries into the next power.
        // Example: 479 becomes 511, then 512; 512 becomes 511, then 512 again.
        i--;
        i |= i >> 1;
        i |= i >> 2;
        i |= i >> 4;
        i |= i >> 8;
        i |= i >> 16;
        i |= i >> 0x20;
        // An n of 0 yields 0, and any n above 2^30 wraps to Integer.MIN_VALUE.
        i++;

        return i;
    }

    /**
     * roundUpToPowerOfTwo() smallest power of two not below n
     */
    public static int roundUpToPowerOfTwo(int n)
    {
        int i;

        i = n;
        // Same bit smear as nextPowerOfTwo, so both helpers return the same value for every n.
        i--;
        i |= i >> 1;
        i |= i >> 2;
        i |= i >> 4;
        i |= i >> 8;
        i |= i >> 16;
        i |= i >> 0x20;
        i++;

        return i;
    }

    /**
     * draw()
     */
    public void draw(GL11 gl)
    {
        // Both branches draw four vertices (12 floats / 3) as one strip; mode 0 needs the vertex
        // and texture-coordinate arrays already enabled in GL, while the default branch enables
        // them and disables them again afterwards.
        switch ( textureMode )
        {
            case 0:
            {
                gl.glBindTexture(GL11.GL_TEXTURE_2D, textureIds[0]);
                gl.glVertexPointer(3, GL11.GL_FLOAT, 0, vertexBuffer);
                gl.glTexCoordPointer(2, GL11.GL_FLOAT, 0, texCoordBuffer);
                gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 0, vertices.length/3);

                break;
            }
            default:
            {
                gl.glBindTexture(GL11.GL_TEXTURE_2D, textureIds[0]);
                gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
                gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
                gl.glFrontFace(GL11.GL_CW);
                gl.glVertexPointer(3, GL11.GL_FLOAT, 0, vertexBuffer);
                gl.glTexCoordPointer(2, GL11.GL_FLOAT, 0, texCoordBuffer);
                gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 0, vertices.length/3);
                gl.glDisableClientState(GL11.GL_VERTEX_ARRAY);
                gl.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
                break;
            }
        }
    }

    /**
     * upload()
     */
    public void upload(GL11 gl, final Bitmap bmp,int pgno,final PageBitmapProvider bmpProvider)
    {
        switch ( textureMode )
        {
            case 0:
            {
                Logger2.log();
                // Deleting first frees the previous texture name; on the first call the name is 0,
                // and GL ignores a delete of 0.
                gl.glDeleteTextures(1,textureIds,0);
                gl.glGenTextures(1,textureIds,0);
                Logger2.log();

                gl.glBindTexture(GL11.GL_TEXTURE_2D, textureIds[0]);
                // No mipmaps are created, and the default minifying filter in GL ES 1.x uses
                // mipmaps, so a non-mipmap filter keeps the texture complete.
                gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
                gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
                // The provider is called while the new name is bound, so any texture image it
                // loads goes into that name; bmp and pgno pass through unchanged.
                bmpProvider.getPageBitmap(bmp, pgno, 4);
                break;
            }
            default:
            {
                Logger2.log();
                gl.glDeleteTextures(1, textureIds, 0);
                gl.glGenTextures(1, textureIds, 0);
                Logger2.log();

                gl.glBindTexture(GL11.GL_TEXTURE_2D, textureIds[0]);
                gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
                gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
                bmpProvider.getPageBitmap(bmp, pgno, 4);
                gl.glHint(GL11.GL_PERSPECTIVE_CORRECTION_HINT, GL11.GL_NICEST);
                break;
            }
        }
    }
}
