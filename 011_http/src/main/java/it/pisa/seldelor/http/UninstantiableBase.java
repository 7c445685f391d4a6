package it.pisa.seldelor.http;

/**
 * Base of the classes that hold only static members.
 */
public abstract class UninstantiableBase {

    protected UninstantiableBase() {
    }
}
