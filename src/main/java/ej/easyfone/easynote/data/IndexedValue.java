package ej.easyfone.easynote.data;

/**
 * Fields and constructor are package-private, so only this package creates or reads these.
 */
public class IndexedValue {
    int index;
    int count;
    Object payload;

    IndexedValue(int index, int count, Object payload) {
        this.index = index;
        this.count = count;
        this.payload = payload;
    }
}
