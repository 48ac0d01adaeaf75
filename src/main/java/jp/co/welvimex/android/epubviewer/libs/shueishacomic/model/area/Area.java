/*
 * Abstract hit region on a page that may carry an Action. It is built from a shape name and a flat
 * list of numbers. The static create methods pick the concrete shape and pass the numbers on, and
 * each subclass decides whether a point lies inside.
 */
package jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.area;

import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.action.Action;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class Area {

    protected Action mAction;

    /**
     * Converts each JSON number to float in order, then dispatches like the float overload; a
     * non-numeric entry raises JSONException.
     */
    public static Area create(String shape, JSONArray jsonArray) throws JSONException {
        int len = jsonArray.length();
        float[] params = new float[len];
        for (int i = 0; i < len; ++i) {
            params[i] = (float) jsonArray.getDouble(i);
        }
        return create(shape, params);
    }

    /**
     * The number layout depends on the shape: rect takes left, top, right, bottom; circle takes
     * centre x, centre y, radius; poly takes x,y pairs. Any other name throws
     * IllegalArgumentException.
     */
    public static Area create(String shape, float[] params) {
        if (shape.equals("rect")) {
            return RectArea.create(params);
        } else if (shape.equals("circle")) {
            return CircleArea.create(params);
        } else if (shape.equals("poly")) {
            return PolyArea.create(params);
        } else {
            throw new IllegalArgumentException("Unsupported shape given:" + shape);
        }
    }

    public Action getAction() {
        return mAction;
    }

    public abstract boolean isInArea(float x, float y);

    public void setAction(Action action) {
        mAction = action;
    }
}
