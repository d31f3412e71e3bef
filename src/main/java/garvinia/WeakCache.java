/*
 * A size-bounded cache built on a WeakHashMap, so an entry disappears once its key is no longer
 * strongly reachable elsewhere. get and put both refresh an entry's access time. When the limit is
 * reached, put first evicts the entry with the oldest access time, which makes eviction least
 * recently used.
 */
package garvinia;

import java.util.Map;
import java.util.WeakHashMap;

public class WeakCache<KeyType,ValueType>
{
    private class ValueContainer
    {
        ValueType value;
        long lastAccess;
    }
    
    private WeakHashMap<KeyType,ValueContainer> myHashMap;
    private int myMaxSize;
    public WeakCache(int size)
    {
        myMaxSize = size;
        myHashMap = new WeakHashMap<KeyType,ValueContainer>(size);
    }
    
    public boolean containsKey(KeyType key)
    {
        return myHashMap.containsKey(key);
    }
    
    public void put(KeyType key, ValueType value)
    {
        // Eviction runs before the existing key is looked up, so updating a key in a full cache
        // still removes one entry, and that entry may be the key itself.
        while (myHashMap.size() >= myMaxSize)
            removeLeastValuableElement();

        ValueContainer container = myHashMap.get(key);
        if (container == null)
            container = new ValueContainer();
        
        container.lastAccess = now();        
        container.value = value;
        
        myHashMap.put(key, container);
    }

    public ValueType get(KeyType key)
    {
        ValueContainer container = myHashMap.get(key);
        if (container == null)
            return null;
        
        container.lastAccess = now();
        
        return container.value;
    }

    private void removeLeastValuableElement()
    {
        Map.Entry<KeyType,ValueContainer> leastValuableElement = null;
        // Linear scan over all entries. Only a strictly older time replaces the candidate, so
        // among equal millisecond timestamps the first one found is evicted.
        for(Map.Entry<KeyType, ValueContainer> mapentry : myHashMap.entrySet())
        {
            if (leastValuableElement == null ||
                    leastValuableElement.getValue().lastAccess > mapentry.getValue().lastAccess)
            {
                leastValuableElement = mapentry;
            }
        }
        
        if (leastValuableElement != null)
            myHashMap.remove(leastValuableElement.getKey());
    }
    
    private static long now()
    {
        return System.currentTimeMillis();
    }
}
