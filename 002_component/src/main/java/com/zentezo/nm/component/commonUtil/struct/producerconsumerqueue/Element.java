/*
 * Singly linked node pairing an arbitrary value with a mutable link to the next node; next starts
 * null, marking the tail.
 */
package com.zentezo.nm.component.commonUtil.struct.producerconsumerqueue;

public class Element {
    private Object obj;
    private Element next = null;

    public Object getValue() {
        return obj;
    }

    public void setNext(final Element element) {
        next = element;
    }

    public Element getNext() {
        return next;
    }

    public Element(final Object obj) {
        this.obj = obj;
    }
}
