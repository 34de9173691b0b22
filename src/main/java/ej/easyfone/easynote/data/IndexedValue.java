/*
 * Holds two int fields, kind and code, plus an Object payload, all set by the package-private
 * constructor.
 */
package ej.easyfone.easynote.data;

public class IndexedValue {
    int kind;
    int code;
    Object payload;

    IndexedValue(int kind, int code, Object payload) {
        this.kind = kind;
        this.code = code;
        this.payload = payload;
    }
}
