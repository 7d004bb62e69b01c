/*
 * Process-wide singleton, created lazily through a holder class, that keeps a stack of cached
 * items for each string key. Callers push an item under a key, peek at the top without removing
 * it, and pop it when done. Popping the last item also removes the key. All three methods are
 * synchronized on the one instance, and the private map and its stacks are reached only through
 * them.
 */
package com.zaltatro.game.showguys.data.cache;

import java.util.HashMap;
import java.util.Stack;

/**
 * 静态缓存
 */
public class StaticCache {

    private StaticCache(){
    }

    private static class InstanceHolder {
        static StaticCache instance = new StaticCache();
    }

    public static StaticCache getInstance() {
        return InstanceHolder.instance;
    }

    private HashMap<String,Stack<CacheItem>> stacksByKey = new HashMap<>();

    /**
     * 将要缓存的数据压入key对应的缓存堆栈
     */
    public synchronized void push(String key,CacheItem staticCacheData){
        // A missing key gets a new stack. Putting it back afterwards stores that new stack, and
        // for an existing key it rewrites the same entry.
        Stack<CacheItem> stack = stacksByKey.get(key);
        if(stack == null){
            stack = new Stack<>();
        }
        stack.push(staticCacheData);
        stacksByKey.put(key,stack);
    }

    /**
     * 取key对应堆栈的栈顶数据，不出栈
     */
    public synchronized CacheItem peek(String key) {
        Stack<CacheItem> stack = stacksByKey.get(key);
        stacksByKey.put(key,stack);
        // Returns null when the key has no stack. Push and pop never leave an empty stack in the
        // map, so the peek call finds an item.
        return stack!=null?stack.peek():null;
    }

    /**
     * 移除key对应堆栈的栈顶元素，堆栈为空时移除该key
     */
    public synchronized void pop(String key){
        Stack<CacheItem> stack = stacksByKey.get(key);
        if(stack!=null) {
            if (!stack.empty()) {
                stack.pop();
                if (stack.empty()) {
                    // Dropping the key once its stack empties keeps peek from reaching an empty
                    // stack, where Stack.peek would throw.
                    stacksByKey.remove(key);
                }
            } else {
                stacksByKey.remove(key);
            }
        }else{
            stacksByKey.remove(key);
        }
    }
}
