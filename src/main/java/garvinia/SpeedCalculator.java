/*
 * Turns a stream of progress values into a rate per second and an estimated time remaining.
 * setValue and setDeltaValue add to the running total. The rate is recomputed at most once per
 * second from the progress gathered since the last recomputation. When a maximum is set, the ETA
 * is the remaining amount divided by that rate. getSpeed formats the rate in B/s, KiB/s or MiB/s,
 * and getEta splits the ETA into hours, minutes and seconds, using words from Messages.
 */
package garvinia;

import java.text.DecimalFormat;

import zenderen.misc.Messages;

public class SpeedCalculator
{
    /**
     * The ranges overlap: B reaches 5*1024 while KB starts at 1024. A unit is therefore kept until
     * the speed leaves its range, so the display does not flip near a boundary. For example, 4000
     * units per second shows "4000.00 B/s" while the unit is B, but "3.91 KiB/s" while the unit is
     * KB.
     */
    private enum UNIT
    {
        B(Integer.MIN_VALUE,5*1024,1,"B/s"),
        KB(1024,5*1024*1024,1024,"KiB/s"),
        MB(1024*1024,Integer.MAX_VALUE,1024*1024,"MiB/s");
        
        private int min;
        private int max;
        int factor;
        String suffix;
        
        UNIT(int min, int max, int factor, String suffix)
        {
            this.min = min;
            this.max = max;
            this.factor = factor;
            this.suffix = suffix;
        }
        
        boolean isValueInRange(double value)
        {
            return value >= min && value <= max;
        }
    }
    
    private static final DecimalFormat FORMAT = new DecimalFormat("#0.00");

    private int myCurrentValue;
    private int myMaxValue;
    
    private long myStartTime;
    private long myUpdateTime;
    private int myDeltaValue;
    private UNIT myUnit = UNIT.B;
    
    private double mySpeed;
    
    private double myEta;    

    
    public void setMaxValue(int aValue)
    {
        myMaxValue = aValue;
    }
    
    public void setValue(int aValue)
    {
        // Converts an absolute position into a delta from the running total, so callers may mix
        // both setters.
        setDeltaValue(aValue - myCurrentValue);
    }
    
    public void setDeltaValue(int aValue)
    {
        if (myStartTime == 0)
            myStartTime = System.nanoTime();
        
        myCurrentValue += aValue;
        myDeltaValue += aValue;
        
        long currentTime = System.nanoTime();
        long dt = currentTime - myUpdateTime; // in nanoseconds
        // Calls less than one second apart only add to myDeltaValue; speed and ETA keep their last
        // values until a full second has passed.
        if (dt < 1000000000)
            return;
        
        myUpdateTime = currentTime;
        
        // Converts nanoseconds to seconds; e.g. a delta of 3000 over 1.5e9 ns gives a speed of
        // 2000 per second.
        mySpeed = (double) myDeltaValue / (double) (dt/1e9);
        myDeltaValue = 0;
        
        // also calculate eta
        if (myMaxValue != 0)
        {
            // A zero rate gives an infinite ETA, which getEta shows with the infinity sign.
            if (mySpeed != 0)
                myEta = (double) (myMaxValue - myCurrentValue) / mySpeed;
            else
                myEta = Double.POSITIVE_INFINITY;
        }
    }

    public String getSpeed()
    {
        // The unit is searched only when the current one no longer covers the speed, trying B, KB
        // and MB in that order and taking the first that fits.
        if (!myUnit.isValueInRange(mySpeed))
        {
            for (UNIT unit : UNIT.values())
            {
                if (unit.isValueInRange(mySpeed))
                {
                    myUnit = unit;
                    break;
                }
            }
        }
        
        return FORMAT.format(mySpeed/myUnit.factor) + " " + myUnit.suffix;
    }
    
    public double getSpeedValue()
    {
        return mySpeed;
    }
    
    public String getEta()
    {
        int eta;
        int hours, minutes, seconds;
        String result;
        
        // Without a maximum there is no ETA, so null is returned.
        if (myMaxValue == 0)
            return null;
        if (myEta == Double.POSITIVE_INFINITY)
            return "\u221e " + Messages.getString("SpeedCalculator.seconds");
        
        // Worked example: an ETA of 3725.4 rounds to 3725, which gives 1 hour, 2 minutes and 5
        // seconds. Zero hours or minutes are left out, but seconds always appear.
        eta = (int) Math.round(myEta);
        hours = eta / 3600;
        eta %= 3600;
        minutes = eta / 60;
        eta %= 60;
        seconds = eta;
        
        result = "";
        if (hours > 0)
            result += hours + " " + Messages.getString("SpeedCalculator.hours") + " ";
        if (minutes > 0)
            result += minutes + " " + Messages.getString("SpeedCalculator.minutes") + " ";
        result += seconds + " " + Messages.getString("SpeedCalculator.seconds");
        return result;
    }
    
    public double getEtaValue()
    {
        return myEta;
    }
}
