/*
 * Base class that sets Robolectric's bindRealServices property for the whole test class and clears
 * it afterwards, so only its subclasses bind the app's real services.
 */
package jp.telbevo.reader.shelf;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Shelf tests bind the app's services as the system does; set before the application is created, as it binds them in onCreate.
 * Their shelf start: ShelfStart.kt.
 */
public abstract class RealServicesTest {

    @BeforeClass
    public static void bindRealServices() {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @AfterClass
    public static void unbindRealServices() {
        // Cleared so classes run later in the same JVM get Robolectric's default binding again.
        System.clearProperty("robolectric.bindRealServices");
    }
}
