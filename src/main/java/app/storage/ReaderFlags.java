/*
 * Plain mutable holder of two flags, three counters and a label, with no behaviour of its own.
 */
package app.storage;

public final class ReaderFlags {
    public boolean enabled;
    public boolean visible;
    public int count;
    public int total;
    public int level;
    public String label;
}
