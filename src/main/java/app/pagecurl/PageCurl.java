/*
 * Holds the geometry and textures of one page drawn as OpenGL ES 1.1 triangle strips, with shadow
 * strips blended around it. Vertices, colors and two sets of texture coordinates go into four
 * parallel direct buffers through putVertex. Shadow rungs go into two shared shadow buffers
 * through buildShadowBuffers, and draw then uploads any pending bitmaps and draws according to
 * renderMode. The page setters choose which part of each bitmap maps to the corners and mirror it
 * for orientation 2 or two-page mode. The synchronized setters and draw keep a frame from reading
 * half-written corners or buffers, and release ends the object's use.
 */
package app.pagecurl;

import util.ObjectList;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLUtils;

import app.display.Logger2;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL11;

public final class PageCurl {

    // OpenGL buffers
    public FloatBuffer vertexBuffer;
    /**
     * Texture coordinates for the front and back images, two floats per vertex and indexed like
     * vertexBuffer; draw picks one of them from renderMode and flipped.
     */
    public FloatBuffer frontTexBuffer;
    public FloatBuffer backTexBuffer;
    /**
     * RGBA per vertex, written by putVertex as the vertex's shade in red, green and blue plus its
     * alpha.
     */
    public FloatBuffer colorBuffer;
    /**
     * Number of vertices in the flat page strip; drawShadow draws the stripCount vertices after
     * them as a second strip.
     */
    public int vertexCount;

    // Shadow buffers
    public FloatBuffer shadowColorBuffer;
    public FloatBuffer shadowVertexBuffer;
    /**
     * Counts of shadow vertices, two per shadow point; back vertices take indices 0 to
     * backShadowCount-1 and front ones follow them.
     */
    public int frontShadowCount;
    public int backShadowCount;

    // Texture ids
    public int textures[];
    /**
     * Vertices after vertexCount in vertexBuffer that drawShadow draws as the curled strip;
     * resetVertices sets it to 0. The textures array above stays null until the first draw
     * generates two names.
     */
    public int stripCount;

    /**
     * When true, drawShadow draws the flat page with the back texture coordinates, and setFlipped
     * gives every corner the alpha curlRatio.
     */
    public boolean flipped = false;

    // Curl geometry
    public Vertex[] corners = new Vertex[4];

    // Page elements
    public final Bitmap[] pageBitmaps = new Bitmap[2];
    /**
     * Texture fractions stored by setFrontPage and setBackPage; setFlipped rebuilds the corner
     * texture coordinates from them, and before a page is set they are all zero.
     */
    public RectF frontBounds = new RectF();
    public RectF backBounds = new RectF();

    //Shading constants
    public static final float[] SHADOW_COLOR = new float[]{0, 0, 0, .5f};
    public static final float[] CLEAR_COLOR = new float[]{0, 0, 0, 0};

    /**
     * 1 or 2; with 2 the page width is halved in texture space, x is mirrored as in orientation 2,
     * and draw uploads the second texture.
     */
    public int pageCount = 1;
    public int orientation;
    /**
     * Alpha that setFlipped gives every corner while flipped; setPageMode sets 0.2 for one page
     * and 1 for two.
     */
    public double curlRatio = 1.0;
    /**
     * 1 draws only the front page, 2 only the back page, and 3 the page, its curled strip and the
     * shadows; drawShading does nothing unless this is 3.
     */
    public int renderMode;

    //Pools
    public final int segmentCount;
    /**
     * Lists created once in the constructor so their objects can be reused; cornerPool and
     * curlPointPool are filled with spare Vertex and ShadowPoint objects, and the others start
     * empty.
     */
    public ObjectList cornerPool, curlPointPool, allPoints, edgePoints, shadowCorners, clipBuffer, backShadowPoints, frontShadowPoints;

