/*
 * Collects named timing samples in milliseconds and prints, per key, the total, count, average,
 * maximum and minimum, sorted by total time with the largest first. startTimer stores a start
 * timestamp under a key, and stopTimer adds the elapsed time to that key's Data through add. Both
 * timer calls do nothing unless the profiler is active, but add records whatever it is given.
 * Statistics and pending start times live in two maps that share the instance lock, and
 * theProfiler offers one shared instance.
 */
package garvinia;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

public class Profiler
{
    public static Profiler theProfiler = new Profiler();
    
    private class Data
    {
        public long totalDuration = 0;
        public long minDuration = 0;
        public long maxDuration = 0;
        public int count = 0;
        
        public void add(long duration)
        {
            totalDuration += duration;
            // The first sample always sets the minimum because count is still 0, so the initial 0
            // never survives as a false minimum; e.g. samples 5 then 3 give min 3, max 5, total 8,
            // count 2.
            if (count == 0 || duration < minDuration)
                minDuration = duration;
            if (duration > maxDuration)
                maxDuration = duration;
            count++;
        }
    }
    
    private HashMap<String,Data> myData;
    private HashMap<String,Long> myTimers;
    /**
     * Only startTimer and stopTimer check this flag; add, reset and print work either way.
     */
    private boolean myIsActive = false;

    public Profiler()
    {
        myData = new HashMap<String,Data>();
        myTimers = new HashMap<String,Long>();
    }
    
    public boolean isActive()
    {
        return myIsActive;
    }
    
    public void setActive(boolean flag)
    {
        myIsActive = flag;
    }
    
    public void reset()
    {
        synchronized (this)
        {
            myData.clear();
            myTimers.clear();
        }
    }
    
    public void add(String key, long duration)
    {
        synchronized (this)
        {
            Data d = myData.get(key);
            if (d == null)
                d = new Data();
            d.add(duration);
            myData.put(key, d);
        }
    }

    public void startTimer(String key)
    {
        if (!isActive())
            return;

        synchronized (this)
        {
            // A second start for the same key overwrites the first. The entry is not removed on
            // stop, so two stops after one start record two samples measured from the same start.
            myTimers.put(key, new Long(System.currentTimeMillis()));
        }
    }

    public void stopTimer(String key)
    {
        if (!isActive())
            return;

        synchronized (this)
        {
            // A stop with no earlier start, or after reset, records nothing. The nested call to
            // add takes the same lock again, which Java monitors allow because they are reentrant.
            Long timer = myTimers.get(key);
            if (timer != null)
                add(key, System.currentTimeMillis() - timer);
        }
    }

    public boolean hasData()
    {
        return !myData.isEmpty();
    }
    
    private String[] sortedKeys()
    {
        String[] keys = myData.keySet().toArray(new String[] {});
        // Orders keys by totalDuration, largest first; equal totals compare as 0 and keep the
        // order they had in keySet, since Arrays.sort on objects is stable.
        Arrays.sort(keys, new Comparator<String>()
        {            
            public int compare(String key1, String key2)
            {
                if (key1.equals(key2))
                    return 0;
                
                Data d1 = myData.get(key1);
                Data d2 = myData.get(key2);
    
                if (d1.totalDuration < d2.totalDuration)
                    return 1;
                if (d1.totalDuration > d2.totalDuration)
                    return -1;
                return 0;
            }        
        });
        return keys;
    }

    public void print()
    {
        System.out.println("Key\tDuration\tCount\tAverage\tMax\tMin");
        for (String key : sortedKeys())
        {
            Data d = myData.get(key);
            // The average is integer division and truncates, e.g. total 10 over count 3 prints 3;
            // count is at least 1 for every stored key because add increments it before storing.
            System.out.println(key + "\t" + d.totalDuration + "\t" + d.count +
                                        "\t" + (d.totalDuration/d.count) +
                                        "\t" + d.maxDuration +
                                        "\t" + d.minDuration);
        }
    }
}
