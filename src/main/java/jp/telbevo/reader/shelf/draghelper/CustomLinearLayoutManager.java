/*
 * Adds nothing to LinearLayoutManager: it lays rows out as the default vertical list and has only
 * the context constructor.
 */
package jp.telbevo.reader.shelf.draghelper;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The vertical layout manager of the shelf list that rows are dragged in.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {
    public CustomLinearLayoutManager(Context context) {
        super(context);
    }
}