    /**
     * Allocates every buffer and pool once; no method here resizes them, so all geometry written
     * later must fit these sizes.
     */
    public PageCurl(int mode) {
        super();
        renderMode = mode;
        // All buffer and pool sizes below derive from this value, so changing it changes every
        // capacity.
        segmentCount = 50;

        // Room for one point per segment plus both ends.
        allPoints = new ObjectList(segmentCount + 2);
        edgePoints = new ObjectList(7);
        shadowCorners = new ObjectList(4);
        clipBuffer = new ObjectList(2);

        // Eleven spare corners feed clipPolygon, which takes one per crossing edge; taking more
        // than the pool holds empties it.
        cornerPool = new ObjectList(11);
        for (int i = 0; i < 11; i++) {
            cornerPool.add(new Vertex());
        }
        // Each shadow list and curlPointPool is sized for twice segmentCount + 2 points, and
        // curlPointPool is filled with that many ShadowPoint objects.
        frontShadowPoints = new ObjectList((segmentCount + 2) * 2);
        backShadowPoints = new ObjectList((segmentCount + 2) * 2);
        curlPointPool = new ObjectList((segmentCount + 2) * 2);
        for (int i = 0; i < (segmentCount + 2) * 2; i++) {
            curlPointPool.add(new ShadowPoint());
        }

        // The four page corners must exist before the unit coordinates are assigned below.
        for (int i = 0; i < 4; i++) {
            corners[i] = new Vertex();
        }

        // Unit coordinates mark each corner's place on the page: corner 0 is (-1,1), 1 is (-1,-1),
        // 2 is (1,1), 3 is (1,-1).
        corners[1].unitY = corners[0].unitY = corners[3].unitY = corners[1].unitX = corners[0].unitX = -1;
        corners[2].unitY = corners[2].unitX = corners[3].unitX = corners[0].unitY = 1;

        // Each strip vertex gets three floats; 50 segments give 2*50+6 = 106 vertices, so 106*3*4
        // = 1272 bytes.
        int stripVertexCount = (2 * segmentCount) + 6;
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(stripVertexCount * 3 * 4);
        // GL reads the floats straight from this memory, so byte order must match the platform.
        byteBuffer.order(ByteOrder.nativeOrder());
        vertexBuffer = byteBuffer.asFloatBuffer();
        ((Buffer) vertexBuffer).position(0);

        // Two texture floats per vertex: 106*2*4 = 848 bytes.
        byteBuffer = ByteBuffer.allocateDirect(stripVertexCount * 4 * 2);
        byteBuffer.order(ByteOrder.nativeOrder());
        frontTexBuffer = byteBuffer.asFloatBuffer();
        ((Buffer) frontTexBuffer).position(0);

        byteBuffer = ByteBuffer.allocateDirect(stripVertexCount * 4 * 2);
        byteBuffer.order(ByteOrder.nativeOrder());
        backTexBuffer = byteBuffer.asFloatBuffer();
        ((Buffer) backTexBuffer).position(0);

        // Four color floats (RGBA) per vertex.
        byteBuffer = ByteBuffer.allocateDirect(stripVertexCount * 4 * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        colorBuffer = byteBuffer.asFloatBuffer();
        ((Buffer) colorBuffer).position(0);

        // Each shadow point writes two vertices of four color floats: 52 points *2 sides... sized
        // as (50+2)*4*4 floats times 4 bytes, shared by the back and front shadow lists.
        byteBuffer = ByteBuffer.allocateDirect((segmentCount + 2) * 4 * 4 * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        shadowColorBuffer = byteBuffer.asFloatBuffer();
        ((Buffer) shadowColorBuffer).position(0);

        // Each shadow point writes two vertices of three floats; back and front shadow points
        // share this one buffer.
        byteBuffer = ByteBuffer.allocateDirect((segmentCount + 2) * 4 * 3 * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        shadowVertexBuffer = byteBuffer.asFloatBuffer();
        ((Buffer) shadowVertexBuffer).position(0);

        // Both counts start at zero, so drawShading draws nothing until buildShadowBuffers runs.
        frontShadowCount = backShadowCount = 0;
    }

    /**
     * Writes one shadow point as two vertices: the point and the point moved by its offset,
     * forming one rung of a triangle strip.
     */
    public final void putShadowPoint(ShadowPoint corner) {
        // In orientation 2 or two-page mode the page is mirrored on x, matching putVertex.
        if (!(orientation == 2 || pageCount == 2)) {
            // Unmirrored case: the offset is added as given, and both vertices take the point's z.
            shadowVertexBuffer.put((float) corner.x);
            shadowVertexBuffer.put((float) corner.y);
            shadowVertexBuffer.put((float) corner.z);
            shadowVertexBuffer.put((float) (corner.x + corner.offsetX));
            shadowVertexBuffer.put((float) (corner.y + corner.offsetY));
            shadowVertexBuffer.put((float) corner.z);
        } else {
            // Mirrored horizontally; the point itself is changed in place
            corner.x *= -1;
            shadowVertexBuffer.put((float) corner.x);
            shadowVertexBuffer.put((float) corner.y);
            shadowVertexBuffer.put((float) corner.z);
            // offsetX is negated together with x so the offset vertex mirrors with its point;
            // because both changes stay in the point, writing the same point a second time
            // restores its original sign.
            corner.offsetX *= -1;
            shadowVertexBuffer.put((float) (corner.x + corner.offsetX));
            shadowVertexBuffer.put((float) (corner.y + corner.offsetY));
            shadowVertexBuffer.put((float) corner.z);
        }
    }

    /**
     * Back shadow points are written first, then front ones, so front shadow vertices start at
     * offset backShadowCount in the shared buffers.
     */
    public final void buildShadowBuffers() {
        ShadowPoint corner;

        ((Buffer) shadowColorBuffer).position(0);
        ((Buffer) shadowVertexBuffer).position(0);
        // The counts restart here and before the front loop, and the buffers were rewound above,
        // so points from an earlier call are never counted again.
        backShadowCount = 0;
        // Each point writes 6 vertex floats and 8 color floats, and the shadow buffers hold 624
        // and 832 floats, so back and front points together may number at most 104 before put
        // throws BufferOverflowException.
        for (int i = 0; i < backShadowPoints.size; i++) {
            corner = (ShadowPoint) backShadowPoints.get(i);
            putShadowPoint(corner);

            // Alpha 0 makes the edge vertex fully clear and 1 gives the full SHADOW_COLOR.
            double alphaFactor = corner.alpha;
            int j = 0;
            int l = 4;
            while (j < l) {
                // Interpolates from clear to shadow color by the point's alpha; alpha 0.5 gives
                // (0,0,0,0.25).
                float color = (float) (CLEAR_COLOR[j] + alphaFactor * (SHADOW_COLOR[j] - CLEAR_COLOR[j]));
                shadowColorBuffer.put(color);
                ++j;
            }
            // The offset vertex is fully clear, so the shadow fades out away from the edge.
            for (int k = 0; k < 4; k++) {
                shadowColorBuffer.put(CLEAR_COLOR[k]);
            }
            backShadowCount += 2;
        }

        // Front points continue where the back points stopped in both buffers, because neither
        // buffer is rewound between the two loops.
        frontShadowCount = 0;
        for (int i = 0; i < frontShadowPoints.size; i++) {
            corner = (ShadowPoint) frontShadowPoints.get(i);
            putShadowPoint(corner);

            double alphaFactor = corner.alpha;
            int j = 0;
            int l = 4;
            while (j < l) {
                float color = (float) (CLEAR_COLOR[j] + alphaFactor * (SHADOW_COLOR[j] - CLEAR_COLOR[j]));
                shadowColorBuffer.put(color);
                ++j;
            }
            for (int k = 0; k < 4; k++) {
                shadowColorBuffer.put(CLEAR_COLOR[k]);
            }
            frontShadowCount += 2;
        }
        ((Buffer) shadowColorBuffer).position(0);
        ((Buffer) shadowVertexBuffer).position(0);
    }

    /**
     * Synchronized with the vertex and page setters so a frame never draws half-updated buffers.
     */
    public final synchronized void draw(GL11 gl) {
        Logger2.log();

        // Generate texture names if needed
        if (textures == null) {
            // Names are generated only on the first draw, which therefore has to run with a
            // current GL context before any texture can be uploaded.
            textures = new int[2];
            gl.glGenTextures(2, textures, 0);
        }

        // Texture 0 is bound and its parameters are set on every frame, but pixels are sent only
        // when a bitmap is pending.
        uploadTexture(gl, 0);

        // In one-page mode a bitmap left in pageBitmaps[1] is not uploaded here.
        if (pageCount == 2) {
            uploadTexture(gl, 1);
        }

        // Render modes 1 and 2 draw only the front or back page; mode 3 draws the curl with its
        // shadows.
        switch (renderMode) {
            case 3:
                drawShadow(gl);
                break;
            case 1:
                drawPage(gl, 0, frontTexBuffer);
                break;
            case 2:
                drawPage(gl, 1, backTexBuffer);
                break;
        }

        // Disabling the client arrays after drawing means each later pass must enable the arrays
        // it uses, as drawPage and drawShading do.
        gl.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL11.GL_COLOR_ARRAY);
        gl.glDisableClientState(GL11.GL_VERTEX_ARRAY);

        Logger2.log();
    }

    /**
     * Draws the flat page with the coordinates of the side facing up, then the curled strip, then
     * the front shadow. In two-page mode the curled strip uses texture 1 and the other side's
     * coordinates; in one-page mode it uses texture 0 and the front coordinates.
     */
    public final void drawShadow(GL11 gl) {
        if (flipped) {
            drawPage(gl, 0, backTexBuffer);
        } else {
            drawPage(gl, 0, frontTexBuffer);
        }

        // In one-page mode texture 0 stays bound from drawPage, so the curled part shows the same
        // image as the flat part.
        if (pageCount == 2) {
            gl.glBindTexture(GL11.GL_TEXTURE_2D, textures[1]);
        }

        gl.glActiveTexture(GL11.GL_TEXTURE0);
        gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);

        if (pageCount == 2) {
            if (flipped) {
                gl.glTexCoordPointer(2, GL11.GL_FLOAT, 0, frontTexBuffer);
            } else {
                gl.glTexCoordPointer(2, GL11.GL_FLOAT, 0, backTexBuffer);
            }
        } else {
            gl.glTexCoordPointer(2, GL11.GL_FLOAT, 0, frontTexBuffer);
        }

        // Continues the strip from the last two page vertices so the curled part joins the flat
        // part without a gap.
        int start = Math.max(0, vertexCount - 2);
        // With vertexCount 4 and stripCount 10, start is 2 and the count is 12, so vertices 2 to
        // 13 are drawn.
        int end = vertexCount + stripCount - start;

        // Drawn once untextured with vertex colors, then again textured and blended on top.
        gl.glDisable(GL11.GL_TEXTURE_2D);
        // The vertex and color arrays still point at the page buffers set by drawPage, so only the
        // texture coordinate pointer has changed.
        gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, start, end);
        gl.glEnable(GL11.GL_BLEND);

        gl.glEnable(GL11.GL_TEXTURE_2D);
        gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, start, end);
        gl.glDisable(GL11.GL_TEXTURE_2D);
        gl.glDisable(GL11.GL_BLEND);

