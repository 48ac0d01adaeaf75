/*
 * Holds a text selection, turning each end's rectangle from four edges into an origin and a size
 * when it is built. The getters return those converted rectangles and the two adjust marks, and
 * nothing changes a field after construction.
 */
package jp.co.welrirel.android.xmdfBook;

/**
 * 文字選択範囲の位置情報: the selected text, its flow position and the rectangles of its first
 * and last characters (given as left, top, right, bottom), with the adjust flags of both ends.
 */
public class PointerInfo {

    private String contents;
    private long flowIndex;
    private long startOffset;
    private long endOffset;
    private int start_x;
    private int start_y;
    private int start_width;
    private int start_height;
    private int end_x;
    private int end_y;
    private int end_width;
    private int end_height;
    private int adjust_start_mark;
    private int adjust_end_mark;

    /**
     * All fields keep their defaults, so contents is null and every getter returns 0.
     */
    public PointerInfo() {
    }

    public PointerInfo(String contents, long flowIndex, long startOffset, long endOffset,
            int startLeft, int startTop, int startRight, int startBottom,
            int endLeft, int endTop, int endRight, int endBottom,
            int adjustStartMark, int adjustEndMark) {
        this.contents = contents;
        this.flowIndex = flowIndex;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.start_x = startLeft;
        this.start_y = startTop;
        // Size is right minus left and bottom minus top: edges 10, 20, 34, 52 give x 10, y 20,
        // width 24, height 32. Edges given in the wrong order yield negative sizes.
        this.start_width = startRight - startLeft;
        this.start_height = startBottom - startTop;
        this.end_x = endLeft;
        this.end_y = endTop;
        // The last character's rectangle is converted the same way.
        this.end_width = endRight - endLeft;
        this.end_height = endBottom - endTop;
        this.adjust_start_mark = adjustStartMark;
        this.adjust_end_mark = adjustEndMark;
    }

    public int getStart_x() {
        return start_x;
    }

    public int getStart_y() {
        return start_y;
    }

    public int getStart_width() {
        return start_width;
    }

    public int getStart_height() {
        return start_height;
    }

    public int getEnd_x() {
        return end_x;
    }

    public int getEnd_y() {
        return end_y;
    }

    public int getEnd_width() {
        return end_width;
    }

    public int getEnd_height() {
        return end_height;
    }

    public int getAdjust_start_mark() {
        return adjust_start_mark;
    }

    public int getAdjust_end_mark() {
        return adjust_end_mark;
    }
}
