package app.dispatch2

import G.s_2
import z.w0_2

/**
 * アイテムの表示位置までスクロールさせる汎用実装
 *
 * スクロールアニメーションはせず、単純に [G.s_2] に移動する命令を投げるだけ
 *
 * @param node スクロール対象のノード
 * @param index スクロール先のアイテム
 */
internal suspend fun scrollToItem(
    node: ScrollableNode,
    index: Int,
) {
    // Sends a move request without animation, using the default mutation priority.
    val b = node.scrollState.b
    b.f(
        w0_2.Default,
        s_2(b, index, null)
    )
}
