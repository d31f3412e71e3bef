/*
 * Stores values under unique, increasing BigInteger tickets and returns a Ticket whose hexadecimal
 * text can later be parsed back into a Ticket to remove the value. put and remove share the
 * instance lock, so the counter and the map change together.
 */
package garvinia;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

public class TicketMap<T>
{
    private BigInteger ticketCounter = BigInteger.ZERO;
    private Map<BigInteger, T> map = new HashMap<BigInteger, T>();

    public class Ticket
    {
        private BigInteger value;
        
        private Ticket(BigInteger value)
        {
            this.value = value;
        }

        public Ticket(String s)
        {
            // The inverse of toString; e.g. "1f" parses to 31.
            this.value = new BigInteger(s, 16);
        }
        
        private BigInteger getValue()
        {
            return this.value;
        }
        
        @Override
        public String toString()
        {
            return this.value.toString(16);
        }
    }
    
    public synchronized Ticket put(T value)
    {
        BigInteger ticket = ticketCounter;
        ticketCounter = ticketCounter.add(BigInteger.ONE);
                
        map.put(ticket, value);
        return new Ticket(ticket);
    }
    
    public synchronized T remove(Ticket ticket)
    {
        return map.remove(ticket.getValue());
    }
}
