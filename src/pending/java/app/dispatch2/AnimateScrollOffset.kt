/*
 * Animates the scroll value held in x.k toward zero using a spring built from fixed parameters.
 */
package app.dispatch2

import app.decode.y_2
import g3.v_2
import x.d_2
import x.l

/**
 * スクロール値を0までspringアニメーションさせる汎用実装
 *
 * @param x スクロール値を持ってる変数
 */
internal suspend fun animateScrollOffset(
    x: v_2
) {
    val k = x.k as l
    val spring = d_2.o(0f, 400f, 0.5f, 1)
    d_2.f(k, 0f, spring, y_2(23))
}
