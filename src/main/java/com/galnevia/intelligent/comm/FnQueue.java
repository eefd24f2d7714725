/*
 * A first-in, first-out queue of objects with a second queue of message strings alongside it.
 * Messages are removed in step with objects, so a message stays paired with its object only while
 * every add supplies one.
 */
package com.galnevia.intelligent.comm;

import java.util.LinkedList;

public class FnQueue {
    /**
     * A raw LinkedList, so it holds any object and get and peek return Object.
     */
    private LinkedList list = new LinkedList();
    private LinkedList<String> msgList = new LinkedList<String>();

    //清空队列
    public void clear() {
        list.clear();
        msgList.clear();
    }

    //判断队列是否为空
    public boolean queueEmpty() {
        return list.isEmpty();
    }

    //入队
    public void add(Object obj, String msg) {
        list.addLast(obj);
        msgList.add(msg);
    }
    //入队
    public void add(Object obj) {
        list.addLast(obj);
    }
    //出队
    public Object get() {
        if (!list.isEmpty()) {
            if (!msgList.isEmpty()) {
                // The head message is dropped whenever one remains, even if the matching add had
                // no message.
                msgList.removeFirst();
            }
            return list.removeFirst();
        }
        // An empty queue gives null rather than throwing.
        return null;
    }
    //返回队头消息
    public String getFirstMsg() {
        if (!list.isEmpty() && !msgList.isEmpty()) {
            return msgList.getFirst();
        }
        // Returns an empty string when either queue is empty.
        return "";
    }

    //返回队列大小
    public int length() {
        return list.size();
    }

    //返回队头元素
    public Object peek() {
        // LinkedList.getFirst throws NoSuchElementException on an empty queue, whereas get returns
        // null.
        return list.getFirst();
    }

}
