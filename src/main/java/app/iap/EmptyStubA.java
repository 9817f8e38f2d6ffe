/*
 * Empty class whose only constructor calls the Object constructor.
 */
package app.iap;

public class EmptyStubA {
    public EmptyStubA() {
        super();
    }
}
