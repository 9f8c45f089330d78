package utils;

import java.util.LinkedList;

//First in last out（First Input Last Output）
public class DeQue<E> {
    private LinkedList<E> list = new LinkedList<E>();

    public void add(E obj) {
        list.add(obj);
    }

    public E get() {
        // Newest item comes out first. This throws NoSuchElementException when empty, so check
        // isNull first.
        return list.removeLast();
    }

    public boolean isNull() {
        return list.isEmpty();
    }
}
