/*
 * Forms one node of a singly linked list holding a PriorityMessage; next starts null, which marks
 * the tail.
 */
package com.zentezo.nm.component.commonUtil.commonMq;

public class Element {
	private PriorityMessage obj;
	private Element next = null;

	PriorityMessage getValue() {
		return obj;
	}

	void setNext(Element e) {
		this.next = e;
	}

	Element getNext() {
		return next;
	}

	Element(PriorityMessage obj) {
		this.obj = obj;
	}
}
