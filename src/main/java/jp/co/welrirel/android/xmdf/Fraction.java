/*
 * A mutable int pair, stored as given: neither reduced nor checked for a zero denominator.
 */
package jp.co.welrirel.android.xmdf;

/**
 * 分数 (a zoom rate numerator / denominator pair exchanged with the engine).
 */
public class Fraction {

    public int numer;
    public int denomi;

    public Fraction(int numer, int denomi) {
        this.numer = numer;
        this.denomi = denomi;
    }
}