        // Front shadow vertices follow the back ones in the shared buffers, so they start at
        // offset backShadowCount.
        drawShading(gl, backShadowCount, frontShadowCount);
    }

    /**
     * Draws the back shadow under the page first, then the page strip with the given texture
     * coordinates.
     */
    public final void drawPage(GL11 gl, int pageId, FloatBuffer tempBuffer) {
        // Bind current page texture
        gl.glBindTexture(GL11.GL_TEXTURE_2D, textures[pageId]);

        // The shading pass must come first because it points the vertex and color arrays at the
        // shadow buffers; the calls below point them back at the page buffers.
        drawShading(gl, 0, backShadowCount);

        gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
        gl.glVertexPointer(3, GL11.GL_FLOAT, 0, vertexBuffer);

        gl.glActiveTexture(GL11.GL_TEXTURE0);
        gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
        gl.glTexCoordPointer(2, GL11.GL_FLOAT, 0, tempBuffer);

        gl.glEnableClientState(GL11.GL_COLOR_ARRAY);
        gl.glColorPointer(4, GL11.GL_FLOAT, 0, colorBuffer);

        gl.glDisable(GL11.GL_TEXTURE_2D);
        // First pass without texturing, so the strip shows only its vertex shade and alpha.
        gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 0, vertexCount);

        int stripVertexCount = vertexCount;

        gl.glEnable(GL11.GL_BLEND);
        gl.glEnable(GL11.GL_TEXTURE_2D);
        gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        // Second pass over the same vertices with the texture enabled and alpha blending.
        gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 0, stripVertexCount);
        gl.glDisable(GL11.GL_TEXTURE_2D);
        gl.glDisable(GL11.GL_BLEND);
    }

    /**
     * Filtering and clamping are set on every call, even with no bitmap pending; they are stored
     * in the texture object, so they also hold for later frames.
     */
    public final void uploadTexture(GL11 gl, int textureId) {
        gl.glBindTexture(GL11.GL_TEXTURE_2D, textures[textureId]);
        gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP_TO_EDGE);

        // A missing or recycled bitmap leaves the texture as last uploaded.
        if (pageBitmaps[textureId] == null || pageBitmaps[textureId].isRecycled()) {
            return;
        }

        gl.glBindTexture(GL11.GL_TEXTURE_2D, textures[textureId]);
        // Locks the bitmap so it is not recycled or changed while GL copies it.
        synchronized (pageBitmaps[textureId]) {
            // Only level 0 is uploaded; the linear minification filter set above does not need
            // mipmaps, so the texture can be sampled.
            GLUtils.texImage2D(GL11.GL_TEXTURE_2D, 0, pageBitmaps[textureId], 0);
        }
        // Each bitmap is uploaded only once
        pageBitmaps[textureId] = null;
    }

    /**
     * Only render mode 3 draws shadows; the other modes skip this entirely.
     */
    public final void drawShading(GL11 gl, int offset, int count) {

        // offset and count are vertex indices in the shared shadow buffers, and a count of 0 draws
        // nothing.
        if (renderMode == 3) {
            gl.glEnable(GL11.GL_BLEND);
            gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            gl.glEnableClientState(GL11.GL_COLOR_ARRAY);
            gl.glColorPointer(4, GL11.GL_FLOAT, 0, shadowColorBuffer);
            gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
            // The vertex array is left enabled and pointing at shadowVertexBuffer, so any caller
            // drawing page geometry afterwards must set the vertex pointer again.
            gl.glVertexPointer(3, GL11.GL_FLOAT, 0, shadowVertexBuffer);
            gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, offset, count);
            gl.glDisableClientState(GL11.GL_COLOR_ARRAY);
            gl.glDisable(GL11.GL_BLEND);
        }
    }

    /**
     * After this the object is unusable; drawing or setting pages would dereference nulls.
     */
    public final void release() {
        vertexBuffer = null;
        frontTexBuffer = null;
        backTexBuffer = null;
        colorBuffer = null;

        corners = null;
        textures = null;

        // Only bitmaps still waiting for upload are recycled; uploadTexture has already removed
        // uploaded ones from the array.
        if (pageBitmaps[0] != null) {
            pageBitmaps[0].recycle();
            pageBitmaps[0] = null;
        }

        if (pageBitmaps[1] != null) {
            pageBitmaps[1].recycle();
            pageBitmaps[1] = null;
        }

        frontBounds = null;
        backBounds = null;

        cornerPool = null;
        clipBuffer = null;
        edgePoints = null;
        shadowCorners = null;
        allPoints = null;

        shadowColorBuffer = null;
        shadowVertexBuffer = null;
        curlPointPool = null;
        frontShadowPoints = null;
        backShadowPoints = null;
    }

    /**
     * Rebuilds the flat page from the four corners as a four-vertex strip with no curl.
     */
    public final synchronized void resetVertices() {
        ((Buffer) vertexBuffer).position(0);
        ((Buffer) colorBuffer).position(0);
        ((Buffer) frontTexBuffer).position(0);
        ((Buffer) backTexBuffer).position(0);

        // Corners go in order 0, 1, 2, 3, at unit (-1,1), (-1,-1), (1,1), (1,-1), which as a strip
        // forms two triangles covering the rectangle.
        for (int i = 0; i < 4; i++) {
            putVertex(corners[i]);
        }

        // With vertexCount 4 and stripCount 0, drawShadow's second strip starts at 2 with count 2,
        // which forms no triangle.
        vertexCount = 4;
        stripCount = 0;

        ((Buffer) vertexBuffer).position(0);
        ((Buffer) colorBuffer).position(0);
        ((Buffer) frontTexBuffer).position(0);
        ((Buffer) backTexBuffer).position(0);
    }

    /**
     * Every vertex adds to all four buffers together, keeping their indices aligned.
     */
    public final void putVertex(Vertex corner) {
        // Same mirroring rule as putShadowPoint, but here only the written value is negated and
        // the vertex itself is unchanged.
        if (orientation == 2 || pageCount == 2) {
            vertexBuffer.put((float) -corner.x);
        } else {
            vertexBuffer.put((float) corner.x);
        }

        vertexBuffer.put((float) corner.y);
        vertexBuffer.put((float) corner.z);
        // Repeating shade in red, green and blue gives a gray tint, with the vertex alpha as the
        // fourth value.
        colorBuffer.put((float) corner.shade);
        colorBuffer.put((float) corner.shade);
        colorBuffer.put((float) corner.shade);
        colorBuffer.put((float) corner.alpha);
        frontTexBuffer.put((float) corner.frontTexX);
        frontTexBuffer.put((float) corner.frontTexY);
        backTexBuffer.put((float) corner.backTexX);
        backTexBuffer.put((float) corner.backTexY);
    }

    /**
     * Collects, for each edge running from above value to below it, a new corner at x = value with
     * all attributes linearly interpolated; edges crossing the other way are skipped.
     */
    public final ObjectList clipPolygon(ObjectList vectors, int[][] indices, double value) {
        // Each row of indices names an edge by two positions in vectors; resetting size here drops
        // the previous result.
        clipBuffer.size = 0;
        for (int i = 0; i < indices.length; ++i) {
            Vertex corner1 = (Vertex) vectors.get(indices[i][0]);
            Vertex corner2 = (Vertex) vectors.get(indices[i][1]);

            // Both comparisons are strict, so an endpoint exactly at value, or an edge crossing
            // from below to above, adds no corner.
            if ((corner1.x > value) && (corner2.x < value)) {

                // Fraction of the way from corner2 to corner1 where x reaches value; x 0 to 4 with
                // value 1 gives r = 0.25.
                double r = (value - corner2.x) / (corner1.x - corner2.x);

                // Pool corners are reused, so the returned list is overwritten by the next call.
                Vertex vector = (Vertex) cornerPool.removeLast();
                // Only x, y, both texture pairs and the unit coordinates are adjusted below; every
                // other field keeps what set(corner2) gave it.
                vector.set(corner2);

                vector.x = value;
                // y moves from corner2's value toward corner1's by r; with y values 0 and 8 and r
                // 0.25 it becomes 2.
                vector.y += r * (corner1.y - corner2.y);
                vector.frontTexX += r * (corner1.frontTexX - corner2.frontTexX);
                vector.frontTexY += r * (corner1.frontTexY - corner2.frontTexY);
                vector.backTexX += r * (corner1.backTexX - corner2.backTexX);
                vector.backTexY += r * (corner1.backTexY - corner2.backTexY);
                vector.unitX += r * (corner1.unitX - corner2.unitX);
                vector.unitY += r * (corner1.unitY - corner2.unitY);

                clipBuffer.add(vector);
            }
        }

        return clipBuffer;
    }

    // Set front page bitmap and bounds
    public final void setFrontPage(Bitmap bitmap, int width, int height, int textureWidth, int textureHeight) {
        // The bitmap is only stored here; draw uploads it on its next frame.
        pageBitmaps[0] = bitmap;
        // Fraction of the texture the page covers; with two pages each takes half the width, e.g.
        // 1000/2 px in a 1024 texture gives about 0.488.
        float textureLeft = (float) (width / pageCount) / textureWidth;
        // width / pageCount is integer division before the cast, so 1001 pixels over two pages
        // gives 500. textureRight holds the height fraction and is used as the bottom coordinate.
        float textureRight = (float) height / textureHeight;
        // frontBounds keeps the region in unmirrored order so setFlipped can rebuild the
        // coordinates later.
        frontBounds.set(0, 0, textureLeft, textureRight);

        // Mirrored layouts swap the horizontal texture coordinates so the image is not drawn
        // backwards.
        if (!((orientation == 2) || ((pageCount == 2)))) {
            if (flipped) {
                setFrontTexCoords(textureLeft, 0, 0, textureRight);
                return;
            } else {
                setFrontTexCoords(0, 0, textureLeft, textureRight);
                return;
            }
        } else {
            if (flipped) {
                setFrontTexCoords(0, 0, textureLeft, textureRight);
                return;
            } else {
                setFrontTexCoords(textureLeft, 0, 0, textureRight);
                return;
            }
        }
    }

    /**
     * Corners 0 and 1 share the left edge, 2 and 3 the right; 0 and 2 the top, 1 and 3 the bottom.
     */
    public final synchronized void setFrontTexCoords(float left, float top,
                                                float right, float bottom) {
        corners[0].frontTexX = corners[1].frontTexX = left;
        corners[0].frontTexY = corners[2].frontTexY = top;
        corners[2].frontTexX = corners[3].frontTexX = right;
        corners[1].frontTexY = corners[3].frontTexY = bottom;
    }

    // Set back page bitmap and bounds
    public final void setBackPage(Bitmap bitmap, int width, int height, int textureWidth, int textureHeight) {
        pageBitmaps[1] = bitmap;
        float textureLeft = (float) (width / pageCount) / textureWidth;
        float textureRight = (float) height / textureHeight;
        // The back page takes the right part of the texture, from the page width fraction up to
        // the full width.
        backBounds.set(textureLeft, 0, (float) width / textureWidth, textureRight);

        // The back coordinates run right-to-left in exactly the cases where setFrontPage's run
        // left-to-right, and the reverse.
        if (!((orientation == 2) || ((pageCount == 2)))) {
            if (flipped) {
                setBackTexCoords(textureLeft, 0, (float) width / textureWidth, textureRight);
                return;
            } else {
                setBackTexCoords((float) width / textureWidth, 0, textureLeft, textureRight);
                return;
            }
        } else {
            if (flipped) {
                setBackTexCoords((float) width / textureWidth, 0, textureLeft, textureRight);
                return;
            } else {
                setBackTexCoords(textureLeft, 0, (float) width / textureWidth, textureRight);
                return;
            }
        }
    }

    public final synchronized void setBackTexCoords(float left, float top,
                                               float right, float bottom) {
        corners[0].backTexX = corners[1].backTexX = left;
        corners[0].backTexY = corners[2].backTexY = top;
        corners[2].backTexX = corners[3].backTexX = right;
        corners[1].backTexY = corners[3].backTexY = bottom;
    }

    /**
     * Only the corner texture pairs and alpha change; vertexBuffer and the other buffers are not
     * rewritten, so the change is drawn only after the vertices are rebuilt, for example by
     * resetVertices. The stored bounds must already be set by setFrontPage or setBackPage.
     */
    public final synchronized void setFlipped(boolean flip) {
        flipped = flip;

        if (!((orientation == 2) || ((pageCount == 2)))) {
            if (flipped) {
                setFrontTexCoords(frontBounds.right, frontBounds.top, frontBounds.left, frontBounds.bottom);
                setBackTexCoords(frontBounds.left, frontBounds.top, frontBounds.right, frontBounds.bottom);
            } else {
                setFrontTexCoords(frontBounds.left, frontBounds.top, frontBounds.right, frontBounds.bottom);
                setBackTexCoords(backBounds.right, backBounds.top, backBounds.left, backBounds.bottom);
            }
        } else {
            if (flipped) {
                setFrontTexCoords(frontBounds.left, frontBounds.top, frontBounds.right, frontBounds.bottom);
                setBackTexCoords(backBounds.right, backBounds.top, backBounds.left, backBounds.bottom);
            } else {
                setFrontTexCoords(frontBounds.right, frontBounds.top, frontBounds.left, frontBounds.bottom);
                setBackTexCoords(backBounds.left, backBounds.top, backBounds.right, backBounds.bottom);
            }
        }

        for (int i = 0; i < 4; i++) {
            // A flipped page is drawn translucent by curlRatio so the front can show through.
            corners[i].alpha = flipped ? curlRatio : 1.0;
        }
    }

    /**
     * Texture coordinates and alpha change here only in render mode 2, through setFlipped; in
     * other modes the new curlRatio takes effect at the next setFlipped call.
     */
    public final void setPageMode(int pageCount, int orientation) {
        this.pageCount = pageCount;
        this.orientation = orientation;
        // Single pages curl with a faint 0.2 alpha; double pages stay opaque.
        if (pageCount == 1) {
            curlRatio = 0.2f;
            if (renderMode == 2) {
                setFlipped(false);
            }
        } else {
            curlRatio = 1;
            if (renderMode == 2) {
                setFlipped(true);
                for (int i = 0; i < 4; i++) {
                    corners[i].alpha = 1;
                }
            }
        }
    }

    /**
     * Routes the bitmap to a slot: one page always goes to the front, modes 1 and 2 each take
     * their own side, and mode 3 with two pages uses first to choose.
     */
    public final synchronized void setPage(Bitmap bitmap, int pageWidth, int pageHeight, boolean first) {
        Logger2.log();
        // A null bitmap leaves every field unchanged.
        if (bitmap == null) {
            return;
        }

        // The bitmap's own size serves as the texture size, so the page fractions are relative to
        // the whole bitmap.
        int textureWidth = bitmap.getWidth();
        int textureHeight = bitmap.getHeight();

        if (pageCount == 1) {
            setFrontPage(bitmap, pageWidth, pageHeight, textureWidth, textureHeight);
        } else if (renderMode == 1) {
            setFrontPage(bitmap, pageWidth, pageHeight, textureWidth, textureHeight);
        } else if (renderMode == 2) {
            setBackPage(bitmap, pageWidth, pageHeight, textureWidth, textureHeight);
        } else {
            if (first) {
                setFrontPage(bitmap, pageWidth, pageHeight, textureWidth, textureHeight);
            } else {
                setBackPage(bitmap, pageWidth, pageHeight, textureWidth, textureHeight);
            }
        }
        Logger2.log();
    }

    /**
     * Uses the same corner layout as the texture setters.
     */
    public final void setCornerPositions(RectF bounds) {
        // Only x and y are set; the drawn geometry changes once the corners are written to
        // vertexBuffer again, for example by resetVertices.
        corners[0].x = corners[1].x = bounds.left;
        corners[0].y = corners[2].y = bounds.top;
        corners[2].x = corners[3].x = bounds.right;
        corners[1].y = corners[3].y = bounds.bottom;
    }
}
