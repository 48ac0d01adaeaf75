package app.trailing;

/**
 * Identity key of an item; implementations define equals and hashCode.
 */
public interface ItemId {}
