/*
 * Receives either a result or an error, both of type T.
 */
package ir.bravalia.shafa4docs;

public interface ResultCallback<T> {

    void onResult(T result);
    void onError(T error);

}
