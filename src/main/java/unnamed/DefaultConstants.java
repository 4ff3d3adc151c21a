/*
 * Exposes the FirstDefault and SecondDefault singletons as static constants.
 */
package unnamed;

public abstract class DefaultConstants {
    public static final FirstDefault defaultFirst = FirstDefault.INSTANCE;
    public static final SecondDefault defaultSecond = SecondDefault.INSTANCE;
}
