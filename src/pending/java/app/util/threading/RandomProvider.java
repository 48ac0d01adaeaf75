/*
 * Abstract source of a Random, handed out by get and supplied by subclasses.
 */
package app.util.threading;

import java.util.Random;

public abstract class RandomProvider extends RandomHolder {
    public abstract Random get();

    public RandomProvider() {
        super(0);
    }
}
